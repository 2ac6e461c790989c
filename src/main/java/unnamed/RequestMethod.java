/*
 * Holds the HTTP verb string that RequestType returns from getHttpMethod.
 */
package unnamed;

public enum RequestMethod {
    GET("GET"),
    POST("POST"),
    ;
    String value;

    RequestMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
