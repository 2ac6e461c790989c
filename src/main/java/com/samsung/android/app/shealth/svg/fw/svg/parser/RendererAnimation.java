package com.samsung.android.app.shealth.svg.fw.svg.parser;

import java.util.ArrayList;

/**
 * Raw attributes of one animate or animateTransform element. Most fields stay null when the
 * attribute is absent.
 */
public class RendererAnimation implements Cloneable {

    // Store attributes from the 'animate' or 'animateTransform' tag
    public String animatetag = null;

    // Store attributes from the 'animate' tag
    public String attributeName = null;

    // Store attributes from the 'animateTransform' tag
    public String attributeType = null;
    public String duration = null;

    // Common tags
    public final ArrayList<String> begin = new ArrayList<String>();

    {
        begin.add("0");
    }

    public ArrayList<String> end = null;
    public String min = null;
    public String max = null;
    /**
     * "always" is the SMIL default for restart.
     */
    public String restart = "always";
    public String repeatCount = null;
    public String repeatDur = null;
    public String fill = null;

    // Animation tags
    public String calcMode = null;            // 'calcMode'= {"discrete" | "linear" | "paced"}
    public String additive = null;            // 'additive' = {"replace" | "sum" }
    public String accumulate = null;          // 'accumulate' = {"none" | "sum" }
    public ArrayList<Float> keyTimes = null;
    public ArrayList<ArrayList<Float>> keySplines = null;

    public ArrayList<String> values = null;
    public ArrayList<Svg.PathDataNode[]> valuesPath = null;
    public String from = null;
    public String to = null;
    public String by = null;

    public Svg.PathDataNode[] path = null;
    public ArrayList<Float> keyPoints = null;
    public String rotate = null;
    public String origin = null;

    public String type = null;              // 'type' =  {"translate" | "scale" | "rotate"| "skewX"| "skewY"}

    public String groupId = null;

    public String id = null;

    /**
     * The copy is shallow, so lists and arrays are shared with the original. InternalError cannot
     * occur because the class implements Cloneable.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

}
