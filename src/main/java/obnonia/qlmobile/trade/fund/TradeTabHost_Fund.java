/*
 * Tab host that builds the view for a numbered function id from 1000 to 1008. In onCreate it
 * registers itself on the application object so other code can reach it. The view made for id 1008
 * is kept, so onResume can resend its request whenever the screen returns with that id active.
 */
package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obnonia.qlmobile.R;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.Layout_Trade_Keep;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.view.fund.ExchangeLayout;
import obnonia.qlmobile.view.fund.Fund_CancelOrder;
import obnonia.qlmobile.view.fund.OrderPlaceLayout;
import obnonia.qlmobile.view.fund.SetBonusLayout;

public class TradeTabHost_Fund extends TradeTabHost_Base {

	public static final String TAG = TradeTabHost_Fund.class.getSimpleName();

	/**
	 * Set only when id 1008 is built, and each build replaces the previous instance.
	 */
	Layout_Trade_Keep m_Layout_Trade_Keep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMyApp.mTradeTabHost_Fund = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.d(TAG, "onResume");
		// Only id 1008 refreshes on resume, and only after its view has been built at least once.
		switch (m_function_id) {
		case 1008:
			if (m_Layout_Trade_Keep != null) {
				m_Layout_Trade_Keep.sendRequest();
			}
			break;
		}
	}

	// 初始化界面
	protected View getContentView_Fund(int function_id) {
		ViewGroup view = null;
		// Ids outside 1000 to 1008 match no case, so the caller receives null.
		switch (function_id) {
		case 1000:
			view = new OrderPlaceLayout(mContext, 0);
			break;
		case 1001:
			view = new OrderPlaceLayout(mContext, 1);
			// When the flag is set, the form is prefilled with the code stored in mListDetailData
			// under the name configured for id 8. The flag is then cleared so the prefill applies
			// to one build only.
			if (mIsSellFromStock) {
				String code = mListDetailData.get(mMyApp.tradeHV_cfg_table_IdName.get(8));
				((OrderPlaceLayout) view).initFromKeep(code);
				mIsSellFromStock = false;
			}
			break;
		case 1002:
			view = new OrderPlaceLayout(mContext, 2);
			break;
		case 1003: {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View v = inflater.inflate(R.layout.fund_cancelorder, null);			
			// The returned view is the Cancel_Order child of the inflated layout, reset and
			// configured before its first request.
			Fund_CancelOrder m_layout_Cancel = (Fund_CancelOrder)v.findViewById(R.id.Cancel_Order);
			m_layout_Cancel.resetCtrls();
			m_layout_Cancel.initConfig();			
			// The application flag is set to false before sendRequest runs.
			mMyApp.mTradeNotRequestFlag = false;
			m_layout_Cancel.sendRequest();
			view = m_layout_Cancel;
			break;
			}
		case 1004:
			view = new SetBonusLayout(mContext);
			break;
		case 1005:
			view = new ExchangeLayout(mContext);
			break;
		case 1006:
			view = new Layout_Fund_KH(mContext);
			break;
		case 1007:
			view = new Layout_Fund_FXCP(mContext);
			break;
		case 1008:
			m_Layout_Trade_Keep = new Layout_Trade_Keep(mContext, this);
			view = m_Layout_Trade_Keep;
			break;
		}
		return view;
	}

}
