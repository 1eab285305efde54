/*
 * AlertDialog with confirm and cancel buttons labelled from resources. Each button forwards to the
 * ActionListener, or does nothing when none has been set.
 */
package com.lorvazo.android.taxi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lorvazo.android.taxi.R;

/**
 * 确认框：确定与取消按钮分别调用 ActionListener 的 confirm() 与 cancel()。
 */
public class ConfirmDialog extends AlertDialog {

	public interface ActionListener {
		void confirm();

		void cancel();
	}

	private ActionListener actionListener;

	public ConfirmDialog(Context context) {
		super(context);
		setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener is read at click time, so setActionListener can be called any time
				// before the dialog is shown.
				if (actionListener != null) {
					actionListener.confirm();
				}
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (actionListener != null) {
					actionListener.cancel();
				}
			}
		});
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}
}
