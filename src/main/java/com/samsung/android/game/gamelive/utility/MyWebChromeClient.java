/*
 * Hands a web page's file-chooser request from a WebView to a caller-supplied handler, which
 * answers it through the passed callback.
 */
package com.samsung.android.game.gamelive.utility;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient
{
    /**
     * Set only in the constructor.
     */
    private OpenFileChooserCallBack mOpenFileChooserCallBack ;
        
    /**
    * public methods
    */
    public MyWebChromeClient(OpenFileChooserCallBack fileChooserCallBack)
    {
        mOpenFileChooserCallBack = fileChooserCallBack;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                    FileChooserParams fileChooserParams)
    {
        mOpenFileChooserCallBack.showFileChooserCallBack(filePathCallback);
        // True tells the WebView the request is handled here, so the forwarded callback must later
        // be invoked.
        return true;
    }

    /* Notified when the web page asks to show a file chooser.
     */
	public interface OpenFileChooserCallBack
    {
		void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallBack);
    };
}
