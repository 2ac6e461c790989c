/*
 * LinearLayout that can hand key dispatch to a listener. When one is set, its result replaces the
 * normal dispatch to children, and any exception during dispatch is swallowed and reported as not
 * handled.
 */
package com.samsung.android.game.gamelive.toolkit;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class KeyDispatchLinearLayout extends LinearLayout {

    private DispatchKeyListener listener;

    public KeyDispatchLinearLayout(Context context) {
        super(context);
    }

    /**
     * Passing null brings back the default LinearLayout dispatch.
     */
    public void setDispatchKeyListener(DispatchKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatched = false;
        try {
            dispatched = listener != null ? listener.onDispatchKeyEvent(event) : super.dispatchKeyEvent(event);
        } catch (Exception e) {
            // Swallow
        }
        return dispatched;
    }

    public interface DispatchKeyListener {
        boolean onDispatchKeyEvent(KeyEvent event);
    }

}
