package com.sec.lvb.internal;

import android.webkit.CookieManager;

import com.sec.lvb.manager.ILVBManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Helpers shared by the service managers.
 */
public final class Util {

    /**
     * The outside services' base URLs as the code names them, with the name of the setting that
     * points each at another server: the system property "gamelive.url." + name.
     */
    private static final String[][] SERVICE_BASES = {
            {"googleaccounts", "https://accounts.google.com/"},
            {"googletoken", "https://www.googleapis.com/oauth2/v4/"},
            {"youtube", "https://www.googleapis.com/"},
            {"twitch", "https://api.twitch.tv/"},
            {"twitchirc", "irc://irc.chat.twitch.tv"},
            {"twitchingest", "rtmp://live.twitch.tv/app/"},
            {"periscope", "https://public-api.periscope.tv/"},
            {"periscopesignin", "https://www.periscope.tv/"},
            {"periscopechat", "wss://api-ws.pscp.tv/"},
            {"samsungvr", "https://samsungvr.com/"},
            {"samsungvr", "https://stage.vrservice.example/"},
    };

    private Util() {
    }

    public static String getLogTag(Class<?> cls) {
        return "LVB-" + cls.getSimpleName();
    }

    /**
     * Returns the URL with its service base replaced by the base set for that service, if any.
     */
    public static String url(String url) {
        for (String[] service : SERVICE_BASES) {
            String base = System.getProperty("gamelive.url." + service[0]);
            if (base != null && url.startsWith(service[1])) {
                return base.replaceAll("/+$", "") + "/" + url.substring(service[1].length()).replaceAll("^/+", "");
            }
        }
        return url;
    }

    /**
     * Drops the web sign-in sessions, so the next sign-in asks again.
     */
    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * The status task that reports the result of setting the given parameter.
     */
    public static int getTaskForSetParam(int param) {
        switch (param) {
            case ILVBManager.PARAM_BROADCAST_TITLE:
                return ILVBManager.STATUS_SET_TITLE;
            case ILVBManager.PARAM_PRIVACY:
                return ILVBManager.STATUS_SET_PRIVACY;
            case ILVBManager.PARAM_CDN_FORMAT:
                return ILVBManager.STATUS_SET_FORMAT;
            case ILVBManager.PARAM_FRAME_RATE:
                return ILVBManager.STATUS_SET_FRAME_RATE;
            case ILVBManager.PARAM_BROADCAST_DESCRIPTION:
                return ILVBManager.STATUS_SET_DESCRIPTION;
            case ILVBManager.PARAM_PROJECTION_TYPE:
                return ILVBManager.STATUS_SET_PROJECTION_TYPE;
            case ILVBManager.PARAM_LATENCY:
                return ILVBManager.STATUS_SET_LATENCY;
            default:
                return ILVBManager.STATUS_UPDATE_EVENT;
        }
    }

    /**
     * An SSL socket factory that hands every call to the factory returned by getBase().
     */
    public abstract static class DebugSSLSocketFactory extends SSLSocketFactory {

        protected abstract SSLSocketFactory getBase();

        @Override
        public String[] getDefaultCipherSuites() {
            return getBase().getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return getBase().getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return getBase().createSocket(s, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return getBase().createSocket();
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return getBase().createSocket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return getBase().createSocket(host, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return getBase().createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return getBase().createSocket(address, port, localAddress, localPort);
        }
    }
}
