/*
 * Wraps one named SharedPreferences file, opened in private mode, with typed put and get helpers.
 * Each put writes its value with commit().
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	Context context;
	String XMLNAME;
	/**
	 * Opens the preferences file named by name. An editor is also created here for RemoveItem and
	 * Clear.
	 */
	public SPHelper(Context c,String name) {
		context = c;
		XMLNAME=name;
		sp = context.getSharedPreferences(XMLNAME, Context.MODE_PRIVATE);
		editor=sp.edit();
	}
	
	public void putValue(String key, String val) {
		// Each put starts a new editor, and commit() writes synchronously before returning.
		editor=sp.edit();
		editor.putString(key, val);
		editor.commit();
	}
	
	/**
	 * Returns null when the key is absent.
	 */
	public String getValue(String val) {
		return sp.getString(val, null);
	}
	
	public void putValueInt(String key, int val) {
		editor=sp.edit();
		editor.putInt(key, val);
		editor.commit();
	}
	
	public int getValueInt(String val,int defval) {
		return sp.getInt(val, defval);
	}
	
	public void putValueBoolean(String key, boolean val) {
		editor=sp.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}
	
	public boolean getValueBoolean(String val,boolean defval) {
		return sp.getBoolean(val, defval);
	}
	
	/**
	 * Uses the most recently created editor, either the constructor's or the last put's.
	 */
	public void RemoveItem(String key) {
		editor.remove(key).commit();
	}
	
	public void Clear() {
		editor.clear().commit();
	}
}
