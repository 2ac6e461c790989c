/*
 * Forwards the fluid setting to the seek bar's semSetFluidEnabled method by reflection; nothing
 * happens when the method is absent.
 */
package unnamed;

import android.widget.SeekBar;

import com.samsung.android.game.libinterface.SeekBarInterface;

public class SeSeekBarFluid implements SeekBarInterface {

    private SeekBar seekBar = null;

    public SeSeekBarFluid(SeekBar sb) {
        seekBar = sb;
    }

    public void setFluidEnabled(boolean enable) {
        SeReflect.invoke(SeekBar.class, seekBar, "semSetFluidEnabled", new Class[]{boolean.class}, enable);
    }

}
