/*
 * Login screen that takes a phone number and password, posts them with the device ID on a worker
 * thread, and turns the server's reply into UI steps in handleMsg. A login click sends Login_ing
 * to show a loading dialog. WebClientHelper then delivers LoginResult or Fail to mHandler. A
 * result of "1" stores the nickname and credentials in the local database, then chains Login_OK
 * and, 500 ms later, Login_Redirect to open the main screen. telephone and password are written by
 * the worker before the post and read back when the result arrives, and loadingProgressDialog is
 * the one dialog reference each step dismisses or replaces.
 */
package com.cyvitro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.wellano.cyvitro.R;
import com.cyvitro.common.ActivityCollector;
import com.cyvitro.common.Common;
import com.cyvitro.common.Dialog_CustomDialog;
import com.cyvitro.common.Logger;
import com.cyvitro.common.WebClientHelper;
import com.cyvitro.db.DBHelper;
import com.cyvitro.model.LoginResp;

import java.util.List;

import org.apache.http.NameValuePair;

public class AC_UserLogin extends AC_Base implements View.OnClickListener
{
	 
	
	/**
	 * Message codes dispatched in handleMsg; LoginResult is also handed to
	 * WebClientHelper.PostForUser as the code its reply is delivered under.
	 */
	private final static int warning = 1;           	//警告
	private final static int LoginResult = 2;			//登录结果
	private final static int Login_ing = 4;             //登录开始
	private final static int Login_OK = 5;              //登录验证成功
	private final static int Login_Fail = 6;            //登录验证失败
	private final static int Login_Redirect = 7;        //登录验证成功 后，重定向到 首页
	
	private Button btn_login; 
	private Button btn_noaccount;
	private Button btn_forgetpwd;
	
	private EditText userlogin_et_telephone;
	private EditText userlogin_et_pwd;
	
	/**
	 * Assigned on the login worker thread in onClick; the handleMsg paths use local Message
	 * variables instead.
	 */
	private Message msg;
	private DBHelper dbHelper;
	
	/**
	 * Copied from the input fields just before posting, so the LoginResult branch saves exactly
	 * what was sent and the Login_OK step can publish the phone number.
	 */
	private String telephone;
	private String password;
	
	//loading
	private Dialog loadingProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.ac_userlogin);
		ActivityCollector.finishWelCome();
		
		initWidget();
	}
	

	/**
	 * Routes all three buttons to this activity's onClick and keeps both input fields for the
	 * login thread to read.
	 */
	private void initWidget()
	{
		this.btn_login = (Button) findViewById(R.id.btn_login);
		this.btn_login.setOnClickListener(this);
		
		this.userlogin_et_telephone = (EditText) findViewById(R.id.userlogin_et_telephone);
		this.userlogin_et_pwd = (EditText) findViewById(R.id.userlogin_et_pwd);
		
		this.btn_noaccount = (Button) findViewById(R.id.btn_noaccount);
		this.btn_noaccount.setOnClickListener(this);
		
		this.btn_forgetpwd = (Button) findViewById(R.id.btn_forgetpwd);
		this.btn_forgetpwd.setOnClickListener(this);
	}
	
	@Override
	protected void handleMsg(Message mMessage) 
	{
		// obj carries text for warning, Fail and the server reply for LoginResult; the other codes
		// are built with null, so msgString is null there and not read.
		String msgString = (String) mMessage.obj;
		
		switch (mMessage.what) 
		{
		    case Login_ing: //正在登录
		    {
		    	// Kept in loadingProgressDialog so whichever step follows (Login_OK, Login_Fail,
		    	// warning or Fail) can dismiss it.
		    	loadingProgressDialog = Dialog_CustomDialog.Builder.createLoadingDialog(mContext, "正在验证登录中...");
		    	loadingProgressDialog.show(); 
		    	
		    	break;
		    }
		    
		    case Login_OK:
		    {
		    	if(loadingProgressDialog != null)
		    	{
		    		 loadingProgressDialog.dismiss();
		    		 try {Thread.sleep(50); } catch (InterruptedException e){ e.printStackTrace(); }
		    	}
		    	
		    	// This success notice stays up until the Login_Redirect step dismisses it about
		    	// 500 ms later.
		    	loadingProgressDialog = Dialog_CustomDialog.Builder.createLoadingDialog(mContext, "登录成功...");
		    	loadingProgressDialog.show(); 
		    	
		    	Runnable r =  new Runnable()
				{
					@Override
					public void run() 
					{ 
						// The phone number becomes globally visible only after success, just
						// before the redirect is queued.
						Common.sTelephone = telephone;  
						Message msg = SetMsg(Login_Redirect, null, 0, 0);
						mHandler.sendMessage(msg);
					} 
				};
				mHandler.postDelayed(r, 500);
		    	
		    	break;
		    }
		    case Login_Fail:
		    {
		    	if(loadingProgressDialog != null)
		    	{
		    		 loadingProgressDialog.dismiss();
		    		 try {Thread.sleep(50); } catch (InterruptedException e){ e.printStackTrace(); }
		    	}
		    	
		    	loadingProgressDialog = Dialog_CustomDialog.Builder.createLoadingDialog(mContext, "手机号或密码输入错误...");
		    	loadingProgressDialog.show(); 
		    	// Captures this instance so the delayed dismiss closes this notice even if
		    	// loadingProgressDialog has been replaced by a later attempt.
		    	final Dialog failDialog = loadingProgressDialog;
		    	
		    	Runnable r =  new Runnable()
				{
					@Override
					public void run() 
					{  
						failDialog.dismiss();
					} 
				};
				// The failure notice closes itself after 2500 ms.
				mHandler.postDelayed(r, 2500);
		    	
		    	break;
		    }
			case Login_Redirect:
				if(loadingProgressDialog != null)
		    	{
		    		 loadingProgressDialog.dismiss(); 
		    	}
				
				// Opens the main screen by action string, so a matching intent filter must declare
				// this action; the activity is then unregistered and finished.
				Intent intent = new Intent("com.cyvitro.activity.ac_main");
				startActivity(intent);
				ActivityCollector.removeActivity(this);
				finish();
				break;
				
		    case LoginResult:
		    {
		    	// Success requires a parsed bean whose result is exactly "1"; any other value, or
		    	// a null parse, is treated as wrong credentials.
		    	LoginResp LoginRespBean = LoginResp.ParseJSONByJSONObject(msgString); 
		    	if(LoginRespBean != null && LoginRespBean.getResult().equals("1"))
		    	{
		    		// Same database name and version that AC_Welcome opens, so the credentials
		    		// saved here are what the welcome screen later reads for automatic login.
		    		dbHelper = new DBHelper(mContext, "CyviTro.db",null, 1);
					dbHelper.UpdateUserInfo(LoginRespBean.getNickName(), telephone, password);
					  
					Message msg = SetMsg(Login_OK, null, 0, 0);
					mHandler.sendMessage(msg);
		    	}
		    	else
		    	{ 
		    		// Only the password is cleared, keeping the phone number for a retry.
		    		userlogin_et_pwd.setText("");
		    		Message msg = SetMsg(Login_Fail, null, 0, 0);
					mHandler.sendMessage(msg);
		    	}
		    	break;
		    }
		    
		    
		    case warning: //*****警告 
		    {
		    	// Both warning and Fail toast their text and close any loading dialog left open.
		    	showTextForShortTime(msgString); 
		    	
		    	if(loadingProgressDialog != null)
		    	{
		    		loadingProgressDialog.dismiss();
		    	}
		    	break;
		    }
		    
		    case Fail: //请求失败
		    {
		    	showTextForShortTime(msgString); 
		    	
		    	if(loadingProgressDialog != null)
		    	{
		    		loadingProgressDialog.dismiss();
		    	}
		    	break;
		    }
		}
		  
	}
	
	/**
	 * Static entry points for other screens; the second overload also attaches a "nickname" extra.
	 */
	public static void actionStart(Context context) 
	{
		Intent intent = new Intent(context, AC_UserLogin.class);
		context.startActivity(intent);
	}
	
	public static void actionStart(Context context, String NickName) 
	{
		Intent intent = new Intent(context, AC_UserLogin.class);
		intent.putExtra("nickname", NickName);
		context.startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without adding items, so no menu entries appear.
		return true;
	}
  
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_login: //登录
			{
				// Connectivity is checked on the UI thread first, so when offline no worker starts
				// and no dialog appears.
				if(Common.isNetworkAvailable(this) == false)
				{ 
					showTextForShortTime("未连接网络 请检查WiFi或数据是否开启");
					break;
				}
				
				 
				
				new Thread(new Runnable() 
				{ 
					@Override
					public void run() 
					{  
						try
						{
							String tele = userlogin_et_telephone.getText().toString();
							String pwd = userlogin_et_pwd.getText().toString();
							 
							// Both fields must be non-empty; for example, a filled phone with an
							// empty password only sends a warning toast and no request.
							if(tele.isEmpty() == false && pwd.isEmpty() == false)
							{
								msg = SetMsg(Login_ing, null, 0, 0);
								mHandler.sendMessage(msg);
								
								// The device ID is kept in Common.sIMEI and sent alongside the
								// credentials.
								String imei = Common.getDeviceID(mContext);
								Common.sIMEI = imei; 
									
								
								telephone = tele;
								password = pwd; 

								List<NameValuePair> params = WebClientHelper.SetParams_UserLogin(tele, pwd, imei); 
								// The reply arrives in handleMsg as LoginResult; connection
								// failure arrives as Fail with the given text.
								WebClientHelper.PostForUser(mContext,params, LoginResult, Fail, "无法连接至服务器.", mHandler); 
							}
							else
							{ 
								msg = SetMsg(warning, "请填写登录信息", 0, 0);
								mHandler.sendMessage(msg);
							}  
						}
						catch (Exception e)
						{
							// Any exception in the worker is reported to the user as the same Fail
							// message.
							Logger.i("Exception错误", e.getMessage()); 
							mHandler.sendMessage(SetMsg(Fail, "无法连接至服务器.", 0, 0));
						}
					}
				}).start();
				break;
			}
			
			case R.id.btn_noaccount: //没用账号 那就注册吧
			{
				AC_SignIn.actionStart(mContext);
				break;
			}
			
			case R.id.btn_forgetpwd: //忘记密码
			{ 
				AC_CheckTelephone.actionStart(mContext);
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Back on this screen ends the whole process rather than returning to an earlier activity;
		// super.onKeyDown runs only for other keys or if killing throws.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{ 
			try
			{
				 android.os.Process.killProcess(android.os.Process.myPid());
                 return true;
	        }
	        catch (Exception e) 
	        {   
	        	Logger.d("", e.getMessage()); 
	        }
		 }
		   
		 return super.onKeyDown(keyCode, event);
	}
}
