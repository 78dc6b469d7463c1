/*
 * Builds a login/registration dialog and handles the server replies to it. The dialog body is a
 * container whose content is swapped between a login form and a registration form. Each submit
 * button copies the entered credentials into the application-wide user object and starts a
 * UserThread with "login" or "register". That thread replies through a Handler bound to this
 * object: in handleMessage, the what 0 branch shows the registration messages and the what 1
 * branch shows the login messages. On status "200" the user id is saved and a PAY_CHANGE broadcast
 * is sent; on "300" or an empty reply the user id is cleared.
 */
package com.galmedex.child.childvoice.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.thread.UserThread;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.util.WebTools;

public class Login implements Handler.Callback {

	private Activity activity;
	private Handler myHandler;
	/**
	 * loginpanelview holds the dialogloginll container, and loginview and registview take turns as
	 * its only child.
	 */
	private View loginpanelview,loginview,registview;
	private LinearLayout dialogloginll;
	/**
	 * Private preferences file named MyApplication.TAG plus "sb"; a successful reply writes
	 * "userid" to it, and a login reply may also write "userhead".
	 */
	private SharedPreferences sharedPreferences;
	private AlertDialog loginDialog;
	
	public Login(Activity activity)
	{
		this.activity=activity;
		// Handler(Callback) binds to the current thread's Looper, so the constructor must run on a
		// thread that has one, such as the UI thread; the thread's replies then arrive in
		// handleMessage on that thread.
		myHandler=new Handler(this);
		sharedPreferences=activity.getSharedPreferences(MyApplication.TAG+ "sb", activity.MODE_PRIVATE);
		// The dialog is built once here, and getLoginDialog hands out this same instance for the
		// caller to show.
		initLoginDialog();
	}
	
	private void initLoginDialog()
	{
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		loginpanelview = layoutInflater.inflate(R.layout.dialog_loginregistpanel, null);
		dialogloginll=(LinearLayout)loginpanelview.findViewById(R.id.dialogloginll);
		loginDialog = new AlertDialog.Builder(activity).create();
		loginDialog.setView(loginpanelview,0,0,0,0);
		
		loginview = layoutInflater.inflate(R.layout.dialog_login, null);
		TextView registtxt=(TextView)loginview.findViewById(R.id.registtxt);
		registtxt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				try{
					// A view can have only one parent, so the container is emptied before the
					// other form is added; registview is assigned further down, but this runs only
					// on a click after construction has finished.
					dialogloginll.removeAllViews();
					dialogloginll.addView(registview);
				}catch(Exception e)
				{
					
				}
			}
			
		});
		final EditText loginname=(EditText)loginview.findViewById(R.id.loginname);
		final EditText loginpwd=(EditText)loginview.findViewById(R.id.loginpwd);
		Button loginbtn=(Button)loginview.findViewById(R.id.loginbtn);
		loginbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				try{
					String username=loginname.getText().toString();
					String userpwd=loginpwd.getText().toString();
					
					// The credentials go into the shared user object before the request; on a
					// failed reply handleMessage clears only the user id.
					MyApplication.getInstance().getUser().setUserid(username);
				    MyApplication.getInstance().getUser().setUserpwd(userpwd);
					new UserThread(myHandler,MyApplication.getInstance().getUser(),"login").start();
				}catch(Exception e)
				{
					
				}
			}
			
		});
		// The login form is the one shown when the dialog first opens.
		dialogloginll.addView(loginview);
		
		registview = layoutInflater.inflate(R.layout.dialog_regist, null);
		TextView logintxt=(TextView)registview.findViewById(R.id.logintxt);
		logintxt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				try{
					dialogloginll.removeAllViews();
					dialogloginll.addView(loginview);
				}catch(Exception e)
				{
					
				}
			}
			
		});
		final EditText regname=(EditText)registview.findViewById(R.id.regname);
		final EditText regpwd=(EditText)registview.findViewById(R.id.regpwd);
		Button regbtn=(Button)registview.findViewById(R.id.regbtn);
		regbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				try{
					String username=regname.getText().toString();
					String userpwd=regpwd.getText().toString();
					
					// Checks run in order and only the first failure is shown: the name must be 3
					// to 20 chars and the password 6 to 20, counted as UTF-16 units, so
					// "ab"/"secret12" stops at the first toast; only input that passes all four
					// checks starts a request.
					if(username.length() < 3){
						Toast.makeText(activity,"用户名至少要3个字符！", Toast.LENGTH_SHORT).show();
					}else if(username.length() > 20){
						Toast.makeText(activity,"用户名不能大于20个字符！", Toast.LENGTH_SHORT).show();
					}else if(userpwd.length() < 6){
						Toast.makeText(activity,"密码至少要6个字符！", Toast.LENGTH_SHORT).show();
					}else if(userpwd.length() > 20){
						Toast.makeText(activity,"密码不能大于20个字符！", Toast.LENGTH_SHORT).show();
					}else{
					
					MyApplication.getInstance().getUser().setUserid(username);
				    MyApplication.getInstance().getUser().setUserpwd(userpwd);
					
				    new UserThread(myHandler,MyApplication.getInstance().getUser(),"register").start();
					
					}
					
				}catch(Exception e)
				{
					
				}
			}
			
		});	
			
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what==0)
		{
			// An empty reply string is treated as a server error by the else branch below.
			String json=WebTools.show(msg.getData().getString("json"));
			if(!json.equals(""))
			{				
				String status=WebTools.show(JsonUtil.getJsonValue(json, "status"));
				// Only "200" and "300" are handled; any other status leaves the dialog open with
				// no message.
				if(status.equals("200"))
				{
					SharedPreferences.Editor editor=sharedPreferences.edit();
					editor.putString("userid", MyApplication.getInstance().getUser().getUserid());
                    editor.commit(); 
					loginDialog.dismiss();
					// After registration the state is fixed at "0", whereas a login takes state
					// and finishtime from the reply.
					MyApplication.getInstance().getUser().setState("0");
					Intent intent=new Intent("com.childvoice.action.PAY_CHANGE"); 
                    activity.sendBroadcast(intent);
					Toast.makeText(activity. getApplicationContext(),"注册成功！", Toast.LENGTH_LONG).show();
				}
				if(status.equals("300"))
				{
					MyApplication.getInstance().getUser().setUserid("");
					Toast.makeText(activity. getApplicationContext(),"账号已被注册，请更换一个账号试试！", Toast.LENGTH_LONG).show();
				}			
			}else
			{
				MyApplication.getInstance().getUser().setUserid("");
				Toast.makeText(activity,"获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
			}			
		}
		if(msg.what==1)
		{
			String json=WebTools.show(msg.getData().getString("json"));
			if(!json.equals(""))
			{				
				String status=WebTools.show(JsonUtil.getJsonValue(json, "status"));
				if(status.equals("200"))
				{
					SharedPreferences.Editor editor=sharedPreferences.edit();
					editor.putString("userid", MyApplication.getInstance().getUser().getUserid());
                    editor.commit(); 
					loginDialog.dismiss();
					// The same editor is reused after the first commit, so userhead is committed
					// separately, and only when the reply holds a non-empty value.
					String userhead=WebTools.show(JsonUtil.getJsonValue(json, "userhead"));
					if(!userhead.equals(""))
					{
						 editor.putString("userhead", userhead);
						 editor.commit(); 
					}					
					String state=WebTools.show(JsonUtil.getJsonValue(json, "state"));
					String finishtime=WebTools.show(JsonUtil.getJsonValue(json, "finishtime"));
					MyApplication.getInstance().getUser().setState(state);
					MyApplication.getInstance().getUser().setFinishtime(finishtime);
					Intent intent=new Intent("com.childvoice.action.PAY_CHANGE"); 
                    activity.sendBroadcast(intent);
					Toast.makeText(activity. getApplicationContext(),"登录成功！", Toast.LENGTH_LONG).show();
				}
				if(status.equals("300"))
				{
					MyApplication.getInstance().getUser().setUserid("");
					Toast.makeText(activity. getApplicationContext(),"用户名密码错误！", Toast.LENGTH_LONG).show();
				}			
			}else
			{
				MyApplication.getInstance().getUser().setUserid("");
				Toast.makeText(activity,"获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
			}
		}		
		// Returning false means the Handler then also runs its own handleMessage.
		return false;
	}

	public AlertDialog getLoginDialog() {
		return loginDialog;
	}
	
	
	
}
