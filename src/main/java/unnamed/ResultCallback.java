/*
 * Callback receiving a request's response code, message and URL.
 */
package unnamed;

public abstract class ResultCallback {

    public abstract void onResult(int responseCode, String responseMsg, String requestUrl);
}
