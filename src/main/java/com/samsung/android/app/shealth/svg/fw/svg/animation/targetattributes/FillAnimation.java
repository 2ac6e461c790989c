/*
 * Builds colour animations for an element's fill from SVG-style from/to or values lists and
 * appends them to a shared list. render turns each pair of consecutive values into an "rgb"
 * property animation, resolving each value to a colour through getColor. getColor reads special
 * values ("inherit", "currentColor", or no value) from the render nodes held in the id map. After
 * the segments, reverseAnimation may add a one-millisecond jump back to the first colour at the
 * end time. Timing follows keyTimes when given; otherwise the duration is split evenly and
 * segments follow one another.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RenderNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;
import com.samsung.android.app.shealth.svg.fw.svg.parser.SvgParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xml.sax.SAXException;

import unnamed.BezierInterpolator;

/**
 * Builds fill color animations for svg paths.
 */
public class FillAnimation {

    private final AnimationPlayer mAniplayer;
    /**
     * Shared output list from the caller; each method here only appends to it.
     */
    private final List<Animation> mAnimations;
    /**
     * Render nodes keyed by id. It is looked up by the group id for group animations and by the
     * element id otherwise.
     */
    private final LinkedHashMap<String, RenderNode> mRenderMap;

    public FillAnimation(AnimationPlayer aniplayer, LinkedHashMap<String, RenderNode> renderMap, List<Animation> animations) {
        mAniplayer = aniplayer;
        mAnimations = animations;
        mRenderMap = renderMap;

    }

    public List<Animation> render(RendererAnimation renderAnim, String idtoMapAnimation, float animationDuration, boolean groupAnimation) {
        float soffset_temp = 0.0f;

        if (renderAnim.begin != null) {
            try {
                soffset_temp = renderAnim.begin.get(0).contains("indefinite") ? 0.0f : Float.parseFloat(renderAnim.begin.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A from/to pair replaces any values list with two entries, keeping only the first
        // space-separated token of each: from "red 1" and to "blue" give values red, blue.
        if (renderAnim.from != null && renderAnim.to != null) {
            String[] from = renderAnim.from.split(" ");
            String[] to = renderAnim.to.split(" ");
            renderAnim.values = new ArrayList<String>();
            renderAnim.values.add(from[0]);
            renderAnim.values.add(to[0]);
        }

        float[] controlPoints1 = {0.0f, 0.0f};
        float[] controlPoints2 = {0.0f, 0.0f};

        if (renderAnim.values != null) {

            if (renderAnim.keyTimes == null) {
                // With no keyTimes, 3 values over 1000 ms give two 500 ms segments.
                animationDuration /= (renderAnim.values.size() - 1);
            }
            for (int i = 0; i < renderAnim.values.size() - 1; i++) {

                if (renderAnim.keySplines != null) {
                    // keySplines entry i holds x1, y1, x2, y2 for the segment from value i to
                    // value i+1.
                    controlPoints1[0] = renderAnim.keySplines.get(i).get(0);
                    controlPoints1[1] = renderAnim.keySplines.get(i).get(1);

                    controlPoints2[0] = renderAnim.keySplines.get(i).get(2);
                    controlPoints2[1] = renderAnim.keySplines.get(i).get(3);

                }
                int from_color = getColor(renderAnim, idtoMapAnimation, groupAnimation, renderAnim.values.get(i));
                int to_color = getColor(renderAnim, idtoMapAnimation, groupAnimation, renderAnim.values.get(i + 1));

                // If either end colour cannot be resolved (-1), that segment adds no animation.
                if (from_color != -1 && to_color != -1) {
                    Animation pathfillanimation = mAniplayer.CreatePropertyAnimation(from_color, to_color, "rgb", false);

                    if (groupAnimation) {
                        // In a group, the group id is the animation id and the element id becomes
                        // the path id.
                        pathfillanimation.setId(renderAnim.groupId);
                        pathfillanimation.setpathId(idtoMapAnimation);
                    } else {
                        pathfillanimation.setId(idtoMapAnimation);
                    }
                    if (renderAnim.keyTimes != null) {
                        // keyTimes are fractions of the full duration. Values 0, 0.5, 1 with 1000
                        // ms and begin 100 give delays 100 and 600 and durations 500 and 500.
                        pathfillanimation.setStartDelay((int) (renderAnim.keyTimes.get(i) * animationDuration) + (int) soffset_temp);
                        pathfillanimation.setDuration((int) ((renderAnim.keyTimes.get(i + 1) - renderAnim.keyTimes.get(i)) * animationDuration));
                    } else {
                        pathfillanimation.setStartDelay((int) soffset_temp);
                        pathfillanimation.setDuration((int) animationDuration);
                        soffset_temp = soffset_temp + animationDuration;

                    }

                    if (renderAnim.keySplines != null) {
                        pathfillanimation
                                .setInterpolator(BezierInterpolator.create(controlPoints1[0], controlPoints1[1], controlPoints2[0], controlPoints2[1]));
                    }
                    mAnimations.add(pathfillanimation);
                }
            }

            // soffset_temp has reached the end of the last segment only when keyTimes is null.
            // With keyTimes it is still the begin offset, so the last keyTime is added here.
            if (renderAnim.keyTimes != null) {
                // With the keyTimes 0, 0.5, 1 example above, the reset is placed at 100 + 1 × 1000
                // = 1100 ms.
                soffset_temp += renderAnim.keyTimes.get(renderAnim.values.size() - 1) * animationDuration;
            }
            reverseAnimation(renderAnim, groupAnimation, idtoMapAnimation, soffset_temp);

        }
        return mAnimations;
    }

    /**
     * Resolves one value string to a colour int, with -1 meaning none was found. A null value
     * reads the current colour from the render nodes. A plain colour string is parsed.
     */
    private int getColor(RendererAnimation renderAnim, String idtoMapAnimation, boolean groupAnimation, String value) {
        ArrayList<PathNode> tempList;
        int fillcolor = -1;

        if (value != null) {
            if (value.equals("inherit")) {
                // "inherit" takes the fill colour of the group node, or of the element's own node
                // outside a group.
                fillcolor = groupAnimation ? mRenderMap.get(renderAnim.groupId).fill.getColor() : mRenderMap.get(idtoMapAnimation).fill
                        .getColor();
            } else {
                // "currentColor" is resolved only inside a group. Outside a group it stays -1, so
                // segments that use it are skipped.
                if (value.equals("currentColor")) {
                    if (groupAnimation) {
                        tempList = new ArrayList<PathNode>();
                        for (int currentChild = 0; currentChild < mRenderMap.get(renderAnim.groupId).children.size(); currentChild++) {
                            if (mRenderMap.get(renderAnim.groupId).children.get(currentChild) instanceof PathNode) {
                                tempList.add((PathNode) (mRenderMap.get(renderAnim.groupId).children.get(currentChild)));
                            }
                        }
                        for (int i = 0; i < tempList.size(); i++) {
                            // Ids match without regard to case. If more than one child path
                            // matches, the last match wins, because the loop does not stop.
                            fillcolor = tempList.get(i).id.equalsIgnoreCase(idtoMapAnimation) ? tempList.get(i).state.style.color.colour
                                    : fillcolor;
                        }

                    }

                } else {

                    try {
                        // A SAXException from parsing is printed and leaves the result at -1.
                        fillcolor = SvgParser.parseColour(value).colour;
                    } catch (SAXException e) {

                        e.printStackTrace();
                    }
                }
            }

        } else {
            if (groupAnimation) {
                tempList = new ArrayList<PathNode>();
                for (int currentChild = 0; currentChild < mRenderMap.get(renderAnim.groupId).children.size(); currentChild++) {
                    if (mRenderMap.get(renderAnim.groupId).children.get(currentChild) instanceof PathNode) {
                        tempList.add((PathNode) (mRenderMap.get(renderAnim.groupId).children.get(currentChild)));
                    }
                }

                for (int i = 0; i < tempList.size(); i++) {

                    if (tempList.get(i).id.equalsIgnoreCase(idtoMapAnimation)) {
                        // With no value, a group child path gives its stroke colour, which is cast
                        // to Svg.Colour, not its fill.
                        fillcolor = ((Svg.Colour) (tempList.get(i).state.style.stroke)).colour;
                    }
                }

            } else {
                // With no value outside a group, the element's own fill colour is used.
                fillcolor = mRenderMap.get(idtoMapAnimation).fill.getColor();
            }

        }

        return fillcolor;
    }

    // Unless fill is "freeze", jumps back from the last color to the first one once the animation ends.
    private void reverseAnimation(RendererAnimation renderAnim, boolean groupAnimation, String idtoMapAnimation, float offset) {
        if (renderAnim.fill == null || !renderAnim.fill.equalsIgnoreCase("freeze")) {
            // The reset runs from the last value's colour back to the first value's colour.
            int tempfrom_color = getColor(renderAnim, idtoMapAnimation, groupAnimation, renderAnim.values.get(renderAnim.values.size() - 1));
            int tempto_color = getColor(renderAnim, idtoMapAnimation, groupAnimation, renderAnim.values.get(0));
            // -1 means no colour could be resolved, and then no reset is added.
            if (tempfrom_color == -1 || tempto_color == -1) {
                return;
            }
            Animation reverseanimation = mAniplayer.CreatePropertyAnimation(tempfrom_color, tempto_color, "rgb", false);
            if (groupAnimation) {
                reverseanimation.setId(renderAnim.groupId);
                reverseanimation.setpathId(idtoMapAnimation);
            } else {
                reverseanimation.setId(idtoMapAnimation);
            }

            reverseanimation.setStartDelay((int) offset);
            // A 1 ms duration makes the return to the first colour look like an instant switch,
            // starting at the offset render passed in.
            reverseanimation.setDuration(1);
            mAnimations.add(reverseanimation);
        }

    }
}
