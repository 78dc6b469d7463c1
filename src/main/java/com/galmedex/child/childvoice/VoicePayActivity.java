/*
 * Shows the paid-membership screen with three tiers, starts the payment with the PayConnect SDK,
 * and reports a successful payment back to the server. onCreate wires the views and starts a
 * PayThread ("getpaytype") that fetches the tier prices. handleMessage receives that reply as what
 * 0 and overwrites paytime and the three price labels. The pay button turns paytime[selected] into
 * price and calls pay. On success, MyPayResultListener starts a second PayThread ("payresult").
 * Its reply arrives as what 1 and updates the cached user. The fields selected and paytime are
 * shared by the click handlers, the pay button and the result listener.
 */
package com.galmedex.child.childvoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.thread.PayThread;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.wanpu.pay.PayConnect;
import com.wanpu.pay.PayResultListener;

/**
 * Implementing Handler.Callback lets the Handler built in onCreate deliver PayThread results to
 * handleMessage. Because that Handler is created on the main thread, the toasts and label updates
 * there run on the UI thread.
 */
public class VoicePayActivity extends Activity implements Handler.Callback{
	
	/*标题*/
	private TextView title;
	private LinearLayout layout; 
	
	/*记录ID*/
	private String orderId = "";
	
	/*用户ID*/
	private String userId = "";
	
	/*商品名称*/
	private String goodsName = "会员充值";
	
	/*商品价格*/
	private float price = 0f;
	
	private String time = "";
	
	/*商品说明*/
	private String goodsDesc = "";
	
	/*回调地址*/
	private String notifyUrl = "";
	
	/*回调*/
	private Handler myHandler;
	
	/*选择的index*/
	private int selected = -1;
	
	/*查看控件*/
	private RelativeLayout memeberitem1,memeberitem2,memeberitem3;
	/*选择控件*/
	private RadioButton memeberselitem1,memeberselitem2,memeberselitem3;
	/*服务器价格*/
	private TextView memeberseltext1,memeberseltext2,memeberseltext3;
	/*充值按钮*/
	private LinearLayout memberpaybtnlayout;
	
	/*服务器充值种类价格*/
	String paytime[] = {"20","70","100"};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		
		// Sets up the PayConnect singleton with this activity. The pay button, the result listener
		// and onDestroy later fetch it again with getInstance(context).
		PayConnect.getInstance("YOUR_WANPU_APP_ID","360",this);
		// A user must already be stored in MyApplication; a null user makes this line throw.
		userId = MyApplication.getInstance().getUser().getUserid();
		// The order id is taken once, when the screen is created, so every pay started from this
		// instance sends the same millisecond value.
		orderId = System.currentTimeMillis()+"";
		
		title = (TextView)this.findViewById(R.id.title_text);
		title.setText("会员充值");
		layout = (LinearLayout)this.findViewById(R.id.title_back);
		layout.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				VoicePayActivity.this.finish();
			}
		});
		
		/*初始化*/
		memeberitem1 = (RelativeLayout)this.findViewById(R.id.memeberitem1);
		memeberitem2 = (RelativeLayout)this.findViewById(R.id.memeberitem2);
		memeberitem3 = (RelativeLayout)this.findViewById(R.id.memeberitem3);
		
		memeberselitem1 = (RadioButton)this.findViewById(R.id.memeberselitem1);
		memeberselitem2 = (RadioButton)this.findViewById(R.id.memeberselitem2);
		memeberselitem3 = (RadioButton)this.findViewById(R.id.memeberselitem3);

		memeberseltext1 = (TextView)this.findViewById(R.id.memeberseltext1);
		memeberseltext2 = (TextView)this.findViewById(R.id.memeberseltext2);
		memeberseltext3 = (TextView)this.findViewById(R.id.memeberseltext3);
		
		memberpaybtnlayout = (LinearLayout)this.findViewById(R.id.memberpaybtnlayout);
		
		// A row click checks its own radio button, clears the other two and sets selected to that
		// tier's index into paytime (0, 1 or 2). The six handlers below keep the buttons exclusive
		// by hand.
		memeberitem1.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try{
					memeberselitem1.setChecked(true);
					memeberselitem2.setChecked(false);
					memeberselitem3.setChecked(false);
					selected = 0;
				}catch(Exception e){}
			}
		});
		
		memeberitem2.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try{
					memeberselitem1.setChecked(false);
					memeberselitem2.setChecked(true);
					memeberselitem3.setChecked(false);
					selected = 1;
				}catch(Exception e){}
			}
		});
		
		memeberitem3.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try{
					memeberselitem1.setChecked(false);
					memeberselitem2.setChecked(false);
					memeberselitem3.setChecked(true);
					selected = 2;
				}catch(Exception e){}
			}
		});		
		
		// Tapping the radio button has already checked it, so only the other two are cleared.
		memeberselitem1.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try{
					memeberselitem2.setChecked(false);
					memeberselitem3.setChecked(false);
					selected = 0;
				}catch(Exception e){}
			}
		});
		
		memeberselitem2.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try{
					memeberselitem1.setChecked(false);
					memeberselitem3.setChecked(false);
					selected = 1;
				}catch(Exception e){}
			}
		});
		
		memeberselitem3.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try{
					memeberselitem1.setChecked(false);
					memeberselitem2.setChecked(false);
					selected = 2;
				}catch(Exception e){}
			}
		});
		
		memberpaybtnlayout.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try{
					// selected stays -1 until a row or radio button is tapped, so paying without a
					// choice only shows a toast.
					if(selected == -1){
						Toast.makeText(v.getContext(), "请选择充值会员时间", Toast.LENGTH_LONG).show();
					}else{
						// Example: selected 1 with the default prices reads "70", which becomes a
						// price of 70.0 passed to pay.
						price = WebTools.paserfloat(paytime[selected]);
						PayConnect.getInstance(VoicePayActivity.this).pay(VoicePayActivity.this, orderId, userId, price, goodsName, goodsDesc, notifyUrl, new MyPayResultListener());
					}
				}catch(Exception e){}
			}
		});
		
		myHandler = new Handler(this);
		// handleMessage treats what 0 as this request's reply. Until that reply arrives, the
		// default prices in paytime stay in use.
		new PayThread(myHandler,"getpaytype").start();
	}

	@Override
	protected void onDestroy() {
		// Closes the PayConnect instance opened in onCreate when the screen goes away.
		PayConnect.getInstance(this).close();
		super.onDestroy();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		/**
		 * 获取支付时间来源与服务器
		 * */
		if(msg.what == 0){
			String json = WebTools.show(msg.getData().getString("json"));
			if(!json.equals("")){
				String status = WebTools.show(JsonUtil.getJsonValue(json, "status"));
				if(status.equals("200")){
					// The server sends the prices as one comma-separated value, e.g. "20,70,100"
					// splits into three entries. The labels below read indexes 0 to 2, so the
					// value needs at least three entries.
					paytime = JsonUtil.getJsonValue(json, "paytime").split(",");
					memeberseltext1.setText(paytime[0]+"元一个月");
					memeberseltext2.setText(paytime[1]+"元半年");
					memeberseltext3.setText(paytime[2]+"元一年");
				}
			}else{
				// On an empty reply, paytime keeps its previous values.
				Toast.makeText(this, "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
			}
		}
		/**
		 * 用户状态变更并且传值到服务器，修改用户计费状态
		 * */
		if(msg.what == 1){
			String json = WebTools.show(msg.getData().getString("json"));
			if(!json.equals("")){
				String status = WebTools.show(JsonUtil.getJsonValue(json, "status"));
				if(status.equals("200")){
					// finishtime is the new membership end date. State "1" is written to the
					// cached user together with it.
					String newtime = WebTools.show(JsonUtil.getJsonValue(json, "finishtime"));
					MyApplication.getInstance().getUser().setState("1");
					MyApplication.getInstance().getUser().setFinishtime(newtime);
					Toast.makeText(getApplicationContext(), "充值成功！您的会员到期日期为" + newtime, Toast.LENGTH_LONG).show();
					
					// The PAY_CHANGE broadcast lets other screens that listen for it refresh the
					// membership display.
					Intent broadcastIntent = new Intent("com.childvoice.action.PAY_CHANGE");
					sendBroadcast(broadcastIntent);
				}else{
					// At this point the payment itself went through; only the server update of the
					// user's status failed.
					Toast.makeText(this, "充值成功！更新用户状态错误，请联系客服！", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
			}
		}
		// Returning false lets the Handler's own handleMessage run as well, and that method is
		// empty on the plain Handler created in onCreate.
		return false;
	}
	
	 /**
	  * 支付回调
	  * */
	private class MyPayResultListener implements PayResultListener {

		/**
		 * @param payViewContext 支付页面上下文
		 * @param orderId 订单号
		 * @param resultCode 支付返回码(0:成功)
		 * @param resultString 详细支付结果
		 * @param payType 支付方式
		 * @param amount 预付金额
		 * @param goodsName 商品名称
		 */
		public void onPayFinish(Context payViewContext, String orderId, int resultCode, String resultString, int payType, float amount, String goodsName){
			// 根据支付返回码来处理业务逻辑
			if(resultCode == 0){
				// On result code 0 the pay view is closed and the server is told about the
				// purchase. The thread receives userId and the current price of the chosen tier,
				// paytime[selected].
				PayConnect.getInstance(VoicePayActivity.this).closePayView(payViewContext);
				new PayThread(myHandler,"payresult",userId,paytime[selected]).start();
				// Confirms the order with the SDK, using the order id and pay type it reported.
				PayConnect.getInstance(VoicePayActivity.this).confirm(orderId, payType);
			}else{
				// Any non-zero result code only shows the SDK's result text.
				Toast.makeText(getApplicationContext(), resultString, Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
