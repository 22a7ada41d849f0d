/*
 * Shows a paged list of the user's applied IPO subscriptions and lets the user cancel or modify a
 * selected entry. onFinishInflate sets things up in a fixed order: column config first, then the
 * list and buttons, then the header built from that config, then the listeners. Queries go out
 * through mMyApp.mTradeNet with mHandler as the reply target. Each reply is merged into three
 * index-aligned lists: detail map, extend map and display row. A row tap, or a button press, acts
 * on the selected row's maps. Cancel goes through a confirm dialog to Request_IPO_DisEntrust and
 * then reloads the whole list. Modify copies the row's fields into the host activity.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.configmgr.tag_Trade_Query;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.ListData;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * A view whose network replies all arrive through mHandler, so list state is only touched by the
 * UI callbacks and handler code below.
 */
public class TradeIPO_Applied extends TradeBuySell_Base {
	public static final String TAG = "TradeIPO_Applied";
	
	/**
	 * Passed to the trade config manager in initConfig to pick which columns, names and field ids
	 * this list uses.
	 */
	public int _func_id = 3005;
	
	protected View.OnClickListener mDetailListener;
	protected int mMmlb;
	public HVListView mListView;
	public ArrayList<ListData> mListDatas;
	/**
	 * mListDetailDatas and mListExtendDatas run parallel to mListDatas: index i in each describes
	 * the same row, and loadListData writes all three at mStartPos+i.
	 */
	protected ArrayList<Map<String, String>> mListDetailDatas;
	protected ArrayList<Map<String, String>> mListExtendDatas;
	protected TradeListAdapter mListAdapter;
	protected OnItemClickListener mListItemClickListener;
	protected OnScrollListener mListScrollListener;
	
	public Button m_button_cancel;
	public View.OnClickListener m_button_cancel_Listener;
	public Button m_button_modify;
	public View.OnClickListener m_button_modify_Listener;
	
	protected TradeTabHost_Base mHostActivity;
	
	public final static int TYPE_CANCEL = 0;
	public final static int TYPE_MODIFY = 1;
	/**
	 * Set through setType; decides whether tapping a row starts a cancel or a modify.
	 */
	private int mType = TYPE_CANCEL;
	
	private CharSequence[] names;
	private CharSequence[] heads;
	private int[] ids;
	
	/**
	 * Keys of each row's extend map, paired by index with ext_ids. Index 0 is the flag checked
	 * before cancel or modify, where 0 refuses the action. Index 1 is the subscription category
	 * passed to the cancel and modify paths.
	 */
	private static final CharSequence[] ext_names = {"可撤改单的标志","申购类别"};
	private static final int[] ext_ids = {60,40};
	
	protected Intent stockIntent = null;
	
	protected int mShowNum = 0;
	protected int mVisiblePos = 0;
	protected int mCount = 0;
	protected boolean mLoading;
	protected int mRequestNum = LISTNUM_DEFAULT;
	/**
	 * mStartPos is the list index where the next reply's first record is stored. mTotalNum is the
	 * total record count the app reported for the latest reply.
	 */
	protected int mStartPos = 0;
	private static final int LISTNUM_DEFAULT = 50;
	protected int mTotalNum;
	
	protected MDBF mdbf = new MDBF();
	protected View mSelItem;    	
	protected int mSelItemIndex = -1;
	ListData mListData;
	Map<String, String> mListDetailData;
	Map<String, String> mListExtendData;
	
	/**
	 * Set when a list refresh follows a cancel reply, so the selected row's objects are removed
	 * before the new data is merged.
	 */
	boolean mIsUpdateByDisEntrust = false;
	
	tag_Trade_Query mQueryData;
	
	public TradeIPO_Applied(Context context) {
		super(context);
		
		// Both constructors bind mThis to the app's IPO activity the same way.
		mThis = mMyApp.mTradeIPOActivity;
	}
	
	public TradeIPO_Applied(Context context, AttributeSet attr) {
		super(context, attr);
		
		mThis = mMyApp.mTradeIPOActivity;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		L.d("TradeBuySell_ChangeOrder_Base", "onFinishInflate");

		// The order matters: initHeader reads heads set by initConfig and mListView set by
		// initCtrls, and initCtrlsListener needs the buttons found by initCtrls.
		initConfig();
		
		initCtrls();
		
		initHeader();
		
		initCtrlsListener();
	}
	
	public void initConfig() {
		// The config is also copied onto app-wide fields, so anything reading mMyApp.tradeHV_cfg_*
		// sees this function's columns. Calling initConfig again, as the cancel paths do,
		// publishes them again.
		mQueryData = mMyApp.m_TradeCfgMgr.initConfig(_func_id);
		
		heads = mQueryData.tradeHV_cfg_heads;
		names = mQueryData.tradeHV_cfg_names;
		ids = mQueryData.tradeHV_cfg_ids;
		mMyApp.tradeHV_cfg_heads = heads;
		mMyApp.tradeHV_cfg_names = names;
		mMyApp.tradeHV_cfg_ids = ids;
		mMyApp.tradeHV_cfg_array_ColItems_layout = mQueryData.tradeHV_cfg_array_ColItems_layout;
	}
	
	/**
	 * Builds the header row. heads[0] goes in a fixed 100-wide column and every other head in the
	 * scrolling area, each also 100 wide.
	 */
	protected void initHeader() {
		LinearLayout layout_listheader = (LinearLayout) findViewById(R.id.listheader);
		layout_listheader.removeAllViews();
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.tradehv_list_item, null);
		LinearLayout layout_item = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout layout_data = (LinearLayout) layout.findViewById(R.id.head);
		ViewGroup.LayoutParams params;
		
		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_data.setVerticalGravity(Gravity.CENTER);
		
		params = layout_item.getLayoutParams();
		params.width = 100;
		layout_item.removeAllViews();
		layout_item.setLayoutParams(params);
		layout_item.setPadding(0, 0, 0, 0);
		
		params = layout_data.getLayoutParams();
		// For example, 6 heads make a data area of 5 * 100 = 500 wide.
		params.width = (heads.length-1) * 100;
		layout_data.setLayoutParams(params);
			
		if(heads!=null) {
		    TextView field = new TextView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
			field.setGravity(Gravity.CENTER);
			field.setTextSize((int)this.getResources().getDimension(R.dimen.font_xmid));
			field.setText(heads[0]);
			layout_item.addView(field, lp);
			
			for(int i=1;i<heads.length;i++) {
				TextView field1 = new TextView(mContext);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
				field1.setGravity(Gravity.CENTER);
				field1.setTextSize((int)this.getResources().getDimension(R.dimen.font_xmid));
				field1.setText(heads[i]);
				layout_data.addView(field1, lp1);
			}
		} else {
			L.e(TAG, "heads==null!");
		}
		
		layout_listheader.addView(layout);
		
		// The header's data area is handed to the list so it can move with the rows. params still
		// holds the data area's params here, so the list width equals (heads.length-1)*100.
		mListView.mListHead = layout_data;
		mListView.setWidth(params.width);
	}
	
	protected void initCtrls() {
		// The guard means a repeated call keeps the existing adapter and the rows it holds.
		if(mListView==null) {
			mListView = (HVListView)findViewById(R.id.listview);
			mListDatas = new ArrayList<ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			mListExtendDatas = new ArrayList<Map<String, String>>();
			
			// The adapter is given the same mListDatas list object, so edits to that list appear
			// after notifyDataSetChanged.
			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 32);
			mListView.setAdapter(mListAdapter);

			mListAdapter.showLoading(false);
		}
		// Buttons are looked up only on the first call.
		if(m_button_cancel==null&&m_button_modify==null) {
			m_button_cancel = (Button)findViewById(R.id.button_cancel);
			m_button_modify = (Button)findViewById(R.id.button_modify);
		}
	}
	
	protected void initCtrlsListener() {
		m_button_cancel_Listener = new Button.OnClickListener() {
			public void onClick(View v) {
				procCancel();
			}
		};
		m_button_cancel.setOnClickListener(m_button_cancel_Listener);
			
		m_button_modify_Listener = new Button.OnClickListener() {
			public void onClick(View v) {
				procModify();
			}
		};
		m_button_modify.setOnClickListener(m_button_modify_Listener);

		// Paging: when scrolling stops, nothing is loading and fewer rows are held than the server
		// reported, the next block of up to LISTNUM_DEFAULT rows is requested from the end of
		// the loaded rows.
		mListScrollListener = new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE && !mLoading) {
					mCount = mListAdapter.getCount();
					if(mCount < mTotalNum) {
						mLoading = true;
						mListAdapter.showLoading(true);
						mRequestNum = LISTNUM_DEFAULT;
						// New rows are stored after the ones already held. For example, with 50
						// held and a total of 120, mStartPos becomes 50. sendRequest(0) keeps the
						// existing rows and the start position.
						mStartPos = mCount;
						sendRequest(0);
					}
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only records the visible window; all loading is decided in onScrollStateChanged.
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}  
		};
		mListView.setOnScrollListener(mListScrollListener);

		mListItemClickListener = new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions with no backing data are ignored.
				if (arg2 < mListDatas.size()) {
					L.d(TAG, "onItemClick--->pos = " + arg2);
					
					mSelItem = arg1;    	
					mSelItemIndex = arg2;
					// The selection is kept in fields that procCancel, procModify,
					// sendCancelRequest and changeToBuy read later.
					mListData = mListDatas.get(arg2);
					mListDetailData = mListDetailDatas.get(arg2);
					mListExtendData = mListExtendDatas.get(arg2);
					
					if(mListDetailData!=null&&mListExtendData!=null) {
						int bz = Integer.valueOf(mListExtendData.get(ext_names[0]).toString()).intValue();
						L.d(TAG, "onItemClick--->bz = " + bz);
						mListAdapter.setSelectedPosition(arg2);
						mListAdapter.notifyDataSetChanged();
						
						// The tap acts at once after highlighting the row; which action runs
						// depends on mType.
						if(mType==TYPE_CANCEL) {
							procCancel();
						} else if(mType==TYPE_MODIFY) {
							procModify();
						}
					} else {
						L.e(TAG, "mListDetailData==null || mListExtendData==null");
					}
				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);
	}
	
	/**
	 * Merges the records in mdbf into the three lists from mStartPos on, overwriting indices that
	 * exist and appending past the end. For example, with mStartPos 50, a total of 60 and 50
	 * records, i = 0..9 are written, and at i = 10 the check 61 > 60 stops the loop.
	 */
	protected void loadListData() {
		ListData data;
		Map<String, String> map;
		Map<String, String> ext_map;
		int i;

		mTotalNum = mMyApp.mItemCount;
		// A reported total of zero empties every list, so an empty result shows no stale rows.
		if (mTotalNum==0) {
			mListDetailDatas.clear();
			mListExtendDatas.clear();
			mListDatas.clear();
		}

		L.d(TAG, "loadListData total = " + mTotalNum + " : RecNum = " + mdbf.GetRecNum());
		int actual = mdbf.GetRecNum();
		for(i=0;i<actual;i++) {
			if(mStartPos+i+1>mTotalNum) {
				break;
			}
			
			map = loadDetailInfo(i);
    		if(map == null) {
    			L.e(TAG, "loadDetailInfo = null");
				return;
			}
			// Choosing set or add by index keeps the three lists aligned whether the batch refills
			// old positions or extends the list.
			if(mStartPos+i<mListDetailDatas.size())
				mListDetailDatas.set(mStartPos+i, map);
			else
				mListDetailDatas.add(map);
			
			ext_map = loadExtendInfo(i);
			if(map == null) {
    			L.e(TAG, "loadExtendInfo = null");
				return;
			}
			if(mStartPos+i<mListExtendDatas.size())
				mListExtendDatas.set(mStartPos+i, ext_map);
			else
				mListExtendDatas.add(ext_map);
			
			// The display row is built from the detail map just stored.
			data = getListData(map);
			if(mStartPos+i<mListDatas.size())
				mListDatas.set(mStartPos+i, data);
			else
				mListDatas.add(data);
		}
		
		// Not reached when a record fails to load; the adapter is then only refreshed later.
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * For each configured column id, gets the column name through tradeHV_cfg_table_IdName and
	 * reads that key's value from the detail map. A key absent from the map adds a null value.
	 * Every field gets width 100 and black text.
	 */
	protected ListData getListData(Map<String, String> map) {
		ListData data;
		int i,width,color;
		
		data = new ListData();
		color = Color.BLACK;
		width = 100;
		
		for(i=0;i<(mQueryData.tradeHV_cfg_array_ColItems.size());i++) {
			String curr_str = (String)mQueryData.tradeHV_cfg_table_IdName.get((mQueryData.tradeHV_cfg_array_ColItems.get(i)));
    	
    		data.addListField(map.get(curr_str),width,color);
		}
		
		return data;
	}
	
	/**
	 * Moves the mdbf cursor to record pos, then maps each names[i] to the string field ids[i];
	 * names and ids are paired by index from the config. mMmlb is overwritten from the same record
	 * on every call.
	 */
	protected Map<String, String> loadDetailInfo(int pos) {
		int i;
		String key;
		String value;
		Map<String, String> map;
		
    	if(mdbf==null || pos<0)
    		return null;

    	mdbf.Goto(pos);
        map = new HashMap<String, String>(); 
        for (i = 0; i < names.length; i++) {
        	key = (String) names[i].toString();
    		value = new String();
    		value = mdbf.GetFieldValueString(ids[i]);
            map.put(key, value);
        }

        mMmlb = mdbf.GetFieldValueINT(20);
        
		return map;
	}
	
	/**
	 * Uses the same cursor pattern as loadDetailInfo, for the two extend fields.
	 */
	protected Map<String, String> loadExtendInfo(int pos) {
		int i;
		String key;
		String value;
		Map<String, String> map_ext;
		
    	if(mdbf==null || pos<0)
    		return null;
    	
    	mdbf.Goto(pos);
    	map_ext = new HashMap<String, String>(); 
        for (i = 0; i < ext_names.length; i++) {
        	key = (String) ext_names[i].toString();
    		value = new String();
    		// fields 60 and 40 are integer flags, the rest are strings
    		if(ext_ids[i]==60||ext_ids[i]==40)
    			value = String.valueOf(mdbf.GetFieldValueINT(ext_ids[i]));
    		else
    			value = mdbf.GetFieldValueString(ext_ids[i]);
            map_ext.put(key, value);
        }	
		return map_ext;
	}
	
	/**
	 * While mTradeNotRequestFlag is set, one call is used up clearing it and sends nothing. A
	 * nonzero flag clears all rows and restarts at position 0 for a full reload; flag 0 keeps both
	 * for paging.
	 */
	public void sendRequest(int flag) {
		if(mMyApp.mTradeNotRequestFlag) {
			mMyApp.mTradeNotRequestFlag = false;
			
			return;
		}
		
        L.d(TAG, "SendRequest");
        
		if (flag != 0) {
			mListDetailDatas.clear();
			mListExtendDatas.clear();
			mListDatas.clear();
        	mStartPos = 0;
		}
		
		mLoading = true;
		mListAdapter.showLoading(true);
		
		// The handler is set before the request so the reply reaches this view's mHandler.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_IPO_Query_Applied("");
	}
	
	/**
	 * Requires a selected row: every argument comes from mListDetailData and mListExtendData,
	 * looked up by config field id.
	 */
	public void sendCancelRequest() {
		L.d(TAG, "sendCancelRequest");
		
		showProgress();
		
		String wth = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(10)).toString();
		String zqdm = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(8)).toString();
		String rzzs = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(41)).toString();
		String rzbl = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(42)).toString();
		String sqsl = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(43)).toString();
		String sqje = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(44)).toString();
		String sqfy = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(45)).toString();
		
		int sglb = Integer.valueOf(mListExtendData.get(ext_names[1]).toString()).intValue();
		String yjje = "";
		// If the config or the row has no value for field 63, the lookup throws, the exception is
		// printed, and yjje keeps its initial value while the request is still sent.
		try{
			yjje = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(63)).toString();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_IPO_DisEntrust(wth , zqdm, sglb, rzzs, rzbl, sqsl, sqje, sqfy , yjje);
	}
	
	/**
	 * Every reply first ends the loading state, so paging can trigger again; then arg1 picks the
	 * branch.
	 */
	protected void proc_MSG_UPDATE_DATA(Message message) {
		
		if(mLoading) 
			mLoading = false;
		if(mListAdapter!=null) 
			mListAdapter.showLoading(false);

		// 162: applied list query, 167: cancel order, 166: change order
		if (message.arg1 == 162) {
			L.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_Applied");
			
			if(mIsUpdateByDisEntrust) {
				mIsUpdateByDisEntrust = false;
				
				// Each list's remove drops the first element equal to the selected row's object.
				mListDetailDatas.remove(mListDetailData);
				mListExtendDatas.remove(mListExtendData);
				mListDatas.remove(mListData);
			}
			
			// message.obj carries the result set; loadListData then stores it from the current
			// mStartPos.
			mdbf = (MDBF) message.obj;
			loadListData();
		} else if (message.arg1 == 167) {
			L.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_DisEntrust");
			closeProgress();
			
			// Pressing OK starts a full reload. The flag is cleared so sendRequest is not skipped,
			// and initConfig publishes the columns again before sendRequest(1).
			m_dlg_3 = new AlertDialog.Builder(mMyApp.mTabHost)
			    .setMessage("撤单请求已发送！")
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface dialog, int whichButton) {
			 			mIsUpdateByDisEntrust = true;
			 			
			 			mMyApp.mTradeNotRequestFlag = false;
			 				
			 			initConfig();
			 			sendRequest(1);
			 		}
			 	})
			 	.create();
			m_dlg_3.show();
			
		} else if (message.arg1 == 166) {
			L.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_ChangeEntrust");
			closeProgress();
			
			// A modify reply only shows an acknowledgement; the list is not reloaded.
			m_dlg_3 = new AlertDialog.Builder(mMyApp.mTabHost)
			    .setMessage("改单请求已发送！")
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface dialog, int whichButton) {
			 			
			 		}
			 	})
			 	.create();
			m_dlg_3.show();
		} 
	}

	@Override
	protected void proc_MSG_RET_ERROR(Message message) {
		L.d(TAG, "proc_MSG_RET_ERROR--->msgid = " + message.arg1);
		
		if(mLoading) 
			mLoading = false;
		if(mListAdapter!=null) 
			mListAdapter.showLoading(false);
		
		closeProgress();
		closeAllDlg();

		// obj is cast to String here, unlike the MDBF carried by update replies.
		String err = (String) message.obj;
		if (err.length() > 0) {
			MsgPrompt.showMsg(mContext, "提示", err);
		}
		if(message.arg1 == 167) {
			
			mIsUpdateByDisEntrust = true;
			
			mMyApp.mTradeNotRequestFlag = false;
				
			initConfig();
			sendRequest(1);
		}
	}
	
	@Override
	protected void proc_MSG_TIMEOUT(Message message){	
		if(mLoading) {
			mLoading = false;
			mListAdapter.showLoading(false);
		}
    	
		closeProgress();
		closeAllDlg();
		
    	if (mMyApp.mTabHost.IsInOtherTabNotTrade()) {
        }
        else {
        	new AlertDialog.Builder(mMyApp.mTabHost)
    		.setTitle(R.string.trade_timeout_title)
    		.setMessage(R.string.trade_timeout_msg)
    		.setPositiveButton("确定",
    	 		new DialogInterface.OnClickListener() {
    		 		public void onClick(DialogInterface dialog, int whichButton) {
    		 			mMyApp.mTabHost.changeToLoginView();
    		 		}
    		 	})
    		.create().show();
        }
    }	
    
	@Override
	protected void proc_MSG_LOCK(Message message){	
		L.d(TAG, "proc_MSG_LOCK");
		if(mLoading) {
			mLoading = false;
			mListAdapter.showLoading(false);
		}
    	
		closeProgress();
		closeAllDlg();
		
    	if(mMyApp.mTabHost.IsInOtherTabNotTrade()) {
        }
        else {
        	
        	new AlertDialog.Builder(mMyApp.mTabHost)
    		.setTitle(R.string.trade_lock_title)
    		.setMessage(R.string.trade_lock_msg)
    		.setPositiveButton("确定",
    	 		new DialogInterface.OnClickListener() {
    		 		public void onClick(DialogInterface dialog, int whichButton) {
    		 			mMyApp.mTabHost.changeToLoginView();
    		 		}
    		 	})
    		.create().show();
        }
    }	
    
	@Override
	protected void proc_MSG_DISCONNECT(Message message){	
		L.d(TAG, "proc_MSG_DISCONNECT");
		if(mLoading) {
			mLoading = false;
			mListAdapter.showLoading(false);
		}
    	
		closeProgress();
		closeAllDlg();
		
    	if(mMyApp.mTabHost.IsInOtherTabNotTrade()) {
        }
        else {
        
        	new AlertDialog.Builder(mMyApp.mTabHost)
    		.setTitle(R.string.trade_disconnect_title)
    		.setMessage(R.string.trade_disconnect_msg)
    		.setCancelable(false)
    		.setPositiveButton("确定",
    	 		new DialogInterface.OnClickListener() {
    		 		public void onClick(DialogInterface dialog, int whichButton) {
    		 			mMyApp.mTabHost.changeToLoginView();
    		 		}
    		 	})
    		.create().show();
        }
    }	
    
	/**
	 * Created during field initialization, so it is bound to the looper of the thread that builds
	 * the view. Codes 200 to 204 go to the handlers above; any other code only reaches
	 * super.handleMessage.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// message codes sent by the trade network layer
			switch (msg.what) {
			case 200:
				proc_MSG_UPDATE_DATA(msg);
				break;
			case 201:
				proc_MSG_RET_ERROR(msg);
				break;
			case 202:
				proc_MSG_LOCK(msg);
				break;
			case 203:
				proc_MSG_TIMEOUT(msg);
				break;
			case 204:
				proc_MSG_DISCONNECT(msg);
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Clears all three lists together to keep them aligned. It needs the adapter from initCtrls.
	 */
	public void resetCtrls() {
		if (mListDatas != null && mListDatas.size() > 0) {
			mListDatas.clear();
		}
		if (mListDetailDatas != null && mListDetailDatas.size() > 0) {
			mListDetailDatas.clear();
		}
		if (mListExtendDatas != null && mListExtendDatas.size() > 0) {
			mListExtendDatas.clear();
		}
		
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing without a selected row. Otherwise it copies the row's fields into the host
	 * activity, which must have been set through setHostActivity, and switches the host's two
	 * sub-title selectors to the config's change indices. A negative index only logs an error and
	 * leaves the host untouched.
	 */
	public void changeToBuy()
	{
		
		if(mListDetailData!=null) {
			String wth = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(10)).toString();
			String zqdm = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(8)).toString();
			String rzzs = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(41)).toString();
			String rzbl = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(42)).toString();
			String sqsl = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(43)).toString();
			String sqje = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(44)).toString();
			
			int sglb = Integer.valueOf(mListExtendData.get(ext_names[1]).toString()).intValue();
			
			int index_1 = mQueryData.header.change_index_1;
			int index_2 = mQueryData.header.change_index_2;
			if(index_1>=0&&index_2>=0) {
				mHostActivity.mbInitFromAppliedList = true;
				mHostActivity.m_zqdm = zqdm;
				mHostActivity.m_wth = wth;
				mHostActivity.m_sglb = sglb;
				mHostActivity.m_rzzs = rzzs;
				mHostActivity.m_rzbl = rzbl;
				mHostActivity.m_sqsl = sqsl;
				mHostActivity.m_sqje = sqje;
			  
				mHostActivity.m_subTitle_1.setSelectedButtonByIndex(index_1);
				mHostActivity.m_subTitle_2.setSelectedButtonByIndex(index_2);
			} else {
				L.e(TAG, "onItemClick--->change_index<0!");
			}
		} 
	}
	
	@Override
	protected boolean procConfirmPassword(View view) {
		EditText object = (EditText) view.findViewById(R.id.edit_password);
		mMyApp.mTradePassword = object.getText().toString();
		mMyApp.m_AccountInfo.PassWord = object.getText().toString();
		
		sendCancelRequest();
		
		return true;
	}
	
	public void setHostActivity(TradeTabHost_Base act) {
		mHostActivity = act;
	}
	
	public void setType(int type) {
		mType = type;
	}

	/**
	 * Does nothing until a row is selected, and refuses with a toast when the row's flag is 0. The
	 * confirm text shows the code, the quantity and the category: value 1 gets the first label and
	 * any other value the second.
	 */
	private void procCancel() {
		
		if (mSelItemIndex >= 0) {
			int bz = Integer.valueOf(mListExtendData.get(ext_names[0]).toString()).intValue();
			if(bz==0) {
				CustomToast.show(mContext, "该股票不可撤改单！");
				return;
			}
			
			String strMsg = new String();
			strMsg += "证券代码：" + mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(8)).toString() + "\n";
			strMsg += "申购数量：" + mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(43) ).toString() + "\n";
			int sglb = Integer.valueOf(mListExtendData.get(ext_names[1]).toString()).intValue();
			strMsg += "申购类别：" + (sglb==1?"现金申购":"融资申购") + "\n";
			strMsg += "\n您确认要撤单吗？";
			
			m_dlg_1 = new AlertDialog.Builder(mMyApp.mTabHost)
			    .setTitle("撤单确认")
			    .setMessage(strMsg)
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface dialog, int whichButton) {
			 			// With NeedTradePassword 0 the cancel goes out directly. Otherwise the
			 			// base class's confirm dialog is shown when either app flag asks for it,
			 			// and the cancel is sent directly when neither does.
			 			if (mMyApp.m_AccountInfo.NeedTradePassword == 0) {
			 				sendCancelRequest();
			 			}
			 			else {
			 				if(mMyApp.mTradeNeedPasswordConfirm || mMyApp.mTradePasswordFirstPopup) {
			 					showTradeConfirmDlg();
			 				} else {
			 					sendCancelRequest();
			 				}
			 			}
			 		}
			 	})
			    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	
			        }
			    })
			    .create();
			m_dlg_1.show();
		}
	}
	
	/**
	 * Applies the same flag check as procCancel, then hands the selected row to changeToBuy.
	 */
	private void procModify() {
		if (mSelItemIndex >= 0) {
			int bz = Integer.valueOf(mListExtendData.get(ext_names[0]).toString()).intValue();
			if(bz==0) {
				CustomToast.show(mContext, "该股票不可撤改单！");
				return;
			}
			
			changeToBuy();
		}
	}
}
