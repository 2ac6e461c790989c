/*
 * A WebView that runs third-party OAuth pages for login or account binding and takes over their
 * final redirects. login posts app and device details to a login page. bind loads a bind page
 * carrying the current auth cookie and remembers the bind type. When a page redirects to a known
 * login-callback or bind-callback URL, the client replays that URL natively with the WebView's
 * cookies. The JSON result then goes to ThirdpartyLogin.handleResponse or SNSBindTask, and the
 * matching callback must already be set, because its getter throws NullPointerException otherwise.
 * Every other URL is loaded in this same view.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.ICallback;
import com.iqiyi.passportsdk.http.IParser;
import com.iqiyi.passportsdk.iface.SNSBindTask;
import com.iqiyi.passportsdk.iface.SNSLoginTask;
import com.iqiyi.passportsdk.internal.Util;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.json.JSONObject;
import org.velreren.basecore.utils.StringUtils;

public class ThirdpartyWebView extends EzWebView {

    /**
     * Set by bind and read only when the bind callback's response is parsed. It is 0 until bind
     * has been called.
     */
    private int bind_type;
    private ThirdpartyLoginCallback thirdpartyLoginCallback;
    private ThirdpartyBindCallback thirdpartyBindCallback;

    public ThirdpartyWebView(Context context) {
        super(context);
        init();
    }

    public ThirdpartyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThirdpartyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Installed from every constructor.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Each match goes through containsUrl, so the callback address must start within
                // the first 10 characters of the redirect. That allows a scheme prefix but not the
                // address embedded in a query.
                if (containsUrl(url, "passport.iqiyi.com/apis/thirdparty/callback.action")
                        || containsUrl(url, "passport.pps.tv/apis/thirdparty/pps_oauth_callback.action")
                        || containsUrl(url, "passport.iqiyi.com/apis/thirdparty/facebook_callback.action")
                        || containsUrl(url, "passport.iqiyi.com/oauth/callback.php")
                        || containsUrl(url, "i.pps.tv/oauth/iqiyi_oauth_callback.php")
                        ) {
                    // Throws if no login callback was set; this happens before any request is
                    // made.
                    getThirdpartyLoginCallback().beforeLogin();

                    Hashtable<String, String> headers = new Hashtable<>();
                    // Forwards the WebView's cookies for this URL, so the native request carries
                    // the session the page set up. A null cookie string becomes "".
                    headers.put("Cookie", StringUtils.toStr(CookieManager.getInstance().getCookie(url), ""));

                    // Only the login path passes the URL through AppendForThirdpartyNewdevice; the
                    // bind path fetches the URL as is. StringParser returns the whole JSON as
                    // text, which SNSLoginTask then reduces to the code passed to handleResponse.
                    HttpRequest.create(String.class)
                            .url(CommonParams.AppendForThirdpartyNewdevice(url))
                            .headers(headers)
                            .parser(new StringParser())
                            .maxRetry(1)
                            .disableAddOtherParams()
                            .request(new ICallback<String>() {
                                @Override
                                public void onSuccess(String snsLoginTask) {
                                    ThirdpartyLogin.handleResponse(new SNSLoginTask().paras(snsLoginTask), getThirdpartyLoginCallback());
                                }

                                @Override
                                public void onFailed(Object obj) {
                                    getThirdpartyLoginCallback().onFailed();
                                }
                            });
                } else if (containsUrl(url, "passport.iqiyi.com/sns/oauthcallback.php")) {
                    getThirdpartyBindCallback().onBefore();

                    Hashtable<String, String> headers = new Hashtable<>();
                    headers.put("Cookie", StringUtils.toStr(CookieManager.getInstance().getCookie(url), ""));

                    HttpRequest.create(String.class)
                            .url(url)
                            .headers(headers)
                            .parser(new StringParser())
                            .maxRetry(1)
                            .disableAddOtherParams()
                            .request(new ICallback<String>() {
                                @Override
                                public void onSuccess(String snsBindTask) {
                                    // SNSBindTask is built with the bind_type stored by bind. Only
                                    // the success code reaches onSuccess; any other code, like a
                                    // request failure, ends in onFailed.
                                    if ("A00000".equals(new SNSBindTask(bind_type).paras(snsBindTask))) {
                                        getThirdpartyBindCallback().onSuccess();
                                    } else {
                                        getThirdpartyBindCallback().onFailed();
                                    }
                                }

                                @Override
                                public void onFailed(Object obj) {
                                    getThirdpartyBindCallback().onFailed();
                                }
                            });
                } else {
                    try {
                        // Any exception while loading is printed and dropped, and the method still
                        // returns true.
                        view.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true for every URL means the WebView never navigates by itself; the
                // else branch does the loading explicitly.
                return true;
            }
        });
    }

    // 目标地址需出现在重定向地址的前10个字符内
    private boolean containsUrl(String redirectUrl, String url) {
        int index = redirectUrl.indexOf(url);
        return 0 <= index && index < 10;
    }

    public void login(int login_type) {
        // Type 28 posts to its own endpoint without the isapp and type fields. Every other type
        // uses the shared endpoint and sends its number as type.
        if (login_type == 28) { //facebook
            String url = "https://passport.iqiyi.com/apis/thirdparty/facebook_login.action";
            // Only the device model is encoded; dfp and envinfo are appended as returned.
            String postData = "app_version=android_" + Util.getVersionName(Passport.getApplicationContext()) +
                    "&device_name=" + StringUtils.encoding(Util.getMobileModel()) +
                    "&dfp=" + Passport.getter().getDfp() +
                    "&envinfo=" + Passport.getter().getEnvinfo();

            try {
                // The form string goes through AppendForPostData before UTF-8 encoding. UTF-8 is a
                // charset every Java platform must support, so the catch is not expected to run.
                postUrl(url, CommonParams.AppendForPostData(postData).getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            String url = "https://passport.iqiyi.com/apis/thirdparty/mobile_login.action";
            String postData = "isapp=1&type=" + login_type +
                    "&app_version=android_" + Util.getVersionName(Passport.getApplicationContext()) +
                    "&device_name=" + StringUtils.encoding(Util.getMobileModel()) +
                    "&dfp=" + Passport.getter().getDfp() +
                    "&envinfo=" + Passport.getter().getEnvinfo();

            try {
                postUrl(url, CommonParams.AppendForPostData(postData).getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void bind(int bind_type) {
        // Stored before loading so that the later bind-callback redirect parses with this type.
        this.bind_type = bind_type;
        // The current auth cookie travels in the query, and the URL goes through
        // CommonParams.AppendForGet before loading.
        String url = "https://passport.iqiyi.com/apis/thirdparty/oauth_bind.action?isapp=1&source="
                + bind_type + "&authcookie=" + PassportUtil.getAuthcookie();
        loadUrl(CommonParams.AppendForGet(url));
    }

    /**
     * 未设置回调时抛出空指针
     */
    public ThirdpartyLoginCallback getThirdpartyLoginCallback() {
        // Fails fast with a message naming the missing setter, instead of failing later inside a
        // network callback.
        if (thirdpartyLoginCallback == null) {
            throw new NullPointerException("must call thirdpartyWebView.setThirdpartyLoginCallback");
        }
        return thirdpartyLoginCallback;
    }

    public void setThirdpartyBindCallback(ThirdpartyBindCallback thirdpartyBindCallback) {
        this.thirdpartyBindCallback = thirdpartyBindCallback;
    }

    public ThirdpartyBindCallback getThirdpartyBindCallback() {
        if (thirdpartyBindCallback == null) {
            throw new NullPointerException("must call thirdpartyWebView.setThirdpartyBindCallback");
        }
        return thirdpartyBindCallback;
    }

    public void setThirdpartyLoginCallback(ThirdpartyLoginCallback thirdpartyLoginCallback) {
        this.thirdpartyLoginCallback = thirdpartyLoginCallback;
    }

    /**
     * Hands the response JSON back as its string form, leaving interpretation to SNSLoginTask or
     * SNSBindTask.
     */
    private class StringParser implements IParser<String> {
        @Override
        public String parse(JSONObject obj) {
            return obj.toString();
        }
    }
}
