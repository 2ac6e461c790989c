/*
 * Maps each remote host to its base URL, kept in a mutable field shared by every caller.
 */
package unnamed;

public enum ApiHost {
    POLICY("https://policy.example"),	// POLICY API 용
    DLS(""),
    ;

    String baseUrl;

    ApiHost(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
