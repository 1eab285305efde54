/*
 * An AlertDialog with one positive button, labelled from R.string.confirm, whose click only
 * dismisses it; the constructor sets no title or message of its own.
 */
package com.lorvazo.android.taxi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lorvazo.android.taxi.R;

/**
 * 提示框：显示一条信息，只有一个关闭按钮。
 */
public class InfoDialog extends AlertDialog {

	public InfoDialog(Context context) {
		super(context);
		setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
}
