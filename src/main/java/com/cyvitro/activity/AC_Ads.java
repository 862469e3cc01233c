/*
 * Shows a web page in an activity under a back title bar titled 活动详情. actionStart puts the address
 * in the "link" extra, and onCreate loads that extra into a WebView with JavaScript and DOM
 * storage turned on. The back action only finishes the activity.
 */
package com.cyvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellano.cyvitro.R;

/**
 * @类说明：广告页
 */

public class AC_Ads extends AC_Base {

	private AppTitleBarBack titlebarback;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_ads);

		titlebarback = (AppTitleBarBack) findViewById(R.id.ads_AppTitleBarBack);
		titlebarback.setTitleMode("活动详情");
		titlebarback.setOnTitleActionClickListener(new AppTitleBarBack.OnTitleActionClickListener() {
			@Override
			public void onBackClick() {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.ads_wv);
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links that the page opens inside this WebView instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("link"));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void handleMsg(Message msg) {

	}

	public static void actionStart(Context context, String link) {
		Intent intent = new Intent(context, AC_Ads.class);
		intent.putExtra("link", link);
		context.startActivity(intent);
	}
}
