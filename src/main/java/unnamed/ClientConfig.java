/*
 * Holds client settings that callers fill through chained setters, each returning this, and read
 * back through getters. The constructor and field initializers set the defaults: every flag false,
 * retry limit and priority -1, batch size and timeout 0. Token, user ID, debug, logging, secure,
 * compressed, batch size, timeout and priority have getters only, so they keep those defaults.
 */
package unnamed;

public class ClientConfig {

    private String token;
    private String userAgent;
    private String appId;
    private String userId;
    private boolean debug;
    private boolean enabled;
    private String region;
    private ConfigListener listener;
    /**
     * Both start at -1; setRetryLimit can replace the retry limit, while priority has no setter
     * here.
     */
    private int retryLimit = -1;
    private int priority = -1;

    private int batchSize = 0;
    private boolean secure;
    private boolean compressed;
    private int timeout = 0;
    private boolean logging;

    public ClientConfig() {
        enabled = false;
        debug = false;
        logging = false;
        secure = false;
        compressed = false;
    }

    /**
     * Unlike the other setters this returns void, so it can't sit inside a setter chain.
     */
    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public ConfigListener getListener() {
        return listener;
    }

    public ClientConfig setListener(ConfigListener listener) {
        this.listener = listener;
        return this;
    }

    public ClientConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public ClientConfig setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Enabling is one-way here: nothing in this class sets the flag back to false.
     */
    public ClientConfig enable() {
        this.enabled = true;
        return this;
    }

    public ClientConfig setRegion(String region) {
        this.region = region;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getToken() {
        return token;
    }

    public boolean isLogging() {
        return logging;
    }

    public String getRegion() {
        return region;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public int getPriority() {
        return priority;
    }
}
