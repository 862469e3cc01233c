/*
 * Shows one trip's detail page, loaded from a remote server, in a WebView. The route id arrives as
 * the "RouteId" intent extra and is kept in a static field. The page must call contact.getRouteID;
 * that posts a message, and handleMsg answers by calling the page's getRouteDetail function with
 * the stored id. So the id reaches the page only on request, after the script has loaded.
 */
package com.cyvitro.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

/**
 * @类说明：行程详情
 */

public class MyRoutesDetail extends AC_Base {

	private AppTitleBarBack titlebarback;
	private WebView webView;

	ProgressDialog loadingProgressDialog = null;

	private final static int Page2App_getRoute = 10;

	/**
	 * Being static, this value is shared by all instances, and each onCreate overwrites it.
	 */
	private static String RouteID = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myroutes_detail);
		titlebarback = (AppTitleBarBack) findViewById(R.id.myroutesdetail_AppTitleBarBack);
		titlebarback.setTitleMode("行程详情");
		titlebarback.setOnTitleActionClickListener(new AppTitleBarBack.OnTitleActionClickListener() {
			@Override
			public void onBackClick() {
				finish();
			}
		});

		// If the extra is absent, getStringExtra returns null. RouteID then becomes null rather
		// than "-1", and the page later receives 'null'.
		RouteID = getIntent().getStringExtra("RouteId");
		// The warning toast does not stop the page from loading.
		if ("-1".equals(RouteID)) {
			showTextForShortTime("该记录无效");
		}

		webView = (WebView) findViewById(R.id.myroutesdetail_wv);
		WebSettings webSettings = webView.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBlockNetworkImage(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setDisplayZoomControls(false);
		webView.addJavascriptInterface(new getMyRouteDetail(), "contact");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadingProgressDialog != null)
					loadingProgressDialog.dismiss();
				// Images blocked at startup are released once the page finishes.
				view.getSettings().setBlockNetworkImage(false);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			/**
			 * 权限设置
			 */
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Geolocation is granted to any origin without remembering the grant.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});

		webView.loadUrl("https://routes.example:8088/CyviTro//Manage/MyRouteDetail.html");

		// The progress dialog is dismissed in onPageFinished.
		loadingProgressDialog = ProgressDialog.show(this, null, "行程详情加载中，请稍后..");
	}

	@Override
	public void onClick(View v) {

	}

	public static void actionStart(Context context, String RouteId) {
		Intent intent = new Intent(context, MyRoutesDetail.class);
		intent.putExtra("RouteId", RouteId);
		context.startActivity(intent);
	}

	@Override
	protected void handleMsg(final Message msg) {
		switch (msg.what) {
		case Page2App_getRoute:
			// With RouteID "42" this runs javascript:getRouteDetail('42').
			webView.loadUrl("javascript:getRouteDetail('" + RouteID + "')");
			break;
		default:
			break;
		}
	}

	private final class getMyRouteDetail {

		@JavascriptInterface
		public void getRouteID() {
			// Unlike handleMsg, this runs on the JavaScript bridge thread, so it only posts a
			// message.
			mHandler.sendMessage(SetMsg(Page2App_getRoute, null, 0, 0));
		}

		@JavascriptInterface
		public void getRoutes() {
		}

	}

}
