/*
 * Application object for the whole process. onCreate stores the instance statically, creates the
 * location client and registers a listener. The listener records each fix and then, on a new
 * thread, looks up its province and city and saves them to shared preferences. The login token is
 * held only in memory.
 */
package com.lorvazo.android.taxi;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lorvazo.android.taxi.util.LocationUtil;
import com.lorvazo.android.taxi.util.SharedPreferencesServiceClient;

/**
 * 应用对象：保存登录令牌，持有百度定位客户端，记下最近一次定位及其省份、城市。
 */
public class Application extends android.app.Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static Application instance;

	public LocationClient mLocationClient;

	// 最近一次定位，地图界面读取
	public BDLocation lastLocation;

	private String token;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(final BDLocation location) {
				lastLocation = location;
				// 查询定位所在的省份和城市是网络请求，在后台进行
				new Thread() {
					@Override
					public void run() {
						String[] addressInfo = LocationUtil.getInstance().getOneBMapCityMark(location.getLatitude(),
								location.getLongitude(), true);
						// 查询失败时返回两个空元素，保留原来保存的省份和城市
						if (addressInfo.length > 2) {
							SharedPreferencesServiceClient client = new SharedPreferencesServiceClient(Application.this);
							// Index 0 is not used here; index 1 is saved as the province and index
							// 2 as the city.
							client.setLocationProvinceInfo(addressInfo[1]);
							client.setLocationCityInfo(addressInfo[2]);
						}
					}
				}.start();
			}
		});
	}

	public static Application getInstance() {
		return instance;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
