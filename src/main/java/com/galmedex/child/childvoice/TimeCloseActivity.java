/*
 * Runs the sleep-timer screen: a grid of twelve duration cells built in code, a cancel row and a
 * text showing the time left. Tapping a cell broadcasts TIMECLOSE_CHANGE with the cell's index,
 * and the cancel row broadcasts TIMECLOSE_STOP. TimeCloseService, started from onCreate, handles
 * both. The service sends TIMECLOSE_TIMECHANGE broadcasts once a second. MyReciever formats their
 * milliseconds with StrTime.gettim and passes the string through handler to handleMessage, which
 * updates timesettxt.
 */
package com.galmedex.child.childvoice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.music.StrTime;
import com.galmedex.child.childvoice.util.DipPixUtil;
import com.galmedex.child.childvoice.util.WebTools;

import java.util.ArrayList;
import java.util.List;

public class TimeCloseActivity extends Activity implements Handler.Callback{

	private TextView title_text;
	private LinearLayout layout;
	private LinearLayout timeclosell;
	private LinearLayout timelayoutpanel;
	private TextView timesettxt;
	
	/**
	 * Created in onCreate, which runs before onResume registers it, so registration always gets a
	 * non-null receiver.
	 */
	private MyReciever myReciever;
	/**
	 * Built with this activity as its callback, so each posted message is delivered to
	 * handleMessage on the thread that ran onCreate.
	 */
	private Handler handler;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_timeclose);
        title_text = (TextView)findViewById(R.id.title_text);
        title_text.setText("睡眠设置");
        layout = (LinearLayout)findViewById(R.id.title_back);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        timesettxt = (TextView)findViewById(R.id.timesettxt);
		timeclosell = (LinearLayout)findViewById(R.id.timeclosell);
		// Runs before handler and myReciever exist, which is fine because its click listeners only
		// send broadcasts and use neither.
		this.loadTime();


		
		handler = new Handler(this);
		myReciever = new MyReciever();
		
		LinearLayout cancesetll = (LinearLayout)findViewById(R.id.cancesetll);
		cancesetll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the shown time at once; the broadcast below makes the service reset its
				// countdown state.
				timesettxt.setText("----");
				Intent broadcastIntent = new Intent(); 
				broadcastIntent.setAction("com.childvoice.action.TIMECLOSE_STOP"); 
				sendBroadcast(broadcastIntent); 
			}
		});
		
		// Starting the service each time this screen opens does not add receivers, because
		// TimeCloseService registers its receiver only on its first onStart.
		startService(new Intent(TimeCloseActivity.this, TimeCloseService.class));
		
    };
	/**
	 * Fills twelve labels in order, then builds a white vertical panel: a divider, a 40dp header
	 * row, another divider, then rows of four cells. Each cell sends its list position as
	 * closeIndex, and TimeCloseService uses that index into its closeTime table in the same order,
	 * so the two lists must stay aligned. For example, cell 5 reads 1小时 and maps to 60 minutes.
	 */
	private void loadTime() {
		try {
			List<String> timelist = new ArrayList<String>();
			String tm = "10分钟";
			timelist.add(tm);
			tm = "20分钟";
			timelist.add(tm);
			tm = "30分钟";
			timelist.add(tm);
			tm = "40分钟";
			timelist.add(tm);
			tm = "50分钟";
			timelist.add(tm);
			tm = "1小时";
			timelist.add(tm);
			tm = "1.5小时";
			timelist.add(tm);
			tm = "2小时";
			timelist.add(tm);
			tm = "2.5小时";
			timelist.add(tm);
			tm = "3小时";
			timelist.add(tm);
			tm = "3.5小时";
			timelist.add(tm);
			tm = "4小时";
			timelist.add(tm);
			
			// Pixel sizes for 1, 5, 8 and 20 dp at the device density; dip20*2 is the 40dp height
			// of the header and of each cell row.
			int dip1 = DipPixUtil.dip2px(getApplicationContext(), 1);
			int dip5 = DipPixUtil.dip2px(getApplicationContext(), 5);
			int dip8 = DipPixUtil.dip2px(getApplicationContext(), 8);
			int dip20 = DipPixUtil.dip2px(getApplicationContext(), 20);
			if (timelist.size()>0) {
				timelayoutpanel = new LinearLayout(getApplicationContext());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				timelayoutpanel.setGravity(Gravity.CENTER_VERTICAL);
				timelayoutpanel.setOrientation(LinearLayout.VERTICAL);
				timelayoutpanel.setBackgroundColor(Color.WHITE);
				timelayoutpanel.setLayoutParams(layoutParams);
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, dip1);
				ImageView line = new ImageView(getApplicationContext());
				line.setBackgroundColor(Color.parseColor("#F7F7F7"));
				line.setLayoutParams(layoutParams1);
				timelayoutpanel.addView(line);
				RelativeLayout rlayout = new RelativeLayout(getApplicationContext());
				RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, dip20*2);
				rlayout.setLayoutParams(rlayoutParams);
				RelativeLayout.LayoutParams rclayoutParams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				rclayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				rclayoutParams.setMargins(dip5, 0, 0, 0);
				TextView textView = new TextView(getApplicationContext());
				textView.setText("定时停止播放");
				textView.setTextColor(Color.parseColor("#ff000000"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				textView.setLayoutParams(rclayoutParams);
				rlayout.addView(textView);
				timelayoutpanel.addView(rlayout);
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, dip1);
				ImageView line1 = new ImageView(getApplicationContext());
				line1.setBackgroundColor(Color.parseColor("#F7F7F7"));
				line1.setLayoutParams(layoutParams2);
				timelayoutpanel.addView(line1);
				LinearLayout ppanel = null;
				// 每行放四个时间选项
				for (int i = 0; i < timelist.size(); i++) {
					// The click listener captures this copy, because it cannot capture the
					// changing loop variable i.
					final int fi= i;
					LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, dip20*2, 1);
					// A new row starts at indices 0, 4 and 8, so the twelve labels make three full
					// rows of four.
					if (i % 4 == 0) {
						ppanel = new LinearLayout(getApplicationContext());
						ppanel.setGravity(Gravity.CENTER_VERTICAL);
						ppanel.setOrientation(LinearLayout.HORIZONTAL);
						ppanel.setLayoutParams(layoutParams3);
					}
					
					LinearLayout layoutpanel = new LinearLayout(getApplicationContext());
					LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
					layoutpanel.setGravity(Gravity.CENTER_VERTICAL);
					layoutpanel.setOrientation(LinearLayout.VERTICAL);
					layoutpanel.setLayoutParams(layoutParams4);
					layoutpanel.setBackgroundResource(R.drawable.listbgborder);
					if (i < timelist.size()) {
						LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						TextView timeTitle = new TextView(getApplicationContext());
						layoutpanel.setGravity(Gravity.CENTER);
						timeTitle.setText(WebTools.show(timelist.get(i)));
						timeTitle.setTextColor(Color.parseColor("#ff000000"));
						timeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
						timeTitle.setLayoutParams(layoutParams5);
						layoutpanel.addView(timeTitle);
						layoutpanel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent broadcastIntent = new Intent();
								// This cell's position in timelist; the service ignores any index
								// outside its closeTime table.
								broadcastIntent.putExtra("closeIndex", fi);
								broadcastIntent.setAction("com.childvoice.action.TIMECLOSE_CHANGE"); 
								sendBroadcast(broadcastIntent);
							}
						});
					}
					
					ppanel.addView(layoutpanel);
					// The row is attached when its first cell is added. The next three cells go
					// into the same ppanel object, so they appear in that row too.
					if (i % 4 == 0) {
						timelayoutpanel.addView(ppanel);
					}
				}
				timeclosell.addView(timelayoutpanel);
				
			
		}
		}catch (Exception e) {
		}

	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("com.childvoice.action.TIMECLOSE_TIMECHANGE");
		// Ticks reach this screen only while the receiver is registered; onDestroy unregisters it.
		registerReceiver(myReciever, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(myReciever);
	}
	
	private class MyReciever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.childvoice.action.TIMECLOSE_TIMECHANGE".equals(intent.getAction())) {
				// Milliseconds left, as sent by TimeCloseService, or 0 if the extra is missing.
				int remainTime = intent.getIntExtra("remainTime", 0);
				
				Message msg = new Message();
                Bundle bundle = new Bundle();  
				bundle.putString("remainTime", StrTime.gettim(remainTime));
                msg.setData(bundle);  
				// handleMessage acts only on code 1 and ignores every other code.
				msg.what= 1;
				handler.sendMessage(msg);
			}
		}
		
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String remainTime = WebTools.show(msg.getData().getString("remainTime"));
			timesettxt.setText(remainTime);
			break;

		default:
			break;
		}
		// Returning false lets the Handler run its own handleMessage as well, which does nothing
		// for a plain Handler.
		return false;
	}

 }
