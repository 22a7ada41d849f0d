/*
 * Shows a list of radar entries and, when a row is tapped, that entry's text in a second panel
 * with a return button. sendRequest resets the app's radar data, registers mHandler with the app
 * and requests the list. The owner must pass each update message to proc_MSG_UPDATE_DATA, which
 * rebuilds the list or fills in the content text according to msg.arg1. setHandler must be called
 * before sendRequest; without a handler, sendRequest only redraws whatever list the app already
 * holds. The list rows come from the app's shared radar list and leave out Hong Kong entries when
 * the user lacks those rights.
 */
package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.ui.MyHandler;

public class Ctrl_MyStock_Radar extends LinearLayout{
	public static final String TAG = Ctrl_MyStock_Radar.class.getSimpleName();
	protected QLMobile mMyApp;
	protected Context mContext;
	protected View mView;
	/**雷达信息---内容*/
	private View radarView;
	private SimpleAdapter mRadarListAdapter;
	/**
	 * This is the adapter's backing list. It is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>> mRadarListData;
	private ListView radarListView;
	private TextView radarText;

	private MyHandler mHandler;
	private Dialog mProgress;
	public Ctrl_MyStock_Radar(Context context) {
		super(context);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		initView();
	}
	public Ctrl_MyStock_Radar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		initView();
	}
	private void initView() {
		L.i(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);
		if(mView == null) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.mystock_radar, null);
			addView(mView);
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			params.width =  LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			mView.setLayoutParams(params);
		}
		initCtrlListeners();
		initCtrls();
	}

	public void setHandler(MyHandler handler) {
		mHandler = handler;
	}
	
	private void initCtrls() {
		//雷达代码列表
		if(radarListView == null){
			radarListView = (ListView) mView.findViewById(R.id.listview);
			mRadarListData = new ArrayList<Map<String, String>>();
			mRadarListAdapter = new SimpleAdapter(
					mContext,
					mRadarListData,
					R.layout.radar_list_item,
					new String[] { "time", "title" },
					new int[] { R.id.radar_time, R.id.radar_title });
			radarListView.setAdapter(mRadarListAdapter);

			Drawable divider = this.getResources().getDrawable(R.drawable.line);
			radarListView.setDivider(divider);

			//设置点击响应事件
			radarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes the displayed rows. Items skipped in loadListData, meaning
					// Hong Kong entries without rights, are stepped over to find the matching
					// entry in the radar list.
					ArrayList<PublicData.RADARINFO>radarlist = mMyApp.getRadarMulList();
					// The empty list shows only the placeholder row, so tapping it does nothing.
					if(radarlist.size() == 0){
						return;
					}
					int index = position;
					// Example with hkrights=0 and list [HK, A, HK, B], shown as A and B. Tapping
					// position 1 steps index to 2 at i=0, then to 3 at i=2, so the request goes
					// for B.
					for(int i=0; i <= index && i < radarlist.size(); i++){
						if(mMyApp.m_hkrights == 0 && radarlist.get(i).market == 3){
							index++;
						}
					}
					radarText.setText("");
					radarListView.setVisibility(View.GONE);
					radarView.setVisibility(View.VISIBLE);
					showProgress();

					// Routes the content reply to mHandler. The owner then passes it on to
					// proc_MSG_UPDATE_DATA.
					mMyApp.setMainHandler(mHandler);
					globalNetProcess.RequestRadarContent(
							mMyApp.mNetClass,
							radarlist.get(index).node);
				}
			});
		}
		//雷达内容
		if(radarView == null){
			radarView = (View)mView.findViewById(R.id.layout_content);
			radarText = (TextView)radarView.findViewById(R.id.content);
			//返回列表页
			Button returnBtn = (Button)radarView.findViewById(R.id.return_btn);
			returnBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					radarListView.setVisibility(View.VISIBLE);
					radarView.setVisibility(View.GONE);
				}
			});
		}
		
		// Both panels' visibility is set on every call, so the view always starts on the list.
		radarListView.setVisibility(View.VISIBLE);
		radarView.setVisibility(View.GONE);
	}
	
	private void initCtrlListeners() {
		
	}
	
	public void proc_MSG_UPDATE_DATA(Message msg) {
		// Every update closes the dialog first, including messages with other arg1 values.
		closeProgress();
		if (msg.arg1 == 96) {
			loadListData();
		} else if (msg.arg1 == 82) {
			//雷达信息
			String data = mMyApp.getRadarContent().content;
			radarText.setText(data);
		}
	}
	
	/**加载雷达信息---代码列表*/
	protected void loadListData() {
		ArrayList<PublicData.RADARINFO> radarlist = mMyApp.getRadarMulList();
		L.d(TAG, "loadListData--->radarlist.size = " + radarlist.size());
		mRadarListData.clear();
		StringBuffer sb = new StringBuffer();
		for(int i=0; i < radarlist.size(); i++){
			// 无港股权限时跳过港股市场
			if(mMyApp.m_hkrights == 0 && radarlist.get(i).market == 3){
				continue;
			}
			Map<String, String> map = new HashMap<String, String>();
			sb.delete(0, sb.length());
			sb.append(radarlist.get(i).date);
			map.put("time", sb.toString());
			map.put("title", radarlist.get(i).title);
			mRadarListData.add(map);
		}
		// The placeholder appears only when the app's list is empty. If every entry is filtered
		// out as Hong Kong, the list shows no rows.
		if(radarlist.size() == 0){
			Map<String, String> map = new HashMap<String, String>();
			map.put("time", "");
			map.put("title", "无雷达信息！");
			mRadarListData.add(map);
		}
		mRadarListAdapter.notifyDataSetChanged();
		// Scrolls back to the first row after a reload.
		radarListView.setSelectionAfterHeaderView();
	}
	
	/**发送雷达列表请求
	 * @param codelist
	 * @param start
	 * @param num
	 * */
	public void sendRequest(String codelist, int start, int num) {
		// Without codes, the app's shared radar list is emptied so that the list shows the
		// placeholder row.
		if (codelist == null || codelist.length() <= 0) {
			L.e(TAG, "sendRequest--->codelist==null");
			ArrayList<PublicData.RADARINFO> radarlist = mMyApp.getRadarMulList();
			radarlist.clear();
			loadListData();
			return;
		}
		if (mHandler == null) {
			L.e(TAG, "sendRequest--->mHandler==null");
			loadListData();
			return;
		}
		showProgress();
		//重置数据，通知请求数据
		mMyApp.resetRadarMulData();
		mMyApp.setMainHandler(mHandler);
		L.d(TAG, "sendRequest--->codelist = " + codelist);
		globalNetProcess.RequestRadarMulList(mMyApp.mNetClass, codelist, start, num);
	}
	
	/**显示进度对话框*/
	protected void showProgress() {
		// Any showing dialog is closed first, so at most one progress dialog from this view is on
		// screen.
		closeProgress();
		if (mProgress == null) {
			mProgress = new Dialog(mContext, R.style.Theme_TransparentDialog);
			mProgress.setContentView(R.layout.progress_dialog);
			mProgress.setCancelable(true);
			mProgress.show();
		}
	}
	/**关闭进度对话框*/
	protected void closeProgress() {
		// Nulling the field lets showProgress build a fresh dialog next time.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.cancel();
			mProgress.dismiss();
			mProgress = null;
		}
	}
	
	/**
	 * Switches back to the list panel without changing the list data.
	 */
	public void resetCtrls() {
		radarListView.setVisibility(View.VISIBLE);
		radarView.setVisibility(View.GONE);
	}
}
