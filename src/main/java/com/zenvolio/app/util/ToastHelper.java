/*
 * Keeps one long toast visible for a chosen time by re-showing it every 3300 ms on the main
 * looper. showFor starts the repeat and a background task that sleeps for the duration and then
 * calls cancel, which drops the pending repeat and hides the toast; setMessage changes the text of
 * the same toast.
 */
package com.zenvolio.app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.zenvolio.core.util.CommonUtils;

public class ToastHelper {

	private Toast toast = null;
	private Handler handler = null;


	public ToastHelper(Context context){
		handler = new Handler(context.getMainLooper());
		toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
	}

	private Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			toast.show();
			handler.postDelayed(repeatRunnable, 3300);
		}
	};

	public void cancel(){
		handler.removeCallbacks(repeatRunnable);
		toast.cancel();
	}

	public void showFor(final long duration){
		handler.post(repeatRunnable);

		AsyncTask task = new AsyncTask(){
			@Override
			protected Object doInBackground(Object[] params) {
				try {
					Thread.sleep(duration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ToastHelper.this.cancel();
				return null;
			}
		};
		CommonUtils.executeTask(task, new Object[0]);
	}

	public void setMessage(String message){
		toast.setText(message);
	}

}
