/*
 * Value holder for a signed-in user's telephone, device ID, password and nickname, as
 * DBHelper.getLoginInfo builds it from a stored row. The four-argument constructor takes the
 * telephone first and the device ID second.
 */
package com.cyvitro.model;

public class Person {
	private String _IMEI;
	private String _Telephone;
	private String _Pwd;
	private String _NickName;

	public Person() {

	}

	public Person(String Telephone, String IMEI, String pwd, String nickname) {
		_IMEI = IMEI;
		_Telephone = Telephone;
		_Pwd = pwd;
		_NickName = nickname;
	}

	public String getTelephone() {
		return _Telephone;
	}

	public void SetTelephone(String Telephone) {
		_Telephone = Telephone;
	}

	public String getNickName() {
		return _NickName;
	}

	public String getIMEI() {
		return _IMEI;
	}

	public String getPwd() {
		return _Pwd;
	}
}
