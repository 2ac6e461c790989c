/*
 * Declares a single setter for a seek bar's fluid-enabled flag.
 */
package com.samsung.android.game.libinterface;

public interface SeekBarInterface {
    public void setFluidEnabled(boolean isEnabled);
}
