/*
 * Lets the user change their nickname. Save checks the length, then posts the new name to the
 * server on a background thread. The result returns to handleMsg as an UpdateResult message
 * carrying a JSON string. Only on a "1" result is the local login record updated and the screen
 * closed; otherwise a failure toast is shown.
 */
package com.cyvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellano.cyvitro.R;
import com.cyvitro.common.Common;
import com.cyvitro.common.WebClientHelper;
import com.cyvitro.db.DBHelper;
import com.cyvitro.model.NormalResp;
import com.cyvitro.model.Person;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;

public class Update_NickName extends AC_Base {

	private AppTitleBarBack titlebarback;

	private Button updatenickname_save;

	private final static int UpdateResult = 10;

	private EditText updatenickname_nickname;

	private DBHelper dbHelper;

	private String nickname_OK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_nickname);
		InitView();
	}

	private void InitView() {
		updatenickname_save = (Button) findViewById(R.id.updatenickname_save);
		updatenickname_save.setOnClickListener(this);

		updatenickname_nickname = (EditText) findViewById(R.id.updatenickname_nickname);
		updatenickname_nickname.setOnClickListener(this);

		titlebarback = (AppTitleBarBack) findViewById(R.id.updatenickname_AppTitleBarBack);
		titlebarback.setTitleMode("修改昵称");
		titlebarback.setOnTitleActionClickListener(new AppTitleBarBack.OnTitleActionClickListener() {
			@Override
			public void onBackClick() {
				finish();
			}
		});
	}

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, Update_NickName.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updatenickname_save:
			String nickname = updatenickname_nickname.getText().toString();
			// Stored in a field so that handleMsg saves the same value locally after the server
			// confirms it.
			nickname_OK = nickname;
			// Only 1 to 15 characters are accepted. A 16-character name is rejected, and a name of
			// spaces passes because isEmpty does not trim.
			if (nickname.isEmpty() || nickname.length() > 15) {
				showTextForShortTime(Common.UpdateNickName_WordsLimit);
			} else {
				// The network request runs on its own thread; the reply comes back through
				// mHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							List<NameValuePair> params = WebClientHelper.SetParams_UpdateNickName(Common.sTelephone, nickname);

							// The helper delivers its reply to mHandler under UpdateResult, or
							// under NetError.
							WebClientHelper.UpdateInfo(Update_NickName.this.mContext, params, UpdateResult, NetError, null, mHandler);
						} catch (ParseException e) {
							e.printStackTrace();
							// The screen still gets an UpdateResult message, with a null body.
							Message msg = SetMsg(UpdateResult, null, 0, 0);
							mHandler.sendMessage(msg);
						}
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		if (msg != null) {
			NormalResp normalResp;
			String resultJson = (String) msg.obj;
			switch (msg.what) {
			case UpdateResult:
				normalResp = NormalResp.ParseJSONByJSONObject(resultJson);
				// Only a result of "1" counts as success. The existing telephone and password are
				// written back unchanged with the new nickname.
				if (normalResp != null && normalResp.getResult().equals("1")) {
					dbHelper = new DBHelper(mContext, "CyviTro.db", null, 1);
					Person person = dbHelper.getLoginInfo();
					if (person != null) {
						dbHelper.UpdateUserInfo(nickname_OK, person.getTelephone(), person.getPwd());
					}
					// The toast is shown for 500 ms and then the screen closes.
					showTextForTime(Common.UpdateNickName_Success, 500);
					finish();
				} else
					showTextForShortTime(Common.UpdateNickName_Fail);
				break;
			default:
				break;
			}
		}
	}
}
