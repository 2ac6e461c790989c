package com.samsung.android.game.libsdl;

import android.widget.SeekBar;

import com.samsung.android.game.libinterface.SeekBarInterface;

/**
 * Forwards to the SeekBar given at construction.
 */
public class SdlSeekBar implements SeekBarInterface {
    private SeekBar instance = null;

    public SdlSeekBar(SeekBar sb) {
        instance = sb;
    }

    @Override
    public void setFluidEnabled(boolean isEnabled) {
        instance.setFluidEnabled(isEnabled);
    }
}
