/*
 * Buy-order panel built on the send-order base. After inflation it installs its listeners: the
 * test button shows a toast, and the back button returns to the cancel or modify view according to
 * m_BuySell_FromWhere_flag.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import obnonia.qlmobile.tools.L;

public class TradeBuySell_BuyOrder extends TradeBuySell_SendOrder_Base {

    public static final String TAG = "Buy";

    public TradeBuySell_BuyOrder(Context context) {
        super(context);
    }

    public TradeBuySell_BuyOrder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        L.d(TAG, "onFinishInflate");
        initCtrlsListener();
        super.onFinishInflate();
    }

    @Override
    protected void initCtrlsListener() {

        super.initCtrlsListener();

        // The base's listeners are created first by super.initCtrlsListener(), and these
        // assignments then replace its test and back handlers.
        mBtnTestListener = new OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(mContext, "Buy->test!", Toast.LENGTH_SHORT).show();
            }
        };


        mBtnBackListener = new OnClickListener() {
            public void onClick(View v) {

                // Flag 4 returns to the cancel view and flag 3 to the modify view; any other value
                // leaves the back button with no effect. Each branch clears mTradeNotRequestFlag,
                // resets the target layout's config and calls sendRequest(1) so that list is
                // fetched again.
                if(m_BuySell_FromWhere_flag==4){
                    L.d(TAG, "--->Cancel");
                    mMyApp.mTradeBuySellActivity.mViewType_Cancel = 4;
                    mMyApp.mTradeBuySellActivity.ChangeViewAnimation(4, mMyApp.mTradeBuySellActivity.m_view_Cancel);

                    mMyApp.mTradeNotRequestFlag = false;
                    mMyApp.mTradeBuySellActivity.m_Layout_Cancel.initConfig();
                    mMyApp.mTradeBuySellActivity.m_Layout_Cancel.sendRequest(1);
                }
                else if(m_BuySell_FromWhere_flag==3){
                    L.d(TAG, "--->Modify");
                    mMyApp.mTradeBuySellActivity.mViewType_Modify = 3;
                    mMyApp.mTradeBuySellActivity.ChangeViewAnimation(3, mMyApp.mTradeBuySellActivity.m_view_Modify);

                    mMyApp.mTradeNotRequestFlag = false;
                    mMyApp.mTradeBuySellActivity.m_Layout_Modify.initConfig();
                    mMyApp.mTradeBuySellActivity.m_Layout_Modify.sendRequest(1);
                }
            }
        };
    }

    /**
     * Only shows a toast; no data is reloaded.
     */
    public void updateAllData() {
        Toast.makeText(mContext, "Buy->updateAllData!", Toast.LENGTH_SHORT).show();
    }


}
