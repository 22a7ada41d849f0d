/*
 * Shows a short message in a dialog built from the toast layout and closes it about 1500 ms later
 * with a Timer. The view, dialog, context and timer are static, so each call replaces the previous
 * message, and the view and dialog are reused while the same context is passed.
 */
package obnonia.qlmobile.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.R;

public class CustomToast {

	private static final String TAG = CustomToast.class.getSimpleName();
	private static View toastRoot        = null;
	private static Context      mContext = null;
	private static Dialog       mDlg     = null;
	private static Timer  mTimer;
	
	public static void show( Context context, String msg ) {
		if ( context == null ) {
			L.e( TAG, "context==null!" );
			return;
		}

		if( msg == null  ||  msg.length()<=0 ) {
			L.e( TAG, "msg==null!" );
			return;
		}
		
		try {
			//构建对话框上显示的内容
			if ( toastRoot==null  ||  mContext!=context ) {
				// Rebuilt when the context changes, because the inflated view belongs to the
				// context that inflated it.
				toastRoot = LayoutInflater.from( context ).inflate( R.layout.toast, null );	
			}
			TextView message = (TextView)toastRoot.findViewById( R.id.message );
			message.setText( msg );
			
			// 关闭之前的对话框并取消自动关闭
			CustomToast.close();
			if( mTimer!=null ) {
				mTimer.cancel();
				mTimer = null;
			}
			//构建对话框
			if( mDlg==null  || mContext!=context ) {
				L.d( TAG, "show--->new dialog" );
				mDlg = new AlertDialog.Builder(context)
				.create();
			}
			mDlg.show();
			// Saved after both checks, so those checks compare against the previous call's
			// context.
			mContext = context;
			mDlg.setCancelable( true );
			// Set after show() so the toast layout replaces the dialog's own content.
			mDlg.getWindow().setContentView( toastRoot );
			
			if ( mTimer==null ) {
				mTimer = new Timer();
				// The task cancels itself on its first run, so the dialog closes once after 1500
				// ms despite the period.
				mTimer.schedule( new TimerTask(){ public void run(){ cancel(); CustomToast.close(); }}, 1500, 1500 );
			}
		} catch ( Exception e ) {
				e.printStackTrace();
		}
	}

	private static void close() {
		if ( mDlg!=null && mDlg.isShowing() ) {
			mDlg.cancel();
			mDlg.dismiss();
		}
	}
}
