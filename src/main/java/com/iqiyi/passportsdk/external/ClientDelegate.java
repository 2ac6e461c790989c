package com.iqiyi.passportsdk.external;

/**
 * Lets passport code that may run before the app's start (such as a content provider) have the
 * app initialise the passport.
 */
public class ClientDelegate implements IDelegate {

    private static final ClientDelegate sInstance = new ClientDelegate();
    private IDelegate mDelegate;

    public static ClientDelegate getInstance() {
        return sInstance;
    }

    public void setDelegate(IDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void initPassport() {
        if (mDelegate != null) {
            mDelegate.initPassport();
        }
    }
}
