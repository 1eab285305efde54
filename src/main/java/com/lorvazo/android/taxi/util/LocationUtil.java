package com.lorvazo.android.taxi.util;

import com.lorvazo.android.sc.dinway.BMapCityMarkServiceClient;
import com.lorvazo.android.sc.dinway.CityMarkServiceClient;
import com.lorvazo.android.sc.dinway.entity.CityMark;
import com.lorvazo.android.sc.util.GPSDataTransformer;
import com.lorvazo.android.taxi.entity.AddressObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that asks two reverse-geocoding services at once and returns whichever answer arrives
 * first.
 */
public class LocationUtil {

	private static LocationUtil instance = new LocationUtil();
	
	private Object addressLock = new Object();
	private AddressObject addressObject = null;
	/**
	 * Incremented on every getAddress call and written into the result to tag the request it
	 * answered.
	 */
	private int curNumber = 1;
	
	private class LorvazoAddressThread extends Thread {
		private double la, lo;
		private int count;
		// The result and request number of the getAddress call that started this thread.
		private AddressObject target = addressObject;
		private int number = curNumber;

		private LorvazoAddressThread(double la, double lo, int count) {
			this.la = la;
			this.lo = lo;
			this.count = count;
		}

		@Override
		public void run() {
			super.run();
			List<CityMark> addressList = getCityMark(la, lo, count);
			synchronized (addressLock) {
				// An empty address means the request is still unanswered. The first thread to fill it
				// wins and the later one is ignored. A thread that finds nothing only counts as
				// failed, so that the other one can still answer.
				if (addressList.isEmpty()) {
					target.failures++;
					addressLock.notifyAll();
				} else if (target.address.equals("")) {
					// Only the first returned mark is used.
					target.address = addressList.get(0).getAddress();
					target.currentNumber = number;
					addressLock.notifyAll();
				} else {
					System.out.println("Already got result. Ignore t2");
				}
			}
		}
	}

	private class BaiduAddressThread extends Thread {
		private double la, lo;
		private AddressObject target = addressObject;
		private int number = curNumber;

		private BaiduAddressThread(double la, double lo) {
			this.la = la;
			this.lo = lo;
		}

		@Override
		public void run() {
			super.run();
			String address = getBMapCityMark(la, lo);
			synchronized (addressLock) {
				if (address == null || address.equals("")) {
					target.failures++;
					addressLock.notifyAll();
				} else if (target.address.equals("")) {
					target.address = address;
					target.currentNumber = number;
					addressLock.notifyAll();
				} else {
					System.out.println("Already got result. Ignore t1");
				}
			}
		}
	}
	
	private LocationUtil(){
	}
	
	public static LocationUtil getInstance(){
		return instance;
	}
	
	/**
	 * 获得地址，采用多线程机制。输入纬度、经度，返回地址。
	 * @param la,lo 纬度，经度
	 * @return 返回一个字符串，即为所得到的地址。
	 * 
	 */
	public String getAddress(double la, double lo) {
		// A fresh result object for each call. address starts empty so that the wait loop blocks.
		addressObject = new AddressObject();
		addressObject.address = "";
		curNumber++;

		new BaiduAddressThread(la, lo).start();
		new LorvazoAddressThread(la, lo, 1).start();

		long t1 = System.currentTimeMillis();
		// Blocks the caller until a thread fills address or both found nothing (then address stays empty). It
		// waits in 10 s slices with no overall limit and swallows interrupts, so avoid calling it
		// on the UI thread.
		while (addressObject.address.equals("") && addressObject.failures < 2) {
			synchronized (addressLock) {
				try {
					// wait must be called while holding the lock's monitor.
					addressLock.wait(10 * 1000);
				} catch (InterruptedException e) {
				}
			}
		}
		long t2 = System.currentTimeMillis();

		System.out.println("Result: " + addressObject.address);
		System.out.println("Time cost(ms): " + (t2 - t1));
		return addressObject.address;
	}
	
	/**
	 * 从Fleety的服务器端获得地址
	 * @param la,lo 纬度，经度
	 * @param count 同时发回的地址数量是由count决定的
	 * @return 返回的是一个列表，如果count=1，那么只有一个地址 
	 */
	public List<CityMark> getCityMark(double la, double lo, int count) {
		// The input is in Baidu map coordinates and is converted before querying. decode takes
		// longitude first, so the query passes lonLat[1] as latitude and lonLat[0] as longitude.
		double[] lonLat = null;
		//先将百度地图坐标转换后再查询
		try {
			lonLat = GPSDataTransformer.getTransformerForBaiduMap().decode(lo, la);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		CityMarkServiceClient client = new CityMarkServiceClient(
				Global.SVC_END_POINT_DINWAY, Global.APIKEY);
		List<CityMark> list = new ArrayList<CityMark>();
		try {
			// A null or empty province is sent as an empty string.
			if(Global.province == null || Global.province.equals("")){
				list = client.queryWithCount(lonLat[1], lonLat[0], "", count);
			}else{
				list = client.queryWithCount(lonLat[1], lonLat[0], Global.province, count);
			}
			for (CityMark cm : list) {
				System.out.println(cm);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On failure returns an empty list.
		return list;
	}
	
	/**
	 * 获取地址（从百度服务器）
	 * @param la,lo 纬度，经度
	 * @return 返回的是一个单个的地址字符串
	 */
	public String getBMapCityMark(double la, double lo) {
		// Expects [address, province, city] from the query and stores province and city in Global
		// as a side effect. On failure it returns null, the first slot of the initial array.
		String[] s = new String[2];
		BMapCityMarkServiceClient client = new BMapCityMarkServiceClient();
		try {
			s = client.query(la, lo);
			System.out.println("what i got is:" + s);
			Global.province = s[1];
			Global.city = s[2];
		} catch (Exception e) {
			e.printStackTrace();
		}

		return s[0];
	}
	
	/**
	 * 获取地址及其省份和城市（从百度服务器）
	 * @param la,lo 纬度，经度
	 * @return 返回的是一个包含地址、省份、城市的字符数组
	 */
	public String[] getOneBMapCityMark(double la, double lo, boolean if_save) {
		// On failure returns the initial two-element array of nulls.
		String[] s = new String[2];
		BMapCityMarkServiceClient client = new BMapCityMarkServiceClient();
		try {
			s = client.query(la, lo);
			System.out.println("what i got is:" + s);
			Global.province = s[1];
			Global.city = s[2];
		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}
}
