/*
 * Static helpers for modal alert dialogs. The three-argument showMsg shows a one-button notice
 * that is not tracked. The app-aware showMsg keeps at most one tracked dialog in m_dlg, which
 * isMsgShowing and dismissShow inspect and close, and it reports button taps to a single static
 * listener.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;

public final class MsgPrompt
{
	private static final String TAG = MsgPrompt.class.getSimpleName();
	/**
	 * The one tracked dialog, replaced on each call to the app-aware showMsg.
	 */
	static Dialog m_dlg;
	/**
	 * Shared by every dialog; it is called with 1 for the positive button and 0 for the negative
	 * one.
	 */
	private static OnMsgClickListener onMsgClickListener;

	public final static void showMsg(Context context, String title, String msg)
	{
		try
		{
			// Not cancelable, so only the button closes it; any exception is printed and
			// swallowed, so the caller gets no sign of failure.
			new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final static void showMsg(final QLMobile app, Context context, String title, String msg)
	{
		// A dialog that is still showing is closed before the new one replaces it.
		if (m_dlg != null && m_dlg.isShowing()) {
			m_dlg.cancel();
			m_dlg.dismiss();;
			m_dlg=null;
		}
		try
		{
			m_dlg = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton("登陆/申请", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The tab switch happens before the listener is asked, whatever the
						// listener answers.
						app.mTabHost.changeToRegister();
						if (onMsgClickListener != null)
						{
							// A true answer only writes a log line; the dialog closes on the tap
							// either way.
							if (onMsgClickListener.onMsgClick(1))
							{
								L.d(TAG, "procBtnClick--->need't process!");
								return; // 不需要处理，直接返回；
							}

						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (onMsgClickListener != null)
						{
							if (onMsgClickListener.onMsgClick(0))
							{
								L.d(TAG, "procBtnClick--->need't process!");
								return; // 不需要处理，直接返回；
							}
						}
					}
				}).create();
			m_dlg.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final static boolean isMsgShowing()
	{
		// Returns false when no tracked dialog was ever created, including when only the
		// three-argument showMsg was used.
		return m_dlg != null ? m_dlg.isShowing() : false;
	}

	public final static void dismissShow()
	{
		if (m_dlg != null)
			m_dlg.dismiss();
	}

	public interface OnMsgClickListener
	{
		boolean onMsgClick(int id);
	}

	public static void setOnMsgClickListener(OnMsgClickListener l)
	{
		onMsgClickListener = l;
	}
}
