package unnamed;

import android.animation.Animator;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;

/**
 * Base of the overlay panels. It listens to the default display from construction until
 * unregisterListener and calls onOrientationChanged when the screen turns between portrait and
 * landscape.
 */
public abstract class OrientationTracker implements DisplayManager.DisplayListener {

    private final Context context;
    private final DisplayManager displayManager;
    private Constants.ORIENTATION orientation;
    private boolean registered = false;

    public OrientationTracker(Context context) {
        this.context = context;
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        registerListener();
    }

    public abstract void onOrientationChanged(Constants.ORIENTATION orientation);

    /**
     * Portrait when the default display is taller than wide, otherwise landscape.
     */
    public Constants.ORIENTATION detectOrientation() {
        return GameLiveUtil.getScreenOrientation(context);
    }

    public void registerListener() {
        orientation = detectOrientation();
        if (!registered && displayManager != null) {
            displayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
            registered = true;
        }
    }

    public void unregisterListener() {
        if (registered && displayManager != null) {
            displayManager.unregisterDisplayListener(this);
            registered = false;
        }
    }

    public void fadeView(View view, float from, float to, Animator.AnimatorListener listener) {
        fadeView(view, from, to, 200L, listener);
    }

    public void fadeView(View view, float from, float to, long duration, Animator.AnimatorListener listener) {
        if (view != null) {
            view.setAlpha(from);
            view.animate().alpha(to).setDuration(duration).setListener(listener);
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        Constants.ORIENTATION current = detectOrientation();
        // Only a turn of the default display counts; other display changes are ignored.
        if (displayId == 0 && current != orientation) {
            orientation = current;
            onOrientationChanged(current);
        }
    }
}
