/*
 * Shows one piece of information fetched from the network, either as inline HTML or as a loaded
 * URL. On creation it shows a progress indicator and registers its handler with the application
 * object. It then sends a request built from the application's current mCurQs and mCurYYB codes.
 * When the handler receives message what 100 with arg1 42, updateView renders mMyApp.mYYBInfo into
 * the WebView. Link clicks inside the WebView are reloaded in the same view, and the progress
 * indicator closes when a page finishes loading.
 */
package obnonia.qlmobile.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;

public class System_QSInfo extends BaseActivity {
	public static final String TAG = System_QSInfo.class.getSimpleName();
	View m_layout_text_content;
	TextView    m_txt_content;
	WebView     m_webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_qsinfo);
		
		TextView   Title = (TextView)findViewById(R.id.title);
		Title.setText("券商信息");
		
		// Order matters: mHandler must exist before sendRequest passes it to setMainHandler, and
		// initCtrls must find m_webView and m_layout_text_content before a reply can reach
		// updateView.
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
				// The progress indicator closes on every message, not only on the one matched
				// below.
				closeProgress();
				switch(msg.what)
				{
					case 100:{
						// Only what 100 with arg1 42 redraws the screen; every message still goes
						// on to the base handler afterwards.
						if( msg.arg1 == 42 )
						{
							updateView();
							closeProgress();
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
		
		m_layout_text_content = (View)findViewById(R.id.layout_text_content);
		m_txt_content = (TextView)findViewById(R.id.txt_content);
		
		m_webView = (WebView)findViewById(R.id.webview);
		m_webView.getSettings().setDefaultTextEncodingName("utf-8"); 
		m_webView.getSettings().setSupportZoom(false);
		m_webView.getSettings().setJavaScriptEnabled(true);
		
		m_webView.setWebViewClient(new WebViewClient(){
			@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url){
        		L.i(TAG, "shouldOverrideUrlLoading--->url = " + url);
        		if(!url.equalsIgnoreCase("about:blank"))
        			view.loadUrl(url);
				
				return true;
			}
  
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// This runs after both the HTML branch and the URL branch of updateView, so it
				// closes the progress indicator that sendRequest opened.
				closeProgress();
				m_webView.requestFocus();
			}
		});
	}

	public void initCtrlListeners(){
	}
	public void sendRequest(){
		L.d(TAG, "sendRequest");
		showProgress();
		// Routes the reply for this request to this screen's handler.
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.Request_Service_InfoYYB(mMyApp.mNetClass, mMyApp.mCurQs.code, mMyApp.mCurYYB.code);
	}
	protected void updateView(){
		L.d(TAG, "updateView");
		// With no info object the title and both views keep their current state.
		if( mMyApp.mYYBInfo == null )
		{
			L.e(TAG, "mMyApp.mYYBInfo==null");
			return;
		}
		
		TextView   Title = (TextView)findViewById(R.id.title);
		Title.setText(mMyApp.mCurQs.name);
		
		// Type 0 treats detail as HTML markup and type 1 treats it as a URL. Any other type leaves
		// the views as the layout set them.
		if( mMyApp.mYYBInfo.type == 0 )
		{
			m_layout_text_content.setVisibility(View.GONE);
			m_webView.setVisibility(View.VISIBLE);
			// A null base URL means relative links in the HTML have no base; the markup is decoded
			// as utf-8.
			m_webView.loadDataWithBaseURL(null, mMyApp.mYYBInfo.detail, "text/html", "utf-8", null);
		}
		else if( mMyApp.mYYBInfo.type == 1 )
		{
			m_layout_text_content.setVisibility(View.GONE);
			m_webView.setVisibility(View.VISIBLE);
			String url = mMyApp.mYYBInfo.detail;
			// An empty detail string leaves the WebView visible but loads nothing into it.
			if(url.length() > 0) {
				m_webView.loadUrl(url);
			}
		}
	}
}
