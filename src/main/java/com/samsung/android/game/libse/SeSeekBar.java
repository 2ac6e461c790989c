package com.samsung.android.game.libse;

import android.widget.SeekBar;

import com.samsung.android.game.libinterface.SeekBarInterface;

/**
 * Samsung-platform SeekBar adapter around one SeekBar.
 */
public class SeSeekBar implements SeekBarInterface {

    private SeekBar instance = null;

    @Override
    public void setFluidEnabled(boolean val) {
        instance.semSetFluidEnabled(val);
    }

    public SeSeekBar(SeekBar seekBar) {
        instance = seekBar;
    }
}
