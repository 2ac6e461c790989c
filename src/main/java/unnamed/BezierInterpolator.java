package unnamed;

import android.animation.TimeInterpolator;
import android.view.animation.PathInterpolator;

/**
 * Cubic-bezier timing curve from (0,0) to (1,1) with control points (x1,y1) and (x2,y2), as an SVG
 * keySplines entry gives them.
 */
public final class BezierInterpolator {

    private BezierInterpolator() {
    }

    public static TimeInterpolator create(float x1, float y1, float x2, float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }
}
