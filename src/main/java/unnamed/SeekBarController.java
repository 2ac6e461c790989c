package unnamed;

import android.widget.SeekBar;

public class SeekBarController implements FluidSeekBar{
    private SeekBar seekBar = null;
    public SeekBarController(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    /**
     * The wrapped SeekBar is never changed.
     */
    @Override
    public void setFluidEnabled(boolean flag) {
        // do nothing
    }
}
