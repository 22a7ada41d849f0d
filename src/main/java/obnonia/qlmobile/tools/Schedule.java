package obnonia.qlmobile.tools;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注意 ： 该Schedule需要可停止（调用Timer的Cancel即可停止），适用于需要按时、可停止的需求（如，每分钟捕获一次当前位置，可以先停止->再设置时间->再启动）
 * 如果需要常驻执行的可以考虑AlarmManager系统方法，不需要停止，常驻执行
 * 
 */
public class Schedule {

	private Timer timer;
	private OnScheduleTaskListener onScheduleTaskListener;

	/**
	 * start a Schedule
	 * @param delay 执行前的延迟
	 * @param period 每执行一次后的间隔时间
	 */
	public void start(long delay ,long period) {
		// Cancel any running timer first, so repeated starts never leave two timers firing the
		// listener.
		stop();
		
		// A cancelled Timer cannot schedule again, so each start needs a fresh one.
		timer = new Timer();
		timer.schedule(new ScheduleTask(), delay, period);
	}

	/**
	 * stop the Schedule 
	 */
	public void stop() {
		if(timer != null){
			timer.cancel();
		}
		
		// Null marks the stopped state; stop is safe to call repeatedly.
		timer = null;
	}
	
	/**
	 * stop and set period time , and start it
	 * @param delay
	 * @param period
	 */
	public void setTime(long delay ,long period){
		stop();
		start(delay,period);
	}
	
	/**
	 * set a listener to listen the task 
	 * @param onScheduleTaskListener
	 */
	public void setOnScheduleTaskListener(OnScheduleTaskListener onScheduleTaskListener) {
		this.onScheduleTaskListener = onScheduleTaskListener;
	}

	/**
	 * Schedule自身的TimerTask，用来每隔一段时间执行一次
	 *
	 */
	class ScheduleTask extends TimerTask{
		@Override
		public void run() {
			// The listener is read on the timer thread at each tick, so it may be set or changed
			// while running.
			if(onScheduleTaskListener != null){
				onScheduleTaskListener.run();
			}
		}
	}
	
	/**
	 * 时间表的事件监听接口
	 *
	 */
	public interface OnScheduleTaskListener {
		public void run();
	}
}
