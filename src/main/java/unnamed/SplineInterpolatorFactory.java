package unnamed;

import android.animation.TimeInterpolator;
import android.view.animation.PathInterpolator;

/**
 * Cubic-bezier timing curve for a keySplines entry (x1 y1 x2 y2).
 */
public final class SplineInterpolatorFactory {

    private SplineInterpolatorFactory() {
    }

    public static TimeInterpolator create(float x1, float y1, float x2, float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }
}
