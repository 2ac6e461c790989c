/*
 * Maps the attribute names, units, value data types and keyword values met while parsing SVG and
 * its CSS to fixed constants. Name and Constant each store the exact text as written in a document
 * and return it through getValue, so parsing code can compare raw strings against an entry. Units
 * pairs each unit with a small integer code, and Datatype is a bare tag with no stored value. Name
 * and Constant share some texts, such as "end", "rotate" and "href", but they are separate types,
 * so the same string can resolve to either depending on which enum is searched.
 */
package com.samsung.android.app.shealth.svg.fw.svg.parser;

/**
 * Holds the attribute related enums used while parsing.
 */

public class Attribute {

    /**
     * Names of common attributes in CSS files of SVGs
     */
    public enum Name {
        //Renderer attributes
        VIEWBOX("viewBox"), ID("id"), VISIBILITY("visibility"), DISPLAY("display"), OPACITY("opacity"),
        /**
         * Texts keep their exact SVG spelling and case: hyphenated for CSS-style properties such
         * as "fill-rule", and camel case for XML attributes such as "viewBox". Under an exact
         * comparison, an entry matches only input spelled the same way.
         */
        BACKGROUND("background"), COLOR("color"), FILL("fill"), FILL_RULE("fill-rule"), FILL_OPACITY("fill-opacity"),
        STROKE("stroke"), STROKE_OPACITY("stroke-opacity"), STROKE_WIDTH("stroke-width"),
        STROKE_LINECAP("stroke-linecap"), STROKE_LINEJOIN("stroke-linejoin"),
        STROKE_DASHARRAY("stroke-dasharray"), STROKE_DASHOFFSET("stroke-dashoffset"),
        STROKE_MITERLIMIT("stroke-miterlimit"), FONT_FAMILY("font-family"), FONT_SIZE("font-size"),
        FONT_WEIGHT("font-weight"), FONT_STYLE("font-style"), TEXT_ANCHOR("text-anchor"),
        CLIP_RULE("clip-rule"), MASK("mask"),

        //Shape specific attributes
        X("x"), Y("y"), WIDTH("width"), HEIGHT("height"), X1("x1"), Y1("y1"), X2("x2"), Y2("y2"), CX("cx"),
        CY("cy"), R("r"), RX("rx"), RY("ry"), FX("fx"), FY("fy"), TRANSFORM("transform"), D("d"), POINTS("points"),

        //Gradient specific attributes
        STOP_COLOR("stop-color"), STOP_OPACITY("stop-opacity"), SOLID_COLOR("solidColor"), SOLID_OPACITY("solidOpacity"),

        //LinearGradient specific attributes
        OFFSET("offset"), GRADIENTUNITS("gradientUnits"), GRADIENTTRANSFORM("gradientTransform"),
        SPREADMETHOD("spreadMethod"), CLIPPATHUNITS("clipPathUnits"), CLIP_PATH("clip-path"),
        MASKUNITS("maskUnits"), MASKCONTENTUNITS("maskContentUnits"), HREF("href"),

        //Animation Specific Properties
        CALCMODE("calcMode"), KEYTIMES("keyTimes"), KEYSPLINES("keySplines"), BEGIN("begin"),
        DUR("dur"), END("end"), MIN("min"), MAX("max"), RESTART("restart"), REPEATCOUNT("repeatCount"),
        REPEATDUR("repeatDur"), ADDITIVE("additive"), ACCUMULATE("accumulate"),

        //Filter specific properties
        FILTER_UNITS("filterUnits"),
        DX("dx"), DY("dy"), RESULT("result"), IN("in"), MODE("mode"),
        STD_DEVIATION("stdDeviation"), FILTER("filter"),

        STYLE("style"), ATTRIBUTE_TYPE("attributeType"), MIX_BLEND_MODE("mix-blend-mode"),

        ATTRIBUTENAME("attributeName"), TYPE("type"), FROM("from"), TO("to"), BY("by"), VALUES("values"),
        PATH("path"), ROTATE("rotate"),

        MASK_MODE("mask-mode"), OP("OP"), IS_CLIP_PATH("isClipPath"), ENABLE_BACKGROUND("enable-background"),
        OVERFLOW("overflow"),

        //Text
        STARTOFFSET("startOffset");


        /**
         * Exact attribute text. The constructor sets it once and it never changes, since the enum
         * exposes no setter.
         */
        private String mValue;

        Name(String name) {
            mValue = name;
        }

        public String getValue() {
            return mValue;
        }

    }

    /**
     * Each unit carries an explicit code, from 0 for NONE to 11 for PC. The codes equal
     * declaration order, but they are stored rather than taken from ordinal(), so reordering
     * entries keeps each unit's code.
     */
    public enum Units {
        NONE(0), PX(1), PERCENT(2), SECONDS(3), MILLIS(4), EM(5), EX(6), INCH(7), CM(8), MM(9), PT(10), PC(11);
        private int mValue;

        Units(int value){
            mValue = value;
        }

        public int getValue(){
            return mValue;
        }
    }

    /**
     * Enum which holds the different data types
     */
    public enum Datatype {
        /**
         * Entries carry no stored value, so only identity and declaration order tell them apart.
         */
        COLOR, FLOAT, FLOAT_ARRAY, PATH, STRING, TIME, TIME_ARRAY, MATRIX, SPECIAL_CONSTANT, SPECIAL_URL,
        ATTRIBUTE_ARRAY, INVALID
    }

    /**
     * Constant enum.
     * Holds constant attribute values used in comparisons.
     */
    public enum Constant {
        /**
         * Most texts are lowercase with inner hyphens removed, for example "listitem" and
         * "userspaceonuse". AUTO_REVERSE keeps its hyphen, and XOR, UNION, INTERSECTION and MERGE
         * are uppercase. Under an exact comparison, a new entry matches only input written in the
         * same form.
         */
        INHERIT("inherit"), NONE("none"), HREF("href"), CURR_COLOR("currentColor"), SUM("sum"), REPLACE("replace"), FREEZE("freeze"), REMOVE("remove"),
        DISCRETE("discrete"), LINEAR("linear"), PACED("paced"), SPLINE("spline"), INLINE("inline"), BLOCK("block"), LIST_ITEM("listitem"),
        RUN_IN("runin"), COMPACT("compact"), MARKER("marker"), TABLE("table"), INLINE_TABLE("inlinetable"), TABLE_ROW_GROUP("tablerowgroup"),
        TABLE_HEADER_GROUP("tableheadergroup"), TABLE_FOOTER_GROUP("tablefootergroup"), TABLE_ROW("tablerow"), TABLE_COLUMN("tablecolumn"),
        TABLE_COLUMN_GROUP("tablecolumngroup"), TABLE_CELL("tablecell"), TABLE_CAPTION("tablecaption"), BUTT("butt"), SQUARE("square"),
        MITER("miter"), ROUND("round"), BEVEL("bevel"), INDEFINITE("indefinite"), ALWAYS("always"), MEDIA("media"), WHENNOTACTIVE("whennotactive"),
        NEVER("never"), AUTO("auto"), AUTO_REVERSE("auto-reverse"), PAD("pad"), REFLECT("reflect"), REPEAT("repeat"), START("start"), MIDDLE("middle"),
        END("end"), TRANSLATE("translate"), SCALE("scale"), ROTATE("rotate"), SKEWX("skewx"), SKEWY("skewy"), MATRIX("matrix"),
        SATURATE("saturate"), HUEROTATE("huerotate"), LUMINANCETOALPHA("luminancetoalpha"), USERSPACE_ON_USE("userspaceonuse"),
        OBJECT_BOUNDINGBOX("objectboundingbox"), NORMAL("normal"), BOLD("bold"), BOLDER("bolder"), LIGHTER("lighter"),
        ITALIC("italic"), OBLIQUE("oblique"), SCREEN("screen"), LIGHTEN("lighten"), DARKEN("darken"), MULTIPLY("multiply"),
        ADD("add"), SUBTRACT("subtract"), DIFFERENCE("difference"), INTERSECT("intersect"),

        //StrokeStyle Properties
        CSS("css"), XML("xml"),

        //ClipPath fill-rule
        XOR("XOR"),

        //Path.Op constants
        UNION("UNION"), INTERSECTION("INTERSECTION"), MERGE("MERGE"),

        //Fill Rule constant
        EVENODD("evenodd"), NONZERO("nonzero"),

        //Overflow constant
        SCROLL("scroll"), INITIAL("initial"),

        //Visibility constant
        HIDDEN("hidden"), VISIBLE("visible");


        /**
         * Keyword text returned by getValue. NONE here ("none") is unrelated to Units.NONE, which
         * carries code 0.
         */
        private String mValue;
        Constant(String name) {
            mValue = name;
        }

        public String getValue() {
            return mValue;
        }
    }
}
