/*
 * Replaces the query list's row-click handling for the finance contract screen. Taps made while
 * the list is being dragged sideways are ignored. For function id 14100, a tap hands three fields
 * of the tapped row to the finance tab host to start a contract.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;

public class Layout_Finance_Query_Contract extends Layout_Trade_Query {
	public static final String TAG = Layout_Finance_Query_Contract.class.getSimpleName();

	
	//**** Constructors
	
	public Layout_Finance_Query_Contract(Context context, TradeTabHost_Base hostActivity, int func_id) {
		super(context, hostActivity, func_id);
	}
	
	@Override
	protected void initCtrlsListener(){
		super.initCtrlsListener();
		
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				if(mListView.mode==HVListView.MODE_HDRAG)
				{
					L.i(TAG, "onItemClick--->Scrolling");
				}else
				{
					// The bound is checked on mListDatas but the fields come from mListDetailDatas
					// at the same index, so both must have a row for each shown item, and that row
					// must have columns 8, 27 and 34.
					if (index < mListDatas.size())
					{
						if(_func_id == 14100)
						{
							String zqdm = mListDetailDatas.get(index).get(8);
							String htbh = mListDetailDatas.get(index).get(27);
							
							L.d(TAG, "onItemClick TFD_LC_DZHTQS--->zqdm = "+
									zqdm +", htbh = "+htbh);
							String protocal = mListDetailDatas.get(index).get(34);
							L.d(TAG, "onItemClick TFD_LC_DZHTQS--->protocal = "+
									protocal);
							
							mMyApp.mTradeTabHost_Finance.startContract(zqdm, htbh,protocal);
						}
					}
				}
			}
		};
		// Set after super.initCtrlsListener runs, so this is the listener the list holds when the
		// method returns.
		mListView.setOnItemClickListener(mListItemClickListener);
		
	}
	

	
}
