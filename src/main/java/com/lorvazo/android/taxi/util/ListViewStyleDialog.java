/*
 * Dialog that lists CityMark addresses as numbered rows and reports the tapped row's address and
 * coordinates to an OnSelectAddress listener. The three-argument constructor builds everything
 * through init: getData turns the marks into row maps, MyAdapter draws them, and itemClickListener
 * handles taps. The one-argument constructor skips init, so that dialog has no content.
 * setListener must be called before the user taps a row that has coordinates.
 */
package com.lorvazo.android.taxi.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvazo.android.sc.dinway.entity.CityMark;
import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.view.OnSelectAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewStyleDialog extends Dialog {
	private Context context;
	private List<CityMark> cityMarkList;
	private ListView listView;
	private OnSelectAddress listener;
	private List<Map<String, Object>> mData;
	/**
	 * Row maps. getData returns this same list, so mData and list are one object.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public ListViewStyleDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public ListViewStyleDialog(Context context, int theme, List<CityMark> cityMarkList) {
		super(context, theme);
		this.cityMarkList = cityMarkList;
		this.context = context;
		init();
	}

	private void init() {
		setContentView(R.layout.listview_style_dialog);
		listView = (ListView) findViewById(R.id.listAddressInfo);
	    mData = getData();
	    MyAdapter adapter = new MyAdapter(context);
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(itemClickListener);
	}
	
	private List<Map<String, Object>> getData() {
        // A null or empty mark list yields a single timeout-message row with no number, detail or
        // coordinates.
        if(cityMarkList == null || cityMarkList.size() == 0){
        	Map<String, Object> map = new HashMap<String, Object>();
        	map.put("address", context.getResources().getString(R.string.request_timeout));
        	list.add(map);
        }else{
        	// Numbering starts at 1, so two marks give rows "1" and "2".
        	int count = 1;
    		for (CityMark cm : cityMarkList) {
    			System.out.println(cm);
    			Map<String, Object> map = new HashMap<String, Object>();
                map.put("number", count+"");
                map.put("address", cm.getZhName());
                map.put("detail", cm.getAddress());
                map.put("la", cm.getLatitude());
                map.put("lo", cm.getLongitude());
                map.put("city", cm.getArea());
                list.add(map);
                count ++;
            }
        }
        return list;
    }

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
				case R.id.listAddressInfo:
					// The dialog is dismissed before the listener runs. The timeout row has no
					// coordinates and reports nothing.
					dismiss();
					// The timeout row has no "la" key, so tapping it only closes the dialog.
					if (list.get(position).get("la") == null) {
						break;
					}
					String laText = list.get(position).get("la").toString();
					String loText = list.get(position).get("lo").toString();
					// The coordinates are stored as whatever CityMark returns and are parsed back
					// through their text form.
					double la = Double.parseDouble(laText);
					double lo = Double.parseDouble(loText);
					// Name and detail are joined with a comma, so name "A" and detail "B" report
					// "A,B".
					if(list.get(position).get("detail") != null){
						listener.onSelect(list.get(position).get("address")+","+list.get(position).get("detail") , la, lo);
					}else{
						listener.onSelect((String)list.get(position).get("address"), la, lo);
					}
					break;				
			}
		}
	};

	/**
	 * Draws mData rows; the click listener reads list directly rather than through getItem.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Inflates a row view only when none is recycled, and caches its three TextViews in a
			// ViewHolder tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder.number = (TextView) convertView
				.findViewById(R.id.textViewNumber);
				holder.address = (TextView) convertView
						.findViewById(R.id.textViewAddress);
				holder.detail = (TextView) convertView
				        .findViewById(R.id.textViewDetail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.number.setText((String) mData.get(position).get("number"));
			holder.address.setText((String) mData.get(position).get("address"));
			holder.detail.setText((String) mData.get(position).get("detail"));

			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView address;
		public TextView number;
		public TextView detail;
	}
	
	public void setListener(OnSelectAddress listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onStop() {
		// The context is only used while building the dialog, so it is released once the dialog
		// stops.
		context = null;
		super.onStop();
	}
}
