/*
 * Keeps a static first-in, first-out queue of mail titles guarded by one lock, so threads can add,
 * take, clear and count it concurrently.
 */
package obnonia.qlmobile.data;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MailCommonData {
	private static ArrayList<PublicData.MAILTITLE> requestMailTitleList = new ArrayList<PublicData.MAILTITLE>();// 请求的邮件标题
	private static Lock lock = new ReentrantLock();
	
	/**
	 * Appends to the tail. It returns false only if the add throws, since ArrayList.add otherwise
	 * returns true.
	 */
	public static boolean add(PublicData.MAILTITLE object){
		boolean ret = false;
		MailCommonData.lock.lock();
		try {
			ret = MailCommonData.requestMailTitleList.add(object);
		} catch (Exception e)  {
			e.printStackTrace();
		} finally{
			MailCommonData.lock.unlock();
		}
		return ret;
	}
	
	public static void clear(){
		MailCommonData.lock.lock();
		try {
			MailCommonData.requestMailTitleList.clear();
		} catch (Exception e)  {
			e.printStackTrace();
		} finally{
			MailCommonData.lock.unlock();
		}
	}
	
	/**
	 * Takes the head: it returns and removes element 0, or returns null when the queue is empty.
	 */
	public static PublicData.MAILTITLE get(){
		PublicData.MAILTITLE ret = null;
		MailCommonData.lock.lock();
		try {
			int count = MailCommonData.requestMailTitleList.size();
			if (count > 0){
				ret = MailCommonData.requestMailTitleList.get(0);
				MailCommonData.requestMailTitleList.remove(0);
			}
		} catch (Exception e)  {
			e.printStackTrace();
		} finally{
			MailCommonData.lock.unlock();
		}
		return ret;
	}
	
	/**
	 * The count is a snapshot, and another thread may change the queue once the lock is released.
	 */
	public static int size(){
		MailCommonData.lock.lock();
		int size = MailCommonData.requestMailTitleList.size();
		MailCommonData.lock.unlock();
		return size;
	}
}
