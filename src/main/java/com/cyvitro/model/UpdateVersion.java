/*
 * Describes an available app version, filled from one of two sources. ParseJSONByJSONObject reads
 * the NeedUpdateVersion and ApkUrl keys of a JSON reply, while getUpdateVersion pulls versionCode,
 * versionName and url out of an XML stream. The two paths fill different fields, and only the url
 * is shared, so callers should read only the getters their path sets. Fields that a path does not
 * fill keep 0 or null.
 */
package com.cyvitro.model;

import android.util.Xml;

import java.io.InputStream;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class UpdateVersion {

	private String _url;
	private int _versionCode;
	private String _versionName;
	private int _NeedUpdateVersion;

	public int getVersionCode() {
		return _versionCode;
	}

	public void setVersionCode(int versionCode) {
		this._versionCode = versionCode;
	}

	public String getVersionName() {
		return _versionName;
	}

	public void setVersionName(String versionName) {
		this._versionName = versionName;
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		this._url = url;
	}

	public int getNeedUpdateVersion() {
		return _NeedUpdateVersion;
	}

	public void setNeedUpdateVersion(String NeedUpdateVersion) {
		// The text must be a plain integer: "2" gives 2, but "v2" throws NumberFormatException,
		// which the JSON path catches and turns into a null result.
		_NeedUpdateVersion = Integer.parseInt(NeedUpdateVersion);
	}

	/**
	 * 用JSONObject方式来解析JSON串
	 * 
	 * @param JSONString
	 *            JSON串
	 * @return 返回一个UpdateVersion对象, 解析失败时返回null
	 */
	public static UpdateVersion ParseJSONByJSONObject(String JSONString) {
		UpdateVersion updateSoft = null;
		try {
			updateSoft = new UpdateVersion();
			JSONObject jsonObj = new JSONObject(JSONString);
			updateSoft.setNeedUpdateVersion(jsonObj.getString(
					"NeedUpdateVersion").toString());
			updateSoft.setUrl(jsonObj.getString("ApkUrl").toString());
		} catch (Exception e) {
			e.printStackTrace();
			updateSoft = null;
		}
		return updateSoft;
	}

	/**
	 * @param is
	 *            xml输入流
	 * @return 解析得到的版本信息
	 * @throws Exception
	 */
	public static UpdateVersion getUpdateVersion(InputStream is)
			throws Exception {
		// 创建pull解析器
		XmlPullParser parser = Xml.newPullParser();
		// 设置解析的输入流以及字符编码
		parser.setInput(is, "utf-8");
		// 获得解析事件
		int type = parser.getEventType();
		UpdateVersion info = new UpdateVersion();
		// Tags are matched by name at any depth, and if a tag appears twice the later value
		// replaces the earlier one.
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				// nextText reads the element's text and moves past its end tag. Non-integer text
				// makes parseInt throw out of this method, since getUpdateVersion does not catch
				// it.
				if ("versionCode".equals(parser.getName())) {
					// 获得标签的文本内容
					info.setVersionCode(Integer.parseInt(parser.nextText()));
				} else if ("url".equals(parser.getName())) {
					info.setUrl(parser.nextText());
				} else if ("versionName".equals(parser.getName())) {
					info.setVersionName(parser.nextText());
				}
				break;
			default:
				break;
			}
			// 获得下一个解析事件
			type = parser.next();
		}
		return info;
	}
}
