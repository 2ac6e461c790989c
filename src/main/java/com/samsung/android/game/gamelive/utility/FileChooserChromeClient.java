/*
 * Passes each file-chooser request from a WebView page to a listener, which picks the files and
 * answers through the given callback.
 */
package com.samsung.android.game.gamelive.utility;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FileChooserChromeClient extends WebChromeClient {

    private FileChooserListener listener;

    public FileChooserChromeClient(FileChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Returning true tells WebView the request is handled, so the listener must later call the
     * callback, passing null to cancel.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        listener.onFileChooserRequested(filePathCallback);
        return true;
    }

    public interface FileChooserListener {
        void onFileChooserRequested(ValueCallback<Uri[]> callback);
    }
}
