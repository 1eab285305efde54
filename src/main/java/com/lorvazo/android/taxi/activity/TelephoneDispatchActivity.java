/*
 * Shows the taxi dispatch companies for the city saved under "truecity" in the "selectedCity"
 * preferences, and lets the user pick one to see and dial its number. onCreate reads the city
 * code, getData turns a per-city string resource into row titles with help from getIndex, and
 * MyAdapter draws those rows from mData. A row click picks a per-company resource by city code and
 * position, and showInformation splits it into city, company, phone and range for the detail
 * views. callDispatch dials whatever telephoneText holds, and the back key returns to
 * ExtendedListViewActivity.
 */
package com.lorvazo.android.taxi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvazo.android.taxi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelephoneDispatchActivity extends Activity{
	private List<Map<String, Object>>mData;
	private TextView telephoneText = null;
	private TextView companyText = null;
	private TextView rangeText = null;
	private String companyCount = null;//记录城市调度有调度台数目
	private String selectedCity = null;
	private ListView listView = null; 
	/**
	 * Character positions that getIndex finds in the current city string, or -1 where that star
	 * run or marker is absent.
	 */
	private int Mark1,Mark2,Mark3,Mark4,Mark5,Mark6,Mark7,Mark8,Mark0,MarkE;
	private String[] companyTitles = null;
	private Button phoneButton = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.derectory);
        listView = (ListView) findViewById(R.id.listViewde);
        companyText = (TextView) findViewById(R.id.companytext);
        telephoneText = (TextView) findViewById(R.id.telephonetext);
        rangeText = (TextView) findViewById(R.id.range);
        phoneButton = (Button) findViewById(R.id.buttonPhone);
        
        SharedPreferences pres = TelephoneDispatchActivity.this.getSharedPreferences("selectedCity", MODE_PRIVATE);
        // Must be read before getData, which branches on this code; the empty default matches none
        // of the branches.
        selectedCity = pres.getString("truecity", "");
        // mData has to be set before the adapter is attached, because getCount and getView read it
        // directly.
        mData = getData();
        MyAdapter adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this.itemClickListener);
        System.out.println("+=+=+====++===+++=+=====+=");
    }
    private List<Map<String, Object>> getData(){            
        if(selectedCity==null || !"".equals(selectedCity)){
        	//城市为上海获取数据
        	if(selectedCity.equals("10")){
        		String cityText = this.getResources().getString(R.string.sh);
        		getIndex(cityText);
        		// Title k sits between a run of k stars and the next run of k+1 stars. For
        		// "!2*A**B***", getIndex gives Mark1=2, Mark2=4, Mark3=7, so title 0 is
        		// substring(3,4) = "A" and title 1 is substring(6,7) = "B". Because indexOf finds
        		// the first run at least that long, each run must be longer than every earlier
        		// one.
        		companyTitles[0] = cityText.substring(Mark1+1,Mark2);
        		companyTitles[1] = cityText.substring(Mark2+2,Mark3);
        		companyTitles[2] = cityText.substring(Mark3+3,Mark4);
        		companyTitles[3] = cityText.substring(Mark4+4,Mark5);
        		companyTitles[4] = cityText.substring(Mark5+5,Mark6);
        	}else if(selectedCity.equals("00")){
        		// Three titles here, so the resource string needs star runs up to four long to
        		// close the last one.
        		String cityText = this.getResources().getString(R.string.wx);
        		getIndex(cityText);
        		companyTitles[0] = cityText.substring(Mark1+1,Mark2);
        		companyTitles[1] = cityText.substring(Mark2+2,Mark3);
        		companyTitles[2] = cityText.substring(Mark3+3,Mark4);
        	}else if(selectedCity.equals("01")){
        		// One title, closed by the first run of two stars.
        		String cityText = this.getResources().getString(R.string.sz);
        		getIndex(cityText);
        		companyTitles[0] = cityText.substring(Mark1+1,Mark2);
        	}
        	
        }
        
        // The row count is the text between '!' and the first '*'. It must not exceed the titles
        // filled above, and companyTitles holds only 10. Without a known city the list is empty.
        int rowCount = companyCount == null ? 0 : Integer.parseInt(companyCount);
        List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
        for(int i=0;i<rowCount;i++){
        	 Map<String,Object> map = new HashMap<String, Object>(); 
        	//遍历所有电话信息将相应的公司名称添加到list中
        	map.put("title", companyTitles[i]);
    		list.add(map);    		
        }
        
        return list;
    }
	  /**
	   * Always shows the sh_01 entry, whatever selectedCity holds.
	   */
	  public void getProperty(){
		  String indor = getResources().getString(R.string.sh_01);
		  showInformation(indor);
	  }
	  
	  /**
	   * The entry must have the markers in the order ! * # $ %, or substring throws. For
	   * "!A*B#5551$C%" this sets range to "C", the company label to "AB:" and the phone to "5551".
	   * Each indexOf takes the first occurrence, so no field may contain a marker that comes
	   * before its own.
	   */
	  public void showInformation(String entry){
		  int indexCity = entry.indexOf("!");
		  int indexCompany = entry.indexOf("*");
		  int indexTelephone = entry.indexOf("#");
		  int indexRange = entry.indexOf("$");
		  int endIndex = entry.indexOf("%");
		  String city = entry.substring(indexCity+1,indexCompany);
		  String company = entry.substring(indexCompany+1,indexTelephone);
		  String telephone = entry.substring(indexTelephone+1,indexRange);
		  String range = entry.substring(indexRange+1, endIndex);
		  rangeText.setText(range);
		  companyText.setText(city+company+":");
		  telephoneText.setText(telephone);
		  System.out.println("city:"+city+"\n"+"company:"+company+"\n"+"telphone:"+telephone+"\n"+"range:"+range);
	  }
	  /**
	   * Only Mark0 and Mark1 go into the count. The later marks are used as title bounds by
	   * getData. This method also replaces companyTitles with a new 10-slot array, so it must run before
	   * any title is stored.
	   */
	  public void getIndex(String cityText){
		  Mark0 = cityText.indexOf("!");
		  Mark1 = cityText.indexOf("*");
		  Mark2 = cityText.indexOf("**");
		  Mark3 = cityText.indexOf("***");
		  Mark4 = cityText.indexOf("****");
		  Mark5 = cityText.indexOf("*****");
		  Mark6 = cityText.indexOf("******");
		  Mark7 = cityText.indexOf("*******");
		  Mark8 = cityText.indexOf("********");
		  MarkE = cityText.indexOf("%");
		  companyCount = cityText.substring(Mark0+1,Mark1);
		  companyTitles = new String[10];
	  }
	  /**
	   * Holds no data of its own; every call reads the outer activity's mData.
	   */
	  public class MyAdapter  extends BaseAdapter{
	    	private LayoutInflater mInflater;
	    	public MyAdapter(Context context){
	    		this.mInflater = LayoutInflater.from(context);
	    	}

			@Override
			public int getCount() {
				return mData.size();
			}

			@Override
			public Object getItem(int position) {
				// Every row reports a null item and id 0; onItemClick works from the position
				// alone.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder=null;
				// A recycled row already carries its ViewHolder as its tag, so findViewById runs
				// only when a row is first inflated.
				if(convertView == null){
	    			holder = new ViewHolder();
	    			convertView = mInflater.inflate(R.layout.vlist3, null);
	    			holder.title= (TextView) convertView.findViewById(R.id.title);
	    			convertView.setTag(holder);
	    		}else{
	    			holder = (ViewHolder) convertView.getTag();
	    		}
				holder.title.setText((String)(mData.get(position).get("title")));
				return convertView;
			}
	    	public final class ViewHolder{
	    		public TextView title;
	    		public Button viewBtn;
	    		public ImageView img;
	    	}
	    }
	public void callDispatch(View view){
		// ACTION_CALL places the call directly rather than opening the dialer, which requires the
		// CALL_PHONE permission.
		Intent phoneIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+telephoneText.getText().toString()));
		startActivity(phoneIntent);
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reacts only to clicks from this activity's own list.
			if(parent.getId() == R.id.listViewde){
				// Once shown after the first click, the button stays visible.
				phoneButton.setVisibility(View.VISIBLE);
				// Position p loads the resource with suffix p+1 for the current city code; the
				// city checks are separate ifs, but at most one code matches.
				if(position == 0)
				{
					if(selectedCity.equals("10")){
					showInformation(getResources().getString(R.string.sh_01));
				}
				if(selectedCity.equals("00")){
					showInformation(getResources().getString(R.string.wx_01));
				}
				if(selectedCity.equals("01")){
					showInformation(getResources().getString(R.string.sz_01));
				}
				}
		        
				else if (position == 1){
					if(selectedCity.equals("10")){
						showInformation(getResources().getString(R.string.sh_02));
					}
					if(selectedCity.equals("00")){
						showInformation(getResources().getString(R.string.wx_02));
					}
				}	
				else if (position == 2){
					if(selectedCity.equals("10")){
						showInformation(getResources().getString(R.string.sh_03));
					}
					if(selectedCity.equals("00")){
						showInformation(getResources().getString(R.string.wx_03));
					}
				}	
				else if (position == 3){
					showInformation(getResources().getString(R.string.sh_04));
				}
				else if (position == 4){
					showInformation(getResources().getString(R.string.sh_05));
				}
			}
			
	    	}
		};
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The repeat-count test stops a held back key from launching the list screen more than
			// once. Every key, back included, returns false.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				Intent intent = new Intent(
						TelephoneDispatchActivity.this,
						ExtendedListViewActivity.class);
				startActivity(intent);
				this.finish();
			}
			return false;
		}

}
