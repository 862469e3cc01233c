/*
 * Shows the app's version name and checks for updates. Tapping the check button creates a
 * CheckVersionHelper with mHandler, and the helper reports its progress back as messages 100 to
 * 106. handleMsg maps each code either to a toast or to a call back into the same helper, such as
 * showing the update dialog, handling the raw result, or downloading.
 */
package com.cyvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.wellano.cyvitro.R;
import com.cyvitro.common.ActivityCollector;
import com.cyvitro.common.CheckVersionHelper;
import com.cyvitro.common.Common;

/**
 * 关于我们：显示版本号并检查更新
 */
public class Settings extends AC_Base {

	private TextView personinfo_value_version;
	private Button person_btn_checkversion;

	private static final int UPDATA_NONEED = 100;
	private static final int UPDATA_CLIENT = 101;
	private static final int GET_UNDATAINFO_ERROR = 102;
	private static final int DOWN_ERROR = 103;
	private static final int CheckVersionResult = 104;
	private static final int UPDATE_ForceUpdate = 106;

	// 升级对话框
	private CheckVersionHelper cvHelper;

	// 标题栏
	private AppTitleBarBack titlebarback;

	// 版本信息
	private String VersionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; the platform throws if content is
		// already set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_settings);

		// Registers this screen with ActivityCollector alongside the app's other activities.
		ActivityCollector.addActivity(this);

		personinfo_value_version = (TextView) findViewById(R.id.personinfo_value_version);
		// If reading the version fails, the label keeps its layout text and the screen still
		// opens.
		try {
			VersionName =Common.getVersionName(mContext);
			personinfo_value_version.setText("V" + VersionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		person_btn_checkversion = (Button) findViewById(R.id.person_btn_checkversion);
		person_btn_checkversion.setOnClickListener(this);

		titlebarback = (AppTitleBarBack) findViewById(R.id.AppTitleBarBack);
		titlebarback.setTitleMode("关于我们");
		titlebarback.setOnTitleActionClickListener(new AppTitleBarBack.OnTitleActionClickListener() {
			@Override
			public void onBackClick() {
				finish();
			}
		});
	}

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, Settings.class);
		context.startActivity(intent);
	}

	/**
	 * 自定义消息处理函数 handleMsg 1.子类需要复写此方法，如果需要使用异步任务机制
	 */
	@Override
	protected void handleMsg(Message msg) {
		String VersionResult = "";
		switch (msg.what) {
		case UPDATA_CLIENT:
			// cvHelper is assigned only in onClick, so these helper calls depend on a check
			// started from the button.
			cvHelper.showUpdataDialog();
			break;
		case GET_UNDATAINFO_ERROR:
			showTextForShortTime("获取服务器更新信息失败");
			break;
		case DOWN_ERROR:
			showTextForShortTime("下载新版本失败");
			break;
		case UPDATA_NONEED:
			showTextForShortTime("当前已是最新版本.");
			break;
		case CheckVersionResult:
			// obj carries the server's reply string, which the helper interprets.
			VersionResult = (String) msg.obj;
			cvHelper.CheckVersionResultHandle(VersionResult);
			break;
		case UPDATE_ForceUpdate:
			cvHelper.downLoadApk();
			break;
		default:
			break;
		}

	}

	/**
	 * 自定义控件Button、EditText的点击处理函数 onClick 1.子类可能需要复写此方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_btn_checkversion:
			try {
				// A new helper is built on each tap, replacing any earlier one; it uses the
				// telephone and IMEI held in Common.
				cvHelper = new CheckVersionHelper(mContext, mHandler, Common.sTelephone, Common.sIMEI);
				cvHelper.getNewCheckVersionTask();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

}
