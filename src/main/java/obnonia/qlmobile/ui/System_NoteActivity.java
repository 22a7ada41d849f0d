/*
 * Shows a feedback form with note and contact fields. Pressing send with a non-empty note shows
 * progress and uploads both texts, along with version, product, platform and user, through
 * globalNetProcess.Request_UploadNote. The reply comes to this screen's handler, which is
 * registered as the main handler in onResume and again just before sending. A message with what
 * 100 and arg1 94 closes progress and shows field 27 of the first MDBF record. Both fields are
 * cleared once that prompt is confirmed.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.CustomToast;

public class System_NoteActivity extends BaseActivity {
	public static final String TAG = System_NoteActivity.class.getSimpleName();
	private EditText m_edt_note;
	private EditText m_edt_contact;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.system_note);
		
		mMyApp = (QLMobile)getApplication();
		mContext = this;
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("意见反馈");
		
		initHandler();
		initCtrlListeners();
		initCtrls();
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		mMyApp.setMainHandler(mHandler);
	}

	public void initHandler() {
		mHandler = new MyHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case 100:
					{
						// Only arg1 94 closes the progress indicator here. Every message, handled
						// or not, still goes on to super.handleMessage.
						if(msg.arg1 == 94)//发送成功
						{			
							closeProgress();
							
							//显示提示信息
							final MDBF mdbf = (MDBF)msg.obj;
							mdbf.GotoFirst();
							
							String notice = mdbf.GetFieldValueString(27);
							
							new AlertDialog.Builder(mContext).setTitle("提示").setMessage(notice)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									resetCtrls();
							   }
							}).create().show();
						}
					}
					break;
					
					default:
					
					break;
				}
				   
				super.handleMessage(msg);
			}
			
		};
	}

	public void initCtrls() {
		// Keeps the soft keyboard hidden when the screen opens; clearing focus from both fields
		// supports this.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		
		m_edt_note = (EditText)findViewById(R.id.edit_note);
		m_edt_note.clearFocus();
		
		m_edt_contact = (EditText)findViewById(R.id.edit_contact);
		m_edt_contact.clearFocus();
		
		Button btn = (Button)findViewById(R.id.btn_send);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Only the note is required; an empty contact is sent as an empty string. With an
				// empty note, a toast asks for input and focus moves to the note field.
				if(m_edt_note.getText().toString().length()<1)
				{
					CustomToast.show(mContext, "请输入内容！");
					m_edt_note.requestFocusFromTouch();
				}
				else
				{
					sendRequest();
				}
			}
		});
		
		ImageButton ctrlBtn = (ImageButton)findViewById(R.id.add_btn);
		ctrlBtn.setVisibility(View.INVISIBLE);
		Button btnBack;
		btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initCtrlListeners() {
		
	}
	

	/**
	 * Calls setMainHandler again right before the request so the upload reply is delivered to this
	 * screen's mHandler.
	 */
	protected void sendRequest() 
	{
			// Begin request data
			showProgress();
			// here, set Current handler the main handler
			mMyApp.setMainHandler(mHandler);
				
			// Contact and note text are read at the moment of sending.
			globalNetProcess.Request_UploadNote(mMyApp.mNetClass, mMyApp.mVersion,mMyApp.mProduct,mMyApp.mPlatform,
												mMyApp.mUser, m_edt_contact.getText().toString(), m_edt_note.getText().toString());
	}

	/**
	 * Called only from the confirm button of the success prompt, so the form keeps its text unless
	 * a reply with arg1 94 arrives and is confirmed.
	 */
	protected void resetCtrls() 
	{		
		m_edt_note.setText("");
		m_edt_contact.setText("");
	}
}
