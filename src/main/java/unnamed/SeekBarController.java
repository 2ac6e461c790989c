/*
 * Wraps a SeekBar for SeekBarInterface; setFluidEnabled ignores its flag and leaves the SeekBar
 * unchanged.
 */
package unnamed;

import android.widget.SeekBar;

import com.samsung.android.game.libinterface.SeekBarInterface;

public class SeekBarController implements SeekBarInterface {
    private SeekBar seekBar = null;
    public SeekBarController(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void setFluidEnabled(boolean flag) {
        // do nothing
    }
}
