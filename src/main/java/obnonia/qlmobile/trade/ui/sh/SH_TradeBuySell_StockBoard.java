package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

/**
 * Five-level quote board beside an order form (layout sh_trade_buysell_stockboard). It is filled
 * from the trade stock reply (146/20) or from the quote fallback; a tap on a level or a limit
 * puts that price into the order form, if one is set.
 *
 * Fields of the 146/20 record: 21 previous close, 29 limit up, 30 limit down, 40..44 bid 1..5,
 * 45..49 bid volume 1..5, 50..54 ask 1..5, 55..59 ask volume 1..5.
 */
public class SH_TradeBuySell_StockBoard extends LinearLayout {
	public static final String TAG = "SH_TradeBuySell_StockBoard";

	private static final int[] sellIds = {R.id.txt_sell_1, R.id.txt_sell_2, R.id.txt_sell_3, R.id.txt_sell_4, R.id.txt_sell_5};
	private static final int[] sellNumIds = {R.id.txt_sell_num_1, R.id.txt_sell_num_2, R.id.txt_sell_num_3, R.id.txt_sell_num_4, R.id.txt_sell_num_5};
	private static final int[] buyIds = {R.id.txt_buy_1, R.id.txt_buy_2, R.id.txt_buy_3, R.id.txt_buy_4, R.id.txt_buy_5};
	private static final int[] buyNumIds = {R.id.txt_buy_num_1, R.id.txt_buy_num_2, R.id.txt_buy_num_3, R.id.txt_buy_num_4, R.id.txt_buy_num_5};
	private static final int[] sellLayoutIds = {R.id.layout_sell_1, R.id.layout_sell_2, R.id.layout_sell_3, R.id.layout_sell_4, R.id.layout_sell_5};
	private static final int[] buyLayoutIds = {R.id.layout_buy_1, R.id.layout_buy_2, R.id.layout_buy_3, R.id.layout_buy_4, R.id.layout_buy_5};

	private TextView[] m_txt_sell = new TextView[5];
	private TextView[] m_txt_sell_num = new TextView[5];
	private TextView[] m_txt_buy = new TextView[5];
	private TextView[] m_txt_buy_num = new TextView[5];
	private TextView m_txt_stop_up;
	private TextView m_txt_stop_down;

	private SH_TradeBuySell_SendOrder_Base mBuySellView;

	public SH_TradeBuySell_StockBoard(Context context) {
		super(context);
		initCtrls(context);
	}

	public SH_TradeBuySell_StockBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCtrls(context);
	}

	private void initCtrls(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.sh_trade_buysell_stockboard, this, true);

		for (int i = 0; i < 5; i++) {
			m_txt_sell[i] = (TextView) findViewById(sellIds[i]);
			m_txt_sell_num[i] = (TextView) findViewById(sellNumIds[i]);
			m_txt_buy[i] = (TextView) findViewById(buyIds[i]);
			m_txt_buy_num[i] = (TextView) findViewById(buyNumIds[i]);
			findViewById(sellLayoutIds[i]).setOnClickListener(new PriceClick(m_txt_sell[i]));
			findViewById(buyLayoutIds[i]).setOnClickListener(new PriceClick(m_txt_buy[i]));
		}
		m_txt_stop_up = (TextView) findViewById(R.id.txt_stop_up_num);
		m_txt_stop_down = (TextView) findViewById(R.id.txt_stop_down_num);
		findViewById(R.id.layout_stop_up).setOnClickListener(new PriceClick(m_txt_stop_up));
		findViewById(R.id.layout_stop_down).setOnClickListener(new PriceClick(m_txt_stop_down));

		resetCtrls();
	}

	/** The order form that receives the tapped price; may stay null (the RZRQ 2005/2019 pages). */
	public void setBuySellView(SH_TradeBuySell_SendOrder_Base view) {
		mBuySellView = view;
	}

	/** Fills the board from the first record of a 146/20 reply. */
	public void updateCtrls(MDBF mdbf) {
		mdbf.GotoFirst();
		double yesterday = STD.StringToDouble(mdbf.GetFieldValueString(21));
		for (int i = 0; i < 5; i++) {
			setPrice(m_txt_buy[i], mdbf.GetFieldValueString(40 + i), yesterday);
			m_txt_buy_num[i].setText(mdbf.GetFieldValueString(45 + i));
			setPrice(m_txt_sell[i], mdbf.GetFieldValueString(50 + i), yesterday);
			m_txt_sell_num[i].setText(mdbf.GetFieldValueString(55 + i));
		}
		setPrice(m_txt_stop_up, mdbf.GetFieldValueString(29), yesterday);
		setPrice(m_txt_stop_down, mdbf.GetFieldValueString(30), yesterday);
	}

	/** Fills the board from a quote-service record (used when the trade lookup fails). */
	public void updateCtrls(tagLocalStockData data) {
		double yesterday = data.yesterday;
		for (int i = 0; i < 5; i++) {
			m_txt_buy[i].setText(ViewTools.getStringByPrice(data.buyprice10[i], 0, data.pricedot));
			m_txt_buy[i].setTextColor(getPriceColor(data.buyprice10[i], yesterday));
			m_txt_buy_num[i].setText(ViewTools.getStringByVolume(data.buyvolume10[i], data.market, data.unit, 6, false));
			m_txt_sell[i].setText(ViewTools.getStringByPrice(data.sellprice10[i], 0, data.pricedot));
			m_txt_sell[i].setTextColor(getPriceColor(data.sellprice10[i], yesterday));
			m_txt_sell_num[i].setText(ViewTools.getStringByVolume(data.sellvolume10[i], data.market, data.unit, 6, false));
		}
		m_txt_stop_up.setText(ViewTools.getStringByPrice(data.upprice, 0, data.pricedot));
		m_txt_stop_up.setTextColor(getPriceColor(data.upprice, yesterday));
		m_txt_stop_down.setText(ViewTools.getStringByPrice(data.downprice, 0, data.pricedot));
		m_txt_stop_down.setTextColor(getPriceColor(data.downprice, yesterday));
	}

	public void resetCtrls() {
		for (int i = 0; i < 5; i++) {
			m_txt_sell[i].setText("--");
			m_txt_sell_num[i].setText("--");
			m_txt_buy[i].setText("--");
			m_txt_buy_num[i].setText("--");
			m_txt_sell[i].setTextColor(Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
			m_txt_buy[i].setTextColor(Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
		}
		m_txt_stop_up.setText("--");
		m_txt_stop_down.setText("--");
		m_txt_stop_up.setTextColor(Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
		m_txt_stop_down.setTextColor(Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
	}

	private void setPrice(TextView txt, String price, double yesterday) {
		txt.setText(price);
		txt.setTextColor(getPriceColor(STD.StringToDouble(price), yesterday));
	}

	// above the previous close in the buy colour, below it in the sell colour
	private int getPriceColor(double price, double yesterday) {
		if (price <= 0 || yesterday <= 0 || price == yesterday)
			return Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK;
		return price > yesterday ? Trade_Define_UI.COLOR_TXT_LISTITEM_BUY : Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
	}

	private class PriceClick implements View.OnClickListener {
		private TextView mPrice;

		PriceClick(TextView price) {
			mPrice = price;
		}

		public void onClick(View v) {
			if (mBuySellView == null)
				return;
			// a level without a price ("--", "0.00") gives "", which restores the default price
			String s = mPrice.getText().toString();
			mBuySellView.updatePriceFromStockBoard(STD.StringToDouble(s) > 0 ? s : "");
		}
	}
}
