package com.iqiyi.passportsdk.http;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.ConstantsGetter;
import com.iqiyi.passportsdk.internal.Encrypt;
import com.iqiyi.passportsdk.internal.Util;

import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.velreren.basecore.utils.StringUtils;

/**
 * The client identity every passport request carries (agent type, platform, device ids, market),
 * added to a url, a parameter map or a form body. Urls and parameter maps are signed as well.
 */
public class CommonParams {

    private static TreeMap<String, String> common() {
        ConstantsGetter getter = Passport.getter();
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("agenttype", getter.getAgentType());
        params.put("ptid", getter.getPlatformCode());
        params.put("device_id", getter.getQiyiId());
        params.put("qyidv2", getter.getQyidv2());
        params.put("app_lm", getter.getApp_lm());
        return params;
    }

    private static String join(String head, TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder(head);
        for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
            char last = sb.length() == 0 ? '&' : sb.charAt(sb.length() - 1);
            if (last != '?' && last != '&') {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(StringUtils.encoding(entry.getValue()));
        }
        return sb.toString();
    }

    /** Adds the common params to the url's query and signs it. */
    public static String AppendForGet(String url) {
        return Encrypt.appendEncrypParams(join(url.indexOf('?') < 0 ? url + "?" : url, common()));
    }

    /** Adds the common params to sortedParams, then fills the signed list from it. */
    public static void AppendForPost(TreeMap<String, String> sortedParams, List<NameValuePair> nameValueList) {
        sortedParams.putAll(common());
        Encrypt.appendEncrypParams(sortedParams, nameValueList);
    }

    /** Adds the common params to a form body. */
    public static String AppendForPostData(String postData) {
        return join(postData, common());
    }

    /** A third-party login callback url as the passport sees it from a new device. */
    public static String AppendForThirdpartyNewdevice(String url) {
        return AppendForGet(url + (url.indexOf('?') < 0 ? "?" : "&") + "device_name="
                + StringUtils.encoding(Util.getMobileModel()));
    }
}
