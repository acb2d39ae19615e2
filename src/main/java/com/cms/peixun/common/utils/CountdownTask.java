/*
 * Counts down whole seconds on a pool thread and reports each remaining value to the listener on
 * the main thread. execute starts a new background task with its own counter, and cancleTask
 * cancels the task stored by the latest execute call, which interrupts the sleep.
 */
package com.cms.peixun.common.utils;

import android.os.AsyncTask;

import com.cms.common.ThreadUtils;

public class CountdownTask {

	private Task task;
	private OnCountdownListener onCountdownListener;
	
	public interface OnCountdownListener {
		void onCountdown(int time);
	}
	
	public CountdownTask(OnCountdownListener onCountdownListener) {
		this.onCountdownListener = onCountdownListener;
	}
	
	public void execute(int timeLength) {
		// The field holds only the newest task, so a task from an earlier execute call keeps
		// running and cancleTask no longer reaches it.
		task = new Task(timeLength);
		
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		
	}
	
	public void cancleTask() {
		if(this.task != null) {
			this.task.cancel(true);
		}
	}
	
	class Task extends AsyncTask<Void, Integer, Void> {

		private int timeLength;
		
		public Task(int timeLength) {
			this.timeLength = timeLength;
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// For example, timeLength 3 reports 2, 1 and then 0, about one second apart; zero or a
			// negative length reports nothing.
			while(timeLength > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// cancleTask interrupts the sleep: the countdown ends, and its pool thread is free.
					return null;
				}
				timeLength --;
				publishProgress(timeLength);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// With a null listener the ticks are dropped, but the countdown still runs to the end.
			if(onCountdownListener != null) {
				if(values != null && values.length != 0) {
					onCountdownListener.onCountdown(values[0]);
				}
			}
			super.onProgressUpdate(values);
		}
	}
}
