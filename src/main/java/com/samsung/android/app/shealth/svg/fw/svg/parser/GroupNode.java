/*
 * Represents a group in the parsed drawing tree: an ordered list of child nodes plus group-level
 * fill, clip, mask, track-matte and keyframe settings. The default constructor starts from
 * identity matrices, no clip or mask, drawing enabled and TrackMatte.NONE. The copy constructor
 * rebuilds the subtree, so a copy's children, clip path and mask can change without touching the
 * original.
 */
package com.samsung.android.app.shealth.svg.fw.svg.parser;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Xfermode;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Class to store group references along with child nodes.
 * 
 */
public class GroupNode extends Node {
    public final ArrayList<Node> children;
    public boolean isKeyFrame;
    public float keyframeDur;
    public float keyframeDelay;
    /**
     * Both queues stay null until the copy constructor creates them, and it does so only when the
     * source group has a mask.
     */
    public LinkedBlockingDeque<BitmapInfo> bitmapQueue = null;
    public LinkedBlockingDeque<Xfermode> xfermodeQueue = null;
    public static class BitmapInfo {
        public Bitmap bm = null;
        public float left;
        public float top;
        public String maskmode = null;
    }

    public boolean draw;
    public Paint fill;

    public static enum TrackMatte {
        NORMAL, INVERTED, NONE
    }

    public TrackMatte mergePath;
    public String pathOperation;

    public GroupNode() {
        transform = new Matrix();
        skewTransform = new Matrix();
        children = new ArrayList<>();
        clipPath = null;
        draw = true;
        fill = null;
        mask = null;
        mergePath = TrackMatte.NONE;
        pathOperation = null;
        hasFilter = false;
    }

    /**
     * The copy starts with identity transforms and default keyframe fields rather than the
     * source's values. draw is set to true whatever the source had.
     */
    public GroupNode(GroupNode originalGroupNode) {
        transform = new Matrix();
        skewTransform = new Matrix();
        children = new ArrayList<>();
        id = originalGroupNode.id;
        // Each child is copied through its own type's copy constructor. A child that is none of
        // PathNode, TextNode or GroupNode is left out of the copy.
        for(int i = 0; i < originalGroupNode.children.size(); i++){
            if(originalGroupNode.children.get(i) instanceof PathNode)
                children.add(new PathNode((PathNode) originalGroupNode.children.get(i)));
            if(originalGroupNode.children.get(i) instanceof TextNode)
                children.add(new TextNode((TextNode) originalGroupNode.children.get(i)));
            if(originalGroupNode.children.get(i) instanceof GroupNode)
                children.add(new GroupNode((GroupNode) originalGroupNode.children.get(i)));
        }
        if(originalGroupNode.clipPath != null)
            clipPath = new Path(originalGroupNode.clipPath);
        else
            clipPath = null;
        if(originalGroupNode.mask != null){
            mask = new MaskNode(originalGroupNode.mask);
            xfermodeQueue = new LinkedBlockingDeque<Xfermode>();
            bitmapQueue = new LinkedBlockingDeque<BitmapInfo>();
        }
        else
            mask = null;
        // The fill Paint object is shared with the source, not duplicated, so changing it affects
        // both groups.
        fill = originalGroupNode.fill;
        mergePath = originalGroupNode.mergePath;
        pathOperation = originalGroupNode.pathOperation;
        hasFilter = originalGroupNode.hasFilter;
        draw = true;
    }
}
