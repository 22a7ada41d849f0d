/*
 * Shows and edits the user's own stock list. On start, refreshCtrls shows a progress indicator and
 * requests quote data for the stored list. When mHandler gets message 100 with arg1 36, the rows
 * are rebuilt from mMyApp.mTradeStockList. Rows can be reordered by drag or by context menu,
 * deleted after a confirmation, or added from a search popup. Each edit changes the local array
 * and then the app-level list at the same positions through MoveMyStock, RemoveFromMyStock or
 * InsertToMyStock, and sets the change flags. Going back starts an upload when this screen changed
 * the list, and onDestroy saves when mSelfChanged is set.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;

public class StockSetting extends BaseActivity
{
	public static final String TAG = StockSetting.class.getSimpleName();
	
	/**
	 * Menu ids start at Menu.FIRST and step by one, so the three entries are consecutive distinct
	 * ids that onContextItemSelected switches on.
	 */
	private final static int MENU_MOVE_TOP = Menu.FIRST;
	private final static int MENU_MOVE_END = MENU_MOVE_TOP + 1;
	private final static int MENU_DELETE = MENU_MOVE_END + 1;
	
	private ListViewInterceptor mListView;
	/**
	 * Each row is a map with "code" and "name" strings. The adapter's overridden getters read this
	 * field, but ArrayAdapter.remove and insert act on the list given to its constructor. Whenever
	 * this field is replaced, initListView must build a new adapter so both read the same list.
	 */
	private ArrayList<Map<String, String>> array;
	private StockSettingAdapter adapter = null;
	private EditText mEditText;
	
	/**
	 * Passed to the search window as its parent activity.
	 */
	StockSetting mSelf;
	
	/* for context menu */
	private int mIndex;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.stock_setting);
		
		mSelf = this;
		
		// The list is not built in onCreate; it is built only when the data reply reaches this
		// handler.
		mHandler = new MyHandler(this)
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 100: // MSG_UPDATE_DATA
					L.d(TAG, "handleMessage--->MSG_UPDATE_DATA = " + msg.arg1);
					if (msg.arg1 == 11)
					{	
						showSearchList();
					}
					else if(msg.arg1 == 36)
					{
						// An empty trade list only closes the progress indicator. The adapter then
						// stays null until a search adds a stock.
						if(mMyApp.mTradeStockList.size() < 1)
						{
							closeProgress();
							break;
						}
						
						// array is replaced here, so initListView has to rebuild the adapter over
						// the new list before notifying it.
						array = getNewData();

						initListView();
						
						adapter.notifyDataSetChanged();
						// Makes onDestroy save the list.
						mMyApp.mSelfChanged = true;
						
						closeProgress();
					}
					break;
				case 111: // MSG_REFRESH_BACKFROMSEARCH
					L.d(TAG, "handleMessage--->MSG_REFRESH_BACKFROMSEARCH");
					mMyApp.mChangeMyStockFromStockInfo = true;
					refreshCtrls();
					break;
					
				case 103: // switch to the stock info view
					// Finishes this screen first, then switches the tab host to the stock info
					// view.
					StockSetting.this.finish();
					mMyApp.mTabHost.changeToStockInfoView(12);
					break;
				}
				// Runs for every message, including those that left the switch early through
				// break.
				super.handleMessage(msg);
			}
		};
		
		mEditText = (EditText) findViewById(R.id.search_edit);
		
		Button searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				View view = (View) StockSetting.this.findViewById(R.id.layout_base);
				
				// Registers this activity's handler as the main handler, so the search window is
				// created with it and its replies come back here.
				mMyApp.setMainHandler(mHandler);
				Handler handler = mMyApp.getMainHandler();
				
				SearchWindow searchwnd = SearchWindow.getInstance(mMyApp, mContext, handler, view);
				
				searchwnd.setParentType(1);
				searchwnd.setParentActivity(mSelf);
				searchwnd.show();
			}
			
		});
		
		//titlebar
		TextView title = (TextView) findViewById(R.id.title);
        title.setText("自选设置");
        ImageButton add = (ImageButton) findViewById(R.id.add_btn);
    	add.setVisibility(View.INVISIBLE);
    	Button btn_search = (Button) findViewById(R.id.search_btn);
        btn_search.setVisibility(View.VISIBLE);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				/* set upload message */
				if (mMyApp.mChangeMyStockFromStockSetting) {
					mMyApp.startUploadImmediately();
				}
				
				mMyApp.mIsBackFromStockSetting = true;
				
				finish();
			}
		});
        
		refreshCtrls();
	}
	
	/**
	 * Creates a fresh adapter over the current array on each call and rebinds the drop, long-press
	 * and context menu listeners.
	 */
	private void initListView()
	{
		mListView = (ListViewInterceptor) findViewById(R.id.stock_setting_list);
		adapter = new StockSettingAdapter();
    
		mListView.setAdapter(adapter);
		mListView.setDropListener(onDrop);
		mListView.getAdapter();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
			
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
				 // Returning false leaves the long press unconsumed, so the list view goes on to
				 // build the context menu for the stored position.
				 mIndex = position;
				return false;
			}
		});
		
		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
						menu.add(0, MENU_MOVE_TOP, 0, "移到最前");
						menu.add(0, MENU_MOVE_END, 0, "移到最后");
						menu.add(0, MENU_DELETE, 0, "删除");

					}

		});
	}
	
	/**
     * Model of our drag-and-drop model
     *
     */
	private ArrayList<Map<String, String>> getData()
    {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		ArrayList<PublicData.STOCKINFO> stockList = mMyApp.getMyStockList();
		
		L.d(TAG, "getData--->stockList.size() = " + stockList.size());
		
		for(int i = 0; i < stockList.size(); i++)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("code", stockList.get(i).code);
			map.put("name", stockList.get(i).name);
			list.add(map);
			
			L.d(TAG, "getData--->code = " + stockList.get(i).code + ", name = " + stockList.get(i).name);
		}
		
        return list;
    }
	
	/**
	 * Model of our drag-and-drop model (New)
	 *
	 */
	private ArrayList<Map<String, String>> getNewData()
    {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		ArrayList<tagLocalStockData> stockList = mMyApp.mTradeStockList;
		
		L.d(TAG, "getNewData--->stockList.size() = " + stockList.size());
		
		for(int i = 0; i < stockList.size(); i++)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("code", stockList.get(i).code);
			// Row names come from the name_w field of the trade list entries.
			map.put("name", stockList.get(i).name_w);
			list.add(map);
			
			L.d(TAG, "getNewData--->code = " + stockList.get(i).code + ", name_w = " + stockList.get(i).name_w);
		}
		
        return list;
    }
	
    /* ask for confirmation, then delete the stock at mIndex */
	private void deleteStock(final int index)
	{
		 ArrayList<PublicData.STOCKINFO> stockList = mMyApp.getMyStockList();
			
		 L.d(TAG, "deleteStock--->stockList.size() = " + stockList.size());
		 
		 PublicData.STOCKINFO stock = mMyApp.getMyStock(index);
		 String prompt = "是否删除  " + stock.code + " " + stock.name + "?";
		/* 删除 */
         new AlertDialog.Builder(this).setTitle("确认").setMessage(prompt).setCancelable(true).setPositiveButton("确定",
                 new DialogInterface.OnClickListener()
                 {
                     public void onClick(DialogInterface dialog, int whichButton)
                     {
                    	// The row is removed from the local array before the app list, at the same
                    	// position, so the two lists stay aligned.
                    	mMyApp.mChangeMyStockFromStockInfo = true;
                    	mMyApp.mChangeMyStockFromStockSetting = true;
                 		array.remove(mIndex);
                 		
                 		adapter.notifyDataSetChanged();
                         
                 		mMyApp.RemoveFromMyStock(mIndex);
                     }
                 }).setNegativeButton("取消", new DialogInterface.OnClickListener()
         {
             public void onClick(DialogInterface dialog, int whichButton)
             {
                 dialog.cancel();
             }
         }).show();
		
	}
	
	class StockSettingAdapter extends ArrayAdapter<Map<String, String>>
	{
		StockSettingAdapter()
	    {
	    	// The super constructor receives the current array object, which ArrayAdapter's remove
	    	// and insert then modify.
	    	super(StockSetting.this, R.layout.setstock_list_item, array);
	    }
		
		public ArrayList<Map<String, String>> getList() {
			return array;
		}
		
		public int getCount() {
			return array.size();
		}

		public Map<String, String> getItem(int position) {
			return array.get(position);
		}
		
		/**
		 * Reuses convertView when the list supplies one, and inflates a row only when it is null.
		 * Either way, the code and name are filled from the map at this position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) 
	    {
	    	View row = convertView;
	    	if (null == row) {
	    		/* create the row */
	    		row = getLayoutInflater().inflate(R.layout.setstock_list_item, parent, false);
	    	}
	    	
	    	TextView code = (TextView) row.findViewById(R.id.code);
	        code.setText(((String) array.get(position).get("code")).toString());

	        TextView name = (TextView) row.findViewById(R.id.name);
	        name.setText(((String) array.get(position).get("name")).toString());
	    	
	    	return row;
	    }
	}

	private ListViewInterceptor.DropListener onDrop = new ListViewInterceptor.DropListener()
	{
		
		// remove takes out the first map equal to the item, and insert puts it at the target;
		// ArrayAdapter notifies the list of the change. For example, with from 3 and to 0, row 3
		// becomes row 0 and rows 0 to 2 shift down by one. The app list is then moved with the
		// same indexes.
		public void drop(int from, int to)
		{	
			Map<String, String> item = adapter.getItem(from);
			adapter.remove(item);
			adapter.insert(item, to);
			
			mMyApp.mChangeMyStockFromStockInfo = true;
			mMyApp.mChangeMyStockFromStockSetting = true;
			
			mMyApp.MoveMyStock(from, to);
			
		}

		@Override
		public void onDeleteClicked(int index) {
			// Stored so the confirmation dialog's positive button removes this row.
			mIndex = index;
			deleteStock(mIndex);
			
		}
		
		

	};

		//搜索结果列表
		private void showSearchList()
		{	
			ArrayList<PublicData.STOCKINFO> list = mMyApp.getSearchList();
		
			// An empty result only shows a toast, and no popup opens.
			if(list.size() == 0)
			{
				CustomToast.show(mContext, "未找到相应股票！");	
			}
			else
			{
				LayoutInflater myInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = myInflater.inflate(R.layout.pop_search_list, null);
										    	
		        View parent = findViewById(R.id.stock_setting_list);
		        // The popup is given the height of the stock list view and is anchored to the
		        // bottom of that view.
		        int height = parent.getHeight();
		        final PopupWindow mSearchWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, height, true);
		    	    	
		        ListView searchList = (ListView) view.findViewById(R.id.searchlist);
		        
		        List<Map<String, String>> mSearchData;
		        SimpleAdapter mSearchAdapter;
				ArrayList<PublicData.STOCKINFO> stockList = list;
 
		        /* create list data */
				mSearchData = new ArrayList<Map<String, String>>();
				Map<String, String> map;
				
				for (int i = 0; i < stockList.size(); i++)
				{
					map = new HashMap<String, String>();
					map.put("code", stockList.get(i).code);
					map.put("name", stockList.get(i).name);
					mSearchData.add(map);
				}

				/* set list adapter */
				mSearchAdapter = new SimpleAdapter(this, mSearchData,
										    R.layout.search_list_item,
										    new String[] { "code", "name" },
										    new int[] {R.id.code, R.id.name });
				searchList.setAdapter(mSearchAdapter);
				
				searchList.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
									public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
									{
										// mSearchData was built in the same order as the app's
										// search list, so the clicked position picks the matching
										// stock.
										PublicData.STOCKINFO stock = mMyApp.getSearchList().get(arg2);
										
										// New stocks go to position 0 in the app list. A return of
										// 0 means inserted, -1 means already present, and -2 means
										// the list is at its limit.
										int ret = mMyApp.InsertToMyStock(0, stock);
										
										if (ret == 0)
										{
											/* 插入 */
											Map<String, String> map = new HashMap<String, String>();				
											map.put("code", stock.code);
											map.put("name", stock.name);						
											// A null adapter means the list was never built, for
											// example after an empty data reply, so an empty list
											// and an adapter are created before inserting.
											if (adapter == null)
											{
												array = new ArrayList<Map<String, String>>();
												initListView();
											}
											adapter.insert(map, 0);
											
											// Scrolls to the top, where the new row was inserted.
											mListView.setSelectionAfterHeaderView();
											
											CustomToast.show(mContext, "已添加到自选股！");
										}
										else if (ret == -1)
										{
											CustomToast.show(mContext, "自选股已存在！");
										}
										else if (ret == -2)
										{
											CustomToast.show(mContext, "自选股超过最大限制！");
										}
										
										// The search text is cleared and the popup is closed
										// whatever the insert returned.
										mEditText.setText("");
										
										mSearchWindow.dismiss();
				
									}

				});
								    
		        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		        cancelBtn.setOnClickListener(new View.OnClickListener()
		    	{
		        	public void onClick(View v)
		        	{
		        		mSearchWindow.dismiss();
		        	}
		    		
		    	});

		    	/* show the search result list */
		        mSearchWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		    

			}

		}
		
		
		 @Override
	    protected void onResume() {
	    	super.onResume();
	    	
	    	// Re-registers this activity's handler each time it resumes, so network replies are
	    	// delivered here.
	    	mMyApp.setMainHandler(mHandler);
	    	mMyApp.mNetClass.mPageId = 11;
	    }
		 
		 @Override
		 public boolean onContextItemSelected(MenuItem item) {
			 // Unknown ids return false so default menu handling continues.
			 boolean bImplemented = true;
			switch (item.getItemId()) {
			case MENU_MOVE_TOP:

				onDrop.drop(mIndex, 0);

				break;
			case MENU_MOVE_END:

				// Moves to the last index. For example, with 5 rows and mIndex 2, the call is
				// drop(2, 4).
				onDrop.drop(mIndex, array.size() - 1);

				break;
			case MENU_DELETE:

				deleteStock(mIndex);

				break;
			default:
				bImplemented = false;
				break;
			}
			return bImplemented;

			
			}
		 
		 @Override
		    protected void onDestroy()
		    {
		    	super.onDestroy();
		    	
		    	String time;
		    	
		    	// Saves only when mSelfChanged was set, which the arg1 36 data reply does.
		    	if(mMyApp.mSelfChanged){
		    		
		    		time = mMyApp.getSavedTime();
					mMyApp.SaveMyStockData_Ex(time);
		    	}
		    	
		    }
		 
		 	protected void refreshCtrls()
		    {
				L.d(TAG, "refreshCtrls--->mMyApp.mSelfChanged = " + mMyApp.mSelfChanged);
				
				// The progress indicator stays up until the handler's data reply closes it.
				showProgress();
				
				/* update stock data */
				ArrayList<PublicData.STOCKINFO> stockList = mMyApp.getMyStockList();
				
				int num = stockList.size();
				// Copies only market and code into new STOCKINFO objects for the request. With an
				// empty list, a zero-length array and a count of 0 are sent.
				PublicData.STOCKINFO[] stocklist = new PublicData.STOCKINFO[num];
				for(int i = 0; i < num; i++)
				{
					stocklist[i] = new PublicData.STOCKINFO();
					stocklist[i].market = stockList.get(i).market;
					stocklist[i].code = stockList.get(i).code;
				}
				
				mMyApp.setMainHandler(mHandler);
				globalNetProcess.RequestStockData_MyStockSetting(mMyApp.mNetClass, stocklist, num);
		    }
		 	
		 	/* for get pressed key event */
		    public boolean onKeyDown(int keyCode, KeyEvent event)
		    {
		        // Returns the superclass result, so the default back handling still runs after the
		        // flags are set.
		        if( keyCode == KeyEvent.KEYCODE_BACK )
		        {	
		        	/* set upload message */
					if (mMyApp.mChangeMyStockFromStockSetting) {
						mMyApp.startUploadImmediately();
					}
					
		        	mMyApp.mIsBackFromStockSetting = true;
		        }
		        
		    	return super.onKeyDown(keyCode, event);
		    }
}
