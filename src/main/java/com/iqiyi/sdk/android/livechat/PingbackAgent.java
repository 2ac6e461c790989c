/*
 * Reports live chat statistics (pingbacks) by building HTTP GET URLs with Uri.Builder and queueing
 * them through startForStringRequest, which only logs the reply and never hands it back. Several
 * reports carry the same fixed p1 value, the user name, the OS release, the version from
 * iQiyiChatRoomManager, the network type from Utils and PushConstants.VERSION. Message arrivals
 * take one of two paths: sendMsgArrivedStatics sends a single message through
 * sendMsgArrivedStatistics as a GET, or folds several into one JSON array from
 * buildMsgArrivedPayload and POSTs it through HttpTools. Each send method catches every exception
 * and only prints it, so callers never see a failure. The class keeps no state between calls.
 */
package com.iqiyi.sdk.android.livechat;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.sdk.android.livechat.api.iQiyiChatRoomManager;
import com.iqiyi.sdk.android.livechat.net.HttpTools;
import com.iqiyi.sdk.android.livechat.net.VolleyHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PingbackAgent
{

    /*
     * @msg 请用JSONObject中put的键值对来表示
     */
    private static String buildMsgArrivedPayload(JSONArray msgArray, long roomId, String uname, int network)
    {
        // Stays null when msgArray is null or empty; otherwise becomes a JSON array string with
        // one object per input item.
        String payload = null;

        if (msgArray != null && msgArray.length() != 0)
        {

            JSONArray infoArr = new JSONArray();
            JSONObject info = null;
            JSONObject temp = null;
            // One try covers the whole loop, so the first bad item stops it, but objects already
            // put in infoArr are kept and still serialized below.
            try
            {
                //注意：这个字段的JSON格式用的是[{...}, {...},.......]，每一个{...}各有一组pingback
                for (int i = 0; i < msgArray.length(); i++)
                {
                    info = new JSONObject();

                    temp = msgArray.getJSONObject(i);

                    // "t" and "st" are optional and default to 0, while "id" is required: getLong
                    // throws a JSONException when it is absent or not a number.
                    int msgType = temp.optInt("t", 0);
                    int subType = temp.optInt("st", 0);
                    long msgId = temp.getLong("id");

                    // Each object holds the same keys sendMsgArrivedStatistics sends as query
                    // parameters, with every number turned into a string.
                    info.putOpt("p1", "2_22_222");
                    info.putOpt("u", uname);
                    info.putOpt("pu", "");
                    info.putOpt("os", Build.VERSION.RELEASE);
                    info.putOpt("v", iQiyiChatRoomManager.getQiyiVersion());
                    info.putOpt("net_work", String.valueOf(network));
                    info.putOpt("msgid", String.valueOf(msgId));
                    info.putOpt("roomid", String.valueOf(roomId));
                    info.putOpt("sdkver", PushConstants.VERSION);
                    info.putOpt("type", String.valueOf(msgType));
                    info.putOpt("subtype", String.valueOf(subType));

                    infoArr.put(info);

                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // For example, two input items {"t":1,"st":2,"id":5} and {"id":6} give an array of two
            // objects with type "1"/subtype "2"/msgid "5" and type "0"/subtype "0"/msgid "6".
            payload = infoArr.toString();
        }
        return payload;
    }

    /**
     * Connection report with an error code ("ec") and a free-text "reason"; unlike the other
     * PINGBACK_ADDRESS reports it sends no "t" value.
     */
    public static void sendConnectionStatistics(Context context, String errorCode, String uname, String error)
    {
        try
        {
            Uri.Builder builder = Uri.parse(PushConstants.PINGBACK_ADDRESS).buildUpon();

            builder.appendQueryParameter("p1", "2_22_222");
            builder.appendQueryParameter("u", uname);
            builder.appendQueryParameter("pu", "");
            builder.appendQueryParameter("os", Build.VERSION.RELEASE);
            builder.appendQueryParameter("v", iQiyiChatRoomManager.getQiyiVersion());
            builder.appendQueryParameter("ec", errorCode);
            builder.appendQueryParameter("net_work", String.valueOf(Utils.getNetType(context)));
            builder.appendQueryParameter("sdkver", PushConstants.VERSION);
            builder.appendQueryParameter("reason", error);

            String uri = builder.toString();
            Debug.messageLog("PingbackAgent", "Request: " + uri);

            startForStringRequest(context, uri, "PingbackAgent");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Host list result report; it sends the SDK version as "pushv" and carries no OS release, app
     * version or network type.
     */
    public static void sendHostlistStatistics(Context context, String resultCode, String uname)
    {
        try
        {
            Uri.Builder builder = Uri.parse(PushConstants.PINGBACK_ADDRESS).buildUpon();

            builder.appendQueryParameter("t", "relist");
            builder.appendQueryParameter("p1", "2_22_222");
            builder.appendQueryParameter("u", uname);
            builder.appendQueryParameter("pushv", PushConstants.VERSION);
            builder.appendQueryParameter("result", resultCode);
            builder.appendQueryParameter("pu", "");
            // The model is URL-encoded here and then encoded again by appendQueryParameter, so a
            // model such as "A B" becomes "A+B" and then "A%2BB" in the URL.
            builder.appendQueryParameter("clientmd", URLEncoder.encode(Build.MODEL, "utf-8"));

            String uri = builder.toString();
            Debug.messageLog("PingbackAgent", "Request: " + uri);

            startForStringRequest(context, uri, "PingbackAgent");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void sendMessageSendStatistics(Context context, long roomId, String uname, String pu)
    {
        try
        {
            Uri.Builder builder = Uri.parse(PushConstants.PINGBACK_POP).buildUpon();

            builder.appendQueryParameter("t", "507000_02");

            // With a null or empty user name the URL is built but thrown away, so nothing is sent.
            if (!TextUtils.isEmpty(uname))
            {
                builder.appendQueryParameter("u", uname);
                // A null or empty pu is sent as an empty value rather than left out.
                if(TextUtils.isEmpty(pu)){
                    builder.appendQueryParameter("pu", "");
                }else {
                    builder.appendQueryParameter("pu", pu);
                }
                builder.appendQueryParameter("roomid", Long.toString(roomId));

                String uri = builder.toString();
                Debug.messageLog("PingbackAgent", "Request: " + uri);

                startForStringRequest(context, uri, "PingbackAgent");
            }


        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
     * @msgIdArr 消息的JSON数组，每一项含t、st、id；多于一项时合并为一次POST请求发送
     */
    public static void sendMsgArrivedStatics(Context context, long roomId, String uname, String msgIdArr)
    {
        try
        {
            int networkType = Utils.getNetType(context);

            // Text that is not a JSON array makes the constructor throw; the exception is caught
            // below and nothing is sent.
            JSONArray msgArray = new JSONArray(msgIdArr);
            // An empty array takes this branch too, where getJSONObject(0) throws and the report
            // is dropped; exactly one item goes out as a GET.
            if(msgArray == null || msgArray.length() <= 1){
                JSONObject temp = msgArray.getJSONObject(0);

                int msgType = temp.optInt("t", 0);
                int subType = temp.optInt("st", 0);
                long msgID = temp.getLong("id");
                sendMsgArrivedStatistics(context,msgID, roomId, msgType, subType, uname);
            } else {
                // Two or more items are combined into one request instead of one request per
                // message.
                String msgArriedPayload = buildMsgArrivedPayload(msgArray, roomId, uname, networkType);
                ArrayList<NameValuePair> needParams = new ArrayList<NameValuePair>();
                needParams.add(new BasicNameValuePair("msg", msgArriedPayload));
                // Same address as PushConstants.PINGBACK_MSG, but sent as a POST with the whole
                // array in the form field "msg" rather than as query parameters.
                HttpTools.getInstance().HttpToolsPostMethod("http://msg.pingback.example/v5/zblts/msgrecv", needParams);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Single message arrival report sent as a GET to PINGBACK_MSG; it reads the network type again
     * instead of taking it from the caller.
     */
    public static void sendMsgArrivedStatistics(Context context, long msgId, long roomId, int msgType, int subType, String uName)
    {
        try
        {
            Uri.Builder builder = Uri.parse(PushConstants.PINGBACK_MSG).buildUpon();

            builder.appendQueryParameter("p1", "2_22_222");
            builder.appendQueryParameter("u", uName);
            builder.appendQueryParameter("pu", "");
            builder.appendQueryParameter("os", Build.VERSION.RELEASE);
            builder.appendQueryParameter("v", iQiyiChatRoomManager.getQiyiVersion());

            builder.appendQueryParameter("net_work", String.valueOf(Utils.getNetType(context)));
            builder.appendQueryParameter("msgid", String.valueOf(msgId));
            builder.appendQueryParameter("roomid", String.valueOf(roomId));
            builder.appendQueryParameter("sdkver", PushConstants.VERSION);
            builder.appendQueryParameter("type", String.valueOf(msgType));
            builder.appendQueryParameter("subtype", String.valueOf(subType));

            String uri = builder.toString();
            Debug.messageLog("PingbackAgent", "Request: " + uri);

            startForStringRequest(context, uri, "PingbackAgent");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Registration report for an app id and app version, sent to PINGBACK_ADDRESS with "t" set to
     * "regapp".
     */
    public static void sendRegistrationStatistics(Context context, String resultCode, String appId, String appVer, String uname)
    {
        try
        {
            Uri.Builder builder = Uri.parse(PushConstants.PINGBACK_ADDRESS).buildUpon();

            builder.appendQueryParameter("t", "regapp");
            builder.appendQueryParameter("p1", "2_22_222");
            builder.appendQueryParameter("pu", "");
            builder.appendQueryParameter("u", uname);
            builder.appendQueryParameter("appid", appId);
            builder.appendQueryParameter("appv", appVer);
            builder.appendQueryParameter("pushv", PushConstants.VERSION);
            builder.appendQueryParameter("result", resultCode);
            builder.appendQueryParameter("clientmd", URLEncoder.encode(Build.MODEL, "utf-8"));

            String uri = builder.toString();
            Debug.messageLog("PingbackAgent", "Request: " + uri);

            startForStringRequest(context, uri, "PingbackAgent");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as sendMessageSendStatistics (no request without a user name, empty pu for null)
     * but with "t" set to "507000_01".
     */
    public static void sendSuccessConnectionStatistics(Context context, long roomId, String uname, String pu)
    {

        try
        {
            Uri.Builder builder = Uri.parse(PushConstants.PINGBACK_POP).buildUpon();

            builder.appendQueryParameter("t", "507000_01");

            if (!TextUtils.isEmpty(uname))
            {
                builder.appendQueryParameter("u", uname);
                if(TextUtils.isEmpty(pu)){
                    builder.appendQueryParameter("pu", "");
                }else {
                    builder.appendQueryParameter("pu", pu);
                }
                builder.appendQueryParameter("roomid", Long.toString(roomId));

                String uri = builder.toString();
                Debug.messageLog("PingbackAgent", "Request: " + uri);

                startForStringRequest(context, uri, "PingbackAgent");
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The response body is only logged. The tag names both callbacks' log lines and is also the
     * request's tag.
     */
    public static void startForStringRequest(Context context, String url, final String tag)
    {

        // Volley's Request.Method.GET is 0, so every pingback queued here is a GET.
        int method = 0;

        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Debug.messageLog(tag, "Response: " + response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// getMessage() can be null, in which case the line logs "RespError: null".
				Debug.messageLog(tag, "RespError: " + error.getMessage());
			}
		});
        // Every caller in this class passes "PingbackAgent", so RequestQueue.cancelAll with that
        // tag would cancel all pending pingbacks together.
        request.setTag((Object) tag);

        // The request is only queued; the method returns at once and the reply arrives later in
        // the listeners above.
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

}
