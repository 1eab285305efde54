/*
 * Reads and writes two private SharedPreferences files by name: update_info holds the update flag,
 * update count and download URL, and province_info holds the located province and city plus the
 * province of a chosen address. Each method opens its file again through the stored Context.
 * Setters write with commit(), which saves before returning. Getters return false, 0 or "" when a
 * key was never saved.
 */
package com.lorvazo.android.taxi.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesServiceClient {
	private Context context;
	
	public static final String UPDATE_INFO = "update_info";
	
	/**
	 * The located province and the chosen-address province are stored under different keys in this
	 * same file.
	 */
	public static final String PROVINCE_INFO = "province_info";
	/**
	 * 默认构造方法
	*/
	public SharedPreferencesServiceClient() {
		
	}
	
	/**
	 * 有参构造方法
	 * @param context
	 * 用到SharedPreferences时需要把Context传过来
	*/
	public SharedPreferencesServiceClient(Context context) {
		// Every method needs this context, so only instances built with this constructor can read
		// or write.
		this.context = context;
	}
	
	/**
	 * 保存版本更新信息
	 * @param ifUpdate
	 * 是否要更新
	 * @param count
	 * 更新的次数
	 * @param downloadUrl
	 * 被更新的下载地址
	 */
	public void setVersionUpdateInfo(boolean ifUpdate, int count, String downloadUrl){
		// All three values are written and committed together, so a reader sees them from the same
		// save.
		SharedPreferences sp = this.context.getSharedPreferences(UPDATE_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();// 获取编辑器
		editor.putBoolean("ifUpdate", ifUpdate);
		editor.putInt("count", count);
		editor.putString("downloadUrl", downloadUrl);
		editor.commit();// 提交修改
	}
	
	
	/**
	 * 获取系统的版本更新信息
	 * @return
	 */
	public boolean getVersionUpdateInfo(){
		SharedPreferences sp = this.context.getSharedPreferences(UPDATE_INFO,
				Context.MODE_PRIVATE);
		// Defaults to false, so no update is reported until setVersionUpdateInfo has run.
		return sp.getBoolean("ifUpdate", false);
	}
	
	/**
	 * 获取系统的更新下载地址
	 * @return
	 */
	public String getDownloadUrl(){
		SharedPreferences sp = this.context.getSharedPreferences(UPDATE_INFO,
				Context.MODE_PRIVATE);
		// Defaults to "" when no download URL was saved.
		return sp.getString("downloadUrl", "");
	}
	
	/**
	 * 获取系统更新的次数
	 * @return
	 */
	public int getVersionUpdateCount(){
		SharedPreferences sp = this.context.getSharedPreferences(UPDATE_INFO,
				Context.MODE_PRIVATE);
		return sp.getInt("count", 0);
	}
	
	/**
	 * 设置定位省份
	 * @param province
	 * 省份
	*/
	public void setLocationProvinceInfo(String province){
		SharedPreferences sp = this.context.getSharedPreferences(PROVINCE_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();// 获取编辑器
		// Stored under location_province, separate from the province key that setProvinceInfo
		// writes.
		editor.putString("location_province", province);
		editor.commit();// 提交修改
	}
	
	/**
	 * 获取定位省份
	 * @return
	 */
	public String getLocationProvinceInfo(){
		SharedPreferences sp = this.context.getSharedPreferences(PROVINCE_INFO,
				Context.MODE_PRIVATE);
		// Defaults to "" when no located province was saved.
		return sp.getString("location_province", "");
	}
	
	/**
	 * 设置定位时的城市
	 * @param city
	 * 城市
	 */
	public void setLocationCityInfo(String city){
		SharedPreferences sp = this.context.getSharedPreferences(PROVINCE_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();// 获取编辑器
		editor.putString("location_city", city);
		editor.commit();// 提交修改
	}
	
	public String getLocationCityInfo(){
		SharedPreferences sp = this.context.getSharedPreferences(PROVINCE_INFO,
				Context.MODE_PRIVATE);
		// Defaults to "" when no located city was saved.
		return sp.getString("location_city", "");
	}
	
	/**
	 * 保存选中地址所在的省份
	 * @param province
	 */
	public void setProvinceInfo(String province){
		SharedPreferences sp = this.context.getSharedPreferences(PROVINCE_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();// 获取编辑器
		editor.putString("province", province);
		editor.commit();// 提交修改
	}
	
	/**
	 * 获取选中地址所在的省份
	 * @return province
	 */
	public String getProvinceInfo(){
		SharedPreferences sp = this.context.getSharedPreferences(PROVINCE_INFO,
				Context.MODE_PRIVATE);
		// Defaults to "" when no province was chosen.
		return sp.getString("province", "");
	}
	

}
