/*
 * Shows an account's stock holdings as a list view: header titles, field names and field ids come
 * from the app's trade config for function 10006, and rows are filled from the MDBF record set
 * carried by a holdings-query reply. SendRequest asks for the page at mStartPos;
 * proc_MSG_UPDATE_DATA stores the reply and calls loadListData, which writes detail maps, extended
 * maps and display rows at index mStartPos + i, then requests live quotes for the loaded codes. A
 * row tap opens the sell screen matching the row's market.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeKeep_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.MsgPrompt;

public class TradeKeep_Stock extends TradeKeep_Base
{

	public TradeKeep_Stock(Context context)
	{
		super(context);
	}

	public TradeKeep_Stock(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public static final String TAG = "TradeKeep_Stock";
	
	//顶部字段
	protected static final int[] headIDs = 
	{
		R.id.listheader_txt_1, R.id.listheader_txt_2,
		R.id.listheader_txt_3, R.id.listheader_txt_4
	};
	/**
	 * Header titles; their count sets the column width for both the header and the rows.
	 */
	private CharSequence[] heads;//字段
	
	//内容字段
	private CharSequence[] names;//字段名
	/**
	 * Field ids read at the same position as names, so ids must be at least as long as names.
	 */
	private int[] ids;//字段ID
	
	//扩展字段
	private static final CharSequence[] ext_names = 
	{
		"买卖类别", "交易盘别", "交易市场"
	};
	/**
	 * Paired by position with ext_names; 20 and 60 are read as integers, 7 as a string.
	 */
	private static final int[] ext_ids =
	{
		20, 60, 7
	};
	
	public int _func_id = 10006;

	@Override
	protected void onFinishInflate()//inflate后调用
	{
		// Config is loaded before the base class's onFinishInflate runs, so heads, names and ids
		// are already set when it does.
		initConfig();
		super.onFinishInflate();
		L.d(TAG, "onFinishInflate");
	}


	public void initConfig()
	{
		//读配置(刷新)
		mMyApp.initConfig(_func_id);
		heads = mMyApp.trade_cfg_heads;
		names = mMyApp.trade_cfg_names;
		ids = mMyApp.trade_cfg_ids;
	}

	//初始化控件
	@Override
	protected void initCtrls()
	{
		//头部
		TextView head = null;
		int num = heads.length;
		// Each header cell gets an equal share of the screen width less 30 pixels: for 480 pixels
		// and 4 heads, (480 - 30) / 4 = 112, with the remainder dropped.
		int width = (mMyApp.mScreenSize.widthPixels - 30) / num;
		for(int i=0; i<num; i++)
		{
			head = (TextView)this.findViewById(headIDs[i]);
			head.setText(heads[i]);
			ViewGroup.LayoutParams pa = head.getLayoutParams();
			pa.width = width;
			head.setLayoutParams(pa);
		}
		
		//ListView
		if(mListView == null)
		{
			// The list, adapter and backing lists are created only once, so repeated calls keep
			// the loaded rows.
			mListView = (ListView)this.findViewById(R.id.listview);
			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String,String>>();
			mListExtendDatas = new ArrayList<Map<String,String>>();
			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 30);
			mListView.setAdapter(mListAdapter);	
			
			//把默认的分割线去掉
			mListView.setDivider(null);		
		}
	}
	
	//初始化控件响应函数
	@Override
	protected void initCtrlsListener()
	{
		super.initCtrlsListener();
		//List响应
		mListItemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(position < mListDatas.size())
				{
					Map<String, String> data = mListExtendDatas.get(position);
					if(data == null)
					{
						L.e(TAG, "onItemClick--->data==null");
						return;
					}
					// Market code read from field 7 and parsed as an integer.
					String str = data.get("交易市场");
					if(str == null)
					{
						L.e(TAG, "onItemClick--->str==null");
						return;
					}
					int type = Integer.parseInt(str);
					
					//做卖出
					L.d(TAG, "onItemClick--->type = "+type);
					// Market 9 opens the stock sell layout and markets 32 to 35 open the US one;
					// other markets do nothing. Each branch hands the row's detail and extended
					// maps to the layout, marks it as selling from holdings, then switches the
					// view.
					if(type==9)
					{
						mMyApp.mTradeKeepActivity.m_Layout_Stock_Sell.m_BuySell_FromWhere_flag = 11;//从持仓中卖出
						
						mMyApp.mTradeKeepActivity.m_Layout_Stock_Sell.mIsSellFromStock = true;
						mMyApp.mTradeKeepActivity.m_Layout_Stock_Sell.mListExtendData = mListExtendDatas.get(position);
						mMyApp.mTradeKeepActivity.m_Layout_Stock_Sell.mListDetailData = mListDetailDatas.get(position);
						mMyApp.mTradeKeepActivity.m_Layout_Stock_Sell.initFromKeepStock();
						
						mMyApp.mTradeKeepActivity.mViewType_Stock = 13;
						mMyApp.mTradeKeepActivity.ChangeViewAnimation(6, mMyApp.mTradeKeepActivity.m_view_Stock_Sell);
					}
					else if(type==32 || type==33 || type==34 || type==35)
					{
						mMyApp.mTradeKeepActivity.m_Layout_Stock_Sell_US.m_BuySell_FromWhere_flag = 11;//从持仓中卖出
						
						mMyApp.mTradeKeepActivity.m_Layout_Stock_Sell_US.mIsSellFromStock = true;
						mMyApp.mTradeKeepActivity.m_Layout_Stock_Sell_US.mListExtendData = mListExtendDatas.get(position);
						mMyApp.mTradeKeepActivity.m_Layout_Stock_Sell_US.mListDetailData = mListDetailDatas.get(position);
						mMyApp.mTradeKeepActivity.m_Layout_Stock_Sell_US.initFromKeepStock();
						
						mMyApp.mTradeKeepActivity.mViewType_Stock = 14;
						mMyApp.mTradeKeepActivity.ChangeViewAnimation(2, mMyApp.mTradeKeepActivity.m_view_Stock_Sell_US);
					}
				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);		
	}
	

	//加载列表
	protected void loadListData()
	{
		//总数
		mTotalNum = mMyApp.mItemCount;
		//如果股票数是0, 则清空列表
		if(mTotalNum == 0)
		{
			mListDetailDatas.clear();
			mListExtendDatas.clear();
			mListDatas.clear();
		}
		
		// Sized to the record count, one quote slot per record.
		int num = mdbf.GetRecNum();
		
		//请求行情数据
		PublicData.STOCKINFO[] stocklist = new PublicData.STOCKINFO[num];
		
		Map<String, String> map = null;
		Map<String, String> ext_map = null;
		AccountInfo.StockInfo mi = null;
		TradeListItemView.ListData data = null;
		
		// The loop stops at the first row whose list index would reach mTotalNum, so rows past the
		// server's total count are never shown; the rows loaded so far are still shown and quoted.
		for(int i=0; i<mdbf.GetRecNum(); i++)
		{
			//判断索引号是否越界
			if(mStartPos + i + 1 > mTotalNum)
			{
				num = i;
				break;
			}
						
			// Rows beyond the cached stockInfo list end the load, since each display row uses
			// stockInfo at the same index.
			if(i >= mMyApp.m_AccountInfo.stockInfo.size())
			{
				L.e(TAG, "loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
				num = i;
				break;
			}
			//加载一行的详细信息
			map = loadDetailInfo(i);			
			if(map == null)//一行的数据为空, 不再加载
			{
				L.e(TAG, "loadDetailInfo = null");
				num = i;
				break;
			}
			// Row i belongs at list index mStartPos + i: an existing entry is overwritten,
			// otherwise it is appended; with mStartPos 20 and 20 rows held, index 20 is appended.
			if(mStartPos+i < mListDetailDatas.size())
			{
				mListDetailDatas.set(mStartPos+i, map);
			}
			else
			{
				mListDetailDatas.add(map);
			}
			
			//加载一行的扩展信息
			ext_map = loadExtendInfo(i);			
			if(ext_map == null)//一行的数据为空, 不再加载
			{
				L.e(TAG, "loadExtendInfo = null");
				num = i;
				break;
			}
			if(mStartPos+i < mListExtendDatas.size())
			{
				mListExtendDatas.set(mStartPos+i, ext_map);
			}
			else
			{
				mListExtendDatas.add(ext_map);
			}
			
			//根据缓存, 重新生成List数据
			mi = mMyApp.m_AccountInfo.stockInfo.get(i);
			data = getListData(map, mi);
			if(mStartPos+i < mListDatas.size())
			{
				mListDatas.set(mStartPos+i, data);
			}
			else
			{
				mListDatas.add(data);
			}
			
			//股票代码			
			stocklist[i] = new PublicData.STOCKINFO();
			// Quotes are requested with market 3 and the row's 证券代码 value.
			stocklist[i].market = 3;
			stocklist[i].code = map.get("证券代码");
		}
			
		// Refreshed once after the loop, which also covers the cleared lists when mTotalNum is 0.
		mListAdapter.notifyDataSetChanged();
		
		//请求实时行情数据
		mMyApp.setMainHandler(mHqHandler);
		// The array is sized to the record count; when the loop stops early, num counts only the
		// filled entries.
		globalNetProcess.RequestStockData(mMyApp.mNetClass, stocklist, num);		
	}
	
	//配置好后调用此函数生成List数据
	@Override
	protected TradeListItemView.ListData getListData(Map<String, String> map, AccountInfo.StockInfo mi)
	{
		TradeListItemView.ListData data = new TradeListItemView.ListData();
		int color = Color.BLACK;
		// Row cells split the full screen width without the header's 30-pixel margin: 480 pixels
		// and 4 heads give 120 per cell.
		int width = mMyApp.mScreenSize.widthPixels / heads.length;
		String key = null;
		String val = null;
		for(int i=0; i<mMyApp.trade_cfg_array_ColItems.size(); i++)
		{
			// Each configured column item maps to a field name that is looked up in the detail
			// map; a name not found gives a null cell value.
			key = mMyApp.trade_cfg_table_IdName.get(mMyApp.trade_cfg_array_ColItems.get(i));
			val = map.get(key);
			data.addListField(val, width, color);
		}

		return data;
	}
	
	//加载一行的详细信息
	private Map<String, String> loadDetailInfo(int id)
	{
		Map<String, String> map = null;
		
		// A null result makes loadListData stop at this row.
		if(mdbf == null || id < 0)
		{
			return map;
		}
		// Moves the record cursor to row id; the reads below come from that row.
		mdbf.Goto(id);
		
		map = new HashMap<String, String>();
		for(int i=0; i<names.length; i++)
		{			
			String key = names[i].toString();
			String value = new String();
			
			// Fields 21 and 22 are read as integers and stored as decimal text.
			if(ids[i] == 21 || ids[i] == 22)
			{
				value = String.valueOf(mdbf.GetFieldValueINT(ids[i]));				
			}
			else
			{
				value = mdbf.GetFieldValueString(ids[i]);
			}
			map.put(key, value);	
		}
		
		return map;
	}
	
	//加载扩展数据
	protected Map<String, String> loadExtendInfo(int id)
	{
		Map<String, String> map = null;
		
		if(mdbf == null || id < 0)
		{
			return map;
		}
		mdbf.Goto(id);
		
		map = new HashMap<String, String>();
		for(int i=0; i<ext_names.length; i++)
		{			
			String key = ext_names[i].toString();
			String value = new String();
			
			if(ext_ids[i] == 20 || ext_ids[i] == 60)
			{
				value = String.valueOf(mdbf.GetFieldValueINT(ext_ids[i]));				
			}
			else
			{
				value = mdbf.GetFieldValueString(ext_ids[i]);
			}
			map.put(key, value);	
		}
		
		return map;
	}
	/**
	 * 发送请求
	 */
	public void SendRequest()
	{
		// 如果还没登录成功
		if (mMyApp.mTradeLoginFlag == false)
		{
			//不发送请求
			return;
		}
		
		//如果设置了不请求标志, 只清除标志
		if(mMyApp.mTradeNotRequestFlag == true)
		{
			// The flag skips exactly one request and is cleared, so the next call sends.
			mMyApp.mTradeNotRequestFlag = false;
		}
		else
		{
			L.d(TAG, "SendRequest");
			
			// Stays true until the holdings reply in proc_MSG_UPDATE_DATA hides the indicator.
			mLoading = true;//表示正在加载
			mListAdapter.showLoading(mLoading);
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryHoldStock(mStartPos, mRequestNum);
		}
		
	}
	
	///////////////////消息处理//////////////////////

	//点击了表格上某一行
	@Override
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg)
	{
		L.w(TAG, "pos: "+msg.arg1);
		// msg.arg1 is the row index; its detail map and the field names are placed on the app
		// object before the detail activity starts.
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		
		stockIntent = new Intent(mMyApp.mTradeKeepActivity, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "股票详细");
		stockIntent.putExtras(bundle);
		mMyApp.mTradeKeepActivity.startActivity(stockIntent);		
	}
	//收到数据(功能号为持仓查询)
	@Override
	protected void proc_MSG_UPDATE_DATA(Message msg)
	{
		// Only arg1 10 is handled as a holdings reply.
		if(msg.arg1 == 10)
		{
			if(mLoading)//如果正在加载
			{
				mLoading = false;
				mListAdapter.showLoading(mLoading);
			}
			
			//更新数据
			mdbf = (MDBF)msg.obj;
			
			//载入数据
			loadListData();
		}
	}
	
	//错误提示
	@Override
	public void proc_MSG_RET_ERROR(Message msg)
	{
		if(msg.arg1 == 10)
		{
			String err = (String)msg.obj;//错误提示字符串
			
			// Empty error strings show no prompt.
			if(err.length() > 0)
			{				
				MsgPrompt.showMsg(mContext, "提示", err);
			}
		}
	}

}
