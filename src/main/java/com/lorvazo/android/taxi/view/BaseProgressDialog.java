/*
 * Shows a progress dialog that closes itself after a set number of seconds and then tells an
 * optional listener. When the dialog starts, a delayed task is posted on a handler. Any dismissal
 * removes that task. The timeout is read in onStart, so setTimeout must be called before the
 * dialog is shown.
 */
package com.lorvazo.android.taxi.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class BaseProgressDialog extends ProgressDialog implements DialogInterface.OnDismissListener {

	private OnTimeoutListener timeoutListener;
	private Handler handler;
	private Timeout timeoutTask;
	/**
	 * In seconds. The default of Integer.MAX_VALUE keeps the delay so long that in practice it
	 * never fires.
	 */
	private int timeout = Integer.MAX_VALUE;
	
	public BaseProgressDialog(Context context) {
		super(context);
		handler = new Handler();
		timeoutTask = new Timeout();
	}

	public BaseProgressDialog(Context context, int theme) {
		super(context, theme);
		handler = new Handler();
		timeoutTask = new Timeout();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any dismiss listener set before show is replaced here, so every dismissal cancels the
		// pending timeout.
		super.setOnDismissListener(this);
		// The 1000L makes the multiplication use long arithmetic, so large values don't overflow.
		// For example, 30 seconds becomes 30000 ms.
		handler.postDelayed(timeoutTask, timeout * 1000L);
	}
	
	public void setTimeoutListener(OnTimeoutListener timeoutListener) {
		this.timeoutListener = timeoutListener;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		handler.removeCallbacks(timeoutTask);
	}
	
	public interface OnTimeoutListener {
		public void onTimeout();
	}
	
	private class Timeout implements Runnable {

		@Override
		public void run() {
			// Dismissing first also triggers onDismiss, which removes this task before the
			// listener runs.
			dismiss();
			if (timeoutListener != null) {
				timeoutListener.onTimeout();
			}
		}
	}
}
