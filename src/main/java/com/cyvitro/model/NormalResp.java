/*
 * Parses a JSON reply that carries only a result string. ParseJSONByJSONObject returns null when
 * the text is not valid JSON or has no result key.
 */
package com.cyvitro.model;

import org.json.JSONObject;

public class NormalResp {
	private String result;

	public String getResult() {
		return result;
	}

	public static NormalResp ParseJSONByJSONObject(String JSONString) {
		NormalResp bResp = null;
		try {
			bResp = new NormalResp();
			JSONObject jsonObj = new JSONObject(JSONString);
			bResp.result = jsonObj.getString("result").toString();
		} catch (Exception e) {
			e.printStackTrace();
			bResp = null;
		}
		return bResp;
	}

}
