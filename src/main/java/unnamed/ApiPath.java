/*
 * Maps each endpoint to a URL path held in a mutable field shared by all callers.
 */
package unnamed;

public enum ApiPath {
    DEVICE_CONTROLLER_DIR("/dc/qtransf"),
    DLS_DIR(""),
    DLS_DIR_BAT("")
    ;

    String path;

    ApiPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
