/*
 * Base for request tasks that turn a JSON response into T through IParser. It supplies lenient
 * readers that fetch a field by name or index and fall back instead of throwing. The scalar
 * readers return the default on a null object, an empty name or an absent key, and they catch any
 * lookup error. The object and array readers return null for a missing or mistyped value.
 * Subclasses call these readers from parse or from their own parsing methods.
 */
package com.iqiyi.passportsdk.http;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velreren.basecore.utils.StringUtils;

/** 
 * 请求接口
 */
public abstract class HttpTask<T> implements IParser<T> {
	
	/**
	 * An absent key yields 0.
	 */
	protected long readLong(JSONObject jObj, String name){
		return readLong(jObj, name, 0L);
	}
	
	protected long readLong(JSONObject jObj, String name, long _defaultValue){
		long rtnStr = _defaultValue;
		if (null == jObj || StringUtils.isEmpty(name)) {
			return rtnStr;
		}
		try {
			// A key that is present but holds a value that cannot be converted still goes to
			// optLong, which then returns the default.
			if (jObj.has(name)){
				rtnStr = jObj.optLong(name, _defaultValue);
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return rtnStr;
	}
	
	
	protected int readInt(JSONObject jObj, String name){
		return readInt(jObj, name, 0);
	}
	
	protected int readInt(JSONObject jObj, String name, int _defaultValue){
		int rtnStr = _defaultValue;
		if (null == jObj || StringUtils.isEmpty(name)) {
			return rtnStr;
		}
		try {
			if (jObj.has(name)){
				rtnStr = jObj.optInt(name, _defaultValue);
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return rtnStr;
	}
	
	/**
	 * Follows the same steps as readInt: null object, empty name or absent key gives
	 * _defaultValue.
	 */
	protected int readIntAdjust(JSONObject jObj, String name, int _defaultValue){
		int rtnStr = _defaultValue;
		if (null == jObj || StringUtils.isEmpty(name)) {
			return rtnStr;
		}
		try {
			if (jObj.has(name)){
				rtnStr = jObj.optInt(name, _defaultValue);
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return rtnStr;
	}
	
	

	/**
	 * Follows the same steps as readInt and readIntAdjust.
	 */
	protected int readIntForceDefaultValue(JSONObject jObj, String name, int _defaultValue){
		int rtnStr = _defaultValue;
		if (null == jObj || StringUtils.isEmpty(name)) {
			return rtnStr;
		}
		try {
			if (jObj.has(name)){
				rtnStr = jObj.optInt(name, _defaultValue);
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return rtnStr;
	}
	
	/**
	 * An absent key yields an empty string.
	 */
	protected String readString(JSONObject jObj, String name){
		return readString(jObj, name, "");
	}
	
	protected String readString(JSONObject jObj, String name, String _defaultValue){
		String rtnStr = _defaultValue;
		if (null == jObj || StringUtils.isEmpty(name)) {
			return rtnStr;
		}
		try {
			if (jObj.has(name)){
				rtnStr = jObj.optString(name, _defaultValue);
				rtnStr = StringUtils.maskNull(rtnStr);
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return rtnStr;
	}
	
	/**
	 * A null jObj raises a NullPointerException inside the try, and the catch turns it into a null
	 * result.
	 */
	protected JSONObject readObj(JSONObject jObj, String name){
		JSONObject rtnObj = null;
		try {
			rtnObj = jObj.optJSONObject(name);
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return rtnObj;
	}
	
	protected JSONObject readObj(JSONArray jArr, int idx){
		JSONObject rtnObj = null;
		try {
			rtnObj = jArr.optJSONObject(idx);
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return rtnObj;
	}
	
	/**
	 * Returns null when the key is absent or its value is not an array.
	 */
	protected JSONArray readArr(JSONObject jObj, String name){
		JSONArray resultArr = null;
		try {
			resultArr = jObj.optJSONArray(name);
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return resultArr;
	}
	
	protected boolean readBoolean(JSONObject jObj, String name, boolean _defaultValue){
		boolean rtnStr = _defaultValue;
		if (null == jObj || StringUtils.isEmpty(name)) {
			return rtnStr;
		}
		try {
			if (jObj.has(name)){
				rtnStr = jObj.optBoolean(name, _defaultValue);
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return rtnStr;
	}
}
