/*
 * Fetches the supported country and area dialing codes. getUrl adds the current language as a
 * query parameter, and parse passes the JSON through. parseData turns that JSON into Region
 * entries and stores the response code for getCode.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.HttpTask;
import com.iqiyi.passportsdk.model.Region;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/** 
 * 国家地区码
 */
public class IfaceGetAreaCode extends HttpTask<JSONObject> {
	
	/**
	 * Set by parseData; it is null until parseData has run.
	 */
	private String code;
	
	private static final String area_code_url = PassportUtil.passportHost() + "apis/phone/get_support_areacode.action";

	public String getCode(){
		return code;
	}
	
	public String getUrl() {
		return area_code_url + "?lang=" + Passport.getter().getLang();
	}

	@Override
	public JSONObject parse(JSONObject jsonObject) {
		return jsonObject;
	}
	
	public List<Region> parseData(JSONObject result) {
		code = readString(result, "code");
		List<Region> rtnData = null;
		// Any code other than A00000, or a missing data object, returns null rather than an empty
		// list.
		if (code.equals("A00000")) {
			JSONObject dataObj = readObj(result, "data");
			if (dataObj != null){
				rtnData = new ArrayList<Region>();
				Iterator<String> itKeys = dataObj.keys();
				while(itKeys.hasNext()){
					String key = itKeys.next();
					String name = readString(dataObj, key);
					// A name containing a slash after its first character gives one Region per
					// part, all sharing the key. For example, "X/Y" under key "k" adds
					// Region("X","k") and Region("Y","k"). A slash at index 0 is not split.
					if (name.indexOf("/") > 0){
						String[] names = name.split("/");
						for(String n : names){
							Region region = new Region(n, key);
							rtnData.add(region);
						}
					}else{
						Region region = new Region(name, key);
						rtnData.add(region);
					}
				}
			}
		}
		return rtnData;
	}
}
