/*
 * Shows the signed-in user's telephone and nickname and links to screens for nickname, routes,
 * addresses and password. The labels are filled from the stored login record in onResume, so they
 * refresh each time the screen returns to the front. Signing out goes through a confirmation
 * dialog and a background thread that posts the logout request with mHandler. handleMsg then
 * clears the local login only when the server result is "1".
 */
package com.cyvitro.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellano.cyvitro.R;
import com.cyvitro.common.ActivityCollector;
import com.cyvitro.common.Dialog_CustomDialog;
import com.cyvitro.common.WebClientHelper;
import com.cyvitro.db.DBHelper;
import com.cyvitro.model.LoginResp;
import com.cyvitro.model.Person;

import java.util.List;

import org.apache.http.NameValuePair;

public class AC_Person extends AC_Base {
	
	/**
	 * LogOutResult carries the logout response JSON, and NetError carries a text to toast. Both
	 * codes are passed to PostForUser below.
	 */
	private static final int LogOutResult = 1;
	
	private TextView personinfo_value_telephone;
	private TextView personinfo_value_nickname;
	private AppTitleBarBack titlebarback= null;
	private Button personinfo_btn_signout;
	private RelativeLayout person_layout_route;
	private RelativeLayout person_layout_address;
	private RelativeLayout person_layout_changepwd;
	private LinearLayout person_layout_nickname; 
	
	/**
	 * The activity itself is the click listener for the five clickable views, and onClick tells
	 * them apart by view id.
	 */
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.ac_person);
		  
		  ActivityCollector.addActivity(this);
		  titlebarback = (AppTitleBarBack) findViewById(R.id.person_AppTitleBarBack);
		  titlebarback.setTitleMode("个人配置中心");
		  
		  titlebarback.setOnTitleActionClickListener(new AppTitleBarBack.OnTitleActionClickListener(){
			  @Override
				  public void onBackClick() {
					  AC_Person.this.finish();  
				  }
		  });
		  
		  personinfo_btn_signout = (Button) findViewById(R.id.personinfo_btn_signout);
			personinfo_btn_signout.setOnClickListener(this);
		  
		  person_layout_route= (RelativeLayout) findViewById(R.id.person_layout_route);
		  person_layout_route.setOnClickListener(this);
		  
		  person_layout_address= (RelativeLayout) findViewById(R.id.person_layout_address);
		  person_layout_address.setOnClickListener(this);
		  
		  person_layout_changepwd= (RelativeLayout) findViewById(R.id.person_layout_changepwd);
		  person_layout_changepwd.setOnClickListener(this);
		  
		  person_layout_nickname=(LinearLayout) findViewById(R.id.person_layout_nickname);
		  person_layout_nickname.setOnClickListener(this);
		  
		  // Only binds the two labels; their text is set in onResume, which runs after onCreate.
		  InitPerson();
	 }
	  
	@Override
	 protected void handleMsg(Message msg) {
	  switch (msg.what) { 
	  // Shows the text carried by a failure message, such as the one posted when the logout thread
	  // throws.
	  case NetError:
		  String str = (String) msg.obj;
		  showTextForShortTime(str);
		  break;

		case LogOutResult:
						
			String response = (String) msg.obj;
			// A null parse result, or any result other than "1", goes to the else branch and shows
			// the network error text.
			LoginResp logOutResp = LoginResp.ParseJSONByJSONObject(response);
			if (logOutResp != null && logOutResp.getResult().equals("1")) 
			{ 
				// Order: the local login record is cleared, then all collected activities are
				// finished, then the login screen is started.
				DBHelper dbhelper = new DBHelper(mContext, "CyviTro.db", null, 1);
				dbhelper.LogOut();		
				
				showTextForShortTime("您已注销登录");
				
				ActivityCollector.finishAll();
				AC_UserLogin.actionStart(mContext);
				}
			else
			{
				showTextForShortTime("无法连接网络 请检查WiFi或数据是否开启");
			}
			break;
	   default:
	   break;
	   }
	 }
	
	public static void actionStart(Context context) {
        Intent intent = new Intent(context, AC_Person.class);
        context.startActivity(intent);
    }
	
	private void InitPerson()
	{
		personinfo_value_telephone = (TextView) findViewById(R.id.personinfo_value_telephone);
		personinfo_value_nickname = (TextView) findViewById(R.id.personinfo_value_nickname);
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	//read sql to refresh nickname update
    	DBHelper db = new DBHelper(mContext, "CyviTro.db", null, 1);
		db.getReadableDatabase();
		Person pInfo= db.getLoginInfo();
		personinfo_value_telephone.setText(pInfo.getTelephone());
		personinfo_value_nickname.setText(pInfo.getNickName());
		
    }
	
	@Override
	public void onClick(View v) {
		Dialog_CustomDialog.Builder customBuilder;
		switch (v.getId()) {
			case R.id.person_layout_nickname:
				Update_NickName.actionStart(mContext);
				break;
			case R.id.person_layout_route:
				MyRoutes.actionStart(mContext);
				break;
			case R.id.person_layout_address:
				MyAddress.actionStart(mContext);
				break;
			case R.id.person_layout_changepwd:
				AC_ChangePwd.actionStart(mContext);
				break;
			case R.id.personinfo_btn_signout:
				//注销账号？的操作
				customBuilder = new Dialog_CustomDialog.Builder(mContext);
				customBuilder
						.setTitle("提示")
						.setMessage("您要注销帐号?")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										//调用注销接口
										
										Runnable r = new Runnable() {
											@Override
											public void run() {
												try {
													DBHelper dbhelper = new DBHelper(mContext, "CyviTro.db", null, 1);
													Person pInfo= dbhelper.getLoginInfo();
													List<NameValuePair> params = WebClientHelper
															.SetParams_UserLogOut(pInfo.getTelephone(),pInfo.getIMEI());
													WebClientHelper.PostForUser(
															mContext,
															params,
															LogOutResult,
															NetError,
															null,
															mHandler);
												} catch (Exception e) {
													mHandler.sendMessage(SetMsg(NetError, "无法连接网络 请检查WiFi或数据是否开启", 0, 0));
												}
												
											}
										};
										new Thread(r).start();
										// The dialog closes at once and does not wait for the
										// request to finish.
										dialog.dismiss();
									}
								});
				
				customBuilder.create().show();
				break;
		}		
	}
}
