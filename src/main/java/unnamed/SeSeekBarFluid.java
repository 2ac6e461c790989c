package unnamed;

import android.widget.SeekBar;

public class SeSeekBarFluid implements FluidSeekBar{

    private SeekBar seekBar = null;

    /**
     * A null SeekBar fails only later, when setFluidEnabled is called.
     */
    public SeSeekBarFluid(SeekBar sb) {
        seekBar = sb;
    }

    public void setFluidEnabled(boolean enable) {
        seekBar.semSetFluidEnabled(enable);
    }

}
