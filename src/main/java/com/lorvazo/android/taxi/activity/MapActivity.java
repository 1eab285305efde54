/*
 * Screen where the passenger picks a pickup point and a destination, then places an order. Pickup
 * coordinates come from one of three sources: the application's last location fix, a landmark
 * chosen in a list dialog, or a history order returned through onActivityResult. The landmark and
 * history sources go through setPickup, which converts the coordinates and starts a city lookup.
 * Network lookups run on worker threads, which post results back through uiHandler by message
 * code. onResume rereads the stored order to show its status and the flicker button.
 */
package com.lorvazo.android.taxi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lorvazo.android.sc.dinway.entity.CityMark;
import com.lorvazo.android.sc.util.GPSDataTransformer;
import com.lorvazo.android.taxi.Application;
import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.db.DBManager;
import com.lorvazo.android.taxi.db.DBObject;
import com.lorvazo.android.taxi.util.ActivityActionName;
import com.lorvazo.android.taxi.util.BaseDialogConstants;
import com.lorvazo.android.taxi.util.Global;
import com.lorvazo.android.taxi.util.ListViewStyleDialog;
import com.lorvazo.android.taxi.util.LocationUtil;
import com.lorvazo.android.taxi.util.OrderState;
import com.lorvazo.android.taxi.view.ConfirmDialog;
import com.lorvazo.android.taxi.view.InfoDialog;
import com.lorvazo.android.taxi.view.OnSelectAddress;

import java.util.List;

/**
 * 地图界面：上车地址（当前位置或附近地标）、目的地、提交订单、历史订单、设置、当前订单、闪烁界面、退出。
 */
public class MapActivity extends BaseActivity implements BaseDialogConstants, View.OnClickListener {
	private EditText addressEdit;
	private EditText destEdit;
	private TextView informationDisplayText;
	private View flickerButton;
	/**
	 * Pickup coordinates sent with the order. They stay 0 until getLocation, a chosen landmark or
	 * a history order sets them.
	 */
	private double addressLa;
	private double addressLo;
	/**
	 * Set only from a history order. A typed destination is therefore submitted with whatever
	 * values these already hold, 0 at first.
	 */
	private double destLa;
	private double destLo;
	private DBManager mgr;
	/**
	 * Snapshot of the stored order row, refreshed on every onResume and read when the flicker
	 * button is clicked.
	 */
	private DBObject dbObject;

	/**
	 * Codes that tell uiHandler whether obj is an address string or a landmark list.
	 */
	private static final int MSG_ADDRESS = 9999;
	private static final int MSG_CITY_MARK = 9998;

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and can touch views with results posted from worker threads.
	 */
	private Handler uiHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ADDRESS) {
				addressEdit.setText((String) msg.obj);
			}
			if (msg.what == MSG_CITY_MARK) {
				// Only CityMarkThread sends this code, and its payload is the list from
				// getCityMark, which justifies the cast.
				showCityMarks((List<CityMark>) msg.obj);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);
		mgr = new DBManager(this);
		getComponents();
		// Must follow getComponents, because the address result is later written into addressEdit.
		getLocation();
	}

	private void getComponents() {
		addressEdit = (EditText) findViewById(R.id.addressEdit);
		destEdit = (EditText) findViewById(R.id.destEdit);
		informationDisplayText = (TextView) findViewById(R.id.informationDisplayText);
		flickerButton = findViewById(R.id.flickerButton);
		// All of these views share onClick below, which switches on the view id.
		int[] ids = { R.id.getLocationButton, R.id.showMoreButton, R.id.submitButton, R.id.showHistory,
				R.id.options, R.id.informationDisplayText, R.id.flickerButton, R.id.exit };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes order state every time the screen comes back, such as after the push listener
		// has changed the stored order.
		showOrder();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getLocationButton:
			getLocation();
			break;
		case R.id.showMoreButton:
			// Without any location fix the button does nothing and shows no message.
			if (Application.getInstance().lastLocation != null) {
				new CityMarkThread(Application.getInstance().lastLocation).start();
			}
			break;
		case R.id.submitButton:
			submit();
			break;
		case R.id.showHistory:
			// Started for a result so that onActivityResult can fill the form from the chosen
			// order.
			startActivityForResult(new Intent(ActivityActionName.ACTIVITY_HISTORY_ORDER), Global.ACTIVITY_HISTORY);
			break;
		case R.id.options:
			jumpToOtherActivityAndFinish(ActivityActionName.ACTIVITY_SETTING);
			break;
		case R.id.informationDisplayText:
			jumpToOtherActivityAndFinish(ActivityActionName.ACTIVITY_ORDER_INQUIRY);
			break;
		case R.id.flickerButton:
			Intent intent = new Intent(ActivityActionName.ACTIVITY_FLICKER);
			// Uses the stored taxi data; the button is only visible when showOrder found a taxi
			// number.
			intent.putExtra("taxiNumber", dbObject.taxiNumber);
			intent.putExtra("flashColor", dbObject.flashColor);
			startActivity(intent);
			finish();
			break;
		case R.id.exit:
			showDialog(DIALOG_EXIT);
			break;
		}
	}

	/**
	 * 用应用最近一次收到的定位填写上车地址
	 */
	private void getLocation() {
		// Reads the cached fix rather than requesting a new one, so this does nothing before the
		// first fix arrives.
		BDLocation location = Application.getInstance().lastLocation;
		if (location != null) {
			addressLa = location.getLatitude();
			addressLo = location.getLongitude();
			// The coordinates are stored immediately, while the address text arrives later through
			// MSG_ADDRESS.
			new AddressThread(addressLa, addressLo).start();
		}
	}

	/**
	 * 有订单时显示订单，有车牌号时显示闪烁按钮
	 */
	private void showOrder() {
		dbObject = mgr.query();
		// The global state decides whether the text is shown, but the label comes from the stored
		// row: dispatching only for STATE_DISPATCHING, dispatched otherwise.
		if (Global.orderStatus != OrderState.STATE_COMMON) {
			informationDisplayText.setText(getResources().getString(
					dbObject.status == OrderState.STATE_DISPATCHING ? R.string.dispatching : R.string.dispatched)
					+ " " + dbObject.startAddress + " → " + dbObject.destination);
			informationDisplayText.setVisibility(View.VISIBLE);
		} else {
			informationDisplayText.setVisibility(View.GONE);
		}
		// A null or empty taxi number hides the button.
		if (dbObject.taxiNumber != null && !dbObject.taxiNumber.equals("")) {
			flickerButton.setVisibility(View.VISIBLE);
		} else {
			flickerButton.setVisibility(View.GONE);
		}
	}

	private void showCityMarks(List<CityMark> list) {
		ListViewStyleDialog dialog = new ListViewStyleDialog(this, R.style.MyDialog, list);
		dialog.setListener(new OnSelectAddress() {
			public void onSelect(String address, double latitude, double longitude) {
				addressEdit.setText(address);
				// Routed through setPickup, so the landmark's coordinates are converted and the
				// city lookup starts.
				setPickup(latitude, longitude);
			}
		});
		dialog.show();
	}

	private void submit() {
		String addressS = addressEdit.getText().toString().trim();
		// Only the pickup address is required; the destination may be empty.
		if (addressS.equals("")) {
			showDialog(DIALOG_EMPTY_START_POINT);
			return;
		}
		Intent intent = new Intent(ActivityActionName.ACTIVITY_ORDER_INFORMATION);
		intent.putExtra("addressS", addressS);
		intent.putExtra("addressD", destEdit.getText().toString().trim());
		intent.putExtra("addressLa", addressLa);
		intent.putExtra("addressLo", addressLo);
		intent.putExtra("destLa", destLa);
		intent.putExtra("destLo", destLo);
		// The map screen finishes, and the order information screen continues from here.
		startActivity(intent);
		finish();
	}

	/**
	 * 历史订单界面选中一条时带回的地址与坐标
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code is accepted; only a null Intent is ignored.
		if (requestCode == Global.ACTIVITY_HISTORY && data != null) {
			addressEdit.setText(data.getStringExtra("addressS"));
			// Coordinates arrive as string extras and must parse as numbers.
			setPickup(Double.parseDouble(data.getStringExtra("laS")), Double.parseDouble(data.getStringExtra("loS")));
			destEdit.setText(data.getStringExtra("addressD"));
			destLa = Double.parseDouble(data.getStringExtra("laD"));
			destLo = Double.parseDouble(data.getStringExtra("loD"));
			// 0,0 is treated as no destination coordinates and left unconverted. toBaidu returns
			// longitude first, so index 0 goes to destLo.
			if (destLa != 0 || destLo != 0) {
				double[] lola = toBaidu(destLa, destLo);
				destLo = lola[0];
				destLa = lola[1];
			}
		}
	}

	/**
	 * 服务器坐标的上车点转为百度坐标保存，并在后台查出它所在的城市
	 */
	private void setPickup(double la, double lo) {
		double[] lola = toBaidu(la, lo);
		addressLo = lola[0];
		addressLa = lola[1];
		new PickupCityThread(addressLa, addressLo).start();
	}

	/**
	 * 服务器坐标转为百度坐标；encode 与返回值都是经度在前
	 */
	private static double[] toBaidu(double la, double lo) {
		try {
			// The arguments go in longitude first. On failure the input is returned unconverted in
			// the same order, so la 30 and lo 114 give {114, 30}.
			return GPSDataTransformer.getTransformerForBaiduMap().encode(lo, la);
		} catch (Exception e) {
			e.printStackTrace();
			return new double[] { lo, la };
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each id through this method once, and the framework reuses the dialog
		// on later calls.
		switch (id) {
		case DIALOG_EMPTY_START_POINT:
			InfoDialog emptyStartPoint = new InfoDialog(this);
			emptyStartPoint.setMessage(getResources().getString(R.string.empty_start_point));
			return emptyStartPoint;
		case DIALOG_EXIT:
			ConfirmDialog exit = new ConfirmDialog(this);
			exit.setMessage(getResources().getString(R.string.exit_confirm));
			exit.setActionListener(new ConfirmDialog.ActionListener() {
				public void confirm() {
					// Confirming only finishes this screen.
					finish();
				}

				public void cancel() {
				}
			});
			return exit;
		default:
			return super.onCreateDialog(id);
		}
	}

	private void uiUpdate(int msgNumber, Object obj) {
		Message msg = new Message();
		msg.what = msgNumber;
		msg.obj = obj;
		// Queues the message for the main thread, where uiHandler dispatches on what.
		uiHandler.sendMessage(msg);
	}

	/**
	 * 后台取得坐标对应的地址
	 */
	private class AddressThread extends Thread {
		private double la, lo;

		private AddressThread(double la, double lo) {
			this.la = la;
			this.lo = lo;
		}

		@Override
		public void run() {
			super.run();
			// getAddress runs on this worker thread, and the resulting string is handed to the
			// main thread for addressEdit.
			uiUpdate(MSG_ADDRESS, LocationUtil.getInstance().getAddress(la, lo));
		}
	}

	/**
	 * 后台取得上车点所在的城市（存入 Global.city）
	 */
	private class PickupCityThread extends Thread {
		private double la, lo;

		private PickupCityThread(double la, double lo) {
			this.la = la;
			this.lo = lo;
		}

		@Override
		public void run() {
			super.run();
			// The return value is not posted back; the call runs only for its effect inside
			// LocationUtil.
			LocationUtil.getInstance().getBMapCityMark(la, lo);
		}
	}

	/**
	 * 后台取得当前位置附近的地标
	 */
	private class CityMarkThread extends Thread {
		private BDLocation location;

		private CityMarkThread(BDLocation location) {
			this.location = location;
		}

		@Override
		public void run() {
			super.run();
			// Uses the fix captured when the button was pressed, not any later fix, and passes 10
			// as the third argument.
			uiUpdate(MSG_CITY_MARK, LocationUtil.getInstance().getCityMark(location.getLatitude(),
					location.getLongitude(), 10));
		}
	}
}
