/*
 * Runs the whole app once under Robolectric with native graphics. It follows screens through
 * Screens.start and Screens.next until one starts no other, or until ten have been shown. Between
 * screens, waitOn advances the main looper and sleeps briefly so background results get posted.
 * show then prints each visible text and renders the decor view to a PNG.
 */
package com.lorvazo.android.taxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvazo.android.taxi.activity.AssistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stubs.Servers;
import stubs.server.StubServer;

/**
 * 启动程序：像宿主那样授予清单申请的权限、设定设备最近的位置（系统属性 start.location，百度坐标"纬度,经度"，默认上海
 * 人民广场），从清单的启动入口打开应用，按用户等待的时间推进时钟，跟随每个界面打开的下一个界面；每个界面打印其
 * Activity 名称与显示的文字，并把截图写到 target/screens/。不在默认测试中运行：mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Permissions come from the app's own PackageInfo, so everything the manifest requests is
		// granted before any screen asks for it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

		// The value is split on the comma and each part trimmed; a value without a comma makes
		// at[1] throw.
		String[] at = System.getProperty("start.location", "31.2357,121.4821").split(",");
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(Double.parseDouble(at[0].trim()));
		location.setLongitude(Double.parseDouble(at[1].trim()));
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

		// 替代服务器（stubs.server.StubServer），推送端口即测试用 push.properties 中的端口；sc.server 指向它
		StubServer server = Servers.start(18884);

		File dir = new File("target/screens");
		dir.mkdirs();
		Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Screens.start(launch);
		// n numbers the screenshot files, e.g. 1-SomeActivity.png, and caps the walk at ten
		// screens.
		for (int n = 1; screen != null && n <= 10; n++) {
			waitOn();
			show(screen, new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
			if (screen instanceof AssistActivity) {
				// 用户在引导界面点击进入地图
				screen.findViewById(R.id.button1).performClick();
			}
			// The next screen comes from the intent the current one started; the walk ends when it
			// started none.
			screen = Screens.next(screen);
		}
		Servers.stop(server);
	}

	/** 用户等待约 4 秒：推进时钟，并让后台线程有时间把结果送回主线程 */
	private static void waitOn() throws InterruptedException {
		// Eight steps of 500 ms advance the virtual clock by 4 s, while the 100 ms sleeps give
		// other threads 0.8 s of real time.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100);
		}
		// A final idle runs whatever those threads posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(Activity screen, File png) throws Exception {
		System.out.println("== " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
		// still gets a 1×1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot " + png.getPath());
	}

	private static void printTexts(View view) {
		// Invisible and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead, so input boxes still show what they ask for.
			CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("   [" + view.getClass().getSimpleName() + "] " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
