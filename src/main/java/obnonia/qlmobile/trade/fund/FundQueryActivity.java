/*
 * Acts as a menu of fund queries. Six buttons share one listener that opens a separate query
 * activity and passes it a Title string in a Bundle, clearing mTradeNotRequestFlag before each
 * launch. The handler forwards what 200 replies to mTradeQuery's data update and 210 to its
 * adapter button handling, then lets the base handler run. ChangeViewAnimation and the VIEW_QUERY
 * constants support swapping pages in mFlipper with slide animations.
 */
package obnonia.qlmobile.trade.fund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.view.fund.Fund_Query_Account;
import obnonia.qlmobile.view.fund.Fund_Query_Base;
import obnonia.qlmobile.view.fund.Fund_Query_Company;
import obnonia.qlmobile.view.fund.Fund_Query_Entrust;
import obnonia.qlmobile.view.fund.Fund_Query_HisBargain;
import obnonia.qlmobile.view.fund.Fund_Query_HisEntrust;
import obnonia.qlmobile.view.fund.Fund_Query_OFCode;

/**
 * 基金交易的查询界面
 * 
 */
public class FundQueryActivity extends TradeBaseActivity {
    Context mContext;
    QLMobile mMyApp;
    private Button m_btn_DRWT;
    private Button m_btn_LSWT;
    private Button m_btn_LSCJ;
    private Button m_btn_JJCX;
    private Button m_btn_JJGS;
    private Button m_btn_JJZH;
    private View mLastNavSel;
    private Fund_Query_Base mTradeQuery;

    // 显示控件定义
    public static final int VIEW_QUERY_ENTRUST = 1;   //当前委托
    public static final int VIEW_QUERY_HISENTRUST = 2; // 历史委托
    public static final int VIEW_QUERY_HISBARGAIN = 3; // 历史成交
    public static final int VIEW_QUERY_OFCODE = 4; // 基金信息查询
    public static final int VIEW_QUERY_ACCOUNT = 5; // 基金账户查询

    private ViewFlipper mFlipper;
    /**
     * Starts at 0, below every VIEW_QUERY value, so the first page shown counts as moving forward.
     * The VIEW_QUERY values set the page order: moving to a larger value slides with the left
     * animations, and moving to a smaller one slides with the right.
     */
    public int mViewType;

    private Animation InLeftAnim, OutLeftAnim;
    private Animation InRightAnim, OutRightAnim;

    private View mView_Entrust;
    private View mView_HisEntrust;
    private View mView_HisBargain;
    private View mView_OFCode;
    private View mView_Account;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fund_trade_query_list);

        mMyApp = (QLMobile) this.getApplication();
        mContext = this;
        // The four animations are loaded once here and reused for every page change.
        InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
        OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
        InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
        OutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

        m_btn_DRWT = (Button) findViewById(R.id.button_DRWT);
        m_btn_DRWT.setOnClickListener(mBtnListener);
        m_btn_LSWT = (Button) findViewById(R.id.button_LSWT);
        m_btn_LSWT.setOnClickListener(mBtnListener);
        m_btn_LSCJ = (Button) findViewById(R.id.button_LSCJ);
        m_btn_LSCJ.setOnClickListener(mBtnListener);
        m_btn_JJCX = (Button) findViewById(R.id.button_JJCX);
        m_btn_JJCX.setOnClickListener(mBtnListener);
        m_btn_JJGS = (Button) findViewById(R.id.button_JJGS);
        m_btn_JJGS.setOnClickListener(mBtnListener);
        m_btn_JJZH = (Button) findViewById(R.id.button_JJZH);
        m_btn_JJZH.setOnClickListener(mBtnListener);

        mLastNavSel = m_btn_DRWT;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns early when the index matches the current page. Otherwise the new view is added
     * first, and it animates only when another page already exists. For example, going from
     * VIEW_QUERY_ENTRUST (1) to VIEW_QUERY_ACCOUNT (5) sets InLeftAnim and OutLeftAnim, showNext
     * moves to the new view, and the old view at position 0 is removed, leaving one child.
     */
    private void ChangeViewAnimation(int index, View view) {
        if (index == mViewType)
            return;

        Animation InAnim = InLeftAnim;
        Animation OutAnim = OutLeftAnim;
        if (index > mViewType) {
            InAnim = InLeftAnim;
            OutAnim = OutLeftAnim;
        } else {
            InAnim = InRightAnim;
            OutAnim = OutRightAnim;
        }

        mViewType = index;

        mFlipper.addView(view);
        if (mFlipper.getChildCount() > 1) {
            mFlipper.setInAnimation(InAnim);
            mFlipper.setOutAnimation(OutAnim);
            mFlipper.showNext();
            mFlipper.removeViewAt(0);
        }
    }

    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cleared before every launch, so the check in FundKeepActivity.onResume will not skip
            // its next reset and request because of an earlier setting.
            mMyApp.mTradeNotRequestFlag = false;

            Intent stockIntent = null;
            Bundle bundle = new Bundle();
            // Buttons are matched by identity against the six stored fields, and each one picks an
            // activity class and its Title text.
            if (v == m_btn_DRWT) {
                stockIntent = new Intent(FundQueryActivity.this, Fund_Query_Entrust.class);
                bundle.putString("Title", "当日委托");
            } else if (v == m_btn_LSWT) {
                stockIntent = new Intent(FundQueryActivity.this, Fund_Query_HisEntrust.class);
                bundle.putString("Title", "历史委托");
            } else if (v == m_btn_LSCJ) {
                stockIntent = new Intent(FundQueryActivity.this, Fund_Query_HisBargain.class);
                bundle.putString("Title", "历史成交");
            } else if (v == m_btn_JJCX) {
                stockIntent = new Intent(FundQueryActivity.this, Fund_Query_OFCode.class);
                bundle.putString("Title", "基金代码查询");
            } else if (v == m_btn_JJGS) {
                stockIntent = new Intent(FundQueryActivity.this, Fund_Query_Company.class);
                bundle.putString("Title", "基金公司查询");
            } else if (v == m_btn_JJZH) {
                stockIntent = new Intent(FundQueryActivity.this, Fund_Query_Account.class);
                bundle.putString("Title", "基金账户查询");
            }
            stockIntent.putExtras(bundle);
            startActivity(stockIntent);
        }
    };

    /**
     * Replies go to whichever Fund_Query_Base mTradeQuery holds before the base handler sees them.
     */
    public MyHandler mHandler = new MyHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    mTradeQuery.proc_MSG_UPDATE_DATA(msg);
                    break;

                case 210:
                    mTradeQuery.proc_MSG_ADAPTER_BUTTON_CLICK(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void resetAllPages() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
