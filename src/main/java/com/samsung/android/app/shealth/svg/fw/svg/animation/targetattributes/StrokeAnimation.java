/*
 * Turns a parsed SVG colour animation of a stroke into rgb property animations. It appends them to
 * the caller's list, which render also returns. render splits the value list into consecutive
 * segments, resolves each endpoint to a packed colour through getColor, and schedules the segments
 * either back to back or by keyTimes. getColor reads current colours from the shared
 * id-to-RenderNode map. For paths it uses the group's node and the matching child path.
 * reverseAnimation may then add a 1 ms step back to the first colour.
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

public class StrokeAnimation {
    private final AnimationPlayer mAniplayer;
    /**
     * Shared output list; render only appends to it, so animations from earlier calls stay in
     * place.
     */
    private final List<Animation> mAnimations;
    /**
     * Looked up by id, or by groupId for paths, when a value is inherit, currentColor or null.
     */
    private final LinkedHashMap<String, RenderNode> mRenderMap;

    public StrokeAnimation(AnimationPlayer mAniplayer, LinkedHashMap<String, RenderNode> mRenderMap, List<Animation> mAnimations) {
        this.mAniplayer = mAniplayer;
        this.mAnimations = mAnimations;
        this.mRenderMap = mRenderMap;
    }

    /**
     * Runs the whole segment schedule once per begin entry, or once if begin is null. dur spans
     * all segments. isPath means id names a child path and the animation targets groupId.
     */
    public List<Animation> render(RendererAnimation rAnimate ,String id, float dur,boolean isPath) {
        float startDelay = 0;
        float duration = dur;
        int begin =rAnimate.begin!=null?rAnimate.begin.size():1;
        for (int k=0;k<begin;k++){
            startDelay = 0;
            if (rAnimate.begin!=null){
                try {
                    // Only the first entry is checked, so an indefinite first entry gives every
                    // repetition a 0 delay; a parse failure also leaves 0.
                    if(!rAnimate.begin.get(0).contains("indefinite")) {
                        startDelay = Float.parseFloat(rAnimate.begin.get(k));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            float[] mBezierFirst ={0f, 0f};
            float[] mBezierSecond={0f, 0f};
            // from and to replace any values list with two entries, keeping only the first
            // space-separated token of each.
            if (rAnimate.from!=null && rAnimate.to!= null) {
                String[] valuesphone = rAnimate.from.split(" ");
                String[] valuesphone1 = rAnimate.to.split(" ");
                rAnimate.values = new ArrayList<>();
                rAnimate.values.add(valuesphone[0]);
                rAnimate.values.add(valuesphone1[0]);
            }
            if (rAnimate.values != null){
                if (rAnimate.keyTimes == null) {
                    // Without keyTimes the span is split evenly, e.g. dur 900 with three values
                    // gives two 450 ms segments.
                    duration = dur/(rAnimate.values.size()-1);
                }
                for (int i = 0;i<rAnimate.values.size()-1;i++){
                    if (rAnimate.keySplines != null) {
                        mBezierFirst[0] = rAnimate.keySplines.get(i).get(0);
                        mBezierFirst[1] = rAnimate.keySplines.get(i).get(1);
                        mBezierSecond[0] = rAnimate.keySplines.get(i).get(2);
                        mBezierSecond[1] = rAnimate.keySplines.get(i).get(3);
                    }
                    int from = getColor(rAnimate ,id,isPath,rAnimate.values.get(i));
                    int to = getColor(rAnimate ,id,isPath,rAnimate.values.get(i+1));

                    // -1 marks a value getColor could not resolve; such a segment adds nothing and
                    // does not advance startDelay.
                    if (from!=-1 && to !=-1) {
                        Animation fillAnim = mAniplayer.CreatePropertyAnimation(from, to, "rgb", false);
                        if (isPath) {
                            fillAnim.setId(rAnimate.groupId);
                            fillAnim.setpathId(id);
                        } else {
                            fillAnim.setId(id);
                        }
                        fillAnim.setStroke(2);
                        if (rAnimate.keyTimes != null) {
                            // keyTimes are fractions of dur, e.g. keyTimes 0, 0.25, 1 with dur
                            // 1000 and begin 200 give segments at 200 for 250 ms and at 450 for
                            // 750 ms.
                            fillAnim.setStartDelay(((int) (rAnimate.keyTimes.get(i) * duration)) + (int) startDelay);
                            fillAnim.setDuration((int) ((rAnimate.keyTimes.get(i + 1) - rAnimate.keyTimes.get(i)) * duration));
                        } else {
                            fillAnim.setStartDelay((int) startDelay);
                            fillAnim.setDuration((int) duration);
                            startDelay = startDelay + duration;
                        }if (rAnimate.keySplines != null){

                            fillAnim.setInterpolator(BezierInterpolator.create(mBezierFirst[0],mBezierFirst[1],mBezierSecond[0],mBezierSecond[1]));                        }
                        mAnimations.add(fillAnim);

                    }
                }
                // With keyTimes, startDelay still holds only the begin offset, so begin plus dur
                // is passed; otherwise it has already moved past the last added segment.
                reverseAnimation(rAnimate,isPath,id,rAnimate.keyTimes != null ? startDelay + duration : startDelay);
            }
        }

        return mAnimations;
    }
    /**
     * Returns -1 when nothing resolves. inherit reads the fill colour of the group node (isPath)
     * or of id's node. currentColor and null scan the group's PathNode children for a
     * case-insensitive id match, and the last match wins. currentColor reads that path's color and
     * null reads its stroke. Other text is parsed by SvgParser, and a parse failure leaves -1.
     */
    private int getColor(RendererAnimation rAnimate,String id,boolean isPath,String value) {
        int from = -1;
        ArrayList<PathNode> gChildPaths;
        if (value != null) {
            if (value.equals("inherit")) {
                if (isPath) {
                    from = mRenderMap.get(rAnimate.groupId).fill.getColor();
                } else {
                    from = mRenderMap.get(id).fill.getColor();
                }
            } else if (value.equals("currentColor")) {
                // Non-path targets have no currentColor lookup, so they get -1.
                if (isPath) {
                    gChildPaths = new ArrayList<>();
                    for (int k = 0; k < mRenderMap.get(rAnimate.groupId).children.size(); k++) {
                        if (mRenderMap.get(rAnimate.groupId).children.get(k) instanceof PathNode) {
                            gChildPaths.add((PathNode) mRenderMap.get(rAnimate.groupId).children.get(k));
                        }
                    }

                    for (int l = 0; l < gChildPaths.size(); l++) {
                        if (gChildPaths.get(l).id.equalsIgnoreCase(id)) {
                            from = gChildPaths.get(l).state.style.color.colour;
                        }
                    }
                }
            } else {
                try {
                    from = SvgParser.parseColour(value).colour;
                } catch (SAXException e) {
                    e.printStackTrace();
                }
            }
        }else{
            if(isPath){
                gChildPaths = new ArrayList<>();
                for (int k = 0;k<mRenderMap.get(rAnimate.groupId).children.size();k++){
                    if (mRenderMap.get(rAnimate.groupId).children.get(k) instanceof PathNode){
                        gChildPaths.add((PathNode) mRenderMap.get(rAnimate.groupId).children.get(k));
                    }
                }
                for (int l = 0;l<gChildPaths.size();l++){
                    if (gChildPaths.get(l).id.equalsIgnoreCase(id)){
                        // Requires the path's stroke to be a Svg.Colour, or the cast fails.
                        from = ((Svg.Colour) gChildPaths.get(l).state.style.stroke).colour;
                    }
                }
            }else {
                // For non-path targets a null value reads the node's fill colour, not its stroke.
                from = mRenderMap.get(id).fill.getColor();
            }
        }
        return from;
    }

    /**
     * Unless fill is "freeze", adds a 1 ms animation from the last value back to the first at
     * startDelay. This restores the starting colour. It is skipped when either colour is -1.
     */
    private void reverseAnimation(RendererAnimation rAnimate,boolean isPath,String id,float startDelay) {
        if (null == rAnimate.fill || !rAnimate.fill.equalsIgnoreCase("freeze")){
            int from1 = getColor(rAnimate,id,isPath,rAnimate.values.get(rAnimate.values.size()-1));
            int to1   = getColor(rAnimate,id,isPath,rAnimate.values.get(0));
            if (from1 == -1 || to1 == -1) {
                return;
            }

            Animation fillAnim1 = mAniplayer.CreatePropertyAnimation(from1, to1, "rgb", false);
            if (isPath){
                fillAnim1.setId(rAnimate.groupId);
                fillAnim1.setpathId(id);
            }else {
                fillAnim1.setId(id);
            }
            fillAnim1.setStroke(2);
            fillAnim1.setStartDelay((int) startDelay);
            fillAnim1.setDuration(1);
            mAnimations.add(fillAnim1);
        }
    }
}
