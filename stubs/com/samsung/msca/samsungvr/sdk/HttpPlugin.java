/*
 * Stand-in for the Samsung VR SDK's HttpPlugin (a vendor SDK that no registry serves): the request
 * types an application may hand the SDK to make its HTTP requests.
 */
package com.samsung.msca.samsungvr.sdk;

import java.io.InputStream;

public final class HttpPlugin {

    public interface ReadableWritableRequest {
        InputStream input();

        void output(InputStream input, byte[] buf);

        int responseCode();

        void destroy();
    }

    public interface GetRequest extends ReadableWritableRequest {
    }

    public interface PostRequest extends ReadableWritableRequest {
    }

    public interface PutRequest extends ReadableWritableRequest {
    }

    public interface DeleteRequest extends ReadableWritableRequest {
    }

    public interface RequestFactory {
        GetRequest newGetRequest(String url, String[][] headers);

        PostRequest newPostRequest(String url, String[][] headers);

        DeleteRequest newDeleteRequest(String url, String[][] headers);

        PutRequest newPutRequest(String url, String[][] headers);
    }

    private HttpPlugin() {
    }
}
