/*
 * Loads the user's past taxi orders on a background thread while a progress bar shows, then lists
 * them. The worker thread calls the order service client with the application token and stores the
 * result in historyInfoList. It then messages uiHandler: success builds row maps through getData
 * and attaches MyAdapter, while failure or an empty result shows a retry dialog that runs
 * prepareListInfo again. Tapping a row opens a choice dialog. One button starts driver evaluation
 * with the order's mobile ID. The other returns the pickup and destination to the caller as a
 * result and finishes.
 */
package com.lorvazo.android.taxi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvazo.android.sc.taxi.TaxiOrderServiceClient;
import com.lorvazo.android.sc.taxi.entity.TaxiOrder;
import com.lorvazo.android.taxi.Application;
import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.db.DBManager;
import com.lorvazo.android.taxi.db.DBObject;
import com.lorvazo.android.taxi.view.BaseProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HistoryOrderActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Rows backing the adapter; assigned in listviewPrepare before the adapter is created, because
	 * getCount reads its size.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * Written on the worker thread and read on the UI thread only after the success message
	 * arrives; row i of the list corresponds to order i here.
	 */
	private List<TaxiOrder> historyInfoList;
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

		/**
		 * Inflation and view lookups happen only for a fresh row; a recycled convertView reuses
		 * the ViewHolder stored in its tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.history_info, null);
				holder.orderID = (TextView) convertView
						.findViewById(R.id.textViewOrderID);
				holder.orderTime = (TextView) convertView
						.findViewById(R.id.textViewTime);
				holder.orderStatus = (TextView) convertView
						.findViewById(R.id.textViewStatus);
				holder.outset = (TextView) convertView
						.findViewById(R.id.textViewOutset);
				holder.dest = (TextView) convertView
						.findViewById(R.id.textViewDest);
				holder.layoutAdditionalInformation = (LinearLayout) convertView
						.findViewById(R.id.linearLayoutAdditionalInformation);
				holder.textViewLicense = (TextView) convertView
						.findViewById(R.id.textViewLicense);
				holder.textViewDriver = (TextView) convertView
						.findViewById(R.id.textViewDriver);
				holder.textViewEReady = (TextView) convertView
						.findViewById(R.id.textViewEReady);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.orderID.setText((String) mData.get(position).get("orderID"));
			holder.orderTime.setText((String) mData.get(position).get(
					"orderTime"));
			holder.orderStatus.setText((String) mData.get(position).get(
					"orderStatus"));
			holder.outset.setText((String) mData.get(position).get("outset"));
			holder.dest.setText((String) mData.get(position).get("dest"));
			holder.textViewLicense.setText((String) mData.get(position).get(
					"textViewLicense"));
			holder.textViewDriver.setText((String) mData.get(position).get(
					"textViewDriver"));

			// Never null here, because statusTextConversion returns at least an empty string; it
			// is compared with the same localized resources it was built from.
			String status = (String) mData.get(position).get("orderStatus");
			// Cancelled and no-offer orders hide the licence and driver section and use one status
			// colour; every other status shows the section and uses another.
			if (status.equals(getResources().getString(R.string.canceled))
					|| status.equals(getResources()
							.getString(R.string.no_offer))) {
				holder.layoutAdditionalInformation.setVisibility(View.GONE);
				holder.orderStatus.setTextColor(Color.parseColor("#787677"));
			} else {
				holder.layoutAdditionalInformation.setVisibility(View.VISIBLE);
				holder.orderStatus.setTextColor(Color.parseColor("#50a758"));
			}
			// Both branches set the background, because a recycled row would otherwise keep the
			// badge from an earlier rated order.
			if (mData.get(position).get("rating") != null) {
				holder.textViewEReady.setBackgroundResource(R.drawable.e_ready);
			} else {
				holder.textViewEReady.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}

	}

	public final class ViewHolder {
		public TextView orderID;
		public TextView orderTime;
		public TextView orderStatus;
		public TextView outset;
		public TextView dest;
		public LinearLayout layoutAdditionalInformation;
		public TextView textViewLicense;
		public TextView textViewDriver;
		public TextView textViewEReady;
	}

	private DBManager mgr;
	private DBObject dBObject;
	/**
	 * Shared by the row-choice dialog and onCreateDialog, so each assignment replaces the previous
	 * reference.
	 */
	private Dialog dialog = null;
	public final int DIALOG_WAITING = 1112;
	public final int DIALOG_FAIL_PROMPT = 1113;
	public final int DIALOG_Jump_CHOOSE = 1114;
	/**
	 * Message codes sent from the worker thread to uiHandler.
	 */
	private static final int UI_UPDATE_HISTORY_INFO_FAIL = 10085;
	private static final int UI_UPDATE_HISTORY_INFO_SUCCESS = 10086;
	private ProgressBar pb;
	/**
	 * Holds the tapped row for the dialog button callbacks, which run after showSelectorDialog has
	 * returned.
	 */
	private int list_position = 0;
	/**
	 * Filled by getData and returned as mData, so the adapter and jumpAndSendData read the same
	 * maps by position.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_order);
		getComponents();
		initComponents();
		prepareListInfo();
	}

	/**
	 * Built on the main thread, so handleMessage runs where views and dialogs may be touched.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UI_UPDATE_HISTORY_INFO_SUCCESS) {
				pb.setVisibility(View.GONE);
				listviewPrepare();
			}
			if (msg.what == UI_UPDATE_HISTORY_INFO_FAIL) {
				pb.setVisibility(View.GONE);
				// If the message arrives after the activity's window is gone, showDialog throws
				// BadTokenException; catching it avoids a crash.
				try{
				showDialog(DIALOG_FAIL_PROMPT);
				}catch (WindowManager.BadTokenException e) {
					System.out.println("I Catch a IllegalArgumentException for ProgressbarDialog");
				}
			}

			super.handleMessage(msg);
		}
	};
	private void getComponents() {
		pb = (ProgressBar) findViewById(R.id.progressBarHistory);
		mgr = new DBManager(getApplicationContext());
	}

	private void initComponents() {
		dBObject = mgr.query();
	}

	private void prepareListInfo() {
		// Shown before the thread starts; both result branches in uiHandler hide it again.
		pb.setVisibility(View.VISIBLE);
		(new QueryHistoryByTokenThread()).start();
	}

	private void listviewPrepare() {

		listView = (ListView) findViewById(R.id.listView1);
		mData = getData();
		MyAdapter adapter = new MyAdapter(HistoryOrderActivity.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	private class QueryHistoryByTokenThread extends Thread {
		@Override
		public void run() {
			super.run();
			historyInfoList = queryHistoryInfo();
			// A null list and an empty list both count as failure, so no history leads to the
			// retry prompt instead of a blank list.
			if (historyInfoList == null || historyInfoList.size() == 0) {
				uiUpdate(UI_UPDATE_HISTORY_INFO_FAIL);
			} else
				uiUpdate(UI_UPDATE_HISTORY_INFO_SUCCESS);
		}
	}

	private void uiUpdate(int msgNumber) {
		Message msg = new Message();
		msg.what = msgNumber;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Any exception from the client is printed and swallowed, leaving the empty LinkedList to be
	 * returned, which the caller treats as failure.
	 */
	private List<TaxiOrder> queryHistoryInfo() {
		List<TaxiOrder> list = new LinkedList<TaxiOrder>();
		TaxiOrderServiceClient client = new TaxiOrderServiceClient(
				"http://203.0.113.10:8881", "APP_KEY_PLACEHOLDER");
		try {
			list = client.queryHistotyOrder(Application.getInstance()
					.getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * Converts each TaxiOrder into a map of display strings plus raw coordinates and rating. For
	 * example, mobile order ID 42 becomes "#42", and the creation time is formatted as yyyy-MM-dd
	 * HH:mm:ss. Each map is appended to the list field, which is then returned.
	 */
	private List<Map<String, Object>> getData() {

		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < historyInfoList.size(); i++) {
			map = new HashMap<String, Object>();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String orderCreateTime = (df.format(historyInfoList.get(i)
					.getCreatedTime()));
			map.put("orderID", "#"
					+ historyInfoList.get(i).getMobileOrderId());
			map.put("orderTime", orderCreateTime);
			// The status's string form, such as "FINISHED", is turned into a localized label.
			String status = statusTextConversion(historyInfoList.get(i)
					.getOrderStatus().toString());
			map.put("orderStatus", status);
			map.put("outset", historyInfoList.get(i).getPickupAddress());
			map.put("dest", historyInfoList.get(i).getDestination());
			map.put("textViewLicense", historyInfoList.get(i).getTaxiNumber());
			map.put("textViewDriver", historyInfoList.get(i).getDriverName());
			map.put("laS", historyInfoList.get(i).getPickupLa());
			map.put("loS", historyInfoList.get(i).getPickupLo());
			map.put("laD", historyInfoList.get(i).getDestinationLa());
			map.put("loD", historyInfoList.get(i).getDestinationLo());
			// Stored as is; the adapter only checks whether it is null to decide on the badge.
			map.put("rating", historyInfoList.get(i).getRating());
			String rating = historyInfoList.get(i).getRating();
			System.out.println("rating:" + rating);
			list.add(map);
		}

		return list;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reacts only to clicks coming from the history list.
			if (parent.getId() == R.id.listView1) {
				showSelectorDialog(position);
			}
		}
	};

	private void showSelectorDialog(int position) {
		list_position = position;

		dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.prompt))
				.setMessage(
						getResources().getString(R.string.shortcut_or_evaluate))
				.setNegativeButton(
						getResources().getString(R.string.evaluate),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										"android.intent.action.DriverEvaluationActivity");
								// Looks up the order through list_position, relying on rows and
								// historyInfoList sharing the same order.
								intent.putExtra("orderID", historyInfoList.get(list_position).getMobileOrderId());
								startActivity(intent);

							}

						})
				.setPositiveButton(
						getResources().getString(R.string.shortcut),
						new DialogInterface.OnClickListener() {


							public void onClick(DialogInterface dialog,
									int which) {
								jumpAndSendData(list_position);

							}

						}).create();
		dialog.show();
	}

	// 跳转发送数据
	private void jumpAndSendData(int position) {
		// 直接返回map页面
		Intent intent = new Intent();
		intent.putExtra("addressS", list.get(position).get("outset").toString());
		intent.putExtra("laS", list.get(position).get("laS").toString());
		intent.putExtra("loS", list.get(position).get("loS").toString());
		// Without a destination, an empty address and "0" coordinates are sent, so the caller
		// always receives all six extras.
		if (list.get(position).get("dest") != null) {
			intent.putExtra("addressD", list.get(position).get("dest")
					.toString());
			intent.putExtra("laD", list.get(position).get("laD").toString());
			intent.putExtra("loD", list.get(position).get("loD").toString());
		} else {
			intent.putExtra("addressD", "");
			intent.putExtra("laD", "0");
			intent.putExtra("loD", "0");
		}

		// Returns result code 10000 with the addresses to the activity that started this one, then
		// closes the screen.
		setResult(10000, intent);
		finish();
	}

	/**
	 * The platform calls this once per dialog id and reuses the returned dialog on later
	 * showDialog calls with that id.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {

		case DIALOG_WAITING: {
			BaseProgressDialog wait = new BaseProgressDialog(this);
			// Sets a timeout of 10 on the waiting dialog.
			wait.setTimeout(10);
			dialog = wait;
			break;
		}

		case DIALOG_FAIL_PROMPT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(
									R.string.fail_history_info_fail))
					.setMessage(
							getResources()
									.getString(R.string.request_again))
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								// Left empty; pressing an AlertDialog button dismisses the dialog
								// anyway.
								public void onClick(DialogInterface dialog,
										int which) {

								}

							})
					.setPositiveButton(
							getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Retrying shows the progress bar again and starts a new query
									// thread.
									prepareListInfo();
								}

							}).create();
			break;
		}

		return dialog;
	}

	/**
	 * Maps CANCELLED, FINISHED and NO_OFFER to their own labels and every other value to the
	 * no-service label; null gives an empty string.
	 */
	private String statusTextConversion(String status) {
		String status_zh = "";
		if (status != null) {
			if (status.equals("CANCELLED")) {
				status_zh = getResources().getString(R.string.canceled);
			} else if (status.equals("FINISHED")) {
				status_zh = getResources().getString(R.string.finish);
			} else if (status.equals("NO_OFFER")) {
				status_zh = getResources().getString(R.string.no_offer);
			} else {
				status_zh = getResources().getString(R.string.no_service);
			}
		}
		return status_zh;
	}

	public void back(View v) {
		this.finish();
	}
	/**
	 * Back always finishes this screen, and false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

}
