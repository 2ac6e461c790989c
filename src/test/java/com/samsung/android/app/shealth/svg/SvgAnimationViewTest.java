/*
 * Tests SvgAnimationView under Robolectric with native graphics by playing SVG animations against
 * a controlled clock. Each test loads a raw resource or inline markup, starts the animation, lays
 * the view out at 96x96 and then advances the main looper in 16 ms steps. It then reads the
 * animated state back from the view's group nodes, its group transform matrices or its animation
 * player. The paused choreographer set up before each test ties frame delivery to those looper
 * steps, so elapsed animation time is set by the numbers passed to idle.
 */
package com.samsung.android.app.shealth.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;

import com.samsung.android.app.shealth.svg.api.view.SvgAnimationView;
import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.game.gamelive.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgAnimationViewTest {

    /**
     * JUnit makes a new test instance for each test method, so every test starts with a fresh
     * view.
     */
    private final SvgAnimationView mView = new SvgAnimationView(RuntimeEnvironment.getApplication());

    @Before
    public void framesFollowTheClock() {
        // While paused, frames are delivered only as the looper's clock is advanced, so animation
        // time moves only inside idle().
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void timerFadesItsCircleAsTheLooperAdvances() {
        // opacity 1 -> 0.2 over 1s, frozen at the end
        mView.setResourceId(R.raw.timer);
        mView.startAnimation();
        // A 96x96 layout puts the view centre at (48,48), which angle() measures around.
        mView.layout(0, 0, 96, 96);

        idle(500);
        int half = circleAlpha();
        // Half of the fade gives opacity 0.6, an alpha of about 153; the wide window allows for
        // frame rounding and for whatever easing the player applies.
        assertTrue("alpha " + half, half > 80 && half < 230);
        idle(1000);
        // At 1.5 s the fade has ended and is frozen at 0.2, and 0.2 * 255 gives 51.
        assertEquals(51, circleAlpha());
    }

    @Test
    public void spinnerTurnsAndStartsAgainForEachRepeat() {
        // rotate 0 -> 360 about the centre in 1s; the view plays it three times
        mView.setResourceId(R.raw.loading_circle6_modified);
        mView.setRepeatCount(3);
        mView.startAnimation();
        mView.layout(0, 0, 96, 96);

        idle(250);
        float first = angle();
        // A quarter of the one-second turn is about 90 degrees.
        assertTrue("angle " + first, first > 45 && first < 135);
        idle(1000);
        float second = angle();
        // At 1250 ms the second pass has started over and is again a quarter in, so the angle is
        // back near 90 degrees rather than near 450.
        assertTrue("angle " + second, second > 45 && second < 135);
        // This is the second of three passes, so the player is still running.
        assertTrue(mView.getComponentAnimationPlayer().isRunning());
        idle(2000);
        // At 3250 ms all three one-second passes have ended, so the player has stopped.
        assertTrue(!mView.getComponentAnimationPlayer().isRunning());
    }

    @Test
    public void accumulatedScaleGrowsOnEveryRepeat() {
        // scale 1 -> 1.5 in 1s, three passes that each add the previous end: the third runs 4 -> 4.5
        mView.setResourceFromInputStream(SvgImageViewTest.stream("<svg xmlns=\"http://www.w3.org/2000/svg\""
                + " width=\"48\" height=\"48\" viewBox=\"0 0 48 48\"><g id=\"pulse\"><circle cx=\"4\" cy=\"4\" r=\"2\"/>"
                + "<animateTransform attributeName=\"transform\" type=\"scale\" from=\"1\" to=\"1.5\" dur=\"1s\""
                + " repeatCount=\"3\" accumulate=\"sum\"/></g></svg>"));
        mView.startAnimation();
        mView.layout(0, 0, 96, 96);

        idle(2500);
        // For a uniform scale matrix, mapRadius(1) returns the scale factor itself.
        float scale = mView.getSvgImageComponent().getGroupNode("pulse").scaleTransform.mapRadius(1);
        // At 2.5 s the third pass is halfway through, so the value falls strictly between that
        // pass's ends.
        assertTrue("scale " + scale, scale > 4 && scale < 4.5);
    }

    @Test
    public void motionWithIndefiniteRepeatKeepsMoving() {
        // moves 0,0 -> 10,0 in 1s, for ever
        mView.setResourceFromInputStream(SvgImageViewTest.stream("<svg xmlns=\"http://www.w3.org/2000/svg\""
                + " width=\"48\" height=\"48\" viewBox=\"0 0 48 48\"><g id=\"dot\"><circle cx=\"4\" cy=\"4\" r=\"2\"/>"
                + "<animateMotion from=\"0 0\" to=\"10 0\" dur=\"1s\" repeatCount=\"indefinite\"/></g></svg>"));
        mView.startAnimation();
        mView.layout(0, 0, 96, 96);

        idle(1500);
        float[] origin = {0, 0};
        mView.getGroupTransform("dot").mapPoints(origin);
        // At 1.5 s the second pass is halfway, so the group's translation moves the origin to
        // about x = 5.
        assertTrue("x " + origin[0], origin[0] > 2 && origin[0] < 18);
        // An indefinite repeat count keeps the player running after the first pass.
        assertTrue(mView.getComponentAnimationPlayer().isRunning());
    }

    @Test
    public void strokeColourSkipsAPathWithoutStroke() {
        // stroke green -> blue on a group whose first path has no stroke and whose second has one
        mView.setResourceFromInputStream(SvgImageViewTest.stream("<svg xmlns=\"http://www.w3.org/2000/svg\""
                + " width=\"48\" height=\"48\" viewBox=\"0 0 48 48\"><g id=\"pair\">"
                + "<circle cx=\"12\" cy=\"24\" r=\"8\" fill=\"#ff0000\"/>"
                + "<circle cx=\"36\" cy=\"24\" r=\"8\" fill=\"#ff0000\" stroke=\"#000000\"/>"
                + "<animate attributeName=\"stroke\" from=\"#00ff00\" to=\"#0000ff\" dur=\"1s\" fill=\"freeze\"/>"
                + "</g></svg>"));
        mView.startAnimation();
        mView.layout(0, 0, 96, 96);

        idle(1500);
        // Child 1 is the circle that declares a stroke.
        PathNode stroked = (PathNode) mView.getSvgImageComponent().getGroupNode("pair").children.get(1);
        // After the freeze, the stroke holds the animation's end colour, opaque blue.
        assertEquals(0xff0000ff, stroked.paintStroke.getColor());
    }

    @Test
    public void spinnerTurnsAboutTheNewCentreAfterAResize() {
        // rotate about the centre; the view doubles in size a quarter turn in
        mView.setResourceId(R.raw.loading_circle6_modified);
        // The test expects the rotation to keep following the view's centre across the resize
        // below.
        mView.setNeedResetOnSizeChanged(false);
        mView.startAnimation();
        mView.layout(0, 0, 96, 96);

        idle(250);
        mView.layout(0, 0, 192, 192);
        idle(250);
        Matrix matrix = mView.getGroupTransform("spinner");
        float[] points = {96, 96, 192, 96};
        matrix.mapPoints(points);
        // The view is now 192x192, so its centre is (96,96), and a rotation about the centre must
        // leave that point in place to within 1 px.
        assertEquals(96, points[0], 1);
        assertEquals(96, points[1], 1);
        // The point starts 96 px right of the centre, at angle 0. atan2 gives its new angle in
        // screen coordinates, and adding 360 before the modulo folds negative results into 0..360.
        float angle = (float) ((Math.toDegrees(Math.atan2(points[3] - 96, points[2] - 96)) + 360) % 360);
        assertTrue("angle " + angle, angle > 45 && angle < 135);
    }

    /** Advances the clock frame by frame. */
    private void idle(long millis) {
        // Each step moves the clock 16 ms and the loop runs while t < millis. idle(500) therefore
        // takes 32 steps and moves the clock 512 ms, rounding up to the next multiple of 16.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private int circleAlpha() {
        // Returns the fill alpha of the first child of the "timer" group, which is the node the
        // fade animates.
        return ((PathNode) mView.getSvgImageComponent().getGroupNode("timer").children.get(0)).paintFill.getAlpha();
    }

    /** The spinner group's rotation, about the view centre, in degrees 0..360. */
    private float angle() {
        Matrix matrix = mView.getGroupTransform("spinner");
        // (96,48) lies 48 px right of the centre (48,48), at angle 0. A 90-degree rotation maps it
        // to (48,96), and atan2(48, 0) gives 90.
        float[] point = {96, 48};
        matrix.mapPoints(point);
        return (float) ((Math.toDegrees(Math.atan2(point[1] - 48, point[0] - 48)) + 360) % 360);
    }
}
