/*
 * Returns the device clock shifted by the app's saved millisecond offset.
 */
package obnonia.qlmobile.tools;

import java.util.Date;

import obnonia.qlmobile.app.QLMobile;

public class TimeUtils {
	
	public static final String STANDARD_TIME_URL = "http://counter.sina.com.cn/time/cgi-bin/time.cgi";

	/**
	 * An offset of -2000 moves the result two seconds earlier.
	 */
	public static Date getStandardTime(QLMobile app){
		//本机时间加上已保存的校准偏移量
		long time = System.currentTimeMillis() + app.mTimeOffset;
		
		return new Date(time);
	}
}
