/*
 * Binds each request kind to a host, a path and an HTTP method.
 */
package unnamed;

public enum RequestType {
    GET_POLICY(ApiHost.POLICY, ApiPath.DEVICE_CONTROLLER_DIR, RequestMethod.GET),
    SEND_LOG(ApiHost.DLS, ApiPath.DLS_DIR, RequestMethod.POST),
    SEND_BUFFERED_LOG(ApiHost.DLS, ApiPath.DLS_DIR_BAT, RequestMethod.POST),
    ;

    ApiHost host;
    ApiPath path;
    RequestMethod method;

    RequestType(ApiHost host, ApiPath path, RequestMethod method) {
        this.host = host;
        this.path = path;
        this.method = method;
    }

    /**
     * Reads host and path at call time, so setBaseUrl or setPath changes show up here; DLS entries
     * start empty until set.
     */
    public String getUrl() {
        return this.host.getBaseUrl() + this.path.getPath();
    }

    public String getHttpMethod() {
        return this.method.getValue();
    }
}
