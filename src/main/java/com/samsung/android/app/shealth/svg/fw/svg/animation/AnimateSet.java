package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.graphics.Matrix;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.SetXAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.StrokeAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.StrokeWidthAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.VisibilityAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RenderNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Rendering of Set and Selective Animations.
 */
class AnimateSet {

    /**
     * Held by reference, not copied, and passed to StrokeAnimation, so it sees the caller's later
     * changes to the map.
     */
    private LinkedHashMap<String, RenderNode> mRenderMap;
    private float mScaleFactor = 1.0f;
    private Svg mSvg;

    /**
     * AnimateSet construction.
     *
     * @param renderMap Map to hold a RenderNode per SVG node.
     * @param svg       Svg object which has SVG data.
     * @param scale     Scaling Value.
     */
    public AnimateSet(final LinkedHashMap<String, RenderNode> renderMap, final Svg svg, final float scale) {
        this.mRenderMap = renderMap;
        this.mSvg = svg;
        this.mScaleFactor = scale;
    }

    /**
     * Render Set Animation.
     *
     * @param player     AnimationPlayer object.
     * @param animation  One instance of Svg Animation
     * @param id         Svg node id
     * @param isPath     True if the target node is of a path element.
     * @param isText     True if the target node is inside a Text element
     * @param tranform   Matrix to be used (group multiplied with Animation Trasform)
     * @param animations Collection of Animation.
     */
    public void render(final AnimationPlayer player, RendererAnimation animation, final String id, final boolean isPath, final boolean isText, final Matrix tranform, final List<Animation> animations) {
        // Stays 0 when duration is null, "indefinite" or "media". Any other value must parse as a
        // float, or parseFloat throws.
        float dur = 0;
        if (null != animation.duration && !animation.duration.equalsIgnoreCase("indefinite") && !animation.duration.equalsIgnoreCase("media")) {
            dur = Float.parseFloat(animation.duration);
        }
        // change visibility(transparent)/hide
        if (animation.attributeName.equalsIgnoreCase("visibility") || animation.attributeName.equalsIgnoreCase("display")) {
            VisibilityAnimation v = new VisibilityAnimation(player, animations);
            v.render(animation, id, dur, isPath);
        }
        if (animation.attributeName.equalsIgnoreCase("stroke-width")) {
            StrokeWidthAnimation w = new StrokeWidthAnimation(player, animations);
            w.render(animation, id, dur, isPath, isText, tranform, mScaleFactor);
        }
        if (animation.attributeName.equalsIgnoreCase("stroke")) {
            StrokeAnimation s = new StrokeAnimation(player, mRenderMap, animations);
            s.render(animation, id, dur, isPath);
        }
        // This is a case-sensitive substring test. Any name holding a lowercase "x" qualifies, not
        // only "x" itself.
        if (animation.attributeName.contains("x")) {
            SetXAnimation x = new SetXAnimation(player, animations);
            x.render(animation, id, dur, isPath, isText, tranform, mSvg);
        }
    }

}
