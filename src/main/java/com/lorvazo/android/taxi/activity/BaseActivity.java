/*
 * Base activity for the app's screens. It removes the window title, offers helpers that start
 * another activity by intent action, provides empty click hooks, and has a method that truncates
 * the shared file orderSave.
 */
package com.lorvazo.android.taxi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/*
 通用Activity基类
*/
public class BaseActivity extends Activity {

	/*写入文件的路径变量*/
	public static final File orderSave = new File("/sdcard/iAndroid");
	/*handler对象*/
	protected Handler handler = new Handler();
	
	/*activity的主体方法*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which subclasses call after super.onCreate; requesting a
		// feature afterwards throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	}
	
	/*跳转其它Activity*/
	protected void jumpToOtherActivity(String action) {
		
		this.activityJump(action);
	}
	
	/*跳转其它Activity并关闭当前Activity*/
	protected void jumpToOtherActivityAndFinish(String action) {
		
		this.activityJump(action);
		this.finish();
	}
	
	/*跳转*/
	private void activityJump(String action) {
		
		// Implicit intent with only the action set, so intent filters choose the target; if
		// nothing matches, startActivity throws ActivityNotFoundException.
		Intent intent = new Intent();
		intent.setAction(action);
		BaseActivity.this.startActivity(intent);
	}
	
	/*activity关闭*/
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/*activity重新开始*/
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/*activity终止*/
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/*预留通用方法*/
	public void titleLeft(View v){}
	public void titleRight(View v){}
	public void functionBarLeft(View v){}
	public void functionBarRight(View v){}
	
	/*清空保存文件*/
	public void clearFile() {
		
		try {
			// A FileWriter without append truncates the file, and writing an empty string leaves
			// it at zero length; errors are only printed.
			FileWriter fw = new FileWriter(BaseActivity.orderSave);
			fw.write("");
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/*创建dialog框*/
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}
}
