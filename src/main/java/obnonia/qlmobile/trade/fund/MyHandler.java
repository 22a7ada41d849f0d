/*
 * Routes the shared trade reply codes to the owning screen's proc_* methods and ignores every
 * other code, so a subclass handles its own codes and then calls super for the common ones.
 */
package obnonia.qlmobile.trade.fund;

import android.os.Handler;
import android.os.Message;

/**
 * Trade reply handler of the fund screens: it passes the common trade messages to the owning
 * screen (201 error, 202 lock, 203 timeout, 204 disconnect). Subclasses handle 200 (data) and
 * 210 (list button) and then call super.
 */
public class MyHandler extends Handler {
	private TradeBaseActivity mParent;

	public MyHandler(TradeBaseActivity parent) {
		mParent = parent;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 201:
			mParent.proc_MSG_RET_ERROR(msg);
			break;
		case 202:
			mParent.proc_MSG_LOCK(msg);
			break;
		case 203:
			mParent.proc_MSG_TIMEOUT(msg);
			break;
		case 204:
			mParent.proc_MSG_DISCONNECT(msg);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
