/*
 * Shows a list of place results and reports the one the user taps. The three-argument constructor
 * turns each CityMark into a map of display strings and coordinates. An adapter renders those maps
 * through a view holder. A tap dismisses the dialog, parses the stored coordinates and passes them
 * to the listener. If there are no results, a single timeout row is shown instead.
 */
package com.lorvazo.android.taxi.view;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewStyleDialog extends Dialog {

	private Context context;

	/**
	 * Filled once by getData; mData then refers to this same list, so the adapter and the click
	 * handler read the same rows.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<CityMark> cityMarkList;
	private OnSelectAddress listener;

	private ListView listView;

	private List<Map<String, Object>> mData;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent.getId() == R.id.listAddressInfo) {

				// Dismisses before notifying the listener. The request-timeout row has no
				// coordinates and reports nothing.
				dismiss();
				if (list.get(position).get("la") == null) {
					return;
				}
				// Converting to text and parsing again accepts the coordinate whether CityMark
				// stored it as a number or as a string.
				String laText = list.get(position).get("la").toString();
				String loText = list.get(position).get("lo").toString();
				double la = Double.parseDouble(laText);
				double lo = Double.parseDouble(loText);
				// setListener must have been called before a row is tapped, because the listener
				// is used here without a null check.
				listener.onSelect((String) list.get(position).get("address"),
						la, lo);

			}

		}

	};

	/**
	 * This constructor does not call init, so the dialog gets no layout and no rows.
	 */
	public ListViewStyleDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ListViewStyleDialog(Context context, int theme,
			List<CityMark> cityMarkList) {
		super(context, theme);
		this.cityMarkList = cityMarkList;
		this.context = context;
		init();
	}

	private void init() {

		this.setContentView(R.layout.listview_style_dialog);

		listView = (ListView) findViewById(R.id.listAddressInfo);
		mData = getData();
		MyAdapter adapter = new MyAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

	}

	private List<Map<String, Object>> getData() {
		// Both a null list and an empty list lead to the single timeout row, which has no number,
		// detail or coordinates.
		if (cityMarkList == null || cityMarkList.size() == 0) {
			// No results: show a single "request timeout" entry
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("address", context.getResources().getString(R.string.request_timeout));
			list.add(map);
			return list;
		}
		// Rows are numbered from 1. For example, three marks are labelled "1", "2" and "3".
		int count = 1;
		for (CityMark cm : cityMarkList) {
			System.out.println(cm);
			Map<String, Object> map = new HashMap<String, Object>();
			// Stored as a String so that the cast in getView succeeds.
			map.put("number", count + "");
			map.put("address", cm.getZhName());
			map.put("detail", cm.getAddress());
			map.put("la", cm.getLatitude());
			map.put("lo", cm.getLongitude());
			list.add(map);
			count++;

		}

		return list;
	}

	public void setListener(OnSelectAddress listener) {
		this.listener = listener;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Neither getItem nor getItemId is used: the click handler looks up rows in the list
			// by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its holder as a tag, so the view lookups are done
			// only when a new row is inflated.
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

			// For the timeout row, the "number" and "detail" lookups return null.
			holder.number.setText((String) mData.get(position).get("number"));
			holder.address.setText((String) mData.get(position).get("address"));
			holder.detail.setText((String) mData.get(position).get("detail"));

			return convertView;
		}

	}

	public final class ViewHolder {
		public TextView number;
		public TextView address;
		public TextView detail;
	}

	@Override
	protected void onStop() {
		// By this point the rows are already built, and the click handler does not need the
		// context.
		context = null;
		super.onStop();
	}

}
