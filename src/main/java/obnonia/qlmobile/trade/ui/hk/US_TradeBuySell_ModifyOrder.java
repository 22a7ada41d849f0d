/*
 * Handles taps on the rows of an order list for modification. It ignores drags and rows that
 * cannot be modified, copies the tapped row's data into the host activity, and preselects the
 * host's two sub-title buttons using indices taken from the query header. Rows are read by
 * position from parallel lists, and the row's buy or sell direction decides which pair of header
 * indices is used. _func_id is fixed to 3009 before the base class finishes inflating.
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

public class US_TradeBuySell_ModifyOrder extends US_TradeBuySell_ChangeOrder_Base {
	public static final String TAG = "US_TradeBuySell_ModifyOrder";
	
	public US_TradeBuySell_ModifyOrder(Context context) {
		super(context);
		_func_id = 3009;
	}

	public US_TradeBuySell_ModifyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		L.d(TAG, "onFinishInflate");
		// Set again here, ahead of super.onFinishInflate, because the AttributeSet constructor
		// does not set it, so the value is in place whichever constructor ran.
		_func_id = 3009;
		
		super.onFinishInflate();
	}
	
	@Override
	protected void initCtrlsListener() {
		//初始化控件的监听事件
		super.initCtrlsListener();
		
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> data;
				String flagModifyText;
				int flag_modify = 0;
				String marketCodeText;
				int type = 0; //market type
				
				if (mListView.mode == HVListView.MODE_HDRAG) {
					//有方向移动，判定为滚动
					L.i(TAG, "onItemClick--->Scrolling");
					return;
				}
				
				// check index value
				if (position >= mListDatas.size()) {
					return;
				}
								
				//当前页面的买卖方向
				m_BuySell_flag = getSendOrderTypeOfCurrentItem(position);
				
				//取出数据
				data = mListExtendDatas.get(position);
				if (data == null) {
					L.e(TAG, "onItemClick--->data==null" );
					return;
				}
				
				flagModifyText = data.get("改单标志");
				if (flagModifyText == null) {
					L.e(TAG, "onItemClick--->flag_modify==null");
					return;
				}
				
				// 如果为1，则提示不允许改单
				try {
					// A non-numeric flag leaves flag_modify at 0, so the row is treated as
					// modifiable and the click continues.
					flag_modify = Integer.parseInt(flagModifyText);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (flag_modify == 1) {
					new AlertDialog.Builder(mMyApp.mTabHost)  
					.setTitle("提示")  
					.setMessage("该委托记录不允许改单！")  
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int whichButton) { 
							
						}
					})
					.create()
					.show(); 
					
					return;
				}
				
				marketCodeText = data.get("市场代码");
				if (marketCodeText == null) {
					L.e(TAG, "onItemClick--->scdm==null");
					return;
				}
				
				// Unlike the flag above, a non-numeric market code ends the click after logging.
				try {
					type = Integer.parseInt(marketCodeText);
				} catch (NumberFormatException e) {
					L.e(TAG, "onItemClick--->scdm not numeric");
					return;
				}
				L.d(TAG, "onItemClick--->type = " + type);

				// Only codes 32, 33, 34 and 35 fall through; 9 and every other value end the
				// click. For example "33" continues, while "9" or "10" return.
				if (type == 9) {
					return;
				} 
				else if (type == 32
					|| type == 33
					|| type == 34
					|| type == 35) {
				}
				else {
					return;
				}
				
				{
					//set default index_1 and index_2
					if (m_BuySell_flag == 2) {
						L.d(TAG, "--->Sell");
						
						//检测改单内容是否正确
						if (mQueryData.header.change_index_1_us_sell >=0 && mQueryData.header.change_index_2_us_sell >=0) {
						}
						else {
							L.e(TAG, "onItemClick--->change_index<0!");
							return;
						}
						
						mHostActivity.mIsinitFromModifyOrder = true;
						
						mHostActivity.mListDetailData = mListDetailDatas.get(position);
						mHostActivity.mListExtendData = mListExtendDatas.get(position);
									
						mHostActivity.m_subTitle_1.setSelectedButtonByIndex(mQueryData.header.change_index_1_us_sell);
						mHostActivity.m_subTitle_2.setSelectedButtonByIndex(mQueryData.header.change_index_2_us_sell);
					}
					else if (m_BuySell_flag == 1) {
						L.d(TAG, "--->Buy");

						//检测改单内容是否正确
						if (mQueryData.header.change_index_1_us_buy >=0 && mQueryData.header.change_index_2_us_buy >=0) {
						}
						else {
							L.e(TAG, "onItemClick--->change_index<0!");
							return;
						}
						
						mHostActivity.mIsinitFromModifyOrder = true;
						
						mHostActivity.mListDetailData = mListDetailDatas.get(position);
						mHostActivity.mListExtendData = mListExtendDatas.get(position);
									
						mHostActivity.m_subTitle_1.setSelectedButtonByIndex(mQueryData.header.change_index_1_us_buy);
						mHostActivity.m_subTitle_2.setSelectedButtonByIndex(mQueryData.header.change_index_2_us_buy);
					}
					else {
						L.e(TAG, "US--->m_BuySell_flag error!");
						return;
					}
				}
			}
		};
		
		mListView.setOnItemClickListener(mListItemClickListener);
	}		
	
	public void updateAllData() {
		// Only shows a short toast; no data is reloaded here.
		Toast.makeText(mContext, "Modify->updateAllData!", Toast.LENGTH_SHORT).show();
	}
}
