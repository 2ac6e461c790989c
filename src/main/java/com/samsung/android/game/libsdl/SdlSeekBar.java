/*
 * Wraps one SeekBar and sets its fluid-enabled flag by calling setFluidEnabled on it through
 * reflection.
 */
package com.samsung.android.game.libsdl;

import android.widget.SeekBar;

import com.samsung.android.game.libinterface.SeekBarInterface;

import unnamed.SeReflect;

public class SdlSeekBar implements SeekBarInterface {
    private SeekBar instance = null;

    public SdlSeekBar(SeekBar sb) {
        instance = sb;
    }

    @Override
    public void setFluidEnabled(boolean isEnabled) {
        SeReflect.invoke(SeekBar.class, instance, "setFluidEnabled", new Class[]{boolean.class}, isEnabled);
    }
}
