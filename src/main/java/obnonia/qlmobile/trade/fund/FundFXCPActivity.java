/*
 * Shows one Layout_Fund_FXCP view stretched to fill the content container, under a back button
 * that finishes the activity. initCtrls must run before initCtrlsListener, which attaches the
 * listener to the button that initCtrls looks up.
 */
package obnonia.qlmobile.trade.fund;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;

public class FundFXCPActivity extends Activity
{
	public static final String TAG = FundFXCPActivity.class.getSimpleName();
	public QLMobile mMyApp;
	public Context mContext;
	protected Button m_btn_Back;
	protected View.OnClickListener mBtnBackListener;
	protected LinearLayout m_content;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mMyApp = (QLMobile) this.getApplication();
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fund_fxcp);
		initCtrls();
		initCtrlsListener();
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	
	protected void initCtrls()
	{
		if (m_btn_Back == null)
			m_btn_Back = (Button) findViewById(R.id.btn_back);

		// Because of the null check, a repeat call neither looks up the container again nor adds a
		// second view.
		if (m_content == null)
		{
			m_content = (LinearLayout) findViewById(R.id.content);
			View view = new Layout_Fund_FXCP(mContext);
			m_content.addView(view);
			// addView gives a view default layout params when it has none, so params is not null
			// here and only its size needs setting.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			params.height = ViewGroup.LayoutParams.FILL_PARENT;
			view.setLayoutParams(params);
		}
	}
	

	protected void initCtrlsListener()
	{
		mBtnBackListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		};

		m_btn_Back.setOnClickListener(mBtnBackListener);
	}
}
