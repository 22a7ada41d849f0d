/*
 * Lets the user pick a broker and then a branch office, each chosen on a System_QSYYBList screen
 * started for a result. It then requests that branch's information over the network. The picks are
 * kept in mCurQs and mCurYYB, which onActivityResult fills. The apply button only sends a request
 * when both are set. The reply comes back through mHandler, and updateView shows it in a dialog
 * that can open the phone dialer with the branch's number.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagQSYYBData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;

public class ApplyAccountActivity extends BaseActivity{
	public static final String TAG = ApplyAccountActivity.class.getSimpleName();
	private View.OnClickListener mBtnSpinnerListener;
	private Button m_btn_spinner1;
	private Button m_btn_spinner2;
	private Button m_btn_apply;
	private tagQSYYBData mCurQs;
	private tagQSYYBData mCurYYB;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        L.i(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_applyaccount);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("申请账号");
		// initCtrlListeners must run before initCtrls. initCtrls attaches mBtnSpinnerListener, so
		// a reversed order would attach null listeners.
		initHandler();	    
		initCtrlListeners();
	    initCtrls();
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, not requestCode. The list screen therefore has to return 0
		// for a broker pick and 1 for a branch pick, and any other code is ignored.
		switch (resultCode) {
		case 0:// selected broker
			if(data != null){
			 Bundle b = data.getExtras();
			 if( b!= null) {
		        // The broker record is rebuilt from the name, short key and code extras returned
		        // by the list screen.
		        mCurQs= new tagQSYYBData(b.getString("data_name"), b.getString("data_shortkey"), b.getInt("data_code"));
		      String text = b.getString("button_text");					
		      String org_text = m_btn_spinner1.getText().toString();
			 if(text.equals(org_text) !=true){
				 // A different broker makes the branch choice stale, so the branch button falls
				 // back to its prompt and mCurYYB is cleared.
				 m_btn_spinner2.setText("点击选择营业部");
				 mCurYYB = null;
			  }
		    // An empty or missing button text puts the prompt back instead of showing a blank
		    // button.
		    if(text!= null && text.length() > 0){
		    	m_btn_spinner1.setText(text);
		       }else{
		    	m_btn_spinner1.setText("点击选择券商");
		        }
			  }
			}
			break;
		case 1:// selected branch office
		if(data != null){
			Bundle b = data.getExtras();
			if( b!= null) {
		        // Only the branch changes here. The broker pick and its button stay as they were.
		        mCurYYB= new tagQSYYBData(b.getString("data_name"), b.getString("data_shortkey"), b.getInt("data_code"));
		    	String text = b.getString("button_text");				
			  if(text!= null && text.length() > 0){
			    m_btn_spinner2.setText(text);
			   }else{
			     m_btn_spinner2.setText("点击选择营业部");
			   }
			}
		}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void initHandler(){
		mHandler = new MyHandler(this) {

			public void handleMessage(Message msg) {
				// The progress dialog is closed for every message, whether or not it is the reply
				// this screen waits for.
				closeProgress();
				switch(msg.what){
				case 100:
					// Only what 100 with arg1 42 leads to updateView. All messages then go on to
					// MyHandler's own handling.
					if (msg.arg1 == 42) {
						ApplyAccountActivity.this.closeProgress();
						updateView();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	public void initCtrls(){
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ApplyAccountActivity.this.finish();
			}
		});
		m_btn_spinner1 = (Button)findViewById(R.id.spinner_1);
	    // When the product value is not 257, both selector rows are hidden and get no listener.
	    // mCurQs and mCurYYB then stay null, so apply only ever shows the selection prompt.
	    if(mMyApp.mProduct==257){
		 m_btn_spinner1.setOnClickListener(mBtnSpinnerListener);
		 m_btn_spinner1.setText("点击选择券商");
	    }else{
	    	View v= findViewById(R.id.layout_1);
	    	v.setVisibility(View.GONE);
	    }
	    
	    m_btn_spinner2 = (Button)findViewById(R.id.spinner_2);//营业部
	    if(mMyApp.mProduct==257){
		 m_btn_spinner2.setOnClickListener(mBtnSpinnerListener);
		 m_btn_spinner2.setText("点击选择营业部");
	    }else{
	    	View v= findViewById(R.id.layout_2);
	    	v.setVisibility(View.GONE);
	    }
		
		m_btn_apply = (Button)findViewById(R.id.btn_apply);
		m_btn_apply.setOnClickListener(mBtnSpinnerListener);
	}
	
	public void initCtrlListeners(){
		mBtnSpinnerListener = new View.OnClickListener(){
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.spinner_1:
					Intent stockIntent = new Intent(ApplyAccountActivity.this, System_QSYYBList.class);
					Bundle bundle = new Bundle();
					bundle.putString("Title", "选择券商");
					bundle.putInt("Type", 0);
					stockIntent.putExtras(bundle);					
					startActivityForResult(stockIntent, 0);
					break;
				case R.id.spinner_2:
					// A branch list needs the chosen broker's code, so the branch picker refuses
					// to open until a broker is set.
					if(mCurQs == null){
						Messagebox("请选择券商");
					}
					else{
						stockIntent = new Intent(ApplyAccountActivity.this, System_QSYYBList.class);
						bundle = new Bundle();
						bundle.putString("Title", "选择营业部");
						bundle.putInt("Type", 1);
						bundle.putInt("QSCode", mCurQs.code);
						stockIntent.putExtras(bundle);
						startActivityForResult(stockIntent, 1);
					}
					break;
				case R.id.btn_apply:
					sendRequest();
					break;
				}
			}
		};

	}
	
	public void sendRequest(){
		L.d(TAG, "sendRequest");
		// The checks run from most to least missing, so the prompt names exactly what is still
		// unselected.
		if(mCurQs == null && mCurYYB==null )
		{
			Messagebox("请选择券商和营业部");
		}else if(mCurQs == null) 
		{
			Messagebox("请选择券商");
		}
		else if(mCurYYB == null)
		{
			Messagebox("请选择营业部");
		}
		else{
			showProgress();
			// The handler is registered before the request is sent, so the reply is delivered to
			// this screen.
			mMyApp.setMainHandler(mHandler);
			globalNetProcess.Request_Service_InfoYYB(mMyApp.mNetClass, mCurQs.code, mCurYYB.code);
		}
	}
	
	protected void updateView() {
		L.d(TAG, "updateView");
		// There is nothing to show when no branch information has arrived, so the method only logs
		// and returns.
		if(mMyApp.mYYBInfo == null)
		{
			L.e(TAG, "updateView--->mMyApp.mYYBInfo==null");
			return;
		}
		String msg = mMyApp.mYYBInfo.content;
		if(msg != null && msg.length() > 0){
			// The dialog is not cancelable, so only "Call" or "Cancel" closes it. ACTION_DIAL
			// opens the dialer with the number filled in but does not place the call.
			AlertDialog alertDialog = new AlertDialog.Builder(mContext)
			.setTitle(mMyApp.mYYBInfo.title)
			.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//调用拨号界面
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mMyApp.mYYBInfo.phone));
					startActivity(intent);
				}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			alertDialog.show();
		}
		else {
			L.e(TAG, "updateView--->mMyApp.mYYBInfo.phone==null");
		}
	}
}
