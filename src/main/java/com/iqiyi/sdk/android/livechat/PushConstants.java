/*
 * Constants shared by the push and live chat code: error codes, MQTT QoS levels, server and
 * pingback addresses, service action names, command codes, intent extra keys, login types and
 * reconnect timing. Some values are derived from others at class load, such as SERVER_URL from
 * REAL_HOST and the action names from SERVICE_NAME. All fields are final except
 * TRY_CONNECT_COEFFICIENT.
 */
package com.iqiyi.sdk.android.livechat;

public class PushConstants {

	//服务器错误码
	public static final int ERROR_SUCCESS = 0;
	
	/**
	 * Error codes fall into ranges: 0 for success, 100xx, 200xx and 30600, each value distinct.
	 */
	public static final int ERROR_NETWORK_ERROR = 10001;
	
	public static final int ERROR_SERVICE_NOT_AVAILABLE = 10002;
	
	public static final int ERROR_UNKNOWN = 20001;
	
	public static final int ERROR_UNSUPPORTED_ENCODING = 20002;
	
	public static final int ERROR_MQTT_EXCEPTION = 20003;
	
	public static final int ERROR_SERVICE_NO_CONNECT = 20004;

	public static final int ERROR_SERVER_INTERNAL_ERROR = 30600;
	
	/**
	 * The three MQTT QoS levels: 0 at most once, 1 at least once, 2 exactly once.
	 */
	public static final int MQTT_QOS_0 = 0;
	
	public static final int MQTT_QOS_1 = 1;
	
	public static final int MQTT_QOS_2 = 2;
	
	public static final String SERVICE_CLASSNAME = "com.iqiyi.sdk.android.pushservice.PushService";
	
	public static final String REAL_HOST = "cloudpush.example";
	
	public static final String KEY_STORE_FILE_NAME = "keystore.client.bks";
	
	/**
	 * Built from REAL_HOST, so changing the host also changes SERVER_URL and
	 * SERVER_ERROR_PINGBACK.
	 */
	public static final String SERVER_URL = "http://" + REAL_HOST + "/apis/push/";
	
	/**
	 * PingbackAgent sends this value as "sdkver" or "pushv" in its reports.
	 */
	public static final String VERSION = "2015122216";
	
	/**
	 * Used by PingbackAgent for connection, host list and registration reports.
	 */
	public static final String PINGBACK_ADDRESS = "http://msg.pingback.example/v5/ypt/push";
	
	/**
	 * Used by PingbackAgent for single message arrival reports.
	 */
	public static final String PINGBACK_MSG = "http://msg.pingback.example/v5/zblts/msgrecv";
	
	/**
	 * Used by PingbackAgent for the successful connection and message send reports.
	 */
	public static final String PINGBACK_POP = "http://msg.pingback.example/pop";
	
	public static final String SERVER_ERROR_PINGBACK = SERVER_URL + "app/error_pingback.action";
	
	//service
	public static final String SERVICE_NAME = "iQiyiPushService";	
	
	/**
	 * Each action is SERVICE_NAME plus a suffix, for example ACTION_STOP becomes
	 * "iQiyiPushService.STOP".
	 */
	public static final String SCHEDULE_KEEPALIVE = SERVICE_NAME + ".SCHEDULE_KEEPALIVE";
	
	public static final String ACTION_SCHEDULE_CONNECT = SERVICE_NAME + ".SCHEDULE_CONNECT";
	
	public static final String ACTION_SCHEDULE_DISCONNECT = SERVICE_NAME + ".SCHEDULE_DISCONNECT";
	
	public static final String ACTION_STOP = SERVICE_NAME + ".STOP";
	
	public static final String ACTION_START = SERVICE_NAME + ".START";
	
	public static final String ACTION_FORCE_STOP = SERVICE_NAME + ".FORCESTOP";
	
	public static final String ACTION_SET_KEEPALIVE = SERVICE_NAME + ".SETKEEPALIVE";
	
	/**
	 * Service command codes; all nine values are distinct, from 1001 to 1008 and 1010.
	 */
	public static final int SERVICE_CONNECT_ONE_HOST = 1010;
	
	public static final int SERVICE_DISCONNECT = 1001;
	
	public static final int SERVICE_RECONNECT = 1002;
	
	public static final int SERVICE_START = 1003;
	
	public static final int SERVICE_STOP = 1004;
	
	public static final int SET_DEVICE_ID = 1005;

	public static final int USER_CLICK_PUSH = 1006;
	
	public static final int SET_DEBUG_ON_OF = 1007;
	
	public static final int SET_KEEP_ALIVE_TIMES = 1008;
	
	public static final String ACTION_MESSAGE = "com.iqiyi.sdk.android.pushservice.action.MESSAGE";

	public static final String ACTION_RECEIVE = "com.iqiyi.sdk.android.pushservice.action.RECEIVE";
	
	public static final String ACTION_SDK_RECEIVE = "com.iqiyi.sdk.android.pushservice.action.sdk.RECEIVE";
	
	public static final String ACTION_RECEIVER_NOTIFICATION_CLICK = "com.iqiyi.sdk.android.pushservice.action.notification.CLICK";
	
	public static final String ACTION_METHOD = "com.iqiyi.sdk.android.pushservice.action.METHOD";
	
	
	
	public static final String EXTRA_BUNDLE_DATA = "bundleData";
	
	public static final String EXTRA_DEVICE_ID = "deviceID";
	
	/**
	 * EXTRA_PUSH_TOPIC has the same value "topic", so both names refer to the same extra.
	 */
	public static final String EXTRA_TOPIC = "topic";
	
	public static final String EXTRA_MSG = "push_ msg";
	
	public static final String EXTRA_ERROR_CODE = "error_code";
	
	public static final String EXTRA_ERROR_TYPE = "error_type";

	public static final String EXTRA_ERROR_MSG = "error_msg";
	
	public static final String EXTRA_ONE_HOST = "onehost";
	
	public static final String EXTRA_KEEP_ALIVE_TIMES = "keepAliveTimes";
	
	public static final String EXTRA_START_TIME = "startTime";
	
	//Message
	public static final int MESSAGE_TYPE_PUSH = 1000;
	
	public static final String EXTRA_MSG_TYPE = "msgtype";
	
	public static final String EXTRA_PUSH_MESSAGE = "message";
	
	public static final String EXTRA_PUSH_MESSAGE_ID = "msg_id";
	
	public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
	
	public static final String EXTRA_PUSH_TOPIC = "topic";
	
	public static final String EXTRA_EXTRA = "extra_extra_custom_content";
	
	public static final int LOGIN_TYPE_API_KEY = 0;
	
	public static final int LOGIN_TYPE_ACCESS_TOKEN = 1;
	
	public static final int LOGIN_TYPE_UNKNOWN = 9;
	
	public static final String EXTRA_APP_KEY = "app_key";
	
	public static final String EXTRA_APP_ID = "appid";
	
	public static final String EXTRA_APP_VER = "appVer";
	
	public static final String EXTRA_APP_PACKAGE_NAME = "package_name";
	
	public static final int EXTRA_BIND = 19001;
	
	public static final int EXTRA_UNBIND = 1902;
	
	public static final int EXTRA_MESSAGE_CALLBACK = 1903;
	
	public static final String EXTRA_DEBUG_MODE = "debug_mode";
	
	/**
	 * ISO-8859-1 maps each byte 0 to 255 to exactly one character, so bytes survive a round trip
	 * through a String with this charset.
	 */
	public static final String CHARACTER_CODE = "ISO-8859-1";
	
	/**
	 * 3 * 60 * 1000 = 180000 ms, the same three minutes as TRY_CONNECT_INTERVAL_MINUTE.
	 */
	public static final long TRY_CONNECT_INTERVAL = 3 * 60 * 1000;
	
	public static final long TRY_CONNECT_INTERVAL_MINUTE = 3;
	
	/**
	 * Not final, so any code in the process can change it and every reader sees the new value.
	 */
	public static long TRY_CONNECT_COEFFICIENT = 1;
	
	public static final String PACKAGE_NAME = "pkg_name";
	
	public static final String EXTRA_METHOD = "method";
	
	public static final String EXTRA_INFO = "info";
	
	public static final short SDK_VERSION = 3;
	
	public static final int PRIVATE_VERSION = 41;
	
	public static final short PLATFORM_ID = 7;
}
