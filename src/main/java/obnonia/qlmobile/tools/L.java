package obnonia.qlmobile.tools;

import android.util.Log;

/**
 * 日志管理器，用来输出日志信息
 */
public class L {
	/**
	 * With this false every method below does nothing, so no log output is produced at all; set it
	 * true to get logcat output.
	 */
	public static final boolean DEVELOPEMENT = false;
	   
	/**
	 * info 类型  信息
	 * @param MSG		信息内容
	 */
	public static void i( String MSG ) {
		if( DEVELOPEMENT )
			Log.i(  MSG, MSG );
	}
		   
	/**
	 * debug类型 信息
	 * @param MSG		信息内容
	 */
	public static void d( String MSG ) {
		if( DEVELOPEMENT )
			Log.d(  MSG, MSG );
	}
	
	/**
	 * warn 类型 信息
	 * @param MSG		信息内容
	 */
	public static void w( String MSG ) {
		if( DEVELOPEMENT )
			Log.w(  MSG, MSG );
	}
	
	/**
	 * error 类型 信息
	 * @param MSG		信息内容
	 */
	public static void e( String MSG ) {
		if( DEVELOPEMENT )
			Log.e(  MSG, MSG );
	}
	
	/**
	 * verbose 类型 信息
	 * @param MSG		信息内容
	 */
	public static void v( String MSG ) {
		if( DEVELOPEMENT )
			Log.v(  MSG, MSG );
	}
	
	/**
	 * info 类型 信息
	 * @param MSG		信息内容
	 */
	public static void i( String TAG, String MSG ) {
		if( DEVELOPEMENT )
			Log.i( TAG, MSG );
	}
	
	/**
	 * debug 类型 信息
	 * @param MSG		信息内容
	 */
	public static void d( String TAG, String MSG ) {
		if( DEVELOPEMENT )
			Log.d( TAG, MSG );
	}
	
	/**
	 * warn 类型 信息
	 * @param MSG		信息内容
	 */
	public static void w( String TAG, String MSG ) {
		if( DEVELOPEMENT )
			Log.w( TAG, MSG );
	}
	
	/**
	 * error 类型 信息
	 * @param MSG		信息内容
	 */
	public static void e( String TAG, String MSG ) {
		if( DEVELOPEMENT )
			Log.e( TAG, MSG );
	}
	
	/**
	 * verbose类型 信息
	 * @param MSG		信息内容
	 */
	public static void v( String TAG, String MSG ) {
		if( DEVELOPEMENT )
			Log.v( TAG, MSG );
	}
}
