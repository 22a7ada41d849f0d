/*
 * Shows a buy-versus-sell breakdown of the current stock's trades, in four buy tiers and four sell
 * tiers. The constructors inflate one layout and wire its controls through initView. That must
 * happen before updateAllData, because every control that method writes to is looked up there.
 * updateAllData reads the current stock record from the application and sums the three per-tier
 * arrays for each side. It then turns each tier into a list item and hands the two lists to the
 * round-image control and the two tables.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalLongHuData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ViewTools;

public class LongHuView extends LinearLayout {
	public final static String TAG = LongHuView.class.getSimpleName();

	public LongHuView(Context context) {
		super(context);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;

		initView();
	}

	public LongHuView(Context context, AttributeSet attr) {
		super(context, attr);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;

		initView();
	}

	protected QLMobile mMyApp;
	protected Context mContext;
	protected View mView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		L.i(TAG, "onFinishInflate");
	}

	public void initHandler() {}

	public void initView() {
		L.i(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);

		// Guards against a second copy of the layout being added if initView runs again.
		if (null == mView) {
			// Inflated with no parent, so the view has no layout params until addView gives it
			// this LinearLayout's defaults; only after that can they be fetched and widened to
			// fill both dimensions.
			mView = LayoutInflater.from(mContext).inflate(R.layout.stockinfo_longhu, null);
			addView(mView);
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.FILL_PARENT;
			mView.setLayoutParams(params);
		}

		initHandler();
		initCtrlsListener();
		initCtrls();
	}

	Ctrl_LongHu_RoundImg mRoundImg;
	Ctrl_LongHu_Table mTable_Buy, mTable_Sell;
	TextView m_txt_now, m_txt_fd;
	TextView m_txt_zmr_1, m_txt_zmr_2;
	TextView m_txt_zmc_1, m_txt_zmc_2;
	public void initCtrls() {
		mRoundImg = (Ctrl_LongHu_RoundImg) mView.findViewById(R.id.layout_round_image);
		mTable_Buy = (Ctrl_LongHu_Table) mView.findViewById(R.id.layout_table_buy);
		// The buy table gets type 0 and the sell table type 1.
		mTable_Buy.setTableType(0);
		mTable_Sell = (Ctrl_LongHu_Table) mView.findViewById(R.id.layout_table_sell);
		mTable_Sell.setTableType(1);

		m_txt_now = (TextView)mView.findViewById(R.id.txt_now);
		m_txt_fd = (TextView)mView.findViewById(R.id.txt_fd);

		m_txt_zmr_1 = (TextView)mView.findViewById(R.id.txt_zmr_1);
		m_txt_zmr_2 = (TextView)mView.findViewById(R.id.txt_zmr_2);
		m_txt_zmc_1 = (TextView)mView.findViewById(R.id.txt_zmc_1);
		m_txt_zmc_2 = (TextView)mView.findViewById(R.id.txt_zmc_2);

		// Leaves every text on its placeholder until the first updateAllData.
		resetCtrls();
	}

	public void initCtrlsListener() {}

	tagLocalStockData mStockData;

	/**
	 * Reused across updates: each update clears and refills them in place rather than making new
	 * lists.
	 */
	ArrayList<tagLocalLongHuData> m_datas_buy = new ArrayList<tagLocalLongHuData>(),
			m_datas_sell = new ArrayList<tagLocalLongHuData>();
	public void updateAllData() {
		L.d(TAG, "updateAllData");
		// Needs a non-null current stock record; nothing here checks for one.
		mStockData = mMyApp.getCurrStockData();

		m_txt_now.setText(ViewTools.getStringByPrice(mStockData.now, mStockData.now, mStockData.pricedot));
		m_txt_now.setTextColor(ViewTools.getColor(mStockData.now, mStockData.yesterday));
		m_txt_fd.setText(ViewTools.getRate(mStockData.zdf, true));
		m_txt_fd.setTextColor(ViewTools.getColor(mStockData.zd));

		// Per-side sums of the three arrays: entries 0 to 3 count toward the buy side and entries
		// 4 onward toward the sell side.
		int count_bs_buy = 0, count_bs_sell = 0;
		long count_cjl_buy = 0, count_cjl_sell = 0;
		long count_cjje_buy = 0, count_cjje_sell = 0;
		int i;

		for (i=0; i < mStockData.BuySellGold.length; i++) {
			ViewTools.getVolume(mStockData.BuySellGold[i], mStockData.market, mStockData.unit, false);
			if (i <= 3) {
				count_bs_buy += mStockData.BuySellGold[i];
			}
			else {
				count_bs_sell += mStockData.BuySellGold[i];
			}
		}

		for (i=0; i < mStockData.VolumeGold.length; i++) {
			ViewTools.getVolume(mStockData.VolumeGold[i], mStockData.market, mStockData.unit, false);
			if (i <= 3) {
				count_cjl_buy += mStockData.VolumeGold[i];
			}
			else {
				count_cjl_sell += mStockData.VolumeGold[i];
			}
		}

		for (i=0; i < mStockData.AmountGold.length; i++) {
			ViewTools.getStringByVolume(mStockData.AmountGold[i], mStockData.market, 100, 6, false);
			if (i <= 3) {
				count_cjje_buy += mStockData.AmountGold[i];
			}
			else {
				count_cjje_sell += mStockData.AmountGold[i];
			}
		}

		// The first text of each side is its BuySellGold sum with a unit of 1. The second is its
		// VolumeGold sum divided by its BuySellGold sum, for example 12000 / 40 = 300, formatted
		// with the stock's unit.
		m_txt_zmr_1.setText(ViewTools.getStringByVolume(count_bs_buy, mStockData.market, 1, 6, false));
		m_txt_zmc_1.setText(ViewTools.getStringByVolume(count_bs_sell, mStockData.market, 1, 6, false));
		// Both sums must be non-zero, since long division by zero throws ArithmeticException;
		// otherwise "0" is shown.
		if (count_cjl_buy != 0 && count_bs_buy != 0) {
			m_txt_zmr_2.setText(ViewTools.getStringByVolume(count_cjl_buy / count_bs_buy, mStockData.market, mStockData.unit, 6, true));
		}
		else {
			m_txt_zmr_2.setText("0");
		}
		if (count_cjl_sell != 0 && count_bs_sell != 0) {
			m_txt_zmc_2.setText(ViewTools.getStringByVolume(count_cjl_sell / count_bs_sell, mStockData.market, mStockData.unit, 6, true));
		}
		else {
			m_txt_zmc_2.setText("0");
		}

		m_datas_buy.clear();
		m_datas_sell.clear();
		// Builds one item per buy tier. This is skipped entirely when the buy volume sum is not
		// positive, which also keeps the percentage division from dividing by zero.
		for (i=0; i < 4; i++) {
			if (count_cjl_buy <= 0) {
				break;
			}
			int bs = mStockData.BuySellGold[i];
			long cjl = mStockData.VolumeGold[i];
			// The tier's share of its side's volume in whole percent: 250 of 1000 gives 25000 /
			// 1000 = 25.
			int bl = (int) (((mStockData.VolumeGold[i] * 100L) / count_cjl_buy) + 0.5);
			// AmountGold times 100 over VolumeGold, computed in float, for example 5000 * 100 /
			// 250 = 2000.
			float jj = (mStockData.AmountGold[i] * 100f / mStockData.VolumeGold[i]);
			tagLocalLongHuData item =
					new tagLocalLongHuData(bs, cjl, bl, jj, mStockData.market, mStockData.unit, mStockData.pricedot);
			m_datas_buy.add(item);
		}

		// Sell tiers are indices 4 to 7, so once the sell volume sum is positive each of the three
		// arrays must hold at least eight entries.
		for (i=4; i < 8; i++) {
			if (count_cjl_sell <= 0) {
				break;
			}
			int bs = mStockData.BuySellGold[i];
			long cjl = mStockData.VolumeGold[i];
			int bl = (int) (((mStockData.VolumeGold[i] * 100L) / count_cjl_sell) + 0.5);
			float jj = (mStockData.AmountGold[i] * 100f / mStockData.VolumeGold[i]);
			tagLocalLongHuData item =
					new tagLocalLongHuData(bs, cjl, bl, jj, mStockData.market, mStockData.unit, mStockData.pricedot);
			m_datas_sell.add(item);
		}

		// The round image receives both lists; each table receives only its own side.
		mRoundImg.updateTableDatas(m_datas_buy, m_datas_sell);
		mTable_Buy.updateTableDatas(m_datas_buy);
		mTable_Sell.updateTableDatas(m_datas_sell);
	}

	public void resetCtrls() {
		mRoundImg.resetTableDatas();
		mTable_Buy.resetTableDatas();
		mTable_Sell.resetTableDatas();

		// Placeholder text in white replaces the price, rate and side totals until data arrives.
		m_txt_now.setText("----");
		m_txt_now.setTextColor(Color.WHITE);
		m_txt_fd.setText("----");
		m_txt_fd.setTextColor(Color.WHITE);
		m_txt_zmr_1.setText("----");
		m_txt_zmr_1.setTextColor(Color.WHITE);
		m_txt_zmr_2.setText("----");
		m_txt_zmr_2.setTextColor(Color.WHITE);
		m_txt_zmc_1.setText("----");
		m_txt_zmc_1.setTextColor(Color.WHITE);
		m_txt_zmc_2.setText("----");
		m_txt_zmc_2.setTextColor(Color.WHITE);

		// Lists are emptied after the controls are reset, so the next update starts from empty
		// lists.
		m_datas_buy.clear();
		m_datas_sell.clear();
	}
}
