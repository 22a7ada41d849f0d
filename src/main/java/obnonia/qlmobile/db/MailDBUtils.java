/*
 * Stores a user's received mail in the MAILCONTENT table and sent mail in MAILCONTENT_Sended,
 * converting each PublicData.MAILCONTENT to and from a row through getMailContentValue and
 * getMailContent. A single shared instance opens one writable and one readable handle at
 * construction, and every method reuses those two handles. Adding a mail inserts it and then trims
 * the oldest row once that user has more than MAIL_MAX_NUM rows. Single-mail add, update and
 * delete on received mail, and single deletes on sent mail, send a "mailsChange" broadcast. Most
 * methods catch their own exceptions and return null, 0 or nothing instead.
 */
package obnonia.qlmobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.tools.L;

public class MailDBUtils {
	public static final String TAG = MailDBUtils.class.getSimpleName();
	/**
	 * The lazily created shared instance returned by getInstance.
	 */
	private static MailDBUtils mMgr = null;
	private MailDB mailDB;
	/**
	 * Per-user cap on rows, checked separately for each table after an insert.
	 */
	private static final int MAIL_MAX_NUM = 200;
	/**
	 * Handle used for insert, update and delete.
	 */
	private SQLiteDatabase database_w = null;
	/**
	 * Handle used for every query and count.
	 */
	private SQLiteDatabase database_r = null;
	
	private Context context;
	
	/**
	 * Reads the mail database from the application object, so the context's application must be a
	 * QLMobile. Both handles are opened here, once, for the life of the shared instance.
	 */
	private MailDBUtils(Context context) {
		L.e(TAG, "MailDBUtils---start");
		this.context = context;
		QLMobile mMyApp = (QLMobile) context.getApplicationContext();		
 	    this.mailDB = mMyApp.mailDB;
		database_w = this.mailDB.getWritableDatabase();
		database_r = this.mailDB.getReadableDatabase();
		L.e(TAG, "MailDBUtils---end");
	}
	
	/**
	 * Only the first call's context is kept. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static MailDBUtils getInstance(Context context){
		if(mMgr == null){
			mMgr = new MailDBUtils(context);
		}
		return mMgr;
		
	}
	/**
	 * Closes both handles but leaves mMgr set, so later calls through getInstance reach an
	 * instance whose handles are already closed.
	 */
	public void close(){
        if(database_w!=null&&database_w.isOpen()){
            database_w.close();
        }
        if(database_r!=null&&database_r.isOpen()){
            database_r.close();
        }
	}
	
	/**
	 * @param mail
	 * @describe   add one mail;
	 */
	public void addMail(PublicData.MAILCONTENT mail){
		// Order matters: the row must be inserted before counting, so the count already includes
		// the new mail. Example: with 200 rows stored, the insert makes 201, which is greater than
		// 200, and one oldest row is removed to return to 200. Each call removes at most one row.
		// Trimming goes through deleteMail, which sends its own broadcast, so a trimmed add sends
		// "mailsChange" twice.
		try {
			ContentValues values = getMailContentValue(mail);
			database_w.insert("MAILCONTENT", null, values);
			
			if(getMailsNum(mail.userID) > MAIL_MAX_NUM) {
				deleteEarliestMail(mail.userID);
			};
			
			Intent receiveMail = new Intent("mailsChange");
			context.sendBroadcast(receiveMail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param userID
	 * @param where
	 * @return List<PublicData.MAILCONTENT>
	 * @descripe   get all mails of the user whose userID is formal parameters
	 */
	public List<PublicData.MAILCONTENT> getMails(String userID,Map<String,Object> where){
		// Map keys are placed into the SQL text as column names, while map values are bound as
		// arguments through toString. Example: userID "u1" with where {hasRead: 0} builds "select
		// * from MAILCONTENT where userID=? and hasRead=? order by time desc" with args ["u1",
		// "0"]. A null map or an empty map binds only userID. A null value in the map throws, and
		// the method returns null.
		List<PublicData.MAILCONTENT> list = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select * from MAILCONTENT where ");
			sb.append("userID=?");
			String[] selectionArgs;
			if(where!=null){
				int size = where.size();
				selectionArgs = new String[size+1];
				selectionArgs[0]= userID;
				for (int i = 0; i < size; i++) {
					sb.append(" and ");
					// Each key is taken and its value is read by that same key, so every
					// placeholder lines up with the argument at index i+1, whatever order the key
					// set gives.
					String key = where.keySet().toArray()[i].toString();
					selectionArgs[i+1]=where.get(key).toString();
					sb.append(key+"=?");
				}
			}else{
				selectionArgs = new String[]{userID};
			}
			sb.append(" order by time desc ");
			
			Cursor c = database_r.rawQuery(sb.toString(), selectionArgs);
			list = new ArrayList<PublicData.MAILCONTENT>();
			while(c.moveToNext()) {
				PublicData.MAILCONTENT mail = getMailContent(c);		
		        list.add(mail);
		    }
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	/**
	 * Loads the rows already sorted newest-first by SQL, then re-sorts them in memory by each
	 * mail's getTime in the requested direction. If_desc false gives oldest-first. A null result
	 * from getMails is passed through unsorted.
	 */
	public List<PublicData.MAILCONTENT> getMailsOrderByTime(String userID,final boolean if_desc){
		List<PublicData.MAILCONTENT> list = getMails(userID,null);
		if(list!=null){
			Collections.sort(list,new Comparator<PublicData.MAILCONTENT>() {
				@Override
				public int compare(PublicData.MAILCONTENT lhs,
						PublicData.MAILCONTENT rhs) {
					if(if_desc){
						return rhs.getTime().compareTo(lhs.getTime());
					}else{
						return lhs.getTime().compareTo(rhs.getTime());
					}
				}
			});
		}
		return list;
	}
	/**
	 * @param userID
	 * @return List<PublicData.MAILCONTENT>
	 * @describe   get all mails which hasn't read of the user whose userID is formal variable
	 */
	public List<PublicData.MAILCONTENT> getNoReadMails(String userID){
		// Unread is matched as hasRead = "0". getMailContentValue stores the boolean flag, and
		// getMailContent reads any value above 0 as read. Rows come back in no defined order.
		List<PublicData.MAILCONTENT> list = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			
			sb.append("userID=?");
			sb.append(" and ");
			sb.append("hasRead=?");
			Cursor c = database_r.query("MAILCONTENT",
					null, sb.toString(), new String[]{userID,"0"},
					null, null, null);
			
			list = new ArrayList<PublicData.MAILCONTENT>();
			while(c.moveToNext()) {
				PublicData.MAILCONTENT mail = getMailContent(c);		
		        list.add(mail);
		    }
			c.close();
			L.e("getMail","noReadMail"+list.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	/**
	 * @param mail
	 * @describe    delete one mail from tabel MAILCONTENT according to mailID
	 */
	public void deleteMail(PublicData.MAILCONTENT mail){
		// Matches on mailID alone, so the same mailID under another userID is deleted too. A null
		// mail throws here and is caught, with no broadcast.
		try {
			database_w.delete("MAILCONTENT", "mailID=?", new String[]{mail.mailID+""});
			Intent receiveMail = new Intent("mailsChange");
			context.sendBroadcast(receiveMail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rewrites every column from the mail object, matching by mailID, and then broadcasts
	 * "mailsChange".
	 */
	public void updateMail(PublicData.MAILCONTENT mail){
		try {
			ContentValues values = getMailContentValue(mail);
			database_w.update("MAILCONTENT", values, "mailID=?", new String[]{mail.mailID+""});
			Intent receiveMail = new Intent("mailsChange");
			context.sendBroadcast(receiveMail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs one update per mail with no broadcast. If one update throws, the rest are skipped, but
	 * the ones already done are kept.
	 */
	public void updateMails(List<PublicData.MAILCONTENT> mails){
		try {
			int size = mails.size();
			for (int i = 0; i < size; i++) {
				PublicData.MAILCONTENT mail = mails.get(i);
				ContentValues values = getMailContentValue(mail);
				StringBuilder sb = new StringBuilder();
				sb.append("mailID=?");
				String[] selectionArgs = new String[]{mail.mailID+""};
				database_w.update("MAILCONTENT", values, sb.toString(),
						selectionArgs);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts by fetching all matching rows and taking the cursor's row count. Returns 0 on any
	 * failure, which a caller cannot tell apart from having no mail.
	 */
	public int getMailsNum(String userID){
		int num = 0;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select * from MAILCONTENT where ");
			Cursor c = database_r.query("MAILCONTENT", null, 
					"userID=?", new String[]{userID}, null, null, null);
			num = c.getCount();
			c.close();	
		} catch (Exception e) {
			e.printStackTrace();
			num = 0;
		}
		return num;
	}
	
	/**
	 * Uses the same unread test as getNoReadMails, but returns only the count of matching rows.
	 */
	public int getNoReadMailsNum(String userID){
		int num = 0;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("userID=?");
			sb.append(" and ");
			sb.append("hasRead=?");
			Cursor c = database_r.query("MAILCONTENT", null, 
					sb.toString(), new String[]{userID,"0"}, null, null, null);
			num = c.getCount();	
			c.close();	
		} catch (Exception e) {
			e.printStackTrace();
			num = 0;
		}
		return num;
	}

	/**
	 * @param mails
	 * @describe    delete those mails from tabel MAILCONTENT
	 */
	public void deleteMails(List<PublicData.MAILCONTENT> mails) {
		// Deletes one row at a time by mailID and sends no broadcast, unlike deleteMail. A failure
		// partway leaves the earlier deletes applied.
		try {
			int size = mails.size();
			for (int i = 0; i < size; i++) {
				PublicData.MAILCONTENT mail = mails.get(i);
				database_w.delete("MAILCONTENT", "mailID=?", new String[]{mail.mailID+""});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param userID
	 * @return long  mailID
	 * @describe   get the mailID of the latest mail (by time) of the user whose userID is formal variable
	 */
	public long getLastMailID(String userID){
		long mailID = 0;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("userID=?");
			// The query orders by time descending, so the first row is the latest.
			// With no rows, getLong throws and the method returns 0.
			Cursor c = database_r.query("MAILCONTENT",
					null, sb.toString(), new String[]{userID},null, null, "time desc");
			c.moveToFirst();
			mailID = c.getLong(c.getColumnIndex("mailID"));
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			mailID = 0;
		}
		return mailID;
	}
	
	/**
	 * @param userID
	 * @return PublicData.MAILCONTENT
	 * @describe   get the latest mail (by time) of the user whose userID is formal variable
	 */
	public PublicData.MAILCONTENT getLastMail(String userID){
		// Takes the first row of a newest-first query. With no rows, reading the cursor throws and
		// the method returns null.
		PublicData.MAILCONTENT mail = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("userID=?");
			Cursor c = database_r.query("MAILCONTENT", null,
					sb.toString(), new String[]{userID},null, null, "time desc");
			c.moveToFirst();
			mail = getMailContent(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			mail = null;
		}
		return mail;
	}
	
	/**
	 * Sorting by time ascending makes the first row the oldest. With no rows, it returns null
	 * straight away.
	 */
	public PublicData.MAILCONTENT getOldestMail(String userID){
		PublicData.MAILCONTENT mail = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("userID=?");
			Cursor c = database_r.query("MAILCONTENT", null,
					sb.toString(), new String[]{userID}, null, null, "time");
			boolean hasOldestMail = c.moveToFirst();
			if(hasOldestMail == false){
				return null;
			}else{
				mail = getMailContent(c);
				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			mail = null;
		}
		return mail;
	}

	/**
	 * Unlike the other queries, this has no try/catch. A null broker
	 * throws to the caller.
	 */
	public int getBrokerNoReadMailsNum(String userID, PublicData.BROKER broker){
		// Counts unread rows where sender equals the broker's brokerID.
		int num = 0;
		StringBuilder sb = new StringBuilder();
		sb.append("select * from MAILCONTENT where ");
		sb.append("userID=?");
		sb.append(" and ");
		sb.append("sender=?");
		sb.append(" and ");
		sb.append("hasRead=?");
		String[] selectionArgs = new String[]{userID,broker.brokerID,"0"};
		
		Cursor c = database_r.rawQuery(sb.toString(), selectionArgs);
		
		num = c.getCount();
		c.close();

		return num;
	}
	
	
	/**
	 * Lets SQLite do the count(*), so only one row is read, at column 0. The time taken is logged
	 * in milliseconds.
	 */
	public int getBrokerMailsNum(String userID, PublicData.BROKER broker){
		int num = 0;
		long time = System.currentTimeMillis();
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*) from MAILCONTENT where ");
			sb.append("userID=?");
			sb.append(" and ");
			sb.append("sender=?");
			String[] selectionArgs = new String[]{userID,broker.brokerID};
			
			Cursor c = database_r.rawQuery(sb.toString(), selectionArgs);
			c.moveToFirst();
			num = c.getInt(0);
			c.close();
			
			time = System.currentTimeMillis()-time;
			L.e("readTime", "time:"+time);
		} catch (Exception e) {
			e.printStackTrace();
			num = 0;
		}
		return num;
	}
	
	/**
	 * Here the user is matched against the receiver column, not userID. The matches are sorted
	 * newest-first by comparing their time strings, and the first one's time is returned. String
	 * compareTo is lexicographic, so "10" sorts after "09". With no match, get(0) throws and the
	 * method returns null.
	 */
	public String getLastMailTime(String userID, PublicData.BROKER broker){
		
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("receiver=?");
			sb.append(" and ");
			sb.append("sender=?");
			String[] selectionArgs = new String[]{userID,broker.brokerID};
			
			Cursor c = database_r.query("MAILCONTENT", null, 
					sb.toString(), selectionArgs, null, null, null);
			List<PublicData.MAILCONTENT> mails = new ArrayList<PublicData.MAILCONTENT>();
			while(c.moveToNext()) {
				PublicData.MAILCONTENT mail = getMailContent(c);		
				mails.add(mail);
		    }
			c.close();
			Collections.sort(mails, new Comparator<PublicData.MAILCONTENT>() {	
				@Override
				public int compare(PublicData.MAILCONTENT lhs, PublicData.MAILCONTENT rhs) {
					return rhs.time.compareTo(lhs.time);
				}
			});
			return mails.get(0).time;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * @param title
	 * @param userID
	 * @return PublicData.MAILCONTENT
	 * @describe   get the whole content of the mail whose title is formal variable and whose userID is formal variable
	 */
	public PublicData.MAILCONTENT getContentMail(String title, String userID){
		// Returns the first row whose receiver and title match, in no defined order if several
		// share a title. With no match, it returns null.
		PublicData.MAILCONTENT mail = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("receiver=?");
			sb.append(" and ");
			sb.append("title=?");
			String[] selectionArgs = new String[]{userID, title};
			
			Cursor c = database_r.query("MAILCONTENT", null, 
					sb.toString(), selectionArgs, null, null, null);
			
			
			c.moveToFirst();
			mail = getMailContent(c);
			c.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			mail = null;
		}
		
		return mail;
	}
	
	/**
	 * With no rows, getOldestMail returns null, and deleteMail then throws on the null inside its
	 * own try and catches it. Nothing is deleted and nothing is broadcast.
	 */
	public void deleteEarliestMail(String userID){
		try {
			PublicData.MAILCONTENT mail = getOldestMail(userID);
			deleteMail(mail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Column names here must match those read in getMailContent. sourceinfo goes to "sourcemail"
	 * and taskID goes to "taskid". hasRead is put as a boolean, and getMailContent reads it back
	 * as an int greater than 0.
	 */
	private ContentValues getMailContentValue(PublicData.MAILCONTENT mail) {
		if(mail==null){
			L.e(TAG,"getMailContentValue--->mail==null");
			return null;
		}
		ContentValues values = new ContentValues();
		values.put("mailID", mail.mailID);
		values.put("sender", mail.sender);
		values.put("sourceID", mail.sourceID);
		values.put("title", mail.title);
		values.put("content", mail.content);
		values.put("time", mail.time);
		values.put("receiver", mail.receiver);
		values.put("receiver_withGroupID", mail.receiver_withGroupID);
		values.put("userID", mail.userID);
		values.put("hasRead", mail.hasRead);
		values.put("typeid", mail.typeid);
		values.put("sourcemail", mail.sourceinfo);
		values.put("goldcode", mail.goldcode);
		values.put("producttype", mail.producttype);
		values.put("ext1", mail.ext1);
		values.put("taskid", mail.taskID);
		values.put("taskstatus", mail.taskstatus);
		return values;
	}
	
	/**
	 * Reads the current row only, so the caller must first place the cursor on a row. Each column
	 * is found by name, so this works with both tables and with SELECT *.
	 */
	private PublicData.MAILCONTENT getMailContent(Cursor c) {
		if(c==null){
			L.e(TAG,"getMailContent--->c==null!");
			return null;
		}
		PublicData.MAILCONTENT mail = new PublicData.MAILCONTENT();
		mail.mailID = c.getLong(c.getColumnIndex("mailID"));
		mail.sourceID = c.getLong(c.getColumnIndex("sourceID"));
		mail.title = c.getString(c.getColumnIndex("title"));
		mail.content = c.getString(c.getColumnIndex("content"));
		mail.time = c.getString(c.getColumnIndex("time"));
		mail.sender = c.getString(c.getColumnIndex("sender"));
		mail.receiver = c.getString(c.getColumnIndex("receiver"));
		mail.receiver_withGroupID = c.getString(c.getColumnIndex("receiver_withGroupID"));
		mail.userID = c.getString(c.getColumnIndex("userID"));
		mail.hasRead = (c.getInt(c.getColumnIndex("hasRead"))>0);
		mail.typeid = c.getInt(c.getColumnIndex("typeid"));
		mail.sourceinfo = c.getString(c.getColumnIndex("sourcemail"));
		mail.goldcode = c.getString(c.getColumnIndex("goldcode"));
		mail.producttype = c.getString(c.getColumnIndex("producttype"));
		mail.ext1 = c.getString(c.getColumnIndex("ext1"));
		mail.taskID = c.getString(c.getColumnIndex("taskid"));
		mail.taskstatus = c.getInt(c.getColumnIndex("taskstatus"));
		return mail;
	}
	

	// 已发送的邮件 MAILCONTENT_Sended
	public int sended_getMailsNum(String userID){
		int num = 0;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select * from MAILCONTENT_Sended where ");
			Cursor c = database_r.query("MAILCONTENT_Sended", null, 
					"userID=?", new String[]{userID}, null, null, null);
			num = c.getCount();
			c.close();	
		} catch (Exception e) {
			e.printStackTrace();
			num = 0;
		}
		return num;
	}
	
	/**
	 * Counts every row in the sent-mail table for all users, with no userID filter.
	 */
	public int sended_getMailsCount() {
		int num = 0;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select * from MAILCONTENT_Sended");
			Cursor c = database_r.query("MAILCONTENT_Sended", null, null, null,
					null, null, null);
			num = c.getCount();
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			num = 0;
		}
		return num;
	}
	
	
	/**
	 * The sent-mail version of getMailsOrderByTime. It loads newest-first through sended_getMails,
	 * then re-sorts by getTime in the direction chosen by if_desc.
	 */
	public List<PublicData.MAILCONTENT> sended_getMailsOrderByTime(String userID,final boolean if_desc){
		List<PublicData.MAILCONTENT> list = sended_getMails(userID,null);
		if(list!=null){
			Collections.sort(list,new Comparator<PublicData.MAILCONTENT>() {
				@Override
				public int compare(PublicData.MAILCONTENT lhs,
						PublicData.MAILCONTENT rhs) {
					if(if_desc){
						return rhs.getTime().compareTo(lhs.getTime());
					}else{
						return lhs.getTime().compareTo(rhs.getTime());
					}
				}
			});
		}
		return list;
	}

	/**
	 * Deletes by mailID from the sent-mail table. It sends the same "mailsChange" broadcast as the
	 * received-mail delete.
	 */
	public void sended_deleteMail(PublicData.MAILCONTENT mail) {
		try {
			database_w.delete("MAILCONTENT_Sended", "mailID=?",
					new String[] { mail.mailID + "" });

			Intent receiveMail = new Intent("mailsChange");
			context.sendBroadcast(receiveMail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes one row at a time with no broadcast. A failure partway leaves the earlier deletes in
	 * place.
	 */
	public void sended_deleteMails(List<PublicData.MAILCONTENT> mails) {
		try {
			int size = mails.size();
			for (int i = 0; i < size; i++) {
				PublicData.MAILCONTENT mail = mails.get(i);
				database_w.delete("MAILCONTENT_Sended", "mailID=?", new String[]{mail.mailID+""});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds the same query as getMails, with map keys as column names and bound values, but
	 * against MAILCONTENT_Sended.
	 */
	public List<PublicData.MAILCONTENT> sended_getMails(String userID,Map<String,Object> where){
		List<PublicData.MAILCONTENT> list = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select * from MAILCONTENT_Sended where ");
			sb.append("userID=?");
			String[] selectionArgs;
			if(where!=null){
				int size = where.size();
				selectionArgs = new String[size+1];
				selectionArgs[0]= userID;
				for (int i = 0; i < size; i++) {
					sb.append(" and ");
					String key = where.keySet().toArray()[i].toString();
					selectionArgs[i+1]=where.get(key).toString();
					sb.append(key+"=?");
				}
			}else{
				selectionArgs = new String[]{userID};
			}
			sb.append(" order by time desc ");
			
			Cursor c = database_r.rawQuery(sb.toString(), selectionArgs);
			list = new ArrayList<PublicData.MAILCONTENT>();
			while(c.moveToNext()) {
				PublicData.MAILCONTENT mail = getMailContent(c);		
		        list.add(mail);
		    }
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	/**
	 * The insert comes before the count, so the cap check includes the new row. This method sends
	 * no broadcast itself, but trimming goes through sended_deleteMail, which does.
	 */
	public void sended_addMail(PublicData.MAILCONTENT mail) {
		try {
			ContentValues values = getMailContentValue(mail);
			database_w.insert("MAILCONTENT_Sended", null, values);

			if (sended_getMailsNum(mail.userID) > MAIL_MAX_NUM) {
				sended_deleteEarliestMail(mail.userID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the table has no rows for the user, the null from sended_getOldestMail makes
	 * sended_deleteMail throw inside its own try, so nothing is deleted.
	 */
	public void sended_deleteEarliestMail(String userID){
		try {
			PublicData.MAILCONTENT mail = sended_getOldestMail(userID);
			sended_deleteMail(mail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sorts by time ascending, so the first row is the oldest sent mail. It returns null when the
	 * user has none.
	 */
	public PublicData.MAILCONTENT sended_getOldestMail(String userID){
		PublicData.MAILCONTENT mail = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("userID=?");
			Cursor c = database_r.query("MAILCONTENT_Sended", null,
					sb.toString(), new String[]{userID}, null, null, "time");
			boolean hasOldestMail = c.moveToFirst();
			if(hasOldestMail == false){
				return null;
			}else{
				mail = getMailContent(c);
				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			mail = null;
		}
		return mail;
	}
}
