/*
 * Callback that receives a chosen address with its latitude and longitude.
 */
package com.lorvazo.android.taxi.view;

public interface OnSelectAddress {
	void onSelect(String address, double latitude, double longitude);
}
