/*
 * Routes message codes to the owning BaseActivity: errors, login, relogin and index push updates,
 * then passes every message to Handler's default handling.
 */
package obnonia.qlmobile.ui;

import android.os.Handler;
import android.os.Message;

import obnonia.qlmobile.tools.L;

public class MyHandler extends Handler
{
	/**
	 * Stays null with the no-argument constructor, so every routed case is ignored.
	 */
	private BaseActivity	mParent	= null;

	public MyHandler() {
		super();
	}
	
	public MyHandler(BaseActivity parent)
	{
		mParent = parent;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			// Codes -100 and 102 both go to procError.
			case -100:
				if (mParent!=null) {
					mParent.procError(msg);
				}
				break;
			case 100:
				// Login is handled only when arg1 is 0.
				if (msg.arg1==0&&mParent!=null) {
					mParent.procLogin(msg);
				}
				break;
			case 102:
				if (mParent!=null) {
					mParent.procError(msg);
				}
				break;
			case 104:
				L.d("MyHandler", "MSG_RELOGIN");
				if (mParent!=null) {
					mParent.procReLogin(msg);
				}
				break;
			case 109:
				if (mParent!=null) {
					mParent.updateIndexPush();
				}
				break;
			default:
				break;
		}

		super.handleMessage(msg);
	}
}
