/*
 * Splash screen that calls Um.a, initializes the database through DbUtil, makes sure a device id
 * is stored and passes it to MyApplication, and restores a saved user id. It then fades the root
 * view in over two seconds and, when the fade ends, opens MainActivity and finishes. It also
 * finishes in onStop, so leaving it early closes it.
 */
package com.galmedex.child.childvoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.dhq.mkzn.Um;

import java.util.UUID;

public class InitActivity extends Activity{

	private View view;//根View
	private SharedPreferences sharedPreferences;
	private AlphaAnimation start_anima;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Um.a(this);
		view = View.inflate(this, R.layout.activity_init, null);
		setContentView(view);
		DbUtil dbutil = new DbUtil(this);
		dbutil.initDataSource();
		initView();
		initData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the splash by any route closes it, so returning to the app does not show it
		// again.
		finish();
	}
	/**
	 * 初始化方法
	 */
	private void initData() {
		sharedPreferences = getSharedPreferences(MyApplication.TAG+"sb", Context.MODE_PRIVATE);
		String s = sharedPreferences.getString("sbid", "");
		// On first launch an id is made and committed, and later launches reuse the stored value;
		// if getMyUUID fails it returns "", which is stored and makes the next launch try again.
		if(s.equals("")){
			s = getMyUUID();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("sbid", s);
			editor.commit();
			MyApplication.getInstance().setUserId(s);
		}else{
			MyApplication.getInstance().setUserId(s);
		}
		// s is reused for a second key, and the user id is set on the user only when one was
		// saved.
		s = sharedPreferences.getString("userid", "");
		Log.i(MyApplication.TAG, "userid:"+s);
		if(!s.equals("")){
			MyApplication.getInstance().getUser().setUserid(s);
		}
		//透明度渐变
		start_anima = new AlphaAnimation(0.3f, 1.0f);
		start_anima.setDuration(2000);//动画时间
		view.startAnimation(start_anima);
		start_anima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});

	}
	/**
	 * 初始化控件方法
	 */
	private void initView() {


	}
	/**
	 * 跳转方法
	 */
	private void redirectTo(){
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}
	private String getMyUUID() {
		String s="";
		try {
			final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			// The "" prefix turns a null result into the text "null", so hashCode never meets a
			// null; any exception leaves s empty. The UUID's high half is the hash of the Android
			// id, and its low half is the device hash shifted into the upper 32 bits, OR'd with
			// the SIM serial hash.
			final String tmDevice = "" + tm.getDeviceId();
			final String tmSerial = "" + tm.getSimSerialNumber();
			final String androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			final UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			s = deviceUuid.toString();
		} catch (Exception e) {}
		return s;
	}

}
