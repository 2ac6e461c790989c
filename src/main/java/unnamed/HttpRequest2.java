/*
 * Sends one GET for a store update request on a background thread and hands the parsed resultCode
 * to a listener on the main thread. Nothing travels through the task parameters: doInBackground
 * reads url and korea, and onPostExecute reads listener and requestType, so every setter must be
 * called before execute. doInBackground returns a StubUpdateResponse in every case, with a null
 * code when anything failed. onPostExecute then picks exactly one callback from the StubUtil
 * checks.
 */
package unnamed;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Asynchronous GET of a store update request. The XML reply's resultCode is handed to the listener
 * on the main thread through the StubUpdateListener callback that matches it.
 */
public class HttpRequest2 extends AsyncTask<Void, Void, StubUpdateResponse> {
    private int requestType;
    private String url;
    private StubUpdateListener listener;
    private boolean korea;

    /** 1 is an update check; any other type is a download request. */
    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setListener(StubUpdateListener listener) {
        this.listener = listener;
    }

    /** For a SIM of that region the request goes to the server StubUtil.getCnVasUrl names. */
    public void setKorea(boolean korea) {
        this.korea = korea;
    }

    @Override
    protected StubUpdateResponse doInBackground(Void... params) {
        // Stays null on a non-200 status, on a reply without a resultCode element, or on any
        // exception, and the listener then gets a response with a null code.
        String resultCode = null;
        HttpURLConnection connection = null;
        try {
            String requestUrl = url;
            if (korea) {
                String server = StubUtil.getCnVasUrl();
                // An empty server name leaves the request on the original url.
                if (!server.isEmpty()) {
                    // Only the authority (host and port) is swapped. The scheme, path and query of
                    // url are kept.
                    requestUrl = Uri.parse(url).buildUpon().encodedAuthority(server).build().toString();
                }
            }
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            // Any status other than 200 skips parsing.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(in, null);
                // Walks the whole document, so when several resultCode elements appear, the last
                // one wins. The tag match ignores case.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("resultCode")) {
                        resultCode = parser.nextText().trim();
                    }
                }
                in.close();
            }
        } catch (Exception e) {
            // Bad URLs, network errors and parse errors all end here. They are logged and
            // swallowed, so the task still returns a response.
            StubUtil.logError(e);
        } finally {
            if (connection != null) {
                // Runs on success and on failure.
                connection.disconnect();
            }
        }
        return new StubUpdateResponse(resultCode);
    }

    @Override
    protected void onPostExecute(StubUpdateResponse response) {
        // Without a listener the result is dropped.
        if (listener == null) {
            return;
        }
        if (requestType == 1) {
            // isStatusTwo runs first: it also records whether an update is available.
            if (StubUtil.isStatusTwo(response)) {
                listener.onStatusTwo(response);
            } else if (StubUtil.isStatusZero(response)) {
                listener.onStatusZero(response);
            } else if (StubUtil.isStatusOne(response)) {
                listener.onStatusOne(response);
            } else {
                listener.onStatusThree(response);
            }
        } else if (StubUtil.isStatusOneCheck(response)) {
            listener.onStatusFour(response);
        } else if (StubUtil.isStatusZeroCheck(response)) {
            listener.onStatusFive(response);
        } else {
            listener.onStatusThree(response);
        }
    }
}
