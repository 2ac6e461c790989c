/*
 * Shared defaults for the OkHttp client: idle connection pool size, keep-alive seconds and timeout
 * seconds.
 */
package com.iqiyi.sdk.http;

public class HttpConfig {

    public static final int DEFAULT_CONNECTION_MAX_NUMBER = 8;

    public static final int KEEP_ALIVE_DURATION = 15;

    public static final int DEFAULT_TIMEOUT = 60;

}
