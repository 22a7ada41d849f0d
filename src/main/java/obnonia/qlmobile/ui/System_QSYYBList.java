/*
 * Lets the user pick one entry from a list fetched over the network and returns the choice to the
 * caller. The "Type" extra chooses the list: TYPE_QS requests it with no argument, and TYPE_YYB
 * requests it with the "QSCode" extra. sendRequest clears the rows, registers the handler and
 * sends the request. A reply with what 100 and arg1 40 or 41 makes loadListDatas append the app's
 * mQSList or mYYBList. The adapter holds the same ArrayList as mDatas, so every change shows after
 * notifyDataSetChanged. Tapping a row returns its name, shortkey and code through setResult and
 * finishes the screen.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagQSYYBData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;

public class System_QSYYBList extends BaseActivity {
	public static final String TAG = System_QSYYBList.class.getSimpleName();
	/**
	 * These type values also become the result codes in onItemClick, so the caller can tell which
	 * list answered.
	 */
	public static final int TYPE_QS = 0;
	public static final int TYPE_YYB = 1;
	public int mListType = TYPE_QS;
	/**
	 * Read only when mListType is TYPE_YYB.
	 */
	public int mQSCode = 0;
	private ListView				mListView;
	/**
	 * This is the same instance the adapter displays. It is cleared and refilled in place and
	 * never replaced.
	 */
	private ArrayList<tagQSYYBData>	mDatas;
	protected AdapterView.OnItemClickListener   mListItemClickListener;
	private View.OnClickListener    mBtnRefreshListener;
	private SimpleDetailAdapter		saImageItems;
	private Button  m_btn_refresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_qsyyb_list);
		//设置Title
	    TextView   Title = (TextView)findViewById(R.id.title);
	    Bundle bundle = getIntent().getExtras();
		String titleName= bundle.getString("Title");
		Title.setText(titleName);
		
		// Bundle.getInt returns 0 for a missing key, so an intent without "Type" behaves as
		// TYPE_QS.
		mListType = bundle.getInt("Type");
		if( mListType == TYPE_YYB )
		{
			mQSCode = bundle.getInt("QSCode");
		}

		// initCtrlListeners must run before initCtrls, which hands both listener fields to the
		// views; the other order would register null listeners. sendRequest comes last because it
		// uses mDatas and saImageItems.
		initHandler();
		initCtrlListeners();
		initCtrls();
		
		sendRequest();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public void initHandler()
	{
		mHandler = new MyHandler(this){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
					case 100:{
						// Both reply codes take the same path; loadListDatas picks its source by
						// mListType, not by arg1.
						if( msg.arg1 == 40 )
						{
							closeProgress();
							loadListDatas();
						}
						else if( msg.arg1 == 41 )
						{
							closeProgress();
							loadListDatas();
						}
					}break;
				}
				super.handleMessage(msg);
			}
		};
	}
	public void initCtrls(){
		Button mGoBackBtn = (Button)this.findViewById(R.id.btn_back);
		mGoBackBtn.setVisibility(View.VISIBLE);
		mGoBackBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish(); //结束当前的Activity
			}
		});
		mDatas = new ArrayList<tagQSYYBData>();
		saImageItems = new SimpleDetailAdapter(mContext, mDatas);	
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setAdapter(saImageItems);
		mListView.setOnItemClickListener(mListItemClickListener);
		// A null divider removes the separator lines between rows.
		mListView.setDivider(null);
		
		m_btn_refresh = (Button)findViewById(R.id.btn_refresh);
		m_btn_refresh.setOnClickListener(mBtnRefreshListener);
	}
	public void initCtrlListeners(){
		mListItemClickListener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rejects positions beyond the current rows.
				if( arg2 < mDatas.size() )
				{
					int resultcode = 0;
					String text = new String();
					// resultcode follows mListType: 0 for TYPE_QS and 1 for TYPE_YYB. Any other
					// type keeps 0.
					if( mListType == TYPE_QS )
					{
						resultcode = 0;
					}
					else if( mListType == TYPE_YYB )
					{
						resultcode = 1;
					}
					final tagQSYYBData data = mDatas.get(arg2);
					L.d(TAG, "onItemClick--->pos = " + arg2 + ", " + data.name + ", " + data.shortkey + ", " + data.code);
					text = data.name;
					// The intent only carries data back through setResult to the activity that
					// started this screen.
					Intent intent = new Intent();
					intent.setClass(System_QSYYBList.this, System_LoginActivity.class);
					Bundle b = new Bundle();
					// "button_text" and "data_name" both hold data.name.
					b.putString("button_text", text);
					b.putString("data_name", data.name);
					b.putString("data_shortkey", data.shortkey);
					b.putInt("data_code", data.code);
					intent.putExtras(b);
					System_QSYYBList.this.setResult(resultcode, intent);
					System_QSYYBList.this.finish();
				}
			}

		};
		mBtnRefreshListener = new View.OnClickListener(){
			@Override
			public void onClick(View v){
				sendRequest();
			}
		};
	}
	public void sendRequest(){
		L.d(TAG, "sendRequest");
		showProgress();
		// Clearing first hides old rows while the request is pending. It also keeps rows from
		// doubling, because loadListDatas appends without clearing.
		mDatas.clear();
		saImageItems.notifyDataSetChanged();
		mMyApp.setMainHandler(mHandler);
		if( mListType == TYPE_QS )
		{
			globalNetProcess.Request_Service_ListQS(mMyApp.mNetClass);
		}
		else if( mListType == TYPE_YYB )
		{
			globalNetProcess.Request_Service_ListYYB(mMyApp.mNetClass, mQSCode);
		}
	}

	public void loadListDatas()
	{
		// Appends to whatever is in mDatas, so it depends on sendRequest having cleared the list
		// beforehand.
		if( mListType == TYPE_QS )
		{
			for(tagQSYYBData data : mMyApp.mQSList )
			{
				mDatas.add(data);
			}
		}
		else if( mListType == TYPE_YYB )
		{
			for(tagQSYYBData data : mMyApp.mYYBList )
			{
				mDatas.add(data);
			}
		}
		saImageItems.notifyDataSetChanged();
	}
	/**
	 * Draws each tagQSYYBData as one row showing only its name, reading from the list passed to
	 * the constructor.
	 */
	public class SimpleDetailAdapter extends BaseAdapter{
		private ArrayList<tagQSYYBData> m_ad_Datas;
		private int selectedPosition = 0;// 选中的位置
		//构造函数
		protected Context m_ad_Context;
		public SimpleDetailAdapter(Context context,
				ArrayList<tagQSYYBData> data){
			m_ad_Context = context;
			m_ad_Datas = data;
		}
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		public int getCount() {
			//返回需要显示的列表项数量
			return m_ad_Datas.size();
		}
		public Object getItem(int position){
			//返回list[position]的数据
			return m_ad_Datas.get(position);
		}
		/**
		 * Row ids are simply the positions.
		 */
		public long getItemId(int position){
			//返回position的id
			return position;
		}
		public View getView(int position, 
				View convertView, 
				ViewGroup parent){
			//根据position返回一个View对象
			if(m_ad_Datas == null)
				return null;
			
			// A recycled row view is reused and only a null convertView is inflated. The root of
			// hq_list_item_qsyyb must be a LinearLayout for the cast below.
			if(convertView == null) {
				convertView = LinearLayout.inflate(m_ad_Context,
						R.layout.hq_list_item_qsyyb, null);
			}
			
			tagQSYYBData data = m_ad_Datas.get(position);
			if(data != null) {
				TextView text;
				text = (TextView)convertView.findViewById(R.id.simple_list_item_name);
				text.setText(data.name);
				((LinearLayout)convertView).setVerticalGravity(Gravity.CENTER);
			}
			return convertView;
		}
	}
}
