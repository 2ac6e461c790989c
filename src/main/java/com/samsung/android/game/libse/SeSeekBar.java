/*
 * Implements SeekBarInterface by calling semSetFluidEnabled on the wrapped SeekBar through
 * reflection.
 */
package com.samsung.android.game.libse;

import android.widget.SeekBar;

import com.samsung.android.game.libinterface.SeekBarInterface;

import unnamed.SeReflect;

public class SeSeekBar implements SeekBarInterface {

    private SeekBar instance = null;

    @Override
    public void setFluidEnabled(boolean val) {
        SeReflect.invoke(SeekBar.class, instance, "semSetFluidEnabled", new Class[]{boolean.class}, val);
    }

    public SeSeekBar(SeekBar seekBar) {
        // The SeekBar given here is the target of every setFluidEnabled call.
        instance = seekBar;
    }
}
