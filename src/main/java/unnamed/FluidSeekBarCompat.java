package unnamed;

import android.content.Context;
import android.widget.SeekBar;

public class FluidSeekBarCompat {

    private FluidSeekBar fluidSeekBar = null;

    private FluidSeekBarCompat(FluidSeekBar fsb) {
        fluidSeekBar = fsb;
    }

    /**
     * Chosen by Build.MANUFACTURER; other devices get a SeekBarController around the same SeekBar.
     */
    public static FluidSeekBarCompat create(Context context, SeekBar seekBar) {
        return SamsungDevice.isSamsungDevice() ? new FluidSeekBarCompat(new SeSeekBarFluid(seekBar)) :
                     new FluidSeekBarCompat(new SeekBarController(seekBar));
    }

    public void setFluidEnabled(boolean isFluid) {
        fluidSeekBar.setFluidEnabled(isFluid);
    }

}
