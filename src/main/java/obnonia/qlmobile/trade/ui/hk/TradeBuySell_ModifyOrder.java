/*
 * Shows the order list used for changing orders. When a row is tapped, it checks whether that
 * order may be modified and hands the row's data to the host activity to open the edit form. The
 * click handler set here replaces the one the base sets up. It reads the buy/sell flag and the
 * row's extended data map, and stops with a log when data is missing. For market code 9 it copies
 * the row's detail and extended maps into the host activity, marks the host as coming from modify,
 * and selects the two sub-title buttons using the buy or sell indexes from the query header.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.Map;

import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;

public class TradeBuySell_ModifyOrder extends TradeBuySell_ChangeOrder_Base{
	public static final String TAG = "TradeBuySell_ModifyOrder";

	public TradeBuySell_ModifyOrder(Context context) {
		super(context);

		// The two-argument constructor does not set this value; onFinishInflate assigns it before
		// calling super, so it is in place while the base's inflation code runs.
		this._func_id = 3002;
	}

	public TradeBuySell_ModifyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void onFinishInflate(){
		L.d(TAG, "onFinishInflate");

		this._func_id = 3002;
		super.onFinishInflate();
	}
	
	protected void initCtrlsListener(){
		super.initCtrlsListener();
		
		mListItemClickListener = new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){

				// Rows at or past the data size are ignored; with 5 rows, a tap at position 5
				// returns here.
				if(position >= mListDatas.size()){
					return;
				}

				// While the list is being dragged sideways, the tap counts as a scroll and does
				// nothing.
				if(mListView.mode == HVListView.MODE_HDRAG){
					L.i(TAG, "onItemClick--->Scrolling");
				}else{
					m_BuySell_flag = getSendOrderTypeOfCurrentItem(position);
					
					Map<String, String> data = mListExtendDatas.get(position);
					if(data == null){
						L.e(TAG, "onItemClick--->data==null");
						return;
					}
					
					String smodify = data.get("改单标志");
					if(smodify == null){
						L.e(TAG, "onItemClick--->flag_modify==null");
						return;
					}
					
					// A non-numeric flag stays 0, so only a parsed value of 1 blocks the change
					// with a dialog.
					int flag_modify = 0;
					try{
						flag_modify = Integer.parseInt(smodify);
					}catch (NumberFormatException e){
						e.printStackTrace();
					}
					
					if(flag_modify == 1){
						AlertDialog oDialog = new AlertDialog.Builder(mMyApp.mTabHost)
							.setTitle("提示")
							.setMessage("该委托记录不允许改单！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton){}
							}).create();
						oDialog.show();
						
						return;
					}

					smodify = data.get("市场代码");
					if(smodify == null){
						L.e(TAG, "onItemClick--->scdm==null");
						return;
					}
					
					// Unlike the flag above, a non-numeric market code ends the click after
					// logging.
					int type;
					try{
						type = Integer.parseInt(smodify);
					}catch (NumberFormatException e){
						L.e(TAG, "onItemClick--->scdm not numeric");
						return;
					}
					L.d(TAG, "onItemClick--->type = "+type);
					
					// Other market codes end the click without opening the edit form. Each side
					// needs both of its header indexes to be non-negative; otherwise nothing is
					// saved or selected.
					if(type == 9){
						if(m_BuySell_flag == 2){
							L.d(TAG, "--->Sell");
							
							if(mQueryData.header.change_index_1_sell>=0 && mQueryData.header.change_index_2_sell>=0){
								mHostActivity.mIsinitFromModifyOrder = true;
								
								// 保存当前行委托的记录数据
								mHostActivity.mListDetailData = mListDetailDatas.get(position);
								mHostActivity.mListExtendData = mListExtendDatas.get(position);
								
								mHostActivity.m_subTitle_1.setSelectedButtonByIndex(mQueryData.header.change_index_1_sell);
								mHostActivity.m_subTitle_2.setSelectedButtonByIndex(mQueryData.header.change_index_2_sell);
							}else{
								L.e(TAG, "onItemClick--->change_index<0!");
							}
						}else if(m_BuySell_flag == 1){
							L.d(TAG, "--->Buy");
							
							if(mQueryData.header.change_index_1_buy>=0 && mQueryData.header.change_index_2_buy>=0){
								mHostActivity.mIsinitFromModifyOrder = true;
								
								// 保存当前行委托的记录数据
								mHostActivity.mListDetailData = mListDetailDatas.get(position);
								mHostActivity.mListExtendData = mListExtendDatas.get(position);
								
								mHostActivity.m_subTitle_1.setSelectedButtonByIndex(mQueryData.header.change_index_1_buy);
								mHostActivity.m_subTitle_2.setSelectedButtonByIndex(mQueryData.header.change_index_2_buy);
							}else{
								L.e(TAG, "onItemClick--->change_index<0!");
							}
						}else{
							L.e(TAG, "HK--->m_BuySell_flag error!");
							return;
						}
					}
				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);
	}
	
	public void updateAllData(){
		Toast.makeText(mContext, "Modify->updateAllData!", Toast.LENGTH_SHORT).show();
	}
	
}
