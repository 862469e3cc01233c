/*
 * Holds the server's reply to a login request, built from a JSON string by ParseJSONByJSONObject.
 * The parser copies result, errmsg, nickname, telephone and verifycode as strings.
 */
package com.cyvitro.model;

import org.json.JSONObject;

public class LoginResp {
	private String result;
	private String errmsg;
	private String nickname;
	private String telephone;
	private String pwd;
	private String verifycode;

	public String getResult() {
		return result;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public String getNickName() {
		return nickname;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getPwd() {
		return pwd;
	}

	public String getVerifyCode() {
		return verifycode;
	}

	public static LoginResp ParseJSONByJSONObject(String JSONString) {
		LoginResp loginResp = null;
		try {
			loginResp = new LoginResp();
			JSONObject jsonObj = new JSONObject(JSONString);
			loginResp.result = jsonObj.getString("result").toString();
			loginResp.errmsg = jsonObj.getString("errmsg").toString();
			loginResp.nickname = jsonObj.getString("nickname").toString();
			loginResp.telephone = jsonObj.getString("telephone").toString();
			// All five keys must be present, because getString throws for a missing key and the
			// whole parse then fails.
			loginResp.verifycode = jsonObj.getString("verifycode").toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The partly filled object is dropped, so any failure to parse returns null.
			loginResp = null;
		}
		return loginResp;
	}
}
