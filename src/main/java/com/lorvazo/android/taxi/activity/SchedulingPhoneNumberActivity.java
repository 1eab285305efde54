/*
 * Builds a sorted list of cities from the telephone_number string array and opens
 * SchedulingShowActivity with the chosen city's phone info. Each array entry is split on '$': the
 * second field becomes the row's city name and the third is handed on as the extra
 * "phone_number_info". While the list is built, any entry whose city equals Global.city schedules
 * that same jump after 300 ms, so a matching city opens without a tap. Back, by button or key,
 * starts the Setting.O action and finishes.
 */
package com.lorvazo.android.taxi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.util.Global;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SchedulingPhoneNumberActivity extends BaseActivity {
	public final class ViewHolder {
		public TextView cityName;
	}
	/**
	 * Adapter data; each map holds cityName for display and phone_number_info for the next screen.
	 */
	private List<Map<String, Object>> mData;	
	
	/**
	 * Keyed and valued by the whole entry string, so iteration follows the String order of full
	 * entries and identical entries appear once.
	 */
	private TreeMap treeMap;
	private String[] sArray;
	/**
	 * A field, so rows added by any build call accumulate in it.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private String[] phoneEntries;
	private ListView listView;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(parent.getId() == R.id.listViewStringTest2) {
				// getSortedData returns this same list as mData, so a row position indexes
				// both.
				jumpToNextActivity(list.get(position).get("phone_number_info").toString());
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stringtest2);
		
		listView = (ListView)findViewById(R.id.listViewStringTest2);
		// Must be loaded before listviewPrepare, which reads it.
		phoneEntries = getResources().getStringArray(R.array.telephone_number);
		listviewPrepare();
	}
	
	private void listviewPrepare(){
		mData = getSortedData();
		MyAdapter adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	private void jumpToNextActivityDelayed(final String phoneNumber){
		// Posts through the handler inherited from BaseActivity; the jump runs 300 ms later on
		// that handler's thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				jumpToNextActivity(phoneNumber);
			}
		}, 300);
	}
	
	private void jumpToNextActivity(String phoneNumberInfo){
		Intent intent = new Intent(SchedulingPhoneNumberActivity.this, SchedulingShowActivity.class);
		intent.putExtra("phone_number_info", phoneNumberInfo);
		startActivity(intent);
	}
	
	private List<Map<String, Object>> getSortedData(){
		treeMap = new TreeMap();
		
		// Example: entries "b$X$..." and "a$Y$..." come out a-first, since whole strings compare
		// from their first character.
		for(int i = 0; i < phoneEntries.length; i++) {
			treeMap.put(phoneEntries[i], phoneEntries[i]);
		}
		System.out.println(treeMap);
		
		Collection col = treeMap.values();
		Iterator it = col.iterator();
		
		// Entries are sorted; open the current city's numbers automatically
		while (it.hasNext()) {
            // Each entry needs at least three '$'-separated fields; fewer makes sArray[2] throw.
            sArray = it.next().toString().split("\\$");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cityName", sArray[1]);
            map.put("phone_number_info", sArray[2]);
            if(Global.city != null && Global.city.equals(sArray[1])){
            	// Each matching entry schedules its own delayed jump.
            	jumpToNextActivityDelayed(sArray[2]);
            }
            list.add(map);
        }
		
		return list;
	}
    
	private List<Map<String, Object>> getData(){
		// Builds the same rows in resource order, without sorting or the auto-open check,
		// appending to the shared list.
		int aa = phoneEntries.length;
		String[] sArray ;
		for(int i = 0; i < aa; i++) {
			sArray = phoneEntries[i].split("\\$");
		
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cityName", sArray[1]);
			map.put("phone_number_info", sArray[2]);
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
			// ViewHolder as tag, which skips findViewById.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_phone, null);
				holder.cityName = (TextView)convertView.findViewById(R.id.textViewSingleShow);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.cityName.setText((String)mData.get(position).get("cityName"));
			return convertView;
		}
		
	}
	
	/**
	 * Leaves by action name rather than by finishing back to the previous screen.
	 */
	public void back(View v) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.Setting.O");
		startActivity(intent);
		finish();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event acts, so key repeats do not start Setting.O again; false is
        // returned in every case.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	Intent intent = new Intent();
    		intent.setAction("android.intent.action.Setting.O");
    		startActivity(intent);
    		finish();
        }
    	
        return false;
    }

}
