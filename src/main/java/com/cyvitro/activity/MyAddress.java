/*
 * Shows the saved-address page, a bundled HTML asset, in a WebView and gives its JavaScript a
 * "contact" bridge object. Each bridge call only posts a message to mHandler; handleMsg then does
 * the work: it returns to the person screen, pushes the logged-in user's telephone into the page,
 * or turns delete and update requests into local broadcasts. Those broadcasts share one action and
 * are told apart by their "func" extra. A loading dialog is shown after the page load starts and
 * is dismissed in onPageFinished.
 */
package com.cyvitro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellano.cyvitro.R;
import com.cyvitro.common.Dialog_CustomDialog;
import com.cyvitro.db.DBHelper;
import com.cyvitro.model.Person;

/**
 * @类说明：常用地址
 */

public class MyAddress extends AC_Base {

	private AppTitleBarBack titlebarback;
	private WebView webView;
	private LocalBroadcastManager localBroadcastManager;
	private Intent intent;

	Dialog loadingProgressDialog = null;

	private final static int GetBackHere = 10;

	private static final int GetMyAddress = 11;

	private static final int RouteDetail = 12;

	private static final int ChangeAddress = 13;

	private static final int UpdateAddr = 14;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaddress);
		titlebarback = (AppTitleBarBack) findViewById(R.id.myaddress_AppTitleBarBack);
		titlebarback.setTitleMode("常用地址");
		titlebarback.setOnTitleActionClickListener(new AppTitleBarBack.OnTitleActionClickListener() {
			@Override
			public void onBackClick() {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.myaddress_wv);
		WebSettings webSettings = webView.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDomStorageEnabled(true);
		// Network images stay blocked while the page loads; onPageFinished turns them back on.
		webSettings.setBlockNetworkImage(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setDisplayZoomControls(false);
		// The page reaches the getMyAddress methods as window.contact, so this name must match the
		// calls made in the HTML.
		webView.addJavascriptInterface(new getMyAddress(), "contact");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog is assigned only after loadUrl is issued, so this guards against a
				// callback that arrives before that assignment.
				if (loadingProgressDialog != null)
					loadingProgressDialog.dismiss();
				view.getSettings().setBlockNetworkImage(false);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			/**
			 * 权限设置
			 */
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Geolocation is granted to any origin that asks; retain=false means the grant is
				// not remembered and this prompt runs again on the next request.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		webView.loadUrl("file:///android_asset/Manage/MyAddress.html");
		loadingProgressDialog = Dialog_CustomDialog.Builder.createLoadingDialog(mContext, "常用地址加载中，请稍后...");
		loadingProgressDialog.show();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void handleMsg(final Message msg) {
		DBHelper dbHelper;
		switch (msg.what) {
		case GetBackHere:
			AC_Person.actionStart(mContext);
			finish();
			break;
		case GetMyAddress:
			// The database helper is opened anew on each request. The telephone is spliced into a
			// JavaScript call, e.g. telephone "123" gives javascript:AppToWeb_getAddr('123').
			dbHelper = new DBHelper(mContext, "CyviTro.db", null, 1);
			Person person = dbHelper.getLoginInfo();
			webView.loadUrl("javascript:AppToWeb_getAddr('" + person.getTelephone() + "')");
			break;

		case ChangeAddress:
			// msg.obj holds the Integer boxed by DeleteAddr, so toString then parseInt recovers
			// it: 2 becomes "2" and then 2. A null obj becomes "", and parseInt throws
			// NumberFormatException on that.
			String objrt = msg.obj == null ? "" : msg.obj.toString();
			int type = Integer.parseInt(objrt);
			localBroadcastManager = LocalBroadcastManager.getInstance(this);
			// Both broadcast cases use this action; receivers tell them apart by "func".
			intent = new Intent("com.wellano.cyvitro.LOCAL_RECEIVER");
			intent.putExtra("func", "ChangeAddress");
			intent.putExtra("type", type);
			localBroadcastManager.sendBroadcast(intent);
			break;

		case UpdateAddr:
			int Chg_Type = msg.arg1;// 类型
			String Chg_MsgObject = (String) msg.obj; // 名称及经纬度
			// A limit of 3 splits at most twice, so a name that contains ';' stays whole:
			// "31.2;121.5;A;B" gives ["31.2","121.5","A;B"].
			String Chg_ChangeArray[] = Chg_MsgObject.split(";", 3);
			// Input with fewer than three parts sends no broadcast.
			if (Chg_ChangeArray.length == 3) {
				double Chg_LAT = 0.0;// 纬度
				double Chg_LNG = 0.0;// 经度
				String Chg_Name = "";

				Chg_LAT = Double.parseDouble(Chg_ChangeArray[0]);
				Chg_LNG = Double.parseDouble(Chg_ChangeArray[1]);
				Chg_Name = Chg_ChangeArray[2];

				localBroadcastManager = LocalBroadcastManager.getInstance(this);
				intent = new Intent("com.wellano.cyvitro.LOCAL_RECEIVER");
				intent.putExtra("func", "UpdateAddr");
				intent.putExtra("type", Chg_Type);
				intent.putExtra("name", Chg_Name);
				intent.putExtra("lat", Chg_LAT);
				intent.putExtra("lng", Chg_LNG);
				localBroadcastManager.sendBroadcast(intent);
			}
			break;
		default:
			break;
		}
	}

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, MyAddress.class);
		context.startActivity(intent);
	}

	/**
	 * Bridge methods run when the page calls them. Each one only wraps its arguments in a message
	 * for mHandler, and any exception is printed rather than passed back to JavaScript.
	 */
	private final class getMyAddress {

		@JavascriptInterface
		public void BackToPerson() {
			try {
				Message msg = SetMsg(GetBackHere, null, 0, 0);
				mHandler.sendMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@JavascriptInterface
		public void getAddress() {
			try {
				Message msg = SetMsg(GetMyAddress, null, 0, 0);
				mHandler.sendMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@JavascriptInterface
		public void DeleteAddr(int type) {
			try {
				// The int type is boxed into msg.obj; the ChangeAddress case reads it back from
				// there.
				Message msg = SetMsg(ChangeAddress, type, 0, 0);
				mHandler.sendMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@JavascriptInterface
		public void UpdateAddr(int type, String name, double lat, double lng) {
			try {
				// 格式：纬度;经度;名称
				String Chg_ResultArray = Double.toString(lat) + ";" + Double.toString(lng) + ";" + name;
				// Latitude goes first because the UpdateAddr case reads index 0 as latitude.
				// Double.toString output such as "31.2" parses back to the same double. The type
				// travels in arg1.
				Message msg = SetMsg(UpdateAddr, Chg_ResultArray, type, 0);
				mHandler.sendMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

}
