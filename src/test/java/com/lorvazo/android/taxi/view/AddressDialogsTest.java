/*
 * Shows each address dialog in a Robolectric activity, clicks a row, and checks what reaches the
 * listener and that the dialog has closed. onSelect writes the chosen address and coordinates into
 * the shared picked field, which the assertions then read. The two classes named
 * ListViewStyleDialog report different text, and neither a timeout row nor an empty list calls the
 * listener. OVAddressDialog reads its marks from the static Global.list.
 */
package com.lorvazo.android.taxi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvazo.android.sc.dinway.entity.CityMark;
import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.util.Global;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 地址对话框把选中的地标交给 OnSelectAddress。
 */
@RunWith(RobolectricTestRunner.class)
public class AddressDialogsTest {
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own activity, marks
	 * and picked value.
	 */
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<CityMark> marks;
	private String picked;

	public AddressDialogsTest() throws Exception {
		// Row 1 (外滩, 31.24, 121.49) is the one clicked in the plain and OV cases. Row 0 supplies
		// both a name and an address for the detailed case.
		marks = Arrays.asList(mark("人民广场", "人民大道", 31.2304, 121.4737), mark("外滩", "中山东一路", 31.2400, 121.4900));
	}

	@Test
	public void listDialogsReportNameAndCoordinates() {
		// The view-package dialog reports only the mark's name, while the util-package dialog
		// below reports "name,address".
		ListViewStyleDialog plain = new ListViewStyleDialog(host, R.style.MyDialog, marks);
		pick(plain, (ListView) show(plain).findViewById(R.id.listAddressInfo), 1);
		assertEquals("外滩 31.24 121.49", picked);

		com.lorvazo.android.taxi.util.ListViewStyleDialog detailed =
				new com.lorvazo.android.taxi.util.ListViewStyleDialog(host, R.style.MyDialog, marks);
		pick(detailed, (ListView) show(detailed).findViewById(R.id.listAddressInfo), 0);
		assertEquals("人民广场,人民大道 31.2304 121.4737", picked);

		// A null list makes the util dialog show a single timeout row instead of marks.
		Dialog empty = new com.lorvazo.android.taxi.util.ListViewStyleDialog(host, R.style.MyDialog, null);
		ListView rows = (ListView) show(empty).findViewById(R.id.listAddressInfo);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("请求超时", ((TextView) row.findViewById(R.id.textViewAddress)).getText().toString());
		// 超时行没有坐标，点它只关闭对话框
		picked = null;
		pick(empty, rows, 0);
		ListViewStyleDialog none = new ListViewStyleDialog(host, R.style.MyDialog, new ArrayList<CityMark>());
		pick(none, (ListView) show(none).findViewById(R.id.listAddressInfo), 0);
		assertNull(picked);
	}

	@Test
	public void ovAddressDialogOffersEachMarkOrConfirm() {
		// Static shared state, set before the dialog is built and cleared at the end so other
		// tests don't see these marks.
		Global.list = marks;
		OVAddressDialog dialog = new OVAddressDialog(host);
		dialog.setListener(this::onSelect);
		LinearLayout buttons = (LinearLayout) show(dialog).findViewById(R.id.ov_empty_address);
		// One button per mark, so child 1 is 外滩.
		assertEquals(2, buttons.getChildCount());
		buttons.getChildAt(1).performClick();
		// This dialog passes 0.0 for both coordinates rather than the mark's latitude and
		// longitude.
		assertEquals("外滩 0.0 0.0", picked);
		assertFalse(dialog.isShowing());

		Global.list = new ArrayList<CityMark>();
		OVAddressDialog empty = new OVAddressDialog(host);
		LinearLayout layout = (LinearLayout) show(empty).findViewById(R.id.ov_empty_address);
		// With no marks, the second child is a confirm button.
		assertEquals("确定", ((TextView) layout.getChildAt(1)).getText().toString());
		Global.list = null;
	}

	/**
	 * The listener is set after the dialog is shown and before the click. The cast picks whichever
	 * of the two same-named classes the dialog is.
	 */
	private void pick(Dialog dialog, ListView list, int row) {
		if (dialog instanceof ListViewStyleDialog) {
			((ListViewStyleDialog) dialog).setListener(this::onSelect);
		} else {
			((com.lorvazo.android.taxi.util.ListViewStyleDialog) dialog).setListener(this::onSelect);
		}
		// A null view and id 0 are passed, so only the row position decides which mark is
		// reported.
		list.performItemClick(null, row, 0);
		assertFalse(dialog.isShowing());
	}

	private void onSelect(String address, double latitude, double longitude) {
		// Double.toString formats the numbers, so 31.24 prints as "31.24" and 0 prints as "0.0".
		picked = address + " " + latitude + " " + longitude;
	}

	private static Dialog show(Dialog dialog) {
		dialog.show();
		return dialog;
	}

	private static CityMark mark(String name, String address, double la, double lo) throws Exception {
		// Builds a CityMark from the same JSON keys the dialogs read: name_zh, address, latitude,
		// longitude and area.
		return new CityMark(new JSONObject().put("name_zh", name).put("address", address).put("latitude", la)
				.put("longitude", lo).put("area", "上海市"));
	}
}
