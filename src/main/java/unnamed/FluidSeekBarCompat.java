/*
 * Chooses a SeekBarInterface by the manufacturer string, not by SEM_INT. The SEM seek bar is used
 * on matching devices and SeekBarController elsewhere, and setFluidEnabled is forwarded to it.
 */
package unnamed;

import android.content.Context;
import android.widget.SeekBar;

import com.samsung.android.game.libinterface.SeekBarInterface;

public class FluidSeekBarCompat {

    private SeekBarInterface fluidSeekBar = null;

    private FluidSeekBarCompat(SeekBarInterface fsb) {
        fluidSeekBar = fsb;
    }

    public static FluidSeekBarCompat create(Context context, SeekBar seekBar) {
        // The context parameter is not used by either branch.
        return SamsungDevice.isSamsungDevice() ? new FluidSeekBarCompat(new SeSeekBarFluid(seekBar)) :
                     new FluidSeekBarCompat(new SeekBarController(seekBar));
    }

    public void setFluidEnabled(boolean isFluid) {
        fluidSeekBar.setFluidEnabled(isFluid);
    }

}
