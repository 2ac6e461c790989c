/*
 * Wraps one SeekBar in SeSeekBar or SdlSeekBar, chosen by hasSemInt(), and forwards
 * setFluidEnabled to it.
 */
package com.samsung.android.game.libwrapper;

import android.content.Context;
import android.widget.SeekBar;

import com.samsung.android.game.libinterface.SeekBarInterface;
import com.samsung.android.game.libsdl.SdlSeekBar;
import com.samsung.android.game.libse.SeSeekBar;
import unnamed.SamsungDevice;

public class SeekBarWrapper {

    /**
     * Fixed at creation; each wrapper keeps the same implementation and SeekBar for its whole
     * life.
     */
    private SeekBarInterface instance = null;

    private SeekBarWrapper(SeekBarInterface interf) {
        instance = interf;
    }

    public static SeekBarWrapper create(Context context, SeekBar seekbar) {
        return SamsungDevice.hasSemInt() ? new SeekBarWrapper(new SeSeekBar(seekbar)) : new SeekBarWrapper(new SdlSeekBar(seekbar));
    }

    public void setFluidEnabled(boolean val) {
        instance.setFluidEnabled(val);
    }
}
