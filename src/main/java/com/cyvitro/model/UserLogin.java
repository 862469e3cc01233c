/*
 * Exposes a user name field through the read-only GetUserName accessor.
 */
package com.cyvitro.model;

public class UserLogin {
	private String UserName;

	public String GetUserName() {
		return UserName;
	}
}
