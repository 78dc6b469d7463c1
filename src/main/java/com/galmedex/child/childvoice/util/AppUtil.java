/*
 * Static helpers that read the app's version code from the PackageManager and the default
 * display's pixel width or height from an Activity's window.
 */
package com.galmedex.child.childvoice.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class AppUtil {

	
	/**
	 * 获取当前的版本号
	 * @param context 调用的context，一般是调用的context的当前类对象this
	 * @return
	 */
	public static String getVersionCode(Context context){
		// Stays empty when the package lookup fails, so callers get "" rather than null.
		String versionCode="";
		try {
			versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 获取当前屏幕的宽度像素点
	 * @param activity 当前的activity
	 * @return 宽度像素点
	 */
	public static int getWidth(Activity activity){
		// A fresh DisplayMetrics is filled on each call, so the size reflects the display when the
		// call is made. The activity must already have a window.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * 获取当前屏幕的高度像素点
	 * @param activity 当前的activity
	 * @return 高度像素点
	 */
	public static int getHeight(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
}
