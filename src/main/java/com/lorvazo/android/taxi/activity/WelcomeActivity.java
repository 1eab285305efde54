/*
 * Shows a full-screen splash, reads the device identifiers and starts Baidu location, then opens
 * either the guide or the map screen about three seconds after initInformation began. onCreate
 * runs its steps in a fixed order. It opens the local database and clears the stored token and
 * verification. When a name and phone number are stored, it starts two background threads: one
 * logs in by phone and device ID, the other records whether a newer version exists. The jump does
 * not wait for those threads, which write their results into the database, Global, the Application
 * and shared preferences on their own. A first-run flag in shared preferences picks the guide
 * screen once.
 */
package com.lorvazo.android.taxi.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorvazo.android.sc.passport.PassportServiceClient;
import com.lorvazo.android.sc.passport.entity.DownloadInfo;
import com.lorvazo.android.sc.passport.entity.UserAccount;
import com.lorvazo.android.taxi.Application;
import com.lorvazo.android.taxi.R;
import com.lorvazo.android.taxi.db.DBManager;
import com.lorvazo.android.taxi.db.DBObject;
import com.lorvazo.android.taxi.db.Person;
import com.lorvazo.android.taxi.entity.User;
import com.lorvazo.android.taxi.util.Global;
import com.lorvazo.android.taxi.util.SharedPreferencesServiceClient;

public class WelcomeActivity extends BaseActivity{
	/**
	 * Set in initInformation; goNext measures the elapsed loading time from it.
	 */
	private long startTime = 0;
	/**
	 * True only on the launch that finds no stored guide flag; the delayed runnable in goNext
	 * reads it.
	 */
	private boolean ifGuide = false;
	private String subscriberId = "";
	private final String VERSION_SDK = Build.VERSION.SDK;
	private final String BRAND = Build.BRAND;
	private final String MODEL = Build.MODEL;
	/**
	 * Written by AutoLoginThread on its own thread; it stays null until a login returns an
	 * account.
	 */
	private UserAccount ua = null;
	private DBManager mgr;
	private String phone_number;
	private int isGuide;
	private SharedPreferencesServiceClient sPSC;
	private LocationClient mLocClient;
	private String deviceId;
	private String line1Number;
	private String simSerialNumber;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//数据库的打开
		mgr = new DBManager(this);	
		//全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.welcome);
		
		getComponentsAndInit();
		
		// Order matters: this records startTime and clears the token before loadingTime reads the
		// user and schedules the jump.
		initInformation();
		
		firstLoginCheck();
		
		loadingTime();
		
		
	}

	/**
	 * 进行基本的配置
	 */
	private void getComponentsAndInit() {
		sPSC = new SharedPreferencesServiceClient(this);
	}
	
	/**
	 * 获取本手机信息
	 */
	private void initInformation() {
		// Taken before the telephony and location work, so their cost counts toward the
		// three-second wait.
		startTime = System.currentTimeMillis();
		
		TelephonyManager phoneMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
		deviceId = phoneMgr.getDeviceId();
		line1Number = phoneMgr.getLine1Number();
		simSerialNumber = phoneMgr.getSimSerialNumber();
		subscriberId = phoneMgr.getSubscriberId();
		System.out.println("DEVICE_ID:"+deviceId);
		System.out.println("TEL:"+line1Number);
		System.out.println("SIM:"+simSerialNumber);
		System.out.println("IMSI:"+subscriberId);
		
		Global.DeviceID = deviceId;
		// The client comes from the Application and must exist before startLocation starts it.
		mLocClient = ((Application)getApplication()).mLocationClient; //初始化bmap调用类
		
		startLocation();	//开启定位
		
		//清空token和verification
		Person person = new Person();	//创建对象注意这个的值是一定要的
		// Clearing both fields here means a token from the last run does not survive into this one
		// unless AutoLoginThread stores a new one.
		person.token = "";
		person.verification = Global.VERIFICATION_FAIL;
		mgr.updatePersonStatus(person);
		
	}
	
	/**
	 * 加载页面的倒计时
	 */
	private void loadingTime() {
		//查询个人信息
		if(queryUser()){
			//自动登陆
			autoLogin();
		}
		// isGuideTest runs synchronously before goNext, so ifGuide is settled before the delayed
		// runnable reads it, while the login threads started above keep running in parallel.
		isGuideTest(); //判断是不是第一次使用这个软件
		//跳转到下一个页面
		goNext();
	}
	
	/**
	 * 查询个人信息
	 * @return 姓名和电话号码都存在时为true
	 */
	private boolean queryUser(){
		
		DBObject dbObject = mgr.query();
		
		String name = dbObject.name;	
		// Kept in a field because AutoLoginThread sends it as the login phone number.
		phone_number = dbObject.phone_number;
		System.out.println("The name what i get is:"+name);
		System.out.println("The phone_number what i get is:"+phone_number);
		// Both stay null when the table has no row, since query leaves DBObject's fields at their
		// defaults; empty strings such as those written by DBManager.removeAll are not null and
		// pass.
		if(name != null && phone_number!= null){
			return true;
		}
		return false;
	}
	
	/**
	 * 自动登陆
	 */
	private void autoLogin(){
		// Both threads start at once and are never joined; goNext schedules the jump whether or
		// not they have finished.
		AutoLoginThread autoLoginThread = new AutoLoginThread();
		autoLoginThread.start();
		
		VersionCheckThread versionCheckThread = new VersionCheckThread();
		versionCheckThread.start();
	}
	
	/**
	 * 进入到下一个activity
	 */
	private void login0(){
		goNext();
	}
	
	/**
	 * 加载满3秒后跳转：第一次使用进入引导页面，否则进入地图页面
	 */
	private void goNext(){
		
		// Example: if setup took 800 ms, the runnable is posted with 3000 - 800 = 2200 ms, so the
		// splash lasts about three seconds in total; past 3000 ms the delay turns negative and the
		// runnable runs as soon as the handler reaches it.
		long loadingTime = System.currentTimeMillis() - startTime;
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				if(ifGuide){
					jumpToOtherActivityAndFinish("android.intent.action.Assist");
				}else {
					jumpToOtherActivityAndFinish("android.intent.action.Map");
				}
			}  
		}, 3000-loadingTime);
		
	}
	
	private void firstLoginCheck(){
		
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
	 * 开启一个线程自动登陆
	 */
	private class AutoLoginThread extends Thread{		
		@Override
		public void run() {
			super.run();
			PassportServiceClient client = new PassportServiceClient("https://203.0.113.10:8443", "APP_ID_PLACEHOLDER");
			try {
				// Blocks this worker thread on the network call; the result lands in the activity
				// field ua.
				ua = client.loginByMobilePhone(phone_number, deviceId);
				
				if(ua!=null){
					// The token goes to three places: the Application, the current user in Global
					// (with the name read back from the database), and the database row through
					// updatePersonStatus.
					Application.getInstance().setToken(ua.getLogonToken());
					Global.setCurrentUser(User.fromAccount(ua, mgr.query().name));
					
					Person person = new Person();
					person.token = ua.getLogonToken();
					if(ua.isVerified()){
						person.verification = Global.VERIFICATION_SUCCESS;
					}else{
						person.verification = Global.VERIFICATION_FAIL;
					}
					mgr.updatePersonStatus(person);
					
				}
				System.out.println(ua.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}				
	}
	
	/**
	 * 版本更新线程 设置参数
	 */
	private class VersionCheckThread extends Thread{
		@Override
		public void run() {
			super.run();
			PassportServiceClient client = new PassportServiceClient("https://203.0.113.10:8443", "APP_ID_PLACEHOLDER");
			try {
				DownloadInfo di = client.queryApplicationVersion("ANDROID");
				
				String version_newest = di.getVersion();
				String url = di.getDownload_url();
				
				// A null or empty version leaves the stored update info untouched.
				if(version_newest!=null && !version_newest.equals("")){
	                // compareTo compares the strings character by character: "2.2" against "2.1"
	                // gives 1, so the update flag is set, while "2.1" gives 0 and clears it.
	                int if_update = version_newest.compareTo("2.1");
	                //0不需要更新 1需要更新
	                    if( if_update >0 ){
	                    	// The boolean and the 1/0 code carry the same decision; the download
	                    	// URL is stored in both branches.
	                    	sPSC.setVersionUpdateInfo(true, 1, url);
	                    }
	                    else{
	                    	sPSC.setVersionUpdateInfo(false, 0, url);
	                    }
	            }
				
				System.out.println(version_newest+"|"+url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}			
	}
	
	/**
	 * 开启定位
	 */
	private void startLocation(){
		// Options are applied first so the client starts with them.
		setLocationOption();
		mLocClient.start();
	}
	
	/**
	 * 设置定位参数
	 */
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		
		// GPS stays off, results come in bd09ll coordinates, and a scan span of 480000 ms asks for
		// a fix every 8 minutes.
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setScanSpan(480000);
		
		mLocClient.setLocOption(option);
	}
	
	/**
	 * 判断是不是第一使用该系统.
	 */
	public void isGuideTest(){
		SharedPreferences preferences = getSharedPreferences("user_guide", MODE_PRIVATE);
		isGuide = preferences.getInt("isGuide", 0);
		// The default 0 means the key was never written; commit writes 1 synchronously, so only
		// the first launch sees the guide.
		if(isGuide == 0){
			ifGuide = true;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("isGuide", 1);
			editor.commit();
		}
	}
}
