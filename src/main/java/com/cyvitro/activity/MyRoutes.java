/*
 * Shows the trip-history page, a bundled HTML asset, in a WebView with a "contact" JavaScript
 * bridge. The page asks for data through bridge calls. Each call posts a message, and handleMsg
 * returns to the person screen, feeds the logged-in user's telephone into the page's getMyRoutes
 * function, or opens MyRoutesDetail for a chosen route id. Link clicks never navigate the WebView
 * itself; only tel: links are acted on.
 */
package com.cyvitro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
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
 * @类说明：我的行程
 */

public class MyRoutes extends AC_Base {

	private AppTitleBarBack titlebarback;
	private WebView webView;

	Dialog loadingProgressDialog = null;

	private final static int GetBackHere = 10;

	private static final int GetMyRoutes = 11;

	private static final int RouteDetail = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myroutes);
		
		titlebarback = (AppTitleBarBack) findViewById(R.id.myroutes_AppTitleBarBack);
		titlebarback.setTitleMode("我的行程");
		titlebarback.setOnTitleActionClickListener(new AppTitleBarBack.OnTitleActionClickListener() {
			@Override
			public void onBackClick() {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.myroutes_wv);
		WebSettings webSettings = webView.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDomStorageEnabled(true);
		// Network images stay blocked until onPageFinished turns them back on.
		webSettings.setBlockNetworkImage(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setDisplayZoomControls(false);
		webView.addJavascriptInterface(new getMyRoutes(), "contact");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL stops the WebView from following any link. A tel:
				// link, e.g. tel:123, opens the dialer with that number filled in, and other links
				// do nothing.
				if (url.startsWith("tel:")) {// 如果是拨号
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 以新的activity启动
					startActivity(intent);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog is assigned after loadUrl is issued; the null check covers a callback
				// that arrives before that.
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
				// Geolocation is granted to any requesting origin and the grant is not remembered
				// between prompts.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});

		webView.loadUrl("file:///android_asset/Manage/MyRouteNew.html");

		// The loading dialog stays up until onPageFinished dismisses it.
		loadingProgressDialog = Dialog_CustomDialog.Builder.createLoadingDialog(mContext, "行程记录加载中，请稍后...");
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
		case GetMyRoutes:
			// The database is reopened on each request. Telephone "123" yields
			// javascript:getMyRoutes('123').
			dbHelper = new DBHelper(mContext, "CyviTro.db", null, 1);
			Person person = dbHelper.getLoginInfo();

			webView.loadUrl("javascript:getMyRoutes('" + person.getTelephone() + "')");
			break;

		case RouteDetail:
			// The id is whatever string the page passed to getRouteDetail; it is forwarded as the
			// "RouteId" extra.
			String RouteId = (String) msg.obj;
			MyRoutesDetail.actionStart(mContext, RouteId);

			break;
		default:
			break;
		}
	}

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, MyRoutes.class);
		context.startActivity(intent);
	}

	/**
	 * Exposed to the page as window.contact. Each method only posts a message so that handleMsg
	 * does the WebView and activity work; exceptions are printed.
	 */
	private final class getMyRoutes {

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
		public void getRoutes() {
			try {
				Message msg = SetMsg(GetMyRoutes, null, 0, 0);
				mHandler.sendMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@JavascriptInterface
		public void getRouteDetail(String RouteID) {
			try {
				Message msg = SetMsg(RouteDetail, RouteID, 0, 0);
				mHandler.sendMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
}
