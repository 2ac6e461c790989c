/*
 * Builds a render-time copy of a parsed group, taking its id, keyframe timing, merge settings,
 * draw flag, paint and filter flag, and building a new Path from its clip path and a new MaskNode
 * from its mask. Children are copied recursively. Path and text children go through their copy
 * constructors, nested groups become new RenderNodes, and children of any other type are dropped.
 * The result is a tree of render nodes with copied leaves.
 */
package com.samsung.android.app.shealth.svg.fw.svg.parser;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

public class RenderNode extends Node {

    public final boolean isKeyFrame;
    public final float keyframeDelay;
    public final float keyframeDur;
    public boolean draw;
    public final Paint fill;
    public final ArrayList<Matrix> textmtrices;
    /**
     * The constructor never sets this, so it stays the identity matrix until a caller changes it.
     */
    public final Matrix scaleTransform = new Matrix();
    public GroupNode.TrackMatte mergePath;
    public String pathOperation;
    public final ArrayList<Node> children;
    public boolean visited = false;
    public final Matrix grouptransform;

    public RenderNode(GroupNode groupObj) {
        // The node's own transform starts as identity, while the group's matrix is kept as a
        // separate copy in grouptransform.
        this.transform = new Matrix();
        this.grouptransform = new Matrix(groupObj.transform);
        this.children = new ArrayList<>();

        this.id = groupObj.id;
        this.isKeyFrame = groupObj.isKeyFrame;
        this.keyframeDur = groupObj.keyframeDur;
        this.keyframeDelay = groupObj.keyframeDelay;
        this.mergePath = groupObj.mergePath;
        this.pathOperation = groupObj.pathOperation;

        // Each child is tested against the three types independently. A child matching none of
        // them is skipped, so the copy can have fewer children than the source.
        for (int i = 0; i < groupObj.children.size(); i++) {
            if (groupObj.children.get(i) instanceof PathNode) {
                children.add(new PathNode((PathNode) groupObj.children.get(i)));
            }
            if (groupObj.children.get(i) instanceof TextNode) {
                children.add(new TextNode((TextNode) groupObj.children.get(i)));
            }
            if (groupObj.children.get(i) instanceof GroupNode) {
                // Recursion happens here: a nested group's whole subtree is rebuilt as RenderNodes
                // and leaf copies.
                children.add(new RenderNode((GroupNode) groupObj.children.get(i)));
            }
        }

        this.textmtrices = new ArrayList<Matrix>();

        if (groupObj.clipPath != null) {
            this.clipPath = new Path(groupObj.clipPath);
        } else {
            this.clipPath = null;
        }

        if (groupObj.mask != null) {
            this.mask = new MaskNode(groupObj.mask);
        } else {
            this.mask = null;
        }

        // This reduces to !groupObj.draw. For example, a group with draw = false starts with
        // visited = true.
        this.visited = false || !groupObj.draw;

        this.draw = groupObj.draw;
        // The fill is the same Paint object the group holds, not a copy, so a change to it shows
        // in both.
        this.fill = groupObj.fill;
        this.hasFilter = groupObj.hasFilter;

    }
}
