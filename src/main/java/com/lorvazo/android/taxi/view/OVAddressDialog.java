/*
 * Builds an address-choice dialog from the shared Global.list, with one button per place name.
 * Tapping a button dismisses the dialog and passes the trimmed name to the listener with zero
 * coordinates. If the list is empty, a timeout title is shown with a single confirm button.
 */
package com.lorvazo.android.taxi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvazo.android.sc.dinway.entity.CityMark;
import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.util.Global;

import java.util.ArrayList;
import java.util.List;

public class OVAddressDialog extends Dialog {
	
	private OnSelectAddress listener;
	private LinearLayout layout;
	/**
	 * Static, and replaced with Global.list by every new dialog, so all instances share the same
	 * list.
	 */
	public static List<CityMark> list= new ArrayList<CityMark>();
	
	public OVAddressDialog(Context context) {
		super(context);
		this.setContentView(R.layout.ov_empty_address);
		layout  = (LinearLayout)findViewById(R.id.ov_empty_address);
		init(context);
	}

	private void init(final Context context) {
		list = Global.list;
		if(list.size() == 0) {
			this.setTitle(context.getResources().getString(R.string.request_timeout));
			TextView spacer = new TextView(getContext());
			layout.addView(spacer);
			Button confirmButton = new Button(getContext());
			confirmButton.setText(R.string.confirm);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no listener set, the confirm button does nothing, and the dialog stays
					// open.
					if( listener != null ) {
						dismiss();
					}
				}
			});
			layout.addView(confirmButton);
		}else {
			this.setTitle(context.getResources().getString(R.string.address_selection));
			for(int i = 0; i < list.size();i++){
				 final String address  ;
				Button addressButton = new Button(getContext());
				address = list.get(i).getZhName().trim();
				// The check uses the untrimmed name, so only an exactly empty name is skipped. A
				// name made only of spaces still gets a button with blank text.
				if(!"".equals(list.get(i).getZhName())){
				addressButton.setText(address);
				addressButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if( listener != null ) {
							OVAddressDialog.this.dismiss();
							// Only the name is reported; latitude and longitude are always passed
							// as 0.
							listener.onSelect(address,0,0);
						}
					}
				});
				layout.addView(addressButton);
				
				
				}
				}
			}
	}

	public void setListener(OnSelectAddress listener) {
		this.listener = listener;
	}
}
