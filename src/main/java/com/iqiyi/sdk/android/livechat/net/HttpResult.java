/*
 * Turns a JSON reply into an object with code, data, error, msg and version strings, and keeps the
 * source text so toString can return it. A reply can be a single object, given as text or as a
 * parsed JSONObject. It can also be an array, whose elements each become a child result in
 * resultArray, read through getResultArray or getFirstResult.
 */
package com.iqiyi.sdk.android.livechat.net;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpResult {
	private String rawText = new String();
	private String code = new String();
	/**
	 * subCode alone starts as null; only the three-argument constructor or setSubCode sets it.
	 */
	private String subCode = null;
	private String data = new String();
	private String error = new String();
	private String msg = new String();
	private String version = new String();
	private boolean array;
	private List<HttpResult> resultArray = new ArrayList<HttpResult>();

	/**
	 * A null array leaves array false and the list empty. Each element copies code, data, error
	 * and msg into a child, but not version, and the child's toString returns "". optString gives
	 * "" for a missing key.
	 */
	public HttpResult(JSONArray arry) {
		if (arry != null) {
			this.array = true;
			this.rawText = arry.toString();
			for (int i = 0; i < arry.length(); i++) {
				JSONObject obj = null;
				obj = arry.optJSONObject(i);
				String code = obj.optString("code");
				String data = obj.optString("data");
				String error = obj.optString("error");
				String msg = obj.optString("msg");

				HttpResult httpResult = new HttpResult(code, msg);
				httpResult.setData(data);
				httpResult.setError(error);
				resultArray.add(httpResult);
			}
		}
	}

	public List<HttpResult> getResultArray() {
		return resultArray;
	}

	/**
	 * On an empty list this returns a new result with code "-1", so isSuccess is false for it;
	 * that result is not added to the list.
	 */
	public HttpResult getFirstResult() {
		if (resultArray.isEmpty()) {
			return new HttpResult("-1", "");
		}
		return resultArray.get(0);
	}

	public boolean isArray() {
		return array;
	}

	public void setArray(boolean array) {
		this.array = array;
	}

	public HttpResult(String code, String msg) {
		super();
		this.code = code;
		this.msg = msg;
	}

	public HttpResult(String code,String subCode, String msg) {
		super();
		this.code = code;
		this.subCode = subCode;
		this.msg = msg;
	}

	public String getSubCode() {
		return subCode;
	}

	public void setSubCode(String subCode) {
		this.subCode = subCode;
	}

	/**
	 * If the text is not a JSON object, the exception is only printed: rawText is kept, the other
	 * fields stay empty, and isSuccess returns false.
	 */
	public HttpResult(String rawText) {
		super();
		this.rawText = rawText;
		JSONObject obj = null;
		try {
			obj = new JSONObject(rawText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (obj != null) {
			this.code = obj.optString("code");
			this.data = obj.optString("data");
			this.error = obj.optString("error");
			this.msg = obj.optString("msg");
			this.setVersion(obj.optString("version"));
		}

	}

	public HttpResult(JSONObject obj) {
		if (obj != null) {
			this.rawText = obj.toString();
			this.code = obj.optString("code");
			this.data = obj.optString("data");
			this.error = obj.optString("error");
			this.msg = obj.optString("msg");
			this.setVersion(obj.optString("version"));
		}
	}

	/** [ code：编码 ]，其中A00000代表操作成功 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/** [data: 数据] */
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isSuccess() {
		return "A00000".equals(code);
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/** 接口版本号 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * msg and version are left out of this text.
	 */
	public String getDetailPrintInfo() {
		StringBuilder sbb = new StringBuilder();
		sbb.append("[code] = " + code);
		sbb.append(" [data] = " + data);
		sbb.append(" [error] = " + error);
		return sbb.toString();
	}

	@Override
	public String toString() {
		return rawText;
	}
}
