/*
 * Shows one stock's quote. The constructors inflate a layout into this LinearLayout and cache its
 * text and image views. Each updateData call then stores a tagLocalStockData record and rewrites
 * every view from it. Price text uses the record's pricedot, and price colors come from ViewTools
 * compared against yesterday. The arrow image follows the sign of zd, and the three quantity
 * fields change color depending on whether they are zero. updateCtrls relies on initCtrls having
 * found the views, which in turn needs the inflation done in initView.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ViewTools;

/********************
 * 股票 报价
 */
public class Ctrl_StockPrice extends LinearLayout {
    public static final String TAG = Ctrl_StockPrice.class.getSimpleName();

    protected Context mContext;

    /**
     * Root of the inflated layout. It is non-null once initView has run, so a second initView call
     * does not inflate and add it again.
     */
    protected View mView;

    ImageView m_img_zd;

    TextView m_txt_now;
    TextView m_txt_zd;
    TextView m_txt_zdf;

    TextView m_txt_open;
    TextView m_txt_high;
    TextView m_txt_low;

    // 右侧 成交量，成交额，现手
    TextView m_txt_volume;
    TextView m_txt_amount;
    TextView m_txt_xianshou;

    /**
     * The last record passed to updateData. updateCtrls reads only this field, so it can redraw
     * without new data.
     */
    private tagLocalStockData mStockData;

    public Ctrl_StockPrice(Context context) {
        super(context);

        mContext = context;
        initView();
    }

    public Ctrl_StockPrice(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initView();
    }

    public View getView() {
        return mView;
    }

    public void initView() {
        L.i(TAG, "initView");

        setFocusable(true);
        setFocusableInTouchMode(true);

        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.stockinfo_stockprice, null);
            addView(mView);

            // The view was inflated with no parent, so its layout params only exist after addView
            // gives it defaults. Reading them before addView would return null. The width is then
            // set to fill this control.
            ViewGroup.LayoutParams lp = mView.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            mView.setLayoutParams(lp);
        }

        initCtrlsListener();
        // This must come after inflation: findViewById searches this control's children, and
        // before addView every lookup would return null.
        initCtrls();
    }

    public void initCtrls() {
        m_txt_now = (TextView) findViewById(R.id.txt_zxj);
        m_txt_zd = (TextView) findViewById(R.id.txt_zd);
        m_txt_zdf = (TextView) findViewById(R.id.txt_zdf);

        m_txt_open = (TextView) findViewById(R.id.txt_0_1); // 开盘
        m_txt_high = (TextView) findViewById(R.id.txt_1_1); // 最高
        m_txt_low = (TextView) findViewById(R.id.txt_2_1); // 最低

        m_txt_amount = (TextView) findViewById(R.id.txt_1_3); // 成交额
        m_txt_volume = (TextView) findViewById(R.id.txt_0_3); // 成交量
        m_txt_xianshou = (TextView) findViewById(R.id.txt_2_3); // 现手

        m_img_zd = (ImageView) findViewById(R.id.img_bmp);
    }

    public void initCtrlsListener() {

    }

    /**
     * Replaces the stored record and redraws at once. Passing null logs an error and leaves the
     * views showing the previous values.
     */
    public void updateData(tagLocalStockData data) {
        mStockData = data;
        updateCtrls();
    }

    public void updateCtrls() {
        if (mStockData == null) {
            L.e(TAG, "updateCtrls--->mStockData == null");
            return;
        }

        // 涨跌标志
        if (mStockData.zd > 0) {
            m_img_zd.setBackgroundResource(R.drawable.red_up); // 增长
        } else if (mStockData.zd < 0) {
            m_img_zd.setBackgroundResource(R.drawable.green_down); // 下降
        } else {
            m_img_zd.setBackgroundColor(Color.TRANSPARENT);
        }

        // 当前
        m_txt_now.setTextColor(ViewTools.getColor(mStockData.now, mStockData.yesterday));
        // Every price is formatted with now as the second argument and pricedot for the decimals,
        // and its color is taken from ViewTools given that price and yesterday.
        String temp = ViewTools.getStringByPrice(mStockData.now, mStockData.now, mStockData.pricedot);
        m_txt_now.setText(temp);

        // 涨跌
        m_txt_zd.setTextColor(ViewTools.getColor(mStockData.zd));
        temp = ViewTools.getStringByPrice(mStockData.zd, mStockData.now, mStockData.pricedot);
        m_txt_zd.setText(temp);

        // 涨跌幅
        m_txt_zdf.setTextColor(ViewTools.getColor(mStockData.zd));
        temp = ViewTools.getZDF(mStockData.zd, mStockData.yesterday, mStockData.now, true, true);
        m_txt_zdf.setText(temp);

        // 开盘
        temp = ViewTools.getStringByPrice(mStockData.open, mStockData.now, mStockData.pricedot);
        m_txt_open.setTextColor(ViewTools.getColor(mStockData.open, mStockData.yesterday));
        m_txt_open.setText(temp);

        // 最高
        temp = ViewTools.getStringByPrice(mStockData.high, mStockData.now, mStockData.pricedot);
        m_txt_high.setTextColor(ViewTools.getColor(mStockData.high, mStockData.yesterday));
        m_txt_high.setText(temp);

        // 最低
        temp = ViewTools.getStringByPrice(mStockData.low, mStockData.now, mStockData.pricedot);
        m_txt_low.setTextColor(ViewTools.getColor(mStockData.low, mStockData.yesterday));
        m_txt_low.setText(temp);

        // volume 成交量
        temp = ViewTools.getStringByVolume(mStockData.volume, mStockData.market, mStockData.unit, 6, false);
        // A zero quantity is shown in white and any other value in the fixed color below. Amount
        // and realvol follow the same rule.
        if (mStockData.volume == 0) {
            m_txt_volume.setTextColor(Color.WHITE);
        } else {
            m_txt_volume.setTextColor(0xFFEEEC81);
        }
        m_txt_volume.setText(temp);

        // amount 成交额
        if (mStockData.market == 3) {
            temp = ViewTools.getStringByVolume(mStockData.amount / 100, mStockData.market, 100, 6, false);
        } else {
            temp = ViewTools.getStringByVolume(mStockData.amount, mStockData.market, 100, 6, false);
        }
        if (mStockData.amount == 0) {
            m_txt_amount.setTextColor(Color.WHITE);
        } else {
            m_txt_amount.setTextColor(0xFFEEEC81);
        }
        m_txt_amount.setText(temp);

        // realvol 现手
        temp = ViewTools.getStringByVolume(mStockData.realvol, mStockData.market, mStockData.unit, 6, false);
        if (mStockData.realvol == 0) {
            m_txt_xianshou.setTextColor(Color.WHITE);
        } else {
            m_txt_xianshou.setTextColor(0xFFEEEC81);
        }
        m_txt_xianshou.setText(temp);
    }
}
