/*
 * Multipart POST: files added by part name travel with the ordinary params through
 * HttpClient.doPostFile, in place of the form POST its parent would send.
 */
package com.iqiyi.sdk.request;

import android.text.TextUtils;

import com.iqiyi.sdk.type.FileWrapper;
import com.iqiyi.sdk.type.ResultType;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;

public class PostFileRequest<T> extends PostRequest<T> {
    /**
     * Part name to file and media type, in insertion order; adding a part name again replaces the
     * earlier file.
     */
    private Map<String, FileWrapper> mFiles;

    public PostFileRequest(String urlAction, ResultType<T> resultType) {
        super(urlAction, resultType);
        mFiles = new LinkedHashMap<>();
    }

    public void addFile(String partName, String mediaType, File file) {
        // Calls with an empty part name or media type, or with a null file, are ignored without
        // any error.
        if (TextUtils.isEmpty(partName) || TextUtils.isEmpty(mediaType) || file == null) {
            return;
        }
        mFiles.put(partName, new FileWrapper(mediaType, file));
    }

    @Override
    protected Observable<ResponseBody> executeRequest(String url, Map<String, Object> headerMap, Map<String, Object> paramsMap) {
        return getHttpClient().doPostFile(url, headerMap, paramsMap, mFiles);
    }

}
