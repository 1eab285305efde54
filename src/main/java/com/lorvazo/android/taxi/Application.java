package com.lorvazo.android.taxi;

import com.baidu.location.LocationClient;

/**
 * 应用对象：保存登录令牌，持有百度定位客户端。
 */
public class Application extends android.app.Application {
	private static Application instance;

	public LocationClient mLocationClient;

	private String token;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mLocationClient = new LocationClient(this);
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
