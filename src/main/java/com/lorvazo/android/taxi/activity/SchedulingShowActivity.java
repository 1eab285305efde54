/*
 * Shows the companies and phone numbers for one city and dials the selected one. The
 * "phone_number_info" extra is split into company and number pairs that back both the list and the
 * two detail views. The first pair is shown at start, and tapping a row replaces it. The call
 * button dials whatever number the detail view currently shows, after checking it.
 */
package com.lorvazo.android.taxi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvazo.android.taxi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchedulingShowActivity extends BaseActivity {
	public final class ViewHolder {
		public TextView companyName;
	}
	/**
	 * Same list object as list after getData returns, so a row position indexes both.
	 */
	private List<Map<String, Object>> mData;	
	
	private TextView textViewCompany;
	private TextView textViewPhoneNumber;
	private String phoneNumberInfo;
	private String phoneNumberCall;
	private String companyCall;
	/**
	 * Each map holds company_name and phone_number.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ListView listView;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(parent.getId() == R.id.listViewCompany) {
				// Only updates the detail views; dialing waits for the call button.
				textViewCompany.setText(list.get(position).get("company_name").toString());
				textViewPhoneNumber.setText(list.get(position).get("phone_number").toString());
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stringtest2next);
		
		// getInitInfo and getComponents must run before listviewPrepare, which splits phoneNumberInfo
		// and fills these views.
		getInitInfo();
		getComponents();
		listviewPrepare();
	}
	
	private void getComponents(){
		listView = (ListView)findViewById(R.id.listViewCompany);
		textViewCompany = (TextView)findViewById(R.id.textViewCompany);
		textViewPhoneNumber = (TextView)findViewById(R.id.textViewPhoneNumber);
	}
	
	private void getInitInfo(){
		// The extra must be present, since getData splits it without a null check.
		phoneNumberInfo = getIntent().getStringExtra("phone_number_info");
	}
	
	private void listviewPrepare(){
		mData = getData();
		MyAdapter adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// The first company is preselected. split always returns at least one element, so index 0
		// exists once phoneNumberInfo is non-null.
		textViewCompany.setText(list.get(0).get("company_name").toString());
		textViewPhoneNumber.setText(list.get(0).get("phone_number").toString());
	}
	
	// Entries look like "company#number|company#number|..."
	private List<Map<String, Object>> getData(){
		// split drops trailing empty pieces, so "A#1|B#2|" gives two entries; each entry needs a
		// '#' or parts[1] throws.
		String[] entries = phoneNumberInfo.split("\\|");
		for (int i = 0; i < entries.length; i++) {
			String[] parts = entries[i].split("\\#");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("company_name", parts[0]);
			map.put("phone_number", parts[1]);
			list.add(map);
			
		}

		return list;
	}
	
	public class MyAdapter extends BaseAdapter{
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
			// Returns no item and id 0; getView reads rows straight from mData and the click
			// listener from list.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is offered; recycled rows carry their
			// ViewHolder as tag.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_phone, null);
				holder.companyName = (TextView)convertView.findViewById(R.id.textViewSingleShow);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.companyName.setText((String)mData.get(position).get("company_name"));
			return convertView;
		}
		
	}
	
	public void call(View v){
		companyCall = textViewCompany.getText().toString();
		phoneNumberCall = textViewPhoneNumber.getText().toString();
		// Dials only when a company is shown and the number has more than seven characters:
		// "12345678" is called, "1234567" shows the Error toast.
		if(companyCall != null && !companyCall.equals("") && phoneNumberCall != null && phoneNumberCall.length() > 7){
			// ACTION_CALL places the call directly rather than opening the dialer.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phoneNumberCall));
			startActivity(intent);
		}else{
			Toast.makeText(getApplicationContext(), "Error", 2000).show();
		}
		
	}
	
	public void back(View v) {
		// Only finishes, returning to whatever activity started this one.
		finish();
	}
}
