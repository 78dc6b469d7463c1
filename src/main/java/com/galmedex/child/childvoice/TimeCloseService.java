/*
 * Runs the sleep-timer countdown for TimeCloseActivity. Through mReceiver, TIMECLOSE_CHANGE picks
 * a duration from closeTime and TIMECLOSE_STOP clears it. TimeCloseThread lowers the shared
 * remainTime, broadcasts each new value as TIMECLOSE_TIMECHANGE, and broadcasts
 * com.childvoice.action.PAUSE when the time runs out.
 */
package com.galmedex.child.childvoice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Sleep-timer countdown. The receiver sets the state, and one background thread ticks once a
 * second while isset is true and it is the latest thread started.
 */
public class TimeCloseService extends Service {

	private boolean isset = false;
	private int closeIndex = -1;
	private int remainTime = -1;
	private volatile TimeCloseThread thread;
	/**
	 * Minutes for each option, in the same order as the activity's twelve labels; for example,
	 * index 7 is 120 minutes.
	 */
	private int[] closeTime = {10,20,30,40,50,60,60+30,60*2,60*2+30,60*3,60*3+30,60*4};
	
	private MyReciever mReceiver;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// onStart runs on every startService call; the receiver is made and registered on the
		// first only, and unregistered in onDestroy.
		if (mReceiver != null) {
			return;
		}
		mReceiver = new MyReciever();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.childvoice.action.TIMECLOSE_CHANGE");
        filter.addAction("com.childvoice.action.TIMECLOSE_STOP");
        registerReceiver(mReceiver, filter);
		
	}
	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	private class MyReciever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.childvoice.action.TIMECLOSE_CHANGE".equals(intent.getAction())) {
				int index = intent.getIntExtra("closeIndex", 0);
				if (index < 0 || index >= closeTime.length) {
					return;
				}
				closeIndex = index;
				// Index 0 gives 10*60*1000 = 600000 ms. A change during a running countdown only
				// replaces remainTime, and the running thread continues from the new value.
				remainTime = closeTime[closeIndex]*60*1000;
				if (!isset) {
					isset = true;
					thread = new TimeCloseThread();
					thread.start();
				}
			}
			if ("com.childvoice.action.TIMECLOSE_STOP".equals(intent.getAction())) {
				isset = false;
				closeIndex = -1;
				remainTime = -1;
			}
		}
		
	}

	class TimeCloseThread extends Thread{
		@Override
		public void run() {
			while(isset && thread == this){
				System.out.println("TimeCloseThread ");
				try {
					// A tick starting at 1000 sends 0. The next pass finds 0 and takes the else
					// branch, which sends PAUSE and sets isset false, so the loop ends after that
					// sleep.
					if (remainTime != -1 && remainTime > 0) {
						System.out.println("TimeCloseThread remainTime>0 ");
						remainTime = remainTime-1000;
						Intent broadcastIntent = new Intent(); 
						broadcastIntent.putExtra("remainTime", remainTime);
						broadcastIntent.setAction("com.childvoice.action.TIMECLOSE_TIMECHANGE"); 
						sendBroadcast(broadcastIntent); 
					}else{
						isset = false;
						closeIndex = -1;
						remainTime = -1;
						Intent broadcastIntent = new Intent(); 
						broadcastIntent.setAction("com.childvoice.action.PAUSE"); 
						sendBroadcast(broadcastIntent); 
					}
						Thread.sleep(1000);
				
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
