package com.samsung.android.app.shealth.svg.fw.svg.parser;

import java.util.ArrayList;

/**
 * Class to store ClipPath references along with child nodes.
 */
public class ClipNode extends Node {
    public boolean clipPathUnitsAreUser = false;
    public final ArrayList<Node> children;

    /**
     * The children list starts empty, and since the field is final the same list is kept for the
     * node's whole life.
     */
    public ClipNode() {
        children = new ArrayList<>();
    }

    /**
     * Referenced by Use element
     */
    public static class UseElement extends Node {
        public Svg.Use useElem;
        public Node parentRef;
    }
}
