/*
 * TextWatcher whose three callbacks all do nothing, so a subclass overrides only the one it needs,
 * such as afterTextChanged.
 */
package com.lorvazo.android.taxi.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 空实现的 TextWatcher，子类只需覆盖关心的回调。
 */
public class BaseTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
