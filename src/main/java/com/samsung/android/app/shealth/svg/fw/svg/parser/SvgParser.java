/*
 * Reads an SVG stream with SAX in a single pass and builds the drawable model in memory. Each svg
 * or g element becomes a GroupNode, shapes and text attach to the innermost open group, and
 * animate, set, animateTransform and animateMotion elements are recorded with the id of the
 * element they target. Parallel stacks of styles and ids follow element nesting, and every
 * element's push in startElement is undone by a pop in endElement, so the stacks stay balanced.
 * Gradients, clip paths, masks, filters and nodes are stored by id as they are read, and url(),
 * href and use references are resolved at the moment the referring element is read, so a reference
 * only works when its target appears earlier in the document.
 */
package com.samsung.android.app.shealth.svg.fw.svg.parser;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;
import android.util.Pair;

import com.samsung.android.app.shealth.svg.fw.svg.parser.filters.FeColorMatrix;
import com.samsung.android.app.shealth.svg.fw.svg.parser.filters.FeOffset;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * SAX handler that turns an SVG document into groups of path and text nodes (pathmap, in document
 * order, the svg element's own group first) and the raw attributes of its SMIL animations
 * (animationList). Shapes keep the coordinates of their group; each group's transform is its
 * whole transform up to the svg element, and matrixset maps the viewBox onto the picture size.
 */
public class SvgParser extends DefaultHandler {

    /**
     * Log tag for the warnings about unreadable colours, bad path data and use elements that
     * cannot be drawn.
     */
    private static final String TAG = SvgParser.class.getSimpleName();

    /**
     * Keyed by group id in insertion order; only groups outside defs, clipPath and mask enter it,
     * and a group without an id attribute is keyed by its generated "#n#" id.
     */
    public final LinkedHashMap<String, GroupNode> pathmap = new LinkedHashMap<>();
    /**
     * (target element id, animation) in document order. groupId of a path or text target is its
     * group's id; it stays null when the target is a group.
     */
    public final List<Pair<String, RendererAnimation>> animationList = new ArrayList<>();
    /**
     * Stays the identity unless the svg element has a usable viewBox; startDocumentElement sets it
     * once.
     */
    public final Matrix matrixset = new Matrix();

    /**
     * Dots per inch used by length() to turn in, cm, mm, pt and pc into pixels.
     */
    private final int mDpi;
    /**
     * Null until the first svg element starts; until then startElement and endElement only keep
     * the style and id stacks balanced.
     */
    private Svg mSvg;
    /**
     * Counter behind generated ids: the first element without an id gets "#1#", the next "#2#",
     * and so on, counted across the whole parse.
     */
    private int mIdCount;

    // One entry per open element.
    private final ArrayDeque<Svg.Style> mStyles = new ArrayDeque<>();
    /**
     * Top entry is the id of the element being read; addAnimation looks one entry below it to find
     * the element an animation sits in.
     */
    private final ArrayDeque<String> mIds = new ArrayDeque<>();
    /**
     * Holds only svg and g elements, innermost on top; shapes, text and use copies are added to
     * the top group.
     */
    private final ArrayDeque<GroupNode> mGroups = new ArrayDeque<>();

    /**
     * Every group, shape, text element and clipPath by id, including those in defs, so use,
     * textPath, clip units and animation targets can find them; a repeated id replaces the earlier
     * entry.
     */
    private final HashMap<String, Node> mNodes = new HashMap<>();
    /**
     * Maps a node's id to the id of the group it sits in; addAnimation reads it to fill an
     * animation's groupId.
     */
    private final HashMap<String, String> mParentGroup = new HashMap<>();
    /**
     * Gradients by id, filled when the gradient element starts so later stops and references find
     * it.
     */
    private final HashMap<String, Gradient> mGradients = new HashMap<>();
    /**
     * Filled when a clipPath closes, with the union of its shapes.
     */
    private final HashMap<String, Path> mClips = new HashMap<>();
    /**
     * Filled when a mask closes; mask() returns these to groups, shapes and text.
     */
    private final HashMap<String, MaskNode> mMasks = new HashMap<>();
    /**
     * Filters by id, registered at the filter start tag and completed by the primitives inside it.
     */
    private final HashMap<String, Filter> mFilters = new HashMap<>();

    /** Depth of defs (and of clipPath/mask content): shapes there are only kept for reference. */
    private int mDefsDepth;
    /**
     * The clipPath being read, or null; while set, addNode and addUse send shapes to it instead of
     * to a group.
     */
    private ClipNode mClip;
    /**
     * A mask is collected in a ClipNode too and only becomes a MaskNode when it closes.
     */
    private ClipNode mMask;
    /**
     * Receives the stops; null outside a gradient element, so a stop elsewhere is ignored.
     */
    private Gradient mGradient;
    /**
     * Receives feOffset, feGaussianBlur and feColorMatrix values; null outside a filter element,
     * so those primitives are ignored elsewhere.
     */
    private Filter mFilter;
    /**
     * The text element being read; characters are only collected while it is set.
     */
    private TextNode mText;
    /**
     * Characters read since the last flush; flushText empties it.
     */
    private final StringBuilder mChars = new StringBuilder();
    /**
     * Pen position of the next text run, set by x, y, dx and dy and moved right by the width of
     * each flushed run.
     */
    private float mTextX, mTextY;
    /**
     * Path the current textPath follows, or null when text runs are laid out on a straight line.
     */
    private Path mTextPath;

    /**
     * coords holds x1, y1, x2, y2 for a linear gradient and cx, cy, r for a radial one, either in
     * user units or as bounding box fractions; offsets and colors are parallel lists that addStop
     * grows together.
     */
    private static class Gradient {
        boolean linear;
        boolean userSpace;
        float[] coords;
        Matrix matrix;
        Shader.TileMode tile = Shader.TileMode.CLAMP;
        String href;
        final ArrayList<Float> offsets = new ArrayList<>();
        final ArrayList<Integer> colors = new ArrayList<>();
    }

    /**
     * One slot per primitive kind, so a second feOffset or feColorMatrix in the same filter
     * replaces the first.
     */
    private static class Filter {
        FeOffset offset;
        FeColorMatrix colorMatrix;
        float blur;
    }

    /**
     * Private: instances are only made by parse, one per document.
     */
    private SvgParser(int dpi) {
        mDpi = dpi;
    }

    /**
     * Reads a whole document. A stream that is not well-formed XML, or has no svg element, throws
     * SAXException.
     */
    public static Svg parse(InputStream in, int dpi) throws IOException, SAXException {
        // A fresh handler per call, so no ids, gradients or stacks leak from one document into the
        // next.
        SvgParser handler = new SvgParser(dpi);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespaces on, SAX fills localName, so a prefixed tag such as "svg:rect" is still
        // matched as "rect" by the switch in startElement.
        factory.setNamespaceAware(true);
        try {
            factory.newSAXParser().parse(in, handler);
        } catch (ParserConfigurationException e) {
            // Wrapped so callers only deal with IOException and SAXException.
            throw new SAXException(e);
        }
        // A well-formed document whose root is not svg and that contains no svg element produces
        // no model at all.
        if (handler.mSvg == null) {
            throw new SAXException("no svg element");
        }
        return handler.mSvg;
    }

    /** External DTDs named by a DOCTYPE are not fetched. */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // Answers every external entity with empty input, so a DOCTYPE never makes the parser open
        // a file or a network connection.
        return new InputSource(new StringReader(""));
    }

    // ------------------------------------------------------------------ elements

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // localName is empty when the parser reports no namespace information; the qualified name
        // is used then.
        String tag = localName.isEmpty() ? qName : localName;
        HashMap<String, String> attrs = readAttributes(attributes);
        // An id from a style declaration also counts here, because readAttributes merges style
        // declarations into the same map.
        String id = attrs.get(Attribute.Name.ID.getValue());
        if (id == null) {
            id = "#" + (++mIdCount) + "#";
        }
        // Each element starts from a copy of its parent's computed style, so inherited values flow
        // down and changes never reach the parent; the root starts from the defaults.
        Svg.Style style = mStyles.isEmpty() ? new Svg.Style() : mStyles.peek().copy();
        if (!isAnimation(tag)) {
            // an animation's fill attribute is its freeze/remove mode, not a paint
            applyStyle(style, attrs);
        }
        // Both pushes happen before the early return below, because endElement pops both for every
        // element, including those read before the svg element.
        mStyles.push(style);
        mIds.push(id);
        // Content that precedes the svg element is skipped.
        if (mSvg == null && !tag.equals("svg")) {
            return;
        }
        switch (tag) {
            case "svg":
                // A nested svg element becomes a plain group; only the first one sets the picture
                // size and viewBox mapping.
                if (mSvg == null) {
                    startDocumentElement(attrs);
                }
                startGroup(id, attrs, style);
                break;
            case "g":
                startGroup(id, attrs, style);
                break;
            case "defs":
                // Shapes inside defs are kept in mNodes for use references but are not added to
                // any group.
                mDefsDepth++;
                break;
            case "path":
            case "rect":
            case "circle":
            case "ellipse":
            case "line":
            case "polyline":
            case "polygon":
                addShape(tag, id, attrs, style);
                break;
            case "use":
                addUse(id, attrs);
                break;
            case "text":
                startText(id, attrs);
                break;
            case "tspan":
            case "textPath":
                // tspan and textPath outside a text element are ignored.
                if (mText != null) {
                    // The characters read so far belong to the enclosing element, so they are
                    // flushed with the parent's style, not with the style this element has just
                    // pushed.
                    flushText(parentStyle());
                    moveText(attrs);
                    if (tag.equals("textPath")) {
                        // The referenced path must appear earlier; an unknown or non-path target
                        // leaves the run on a straight line.
                        Node ref = mNodes.get(href(attrs));
                        mTextPath = ref instanceof PathNode ? ((PathNode) ref).path : null;
                        // startOffset becomes the distance along the path; a percentage of it
                        // yields 0 because the percent base is 0, and y is reset to lie on the
                        // path.
                        mTextX = length(attrs.get(Attribute.Name.STARTOFFSET.getValue()), 0, 0);
                        mTextY = 0;
                    }
                }
                break;
            case "clipPath":
                mClip = new ClipNode();
                mClip.id = id;
                // User units unless clipPathUnits says objectBoundingBox, ignoring case; an absent
                // attribute means user units.
                mClip.clipPathUnitsAreUser = !Attribute.Constant.OBJECT_BOUNDINGBOX.getValue()
                        .equalsIgnoreCase(attrs.get(Attribute.Name.CLIPPATHUNITS.getValue()));
                // Registered so clipPath() can later read its units from the same id.
                mNodes.put(id, mClip);
                // Raising the depth keeps shapes inside the clipPath out of the groups; addNode
                // sends them to mClip instead.
                mDefsDepth++;
                break;
            case "mask":
                // Unlike a clipPath, a mask is not entered in mNodes; the finished MaskNode is
                // stored in mMasks when it closes.
                mMask = new ClipNode();
                mMask.id = id;
                mDefsDepth++;
                break;
            case "linearGradient":
            case "radialGradient":
                startGradient(tag.equals("linearGradient"), id, attrs);
                break;
            case "stop":
                addStop(attrs, style);
                break;
            case "filter":
                mFilter = new Filter();
                // Registered at once so that shapes after the filter's end can name it.
                mFilters.put(id, mFilter);
                break;
            case "feOffset":
                if (mFilter != null) {
                    FeOffset offset = new FeOffset();
                    // Missing dx or dy means no shift; a percentage yields 0 because the percent
                    // base is 0.
                    offset.dxval = new Svg.Length(length(attrs.get(Attribute.Name.DX.getValue()), 0, 0));
                    offset.dyval = new Svg.Length(length(attrs.get(Attribute.Name.DY.getValue()), 0, 0));
                    String in = attrs.get(Attribute.Name.IN.getValue());
                    // Without an in attribute the offset works on the element's own graphic.
                    offset.input = in != null ? in : "SourceGraphic";
                    mFilter.offset = offset;
                }
                break;
            case "feGaussianBlur":
                if (mFilter != null) {
                    // Only the first number of stdDeviation is read; it is used as the shadow
                    // radius when the filter also has an feOffset.
                    mFilter.blur = length(attrs.get(Attribute.Name.STD_DEVIATION.getValue()), 0, 0);
                }
                break;
            case "feColorMatrix":
                if (mFilter != null) {
                    mFilter.colorMatrix = colorMatrix(attrs);
                }
                break;
            case "animate":
            case "animateTransform":
            case "animateMotion":
            case "set":
                // The animation is recorded with its target at once; nothing happens at its end
                // tag.
                addAnimation(tag, attrs);
                break;
            default:
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one run of text in several calls, so the pieces are appended rather than
        // replaced.
        if (mText != null) {
            mChars.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.isEmpty() ? qName : localName;
        // Popped before the mSvg check so the stacks stay balanced for elements read before the
        // svg element.
        Svg.Style style = mStyles.pop();
        String id = mIds.pop();
        if (mSvg == null) {
            return;
        }
        switch (tag) {
            case "svg":
            case "g":
                // Only svg and g elements pushed a group, so only they pop one.
                mGroups.pop();
                break;
            case "defs":
                mDefsDepth--;
                break;
            case "text":
                if (mText != null) {
                    // The characters after the last child element are flushed with the text
                    // element's own style.
                    flushText(style);
                    if (mDefsDepth == 0) {
                        // Text inside defs is kept only in mNodes, where a use element can copy
                        // it.
                        mGroups.peek().children.add(mText);
                    }
                    mText = null;
                }
                break;
            case "tspan":
            case "textPath":
                if (mText != null) {
                    // The tspan's own characters use its style; clearing mTextPath puts later runs
                    // back on a straight line, while the pen position is not restored, so text
                    // after a tspan continues where the tspan ended.
                    flushText(style);
                    mTextPath = null;
                }
                break;
            case "clipPath":
                // The union is stored under the clipPath's id; elements that name it must come
                // after this point.
                mClips.put(id, clipPathOf(mClip));
                mClip = null;
                mDefsDepth--;
                break;
            case "mask":
                // The mask's union of shapes becomes its MaskNode, stored under the mask's id.
                mMasks.put(id, new MaskNode(clipPathOf(mMask), id, true));
                mMask = null;
                mDefsDepth--;
                break;
            case "linearGradient":
            case "radialGradient":
                // Closing the gradient stops further stops from being added to it.
                mGradient = null;
                break;
            case "filter":
                // Closing the filter makes later fe primitives outside it be ignored.
                mFilter = null;
                break;
            default:
                break;
        }
    }

    /**
     * Sets the picture size and the viewBox mapping from the first svg element only.
     */
    private void startDocumentElement(HashMap<String, String> attrs) {
        mSvg = new Svg(this);
        float[] viewBox = numbers(attrs.get(Attribute.Name.VIEWBOX.getValue()));
        // A viewBox counts only with exactly four numbers and positive width and height; "0 0 0
        // 24" is ignored.
        boolean hasViewBox = viewBox.length == 4 && viewBox[2] > 0 && viewBox[3] > 0;
        // A missing width falls back to the viewBox width, and a percentage is taken of it: with
        // viewBox "0 0 48 24", no width gives 48 and width="50%" gives 24; with no usable viewBox
        // both cases give 0.
        float width = length(attrs.get(Attribute.Name.WIDTH.getValue()), hasViewBox ? viewBox[2] : 0, hasViewBox ? viewBox[2] : 0);
        float height = length(attrs.get(Attribute.Name.HEIGHT.getValue()), hasViewBox ? viewBox[3] : 0, hasViewBox ? viewBox[3] : 0);
        mSvg.rect.set(0, 0, width, height);
        // Worked example: viewBox 0 0 24 24 on a 48 by 96 picture scales by min(48/24, 96/24) = 2,
        // giving content 48 high, and moves it down by (96 - 48) / 2 = 24 to centre it.
        if (hasViewBox) {
            // preserveAspectRatio's default, xMidYMid meet
            matrixset.setRectToRect(new RectF(viewBox[0], viewBox[1], viewBox[0] + viewBox[2], viewBox[1] + viewBox[3]),
                    mSvg.rect, Matrix.ScaleToFit.CENTER);
        }
    }

    /**
     * Builds a GroupNode whose transform is the full chain of its ancestors' transforms down to
     * its own.
     */
    private void startGroup(String id, HashMap<String, String> attrs, Svg.Style style) {
        GroupNode group = new GroupNode();
        group.id = id;
        GroupNode parent = mGroups.peek();
        if (parent != null) {
            // Starting from the parent's full transform and pre-concatenating the own one applies
            // the own transform first: with parent translate(10,0) and own scale(2), the point
            // (1,1) becomes (2,2) and then (12,2).
            group.transform.set(parent.transform);
        }
        group.transform.preConcat(transform(attrs.get(Attribute.Name.TRANSFORM.getValue())));
        // False when display is none on this element or visibility hidden is inherited or set
        // here.
        group.draw = isDisplayed(attrs, style);
        group.fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A group's fill is a plain colour; a gradient or missing fill gives black.
        group.fill.setColor(style.fill instanceof Svg.Colour ? ((Svg.Colour) style.fill).colour : Color.BLACK);
        // The alpha replaces the colour's own alpha: opacity 0.5 with fill-opacity 1 gives
        // round(127.5) = 128.
        group.fill.setAlpha(Math.round(255 * style.opacity * style.fillOpacity));
        // A group's clip is always taken in user units, since no bounds are passed.
        group.clipPath = clipPath(attrs, null);
        group.mask = mask(attrs);
        group.hasFilter = filter(attrs) != null;
        if (parent != null) {
            // The parent link is kept even inside defs, while the child is only attached outside
            // defs.
            mParentGroup.put(id, parent.id);
            if (mDefsDepth == 0) {
                parent.children.add(group);
            }
        }
        if (mDefsDepth == 0) {
            pathmap.put(id, group);
        }
        // Registered so use, textPath and animations can find the group by id.
        mNodes.put(id, group);
        mGroups.push(group);
    }

    /**
     * Builds the Path for a basic shape in its own coordinates, then attaches paints, clip, mask
     * and filter state and hands the node to addNode.
     */
    private void addShape(String tag, String id, HashMap<String, String> attrs, Svg.Style style) {
        Svg.PathDataNode[] nodes = null;
        Path path = new Path();
        // Percentages in shape attributes are taken of the picture's width or height.
        RectF box = mSvg.rect;
        switch (tag) {
            case "path":
                nodes = createNodesFromPathData(attrs.get(Attribute.Name.D.getValue()));
                Svg.PathDataNode.nodesToPath(nodes, path);
                break;
            case "rect": {
                float x = length(attrs.get(Attribute.Name.X.getValue()), 0, box.width());
                float y = length(attrs.get(Attribute.Name.Y.getValue()), 0, box.height());
                float w = length(attrs.get(Attribute.Name.WIDTH.getValue()), 0, box.width());
                float h = length(attrs.get(Attribute.Name.HEIGHT.getValue()), 0, box.height());
                // -1 marks an absent rx or ry, so the rules below can tell "absent" apart from 0.
                float rx = length(attrs.get(Attribute.Name.RX.getValue()), -1, box.width());
                float ry = length(attrs.get(Attribute.Name.RY.getValue()), -1, box.height());
                // A rect with zero or negative width or height produces no node at all, not even
                // an entry in mNodes.
                if (w <= 0 || h <= 0) {
                    return;
                }
                // A missing radius takes the other one, and each is capped at half the side: rx
                // absent, ry="5", width 8, height 20 gives rx = min(5, 4) = 4 and ry = min(5, 10)
                // = 5.
                rx = Math.min(rx < 0 ? Math.max(ry, 0) : rx, w / 2);
                ry = Math.min(ry < 0 ? rx : ry, h / 2);
                path.addRoundRect(new RectF(x, y, x + w, y + h), rx, ry, Path.Direction.CW);
                break;
            }
            case "circle":
            case "ellipse": {
                float cx = length(attrs.get(Attribute.Name.CX.getValue()), 0, box.width());
                float cy = length(attrs.get(Attribute.Name.CY.getValue()), 0, box.height());
                // A circle's r serves as both radii.
                float rx = length(attrs.get((tag.equals("circle") ? Attribute.Name.R : Attribute.Name.RX).getValue()), 0, box.width());
                float ry = tag.equals("circle") ? rx : length(attrs.get(Attribute.Name.RY.getValue()), 0, box.height());
                // A zero or negative radius produces no node.
                if (rx <= 0 || ry <= 0) {
                    return;
                }
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                break;
            }
            case "line":
                path.moveTo(length(attrs.get(Attribute.Name.X1.getValue()), 0, box.width()),
                        length(attrs.get(Attribute.Name.Y1.getValue()), 0, box.height()));
                path.lineTo(length(attrs.get(Attribute.Name.X2.getValue()), 0, box.width()),
                        length(attrs.get(Attribute.Name.Y2.getValue()), 0, box.height()));
                break;
            default: {
                // polyline and polygon: points are read as x,y pairs.
                float[] points = numbers(attrs.get(Attribute.Name.POINTS.getValue()));
                if (points.length < 2) {
                    return;
                }
                path.moveTo(points[0], points[1]);
                // A trailing odd number is ignored: "0,0 10,0 10" draws one line from (0,0) to
                // (10,0).
                for (int i = 2; i + 1 < points.length; i += 2) {
                    path.lineTo(points[i], points[i + 1]);
                }
                if (tag.equals("polygon")) {
                    path.close();
                }
                break;
            }
        }
        // The fill rule comes from the style, so an inherited fill-rule also applies.
        path.setFillType(style.fillRule);
        RectF bounds = new RectF();
        // Bounds are taken in the shape's own coordinates, before its transform; they anchor
        // objectBoundingBox clips and gradients.
        path.computeBounds(bounds, true);
        // Built with the filter named by the element; an unknown filter id passes null and adds no
        // effects.
        Svg.RendererState state = rendererState(style, bounds, filter(attrs));
        // Only path elements keep their parsed nodes; the other shapes pass null for them.
        PathNode node = new PathNode(id, path, nodes, transform(attrs.get(Attribute.Name.TRANSFORM.getValue())),
                clipPath(attrs, bounds), state, isDisplayed(attrs, style), null, mask(attrs), null, null, null);
        // True only when the filter id was defined earlier in the document.
        node.hasFilter = filter(attrs) != null;
        addNode(node);
    }

    /**
     * Copies the referenced shape or text under the use element's id, or keeps the reference as-is
     * inside a clipPath or mask.
     */
    private void addUse(String id, HashMap<String, String> attrs) {
        Svg.Use use = new Svg.Use(href(attrs), length(attrs.get(Attribute.Name.X.getValue()), 0, 0),
                length(attrs.get(Attribute.Name.Y.getValue()), 0, 0));
        // The referenced element must appear before the use; a later one is not found.
        Node ref = mNodes.get(use.href);
        Matrix matrix = transform(attrs.get(Attribute.Name.TRANSFORM.getValue()));
        // preTranslate makes x and y apply before the use's own transform, as if translate(x,y)
        // were appended to it: transform="scale(2)" with x="5" moves the origin to (10,0).
        matrix.preTranslate(use.x, use.y);
        // Inside a clipPath or mask the use is stored unresolved with its matrix; clipPathOf
        // applies the referenced shape's transform and then this matrix.
        if (mClip != null || mMask != null) {
            ClipNode.UseElement element = new ClipNode.UseElement();
            element.id = id;
            element.useElem = use;
            element.parentRef = ref;
            element.transform = matrix;
            (mClip != null ? mClip : mMask).children.add(element);
        } else if (ref instanceof PathNode) {
            PathNode copy = new PathNode((PathNode) ref);
            copy.id = id;
            // postConcat applies the referenced node's own transform first and the use's matrix
            // after it.
            copy.transform.postConcat(matrix);
            addNode(copy);
        } else if (ref instanceof TextNode) {
            TextNode copy = new TextNode((TextNode) ref);
            copy.id = id;
            copy.transform.postConcat(matrix);
            addNode(copy);
        } else {
            // Groups, clip paths and ids not yet seen cannot be copied, so such a use draws
            // nothing.
            Log.w(TAG, "use of " + use.href + " is not drawn");
        }
    }

    /** A shape goes to the open clipPath or mask, else to the current group unless in defs. */
    private void addNode(Node node) {
        // Registered by id even in defs, so later use and textPath elements can reach it.
        mNodes.put(node.id, node);
        if (mClip != null || mMask != null) {
            (mClip != null ? mClip : mMask).children.add(node);
        } else if (mDefsDepth == 0) {
            mGroups.peek().children.add(node);
            // The group link lets addAnimation give animations aimed at this node their groupId.
            mParentGroup.put(node.id, mGroups.peek().id);
        }
    }

    // ------------------------------------------------------------------ text

    private void startText(String id, HashMap<String, String> attrs) {
        // Starts collecting one text element; its runs are added by flushText and the node joins
        // the group only at the end tag.
        mText = new TextNode();
        mText.id = id;
        mText.transform = transform(attrs.get(Attribute.Name.TRANSFORM.getValue()));
        // Both flags look at this element's own attributes and style declarations only, not at
        // inherited values.
        mText.hasFill = attrs.containsKey(Attribute.Name.FILL.getValue());
        mText.hasFontSize = attrs.containsKey(Attribute.Name.FONT_SIZE.getValue());
        mText.clipPath = clipPath(attrs, null);
        mText.mask = mask(attrs);
        // Starts the text with an empty character buffer and the pen at the origin before x and y
        // are read.
        mChars.setLength(0);
        mTextX = 0;
        mTextY = 0;
        moveText(attrs);
        mNodes.put(id, mText);
        if (mDefsDepth == 0) {
            // The group link is recorded now, although the node itself joins the group only at the
            // end tag.
            mParentGroup.put(id, mGroups.peek().id);
        }
    }

    private void moveText(HashMap<String, String> attrs) {
        // Only the first entry of an x or y list counts, and an absent value keeps the current pen
        // position.
        mTextX = length(first(attrs.get(Attribute.Name.X.getValue())), mTextX, mSvg.rect.width());
        mTextY = length(first(attrs.get(Attribute.Name.Y.getValue())), mTextY, mSvg.rect.height());
        // dx and dy move relative to the position just set: pen at 30, no x, dx="5 7" gives 35.
        mTextX += length(first(attrs.get(Attribute.Name.DX.getValue())), 0, mSvg.rect.width());
        mTextY += length(first(attrs.get(Attribute.Name.DY.getValue())), 0, mSvg.rect.height());
    }

    /** The characters read so far become one TextUnit drawn with style; x moves past them. */
    private void flushText(Svg.Style style) {
        // Runs of whitespace collapse to one space: "  Hi\n  there " becomes " Hi there ".
        String text = mChars.toString().replaceAll("\\s+", " ");
        mChars.setLength(0);
        // A whitespace-only run is dropped, but the buffer is still emptied.
        if (text.trim().isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(style.fill instanceof Svg.Colour ? ((Svg.Colour) style.fill).colour : Color.BLACK);
        // Unlike a group's fill, the colour's own alpha is multiplied here, so a half-transparent
        // colour at opacity 0.5 ends near a quarter.
        paint.setAlpha(Math.round(Color.alpha(paint.getColor()) * style.fillOpacity * style.opacity));
        paint.setTextSize(style.fontSize);
        paint.setTextAlign(style.textAnchor);
        paint.setTypeface(Typeface.create(style.fontFamily,
                (style.bold ? Typeface.BOLD : 0) | (style.italic ? Typeface.ITALIC : 0)));
        if (mTextPath != null) {
            // A run on a path keeps the path and is placed mTextX along it and mTextY off it.
            mText.templisttextleaves.add(new TextUnit(text, mTextPath, mTextX, mTextY, paint));
        } else {
            mText.templisttextleaves.add(new TextUnit(text, mTextX, mTextY, paint));
        }
        // The pen moves by the measured width of the collapsed run, spaces included, so the next
        // run starts right after it.
        mTextX += paint.measureText(text);
    }

    // ------------------------------------------------------------------ clip, mask, filter

    /** Union of the shapes of a clipPath or mask, each in its own transform. */
    private static Path clipPathOf(ClipNode clip) {
        Path union = new Path();
        for (Node child : clip.children) {
            // A use inside a clip is resolved to the shape it references.
            Node shape = child instanceof ClipNode.UseElement ? ((ClipNode.UseElement) child).parentRef : child;
            if (shape instanceof PathNode) {
                Path path = new Path(((PathNode) shape).path);
                // The shape's own transform applies first and the use's matrix second; text and
                // group children add nothing to the union.
                path.transform(shape.transform);
                if (child != shape) {
                    path.transform(child.transform);
                }
                union.addPath(path);
            }
        }
        return union;
    }

    /**
     * The clip-path in the element's own units; objectBoundingBox units are mapped onto bounds
     * (a group's clip is taken as user units).
     */
    private Path clipPath(HashMap<String, String> attrs, RectF bounds) {
        // Only a clipPath that has already closed is found; a reference to one still open or
        // defined later gives no clip.
        String ref = urlId(attrs.get(Attribute.Name.CLIP_PATH.getValue()));
        Path clip = ref != null ? mClips.get(ref) : null;
        if (clip == null) {
            return null;
        }
        Path path = new Path(clip);
        // The units are read from the ClipNode kept in mNodes under the same id.
        Node node = mNodes.get(ref);
        if (node instanceof ClipNode && !((ClipNode) node).clipPathUnitsAreUser && bounds != null) {
            Matrix matrix = new Matrix();
            // The unit square is stretched onto the bounds: with bounds (10,20)-(110,70), the clip
            // point (0.5,0.5) lands at (60,45).
            matrix.setRectToRect(new RectF(0, 0, 1, 1), bounds, Matrix.ScaleToFit.FILL);
            path.transform(matrix);
        }
        return path;
    }

    private MaskNode mask(HashMap<String, String> attrs) {
        String ref = urlId(attrs.get(Attribute.Name.MASK.getValue()));
        // Null when the element names no mask or names one that has not closed yet.
        return ref != null ? mMasks.get(ref) : null;
    }

    private Filter filter(HashMap<String, String> attrs) {
        String ref = urlId(attrs.get(Attribute.Name.FILTER.getValue()));
        // Null when the element names no filter or one not defined earlier.
        return ref != null ? mFilters.get(ref) : null;
    }

    /** Only type="matrix" with its 20 values; other types leave the colours alone. */
    private FeColorMatrix colorMatrix(HashMap<String, String> attrs) {
        // The type and in values are stored as written; only the matrix depends on them.
        FeColorMatrix colorMatrix = new FeColorMatrix();
        colorMatrix.type = attrs.get(Attribute.Name.TYPE.getValue());
        colorMatrix.input = attrs.get(Attribute.Name.IN.getValue());
        float[] values = numbers(attrs.get(Attribute.Name.VALUES.getValue()));
        // An absent type is treated as "matrix", and any count of values other than 20 leaves the
        // matrix unset.
        if ((colorMatrix.type == null || colorMatrix.type.equals("matrix")) && values.length == 20) {
            colorMatrix.matrix = new float[4][5];
            for (int i = 0; i < 20; i++) {
                // Values fill the rows in order: value 7 goes to row 7 / 5 = 1, column 7 % 5 = 2.
                colorMatrix.matrix[i / 5][i % 5] = values[i];
            }
        }
        return colorMatrix;
    }

    // ------------------------------------------------------------------ paints and gradients

    private Svg.RendererState rendererState(Svg.Style style, RectF bounds, Filter filter) {
        // Builds the fill and stroke paints for a shape and then lets the filter adjust them.
        Svg.RendererState state = new Svg.RendererState(style);
        if (style.fill != null) {
            state.fillPaint = paint(style.fill, style.fillOpacity * style.opacity, bounds, true);
            // A fill that names a missing or stop-less gradient gives no fill paint, so hasFill is
            // false.
            state.hasFill = state.fillPaint != null;
        }
        // A zero stroke width draws no stroke, whatever the stroke paint.
        if (style.stroke != null && style.strokeWidth > 0) {
            Paint paint = paint(style.stroke, style.strokeOpacity * style.opacity, bounds, false);
            if (paint != null) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(style.strokeWidth);
                paint.setStrokeCap(style.lineCap);
                paint.setStrokeJoin(style.lineJoin);
                paint.setStrokeMiter(style.miterLimit);
                if (style.dashArray != null) {
                    // Dash arrays reaching here have an even length, since applyStyle doubles odd
                    // ones.
                    paint.setPathEffect(new DashPathEffect(style.dashArray, style.dashOffset));
                }
                state.strokePaint = paint;
                state.hasStroke = true;
            }
        }
        if (filter != null) {
            // The colour matrix adjusts the paints before the offset turns them into a shadow.
            if (filter.colorMatrix != null) {
                filter.colorMatrix.render(state.fillPaint, state.strokePaint);
            }
            if (filter.offset != null) {
                // A blur is used only together with an feOffset, as the shadow's radius; a filter
                // with only a blur leaves the paints unchanged.
                if (filter.blur > 0) {
                    filter.offset.radius = new Svg.Length(filter.blur);
                }
                filter.offset.render(state.fillPaint, state.strokePaint);
                state.hasShadow = true;
            }
        }
        return state;
    }

    /**
     * A fill or stroke Paint, or null when a url() names no gradient. Gradients become shaders
     * on fills; a stroke takes the gradient's first stop colour.
     */
    private Paint paint(Svg.SvgPaint svgPaint, float opacity, RectF bounds, boolean fill) {
        // Gets its result in three ways: a colour directly, a gradient as a shader, or a gradient
        // as its first stop colour.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (svgPaint instanceof Svg.Colour) {
            int colour = ((Svg.Colour) svgPaint).colour;
            paint.setColor(colour);
            // Colour alpha times opacity: an opaque colour at 0.5 gives round(127.5) = 128.
            paint.setAlpha(Math.round(Color.alpha(colour) * opacity));
            return paint;
        }
        // Any paint that is not a Colour is a PaintReference here; parsePaint never stores none as
        // a paint object.
        Gradient gradient = mGradients.get(((Svg.PaintReference) svgPaint).href);
        if (gradient == null) {
            return null;
        }
        Gradient stops = gradient;
        // Stops are borrowed through the href chain from the first gradient that has any; the walk
        // ends at a missing target or a direct self-reference, while coordinates, units, transform
        // and spread still come from the referencing gradient.
        while (stops.colors.isEmpty() && stops.href != null && mGradients.get(stops.href) != null
                && mGradients.get(stops.href) != stops) {
            stops = mGradients.get(stops.href);
        }
        if (stops.colors.isEmpty()) {
            return null;
        }
        // A stroke, or a gradient with a single stop, is painted in one solid colour.
        if (!fill || stops.colors.size() == 1) {
            paint.setColor(stops.colors.get(0));
        } else {
            int[] colors = new int[stops.colors.size()];
            float[] offsets = new float[colors.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = stops.colors.get(i);
                offsets[i] = stops.offsets.get(i);
            }
            float[] c = gradient.coords;
            Shader shader = gradient.linear
                    ? new LinearGradient(c[0], c[1], c[2], c[3], colors, offsets, gradient.tile)
                    : new RadialGradient(c[0], c[1], c[2] > 0 ? c[2] : 0.001f, colors, offsets, gradient.tile);
            // The gradientTransform applies first; for bounding-box units the unit square is then
            // stretched onto the shape's bounds, so x2 = 1 on bounds from x 10 to 110 lands at
            // 110.
            Matrix matrix = new Matrix(gradient.matrix);
            if (!gradient.userSpace) {
                Matrix box = new Matrix();
                box.setRectToRect(new RectF(0, 0, 1, 1), bounds, Matrix.ScaleToFit.FILL);
                matrix.postConcat(box);
            }
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
        }
        // The opacity multiplies whatever alpha the paint has so far, for shaders and solid stop
        // colours alike.
        paint.setAlpha(Math.round(paint.getAlpha() * opacity));
        return paint;
    }

    /**
     * Records a gradient's geometry at its start tag; addStop later adds its colours.
     */
    private void startGradient(boolean linear, String id, HashMap<String, String> attrs) {
        Gradient g = new Gradient();
        g.linear = linear;
        g.userSpace = Attribute.Constant.USERSPACE_ON_USE.getValue()
                .equalsIgnoreCase(attrs.get(Attribute.Name.GRADIENTUNITS.getValue()));
        // Percentages are taken of the picture size in user space and of 1 in bounding-box units,
        // so "50%" gives 0.5 there.
        float w = g.userSpace ? mSvg.rect.width() : 1;
        float h = g.userSpace ? mSvg.rect.height() : 1;
        if (linear) {
            // Defaults follow SVG: x1, y1 and y2 are 0 and x2 is the full width, so the gradient
            // runs left to right.
            g.coords = new float[]{length(attrs.get(Attribute.Name.X1.getValue()), 0, w),
                    length(attrs.get(Attribute.Name.Y1.getValue()), 0, h),
                    length(attrs.get(Attribute.Name.X2.getValue()), w, w),
                    length(attrs.get(Attribute.Name.Y2.getValue()), 0, h)};
        } else {
            // A radial gradient defaults to a centred circle with a radius of half the width or
            // height base.
            g.coords = new float[]{length(attrs.get(Attribute.Name.CX.getValue()), w / 2, w),
                    length(attrs.get(Attribute.Name.CY.getValue()), h / 2, h),
                    length(attrs.get(Attribute.Name.R.getValue()), w / 2, w)};
        }
        g.matrix = transform(attrs.get(Attribute.Name.GRADIENTTRANSFORM.getValue()));
        String spread = attrs.get(Attribute.Name.SPREADMETHOD.getValue());
        // Any other spreadMethod, pad included, keeps CLAMP.
        if (Attribute.Constant.REFLECT.getValue().equals(spread)) {
            g.tile = Shader.TileMode.MIRROR;
        } else if (Attribute.Constant.REPEAT.getValue().equals(spread)) {
            g.tile = Shader.TileMode.REPEAT;
        }
        g.href = href(attrs);
        // A later gradient with the same id replaces this one for every reference read after it.
        mGradients.put(id, g);
        mGradient = g;
    }

    /**
     * Appends one colour stop to the open gradient.
     */
    private void addStop(HashMap<String, String> attrs, Svg.Style style) {
        if (mGradient == null) {
            return;
        }
        // A percentage is taken of 1, so "50%" and "0.5" both give 0.5.
        float offset = length(attrs.get(Attribute.Name.OFFSET.getValue()), 0, 1);
        if (!mGradient.offsets.isEmpty()) {
            // Offsets never decrease: a stop at 0.3 after one at 0.6 is placed at 0.6.
            offset = Math.max(offset, mGradient.offsets.get(mGradient.offsets.size() - 1));
        }
        String value = attrs.get(Attribute.Name.STOP_COLOR.getValue());
        int colour = Color.BLACK;
        // currentColor takes the color property in effect at the stop.
        if (Attribute.Constant.CURR_COLOR.getValue().equals(value)) {
            colour = style.color.colour;
        } else if (value != null) {
            Svg.Colour parsed = colourOrNull(value);
            colour = parsed != null ? parsed.colour : colour;
        }
        String opacity = attrs.get(Attribute.Name.STOP_OPACITY.getValue());
        if (opacity != null) {
            // stop-opacity scales the colour's alpha, clamped to 0 to 1: opaque red with 0.5 gets
            // alpha round(127.5) = 128.
            colour = (colour & 0xFFFFFF) | (Math.round(Color.alpha(colour) * clamp(number(opacity, 1))) << 24);
        }
        // Clamped to the 0 to 1 range only after the ordering step, so the last offset stays
        // within it.
        mGradient.offsets.add(Math.min(1, Math.max(0, offset)));
        mGradient.colors.add(colour);
    }

    // ------------------------------------------------------------------ style

    /** Attributes by local name, with the declarations of a style attribute taking precedence. */
    private static HashMap<String, String> readAttributes(Attributes attributes) {
        // Values are trimmed and keyed by local name, falling back to the qualified name.
        HashMap<String, String> attrs = new HashMap<>();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getLocalName(i);
            attrs.put(name == null || name.isEmpty() ? attributes.getQName(i) : name, attributes.getValue(i).trim());
        }
        String style = attrs.get(Attribute.Name.STYLE.getValue());
        if (style != null) {
            // Style declarations are written after the attributes, so they win over a presentation
            // attribute with the same name; a declaration without a colon or with an empty name is
            // skipped.
            for (String declaration : style.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0) {
                    attrs.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                }
            }
        }
        return attrs;
    }

    /** Unreadable colours are logged and leave the inherited value. */
    private void applyStyle(Svg.Style s, HashMap<String, String> attrs) {
        // Applies this element's presentation attributes onto the style copied from its parent;
        // absent or inherit values keep what was inherited.
        String v;
        if ((v = value(attrs, Attribute.Name.COLOR)) != null && colourOrNull(v) != null) {
            s.color = colourOrNull(v);
        }
        if ((v = value(attrs, Attribute.Name.FILL)) != null) {
            // none clears the paint, and an unreadable value keeps the inherited paint.
            s.fill = parsePaint(v, s, s.fill);
        }
        if ((v = value(attrs, Attribute.Name.STROKE)) != null) {
            s.stroke = parsePaint(v, s, s.stroke);
        }
        if ((v = value(attrs, Attribute.Name.FILL_OPACITY)) != null) {
            // Each is clamped to 0 to 1 and replaces the inherited value; an unreadable number
            // counts as 1.
            s.fillOpacity = clamp(number(v, 1));
        }
        if ((v = value(attrs, Attribute.Name.STROKE_OPACITY)) != null) {
            s.strokeOpacity = clamp(number(v, 1));
        }
        if ((v = value(attrs, Attribute.Name.OPACITY)) != null) {
            // opacity multiplies into what the parent passed down, so a group at 0.5 holding a
            // shape at 0.5 gives 0.25.
            s.opacity *= clamp(number(v, 1));
        }
        if ((v = value(attrs, Attribute.Name.FILL_RULE)) != null) {
            // Any value other than evenodd gives WINDING.
            s.fillRule = v.equals(Attribute.Constant.EVENODD.getValue()) ? Path.FillType.EVEN_ODD : Path.FillType.WINDING;
        }
        if ((v = value(attrs, Attribute.Name.STROKE_WIDTH)) != null) {
            // A percentage is taken of the picture width, and before the svg element starts its
            // base is 0; an unreadable width gives 1.
            s.strokeWidth = length(v, 1, mSvg != null ? mSvg.rect.width() : 0);
        }
        if ((v = value(attrs, Attribute.Name.STROKE_LINECAP)) != null) {
            s.lineCap = v.equals(Attribute.Constant.ROUND.getValue()) ? Paint.Cap.ROUND
                    : v.equals(Attribute.Constant.SQUARE.getValue()) ? Paint.Cap.SQUARE : Paint.Cap.BUTT;
        }
        if ((v = value(attrs, Attribute.Name.STROKE_LINEJOIN)) != null) {
            s.lineJoin = v.equals(Attribute.Constant.ROUND.getValue()) ? Paint.Join.ROUND
                    : v.equals(Attribute.Constant.BEVEL.getValue()) ? Paint.Join.BEVEL : Paint.Join.MITER;
        }
        if ((v = value(attrs, Attribute.Name.STROKE_MITERLIMIT)) != null) {
            // An unreadable limit falls back to 4.
            s.miterLimit = number(v, 4);
        }
        if ((v = value(attrs, Attribute.Name.STROKE_DASHARRAY)) != null) {
            float[] dashes = numbers(v);
            // none, an empty list or any negative entry turns dashing off, since the array is then
            // null.
            boolean usable = dashes.length > 0;
            for (float dash : dashes) {
                usable &= dash >= 0;
            }
            // An odd count is repeated to make it even, as SVG specifies.
            if (usable && dashes.length % 2 == 1) {
                // Example: "5 3 2" becomes "5 3 2 5 3 2".
                float[] even = new float[dashes.length * 2];
                System.arraycopy(dashes, 0, even, 0, dashes.length);
                System.arraycopy(dashes, 0, even, dashes.length, dashes.length);
                dashes = even;
            }
            s.dashArray = usable ? dashes : null;
        }
        if ((v = value(attrs, Attribute.Name.STROKE_DASHOFFSET)) != null) {
            s.dashOffset = number(v, 0);
        }
        if ((v = value(attrs, Attribute.Name.FONT_FAMILY)) != null) {
            // Only the first family is kept, without quotes: "'My Font', serif" gives My Font.
            s.fontFamily = v.split(",")[0].replace("'", "").replace("\"", "").trim();
        }
        if ((v = value(attrs, Attribute.Name.FONT_SIZE)) != null) {
            // A percentage is taken of the inherited size, so 150% of 20 gives 30; an unreadable
            // value keeps the inherited size.
            s.fontSize = length(v, s.fontSize, s.fontSize);
        }
        if ((v = value(attrs, Attribute.Name.FONT_WEIGHT)) != null) {
            // bold, bolder or a number of 600 and up counts as bold; lighter and other words fall
            // back to 400 and do not.
            s.bold = v.equals(Attribute.Constant.BOLD.getValue()) || v.equals(Attribute.Constant.BOLDER.getValue())
                    || number(v, 400) >= 600;
        }
        if ((v = value(attrs, Attribute.Name.FONT_STYLE)) != null) {
            // Any other font-style value, normal included, turns italic off.
            s.italic = v.equals(Attribute.Constant.ITALIC.getValue()) || v.equals(Attribute.Constant.OBLIQUE.getValue());
        }
        if ((v = value(attrs, Attribute.Name.TEXT_ANCHOR)) != null) {
            // middle centres, end right-aligns, and anything else aligns left.
            s.textAnchor = v.equals(Attribute.Constant.MIDDLE.getValue()) ? Paint.Align.CENTER
                    : v.equals(Attribute.Constant.END.getValue()) ? Paint.Align.RIGHT : Paint.Align.LEFT;
        }
        if ((v = value(attrs, Attribute.Name.VISIBILITY)) != null) {
            // Only visible keeps the element visible; hidden and collapse both hide it, and the
            // value is inherited by children.
            s.visible = v.equals(Attribute.Constant.VISIBLE.getValue());
        }
    }

    private static boolean isAnimation(String tag) {
        return tag.equals("animate") || tag.equals("animateTransform") || tag.equals("animateMotion") || tag.equals("set");
    }

    /** An attribute's value, or null when absent or "inherit" (the parent's value stays). */
    private static String value(HashMap<String, String> attrs, Attribute.Name name) {
        String v = attrs.get(name.getValue());
        return v == null || v.equals(Attribute.Constant.INHERIT.getValue()) ? null : v;
    }

    private static boolean isDisplayed(HashMap<String, String> attrs, Svg.Style style) {
        // Combines the inherited visibility with this element's own display attribute.
        return style.visible && !Attribute.Constant.NONE.getValue().equals(attrs.get(Attribute.Name.DISPLAY.getValue()));
    }

    private static Svg.SvgPaint parsePaint(String value, Svg.Style style, Svg.SvgPaint inherited) {
        // none yields no paint, which rendererState treats as nothing to draw for that part.
        if (value.equals(Attribute.Constant.NONE.getValue())) {
            return null;
        }
        if (value.equals(Attribute.Constant.CURR_COLOR.getValue())) {
            // currentColor resolves to the color value in effect on this element when it is read.
            return style.color;
        }
        String ref = urlId(value);
        if (ref != null) {
            return new Svg.PaintReference(ref);
        }
        Svg.Colour colour = colourOrNull(value);
        return colour != null ? colour : inherited;
    }

    private static Svg.Colour colourOrNull(String value) {
        try {
            // Turns an unreadable colour into null after logging it, so callers can keep an
            // inherited value instead of failing the parse.
            return parseColour(value);
        } catch (SAXException e) {
            Log.w(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * #rgb, #rrggbb, rgb(r,g,b) with numbers or percentages, and the colour names
     * android.graphics.Color knows.
     */
    public static Svg.Colour parseColour(String value) throws SAXException {
        String v = value.trim();
        if (v.startsWith("#")) {
            // The hex digits must run to the end of the string, or the value falls to the error
            // below.
            IntegerParser hex = IntegerParser.parseHex(v, 1, v.length());
            if (hex != null && hex.getEndPos() == v.length()) {
                if (v.length() == 4) {
                    int rgb = hex.value();
                    // Each hex digit is doubled by multiplying by 17: "#f80" gives red 255, green
                    // 136, blue 0.
                    int r = (rgb >> 8) & 0xF, g = (rgb >> 4) & 0xF, b = rgb & 0xF;
                    return new Svg.Colour(Color.rgb(r * 17, g * 17, b * 17));
                }
                if (v.length() == 7) {
                    // Six hex digits are always fully opaque.
                    return new Svg.Colour(0xFF000000 | hex.value());
                }
            }
        } else if (v.toLowerCase(Locale.ROOT).startsWith("rgb(") && v.endsWith(")")) {
            // Exactly three comma-separated parts are accepted; "rgb(100%, 50%, 0)" gives 255,
            // round(127.5) = 128 and 0.
            String[] parts = v.substring(4, v.length() - 1).split(",");
            if (parts.length == 3) {
                int[] rgb = new int[3];
                for (int i = 0; i < 3; i++) {
                    String part = parts[i].trim();
                    float n = part.endsWith("%")
                            ? number(part.substring(0, part.length() - 1), Float.NaN) * 255 / 100
                            : number(part, Float.NaN);
                    if (Float.isNaN(n)) {
                        throw new SAXException("bad colour " + value);
                    }
                    // Out-of-range channels are clamped to 0 to 255.
                    rgb[i] = Math.round(Math.min(255, Math.max(0, n)));
                }
                return new Svg.Colour(Color.rgb(rgb[0], rgb[1], rgb[2]));
            }
        } else {
            try {
                // Lowercased first, so "Red" and "red" give the same colour.
                return new Svg.Colour(Color.parseColor(v.toLowerCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                // falls through to the error below
            }
        }
        throw new SAXException("bad colour " + value);
    }

    // ------------------------------------------------------------------ transforms

    /**
     * A transform list (matrix, translate, scale, rotate, skewX, skewY), applied right to left
     * as SVG does; an empty or null value gives the identity.
     */
    private static Matrix transform(String value) {
        // Parses one name(arguments) entry at a time until no complete pair of parentheses
        // remains.
        Matrix matrix = new Matrix();
        if (value == null) {
            return matrix;
        }
        int pos = 0;
        while (pos < value.length()) {
            int open = value.indexOf('(', pos);
            // The closing parenthesis is searched after the opening one; a missing one stops the
            // loop and keeps what was read so far.
            int close = value.indexOf(')', open + 1);
            if (open < 0 || close < 0) {
                break;
            }
            // Commas between entries are dropped, so "translate(1,2),scale(2)" is read like the
            // space-separated form.
            String name = value.substring(pos, open).replace(",", " ").trim();
            float[] a = numbers(value.substring(open + 1, close));
            Matrix m = new Matrix();
            switch (name) {
                case "matrix":
                    if (a.length == 6) {
                        // SVG lists a b c d e f by columns; Android's matrix is row-major, giving
                        // rows a c e, b d f, 0 0 1.
                        m.setValues(new float[]{a[0], a[2], a[4], a[1], a[3], a[5], 0, 0, 1});
                    }
                    break;
                case "translate":
                    if (a.length > 0) {
                        m.setTranslate(a[0], a.length > 1 ? a[1] : 0);
                    }
                    break;
                case "scale":
                    if (a.length > 0) {
                        // With one argument the scale is uniform.
                        m.setScale(a[0], a.length > 1 ? a[1] : a[0]);
                    }
                    break;
                case "rotate":
                    if (a.length == 3) {
                        // Three arguments rotate about the point given by the last two.
                        m.setRotate(a[0], a[1], a[2]);
                    } else if (a.length > 0) {
                        m.setRotate(a[0]);
                    }
                    break;
                case "skewX":
                    if (a.length > 0) {
                        // Skew angles are in degrees and enter the matrix as their tangent.
                        m.setSkew((float) Math.tan(Math.toRadians(a[0])), 0);
                    }
                    break;
                case "skewY":
                    if (a.length > 0) {
                        m.setSkew(0, (float) Math.tan(Math.toRadians(a[0])));
                    }
                    break;
                default:
                    break;
            }
            // Pre-concatenation makes the leftmost entry act last: "translate(10,0) scale(2)" maps
            // (1,0) to (2,0) and then (12,0); an unknown name or a wrong argument count adds the
            // identity.
            matrix.preConcat(m);
            pos = close + 1;
        }
        return matrix;
    }

    // ------------------------------------------------------------------ animations

    private void addAnimation(String tag, HashMap<String, String> attrs) {
        // Copies an animation element's attributes, converting clock values to milliseconds and
        // coordinate lists to the separators the animation classes split on.
        RendererAnimation a = new RendererAnimation();
        a.animatetag = tag;
        // The animation's own id attribute only; null when absent, since generated ids are not
        // used here.
        a.id = attrs.get(Attribute.Name.ID.getValue());
        a.attributeName = attrs.get(Attribute.Name.ATTRIBUTENAME.getValue());
        a.attributeType = attrs.get(Attribute.Name.ATTRIBUTE_TYPE.getValue());
        a.type = attrs.get(Attribute.Name.TYPE.getValue());
        if (a.type == null && tag.equals("animateTransform")) {
            // An animateTransform without a type is treated as translate.
            a.type = Attribute.Constant.TRANSLATE.getValue();
        }
        a.duration = clock(attrs.get(Attribute.Name.DUR.getValue()));
        String begin = attrs.get(Attribute.Name.BEGIN.getValue());
        if (begin != null) {
            // A begin attribute replaces the animation's default begin list entirely.
            a.begin.clear();
            a.begin.addAll(clockList(begin));
        }
        String end = attrs.get(Attribute.Name.END.getValue());
        // end stays null when the attribute is absent.
        a.end = end != null ? clockList(end) : null;
        a.min = clock(attrs.get(Attribute.Name.MIN.getValue()));
        a.max = clock(attrs.get(Attribute.Name.MAX.getValue()));
        if (attrs.containsKey(Attribute.Name.RESTART.getValue())) {
            // restart is only set when the attribute is present, so the animation's default
            // otherwise stays.
            a.restart = attrs.get(Attribute.Name.RESTART.getValue());
        }
        a.repeatCount = attrs.get(Attribute.Name.REPEATCOUNT.getValue());
        a.repeatDur = clock(attrs.get(Attribute.Name.REPEATDUR.getValue()));
        // Stored raw, as freeze or remove; startElement keeps this attribute out of the style.
        a.fill = attrs.get(Attribute.Name.FILL.getValue());
        a.calcMode = attrs.get(Attribute.Name.CALCMODE.getValue());
        a.additive = attrs.get(Attribute.Name.ADDITIVE.getValue());
        a.accumulate = attrs.get(Attribute.Name.ACCUMULATE.getValue());
        a.rotate = attrs.get(Attribute.Name.ROTATE.getValue());
        // Transform and motion values are coordinate lists: "x,y" inside values, "x y" in
        // from/to/by, which is how the animation classes split them.
        boolean coordinates = tag.equals("animateTransform") || tag.equals("animateMotion");
        // For transform and motion values, commas become spaces: from="10,20" is stored as "10
        // 20".
        a.from = coordinates ? spaced(attrs.get(Attribute.Name.FROM.getValue())) : attrs.get(Attribute.Name.FROM.getValue());
        a.to = coordinates ? spaced(attrs.get(Attribute.Name.TO.getValue())) : attrs.get(Attribute.Name.TO.getValue());
        a.by = coordinates ? spaced(attrs.get(Attribute.Name.BY.getValue())) : attrs.get(Attribute.Name.BY.getValue());
        String values = attrs.get(Attribute.Name.VALUES.getValue());
        if (values != null) {
            a.values = new ArrayList<>();
            for (String v : values.split(";")) {
                if (!v.trim().isEmpty()) {
                    // Inside values each entry's separators become commas: "0 0; 10, 20" gives
                    // "0,0" and "10,20"; empty entries are skipped.
                    a.values.add(coordinates ? v.trim().replaceAll("[\\s,]+", ",") : v.trim());
                }
            }
        }
        String keyTimes = attrs.get(Attribute.Name.KEYTIMES.getValue());
        if (keyTimes != null) {
            a.keyTimes = new ArrayList<>();
            // Semicolons become spaces before the numbers are read: "0;0.5;1" gives 0, 0.5 and 1.
            for (float t : numbers(keyTimes.replace(';', ' '))) {
                a.keyTimes.add(t);
            }
        }
        String keySplines = attrs.get(Attribute.Name.KEYSPLINES.getValue());
        if (keySplines != null) {
            a.keySplines = new ArrayList<>();
            for (String spline : keySplines.split(";")) {
                float[] n = numbers(spline);
                // Only splines with exactly four numbers are kept; others are dropped, so the list
                // can be shorter than the number of intervals.
                if (n.length == 4) {
                    ArrayList<Float> points = new ArrayList<>();
                    for (float f : n) {
                        points.add(f);
                    }
                    a.keySplines.add(points);
                }
            }
        }
        String path = attrs.get(Attribute.Name.PATH.getValue());
        if (path != null) {
            // A motion path is parsed into the same path data nodes that shapes use.
            a.path = createNodesFromPathData(path);
        }
        String target = href(attrs);
        if (target == null) {
            // The element the animation sits in: the id below this element's own on the stack.
            String self = mIds.pop();
            target = mIds.peek();
            mIds.push(self);
        }
        // A group target leaves groupId null; for any other target it is the id of its group, or
        // null when the target is unknown or inside defs.
        a.groupId = mNodes.get(target) instanceof GroupNode ? null : mParentGroup.get(target);
        animationList.add(new Pair<>(target, a));
    }

    private static String spaced(String value) {
        // Collapses runs of spaces and commas into single spaces: " 1, 2  3 " gives "1 2 3".
        return value == null ? null : value.trim().replaceAll("[\\s,]+", " ");
    }

    /**
     * A clock value in milliseconds, as text the animation classes parse: "2s", "150ms", "1.5min",
     * "1h" or a bare number of seconds. Other values (indefinite, media, event names) stay as
     * written.
     */
    private static String clock(String value) {
        // Converts a clock value to milliseconds; a null value stays null.
        if (value == null) {
            return null;
        }
        String v = value.trim();
        float scale = 1000;
        // "ms" must be tested before "s" because "150ms" also ends in s: "150ms" gives "150.0",
        // "2s" gives "2000.0" and "1.5min" gives "90000.0".
        if (v.endsWith("ms")) {
            scale = 1;
            v = v.substring(0, v.length() - 2);
        } else if (v.endsWith("min")) {
            scale = 60000;
            v = v.substring(0, v.length() - 3);
        } else if (v.endsWith("h")) {
            scale = 3600000;
            v = v.substring(0, v.length() - 1);
        } else if (v.endsWith("s")) {
            v = v.substring(0, v.length() - 1);
        }
        float n = number(v, Float.NaN);
        // Anything that is not a number after its unit is removed, such as "indefinite", is
        // returned trimmed and unchanged.
        return Float.isNaN(n) ? value.trim() : String.valueOf(n * scale);
    }

    private static ArrayList<String> clockList(String value) {
        ArrayList<String> list = new ArrayList<>();
        // Each semicolon-separated entry is converted on its own: "0s;click" gives "0.0" and
        // "click".
        for (String v : value.split(";")) {
            list.add(clock(v));
        }
        return list;
    }

    // ------------------------------------------------------------------ path data

    /**
     * Path data into one node per command and parameter set. Extra pairs after a move become
     * lines; arc flags may be written without separators ("a5 5 0 0110 0").
     */
    public static Svg.PathDataNode[] createNodesFromPathData(String data) {
        // A null string gives an empty array, so callers never see null.
        ArrayList<Svg.PathDataNode> nodes = new ArrayList<>();
        if (data == null) {
            return new Svg.PathDataNode[0];
        }
        NumberParser parser = new NumberParser();
        int pos = 0;
        int length = data.length();
        char command = 0;
        while (pos < length) {
            char ch = data.charAt(pos);
            if (Character.isWhitespace(ch) || ch == ',') {
                pos++;
                continue;
            }
            // e and E are not commands, because they can start an exponent.
            if (Character.isLetter(ch) && ch != 'e' && ch != 'E') {
                command = ch;
                pos++;
                // z takes no parameters, so its node is added as soon as the letter is read.
                if (command == 'z' || command == 'Z') {
                    nodes.add(new Svg.PathDataNode(command, new float[0]));
                }
                continue;
            }
            int count = paramCount(command);
            // Numbers before any command, or after a z, end the parse and keep the nodes read so
            // far.
            if (count == 0) {
                break;
            }
            float[] params = new float[count];
            for (int i = 0; i < count; i++) {
                while (pos < length && (Character.isWhitespace(data.charAt(pos)) || data.charAt(pos) == ',')) {
                    pos++;
                }
                boolean flag = (command == 'a' || command == 'A') && (i == 3 || i == 4);
                // Arc flags are read as single digits: in "a5 5 0 0110 0" the flags are 0 and 1,
                // then x is 10 and y is 0.
                if (flag && pos < length && (data.charAt(pos) == '0' || data.charAt(pos) == '1')) {
                    params[i] = data.charAt(pos) - '0';
                    pos++;
                    continue;
                }
                float n = parser.parseNumber(data, pos, length);
                if (Float.isNaN(n)) {
                    Log.w(TAG, "bad path data at " + pos + ": " + data);
                    // Unreadable data stops the parse and keeps every complete node before it.
                    return nodes.toArray(new Svg.PathDataNode[0]);
                }
                params[i] = n;
                pos = parser.getEndPos();
            }
            nodes.add(new Svg.PathDataNode(command, params));
            // Extra pairs after a move become lines of the same kind, absolute after M and
            // relative after m.
            if (command == 'M') {
                command = 'L';
            } else if (command == 'm') {
                command = 'l';
            }
        }
        return nodes.toArray(new Svg.PathDataNode[0]);
    }

    /**
     * Number of parameters per command; 0 for z and any unknown letter, which makes
     * createNodesFromPathData stop at the next number.
     */
    private static int paramCount(char command) {
        switch (Character.toLowerCase(command)) {
            case 'm':
            case 'l':
            case 't':
                return 2;
            case 'h':
            case 'v':
                return 1;
            case 'c':
                return 6;
            case 's':
            case 'q':
                return 4;
            case 'a':
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Returns a new array with one node per entry, built through PathDataNode's copy constructor;
     * null stays null.
     */
    public static Svg.PathDataNode[] deepCopyNodes(Svg.PathDataNode[] source) {
        if (source == null) {
            return null;
        }
        Svg.PathDataNode[] copy = new Svg.PathDataNode[source.length];
        for (int i = 0; i < source.length; i++) {
            copy[i] = new Svg.PathDataNode(source[i]);
        }
        return copy;
    }

    // ------------------------------------------------------------------ numbers and lengths

    /** All numbers of a whitespace- or comma-separated list; an unreadable rest is dropped. */
    private static float[] numbers(String value) {
        // Null gives an empty array.
        if (value == null) {
            return new float[0];
        }
        NumberParser parser = new NumberParser();
        // One slot per character is enough, since every number takes at least one character.
        float[] out = new float[value.length()];
        int count = 0;
        int pos = 0;
        while (pos < value.length()) {
            char ch = value.charAt(pos);
            if (Character.isWhitespace(ch) || ch == ',') {
                pos++;
                continue;
            }
            float n = parser.parseNumber(value, pos, value.length());
            if (Float.isNaN(n)) {
                // The first unreadable token ends the list: "1,2 x 3" gives 1 and 2.
                break;
            }
            out[count++] = n;
            pos = parser.getEndPos();
        }
        float[] result = new float[count];
        System.arraycopy(out, 0, result, 0, count);
        return result;
    }

    /**
     * value must not be null; an unreadable number gives the fallback.
     */
    private static float number(String value, float fallback) {
        NumberParser parser = new NumberParser();
        float n = parser.parseNumber(value.trim());
        return Float.isNaN(n) ? fallback : n;
    }

    /**
     * Limits opacities and stop opacities to the 0 to 1 range.
     */
    private static float clamp(float value) {
        return Math.min(1, Math.max(0, value));
    }

    /**
     * A length in pixels: user units and px as given, absolute units at the component's dpi, em
     * and ex from the default font size, and a percentage of percentBase.
     */
    private float length(String value, float fallback, float percentBase) {
        // Examples at 160 dpi: "1in" and "2.54cm" give 160, "12pt" gives about 26.67, "2em" gives
        // 32, and "50%" with base 200 gives 100.
        if (value == null) {
            return fallback;
        }
        String v = value.trim();
        NumberParser parser = new NumberParser();
        float n = parser.parseNumber(v);
        if (Float.isNaN(n)) {
            return fallback;
        }
        // The unit is whatever follows the number; an unknown unit or px leaves the number as it
        // is.
        String unit = v.substring(parser.getEndPos()).trim();
        switch (unit) {
            case "%":
                return n * percentBase / 100;
            case "in":
                return n * mDpi;
            case "cm":
                return n * mDpi / 2.54f;
            case "mm":
                return n * mDpi / 25.4f;
            case "pt":
                return n * mDpi / 72;
            case "pc":
                return n * mDpi / 6;
            case "em":
                return n * 16;
            case "ex":
                return n * 8;
            default:
                return n;
        }
    }

    /** The first entry of a list such as a text element's x="10 20 30". */
    private static String first(String list) {
        // Entries may be split by spaces or commas: "10, 20 30" gives "10".
        return list == null ? null : list.trim().split("[\\s,]+")[0];
    }

    private static String href(HashMap<String, String> attrs) {
        // Matched by local name, so xlink:href is found as href when the parser is namespace
        // aware.
        String href = attrs.get(Attribute.Name.HREF.getValue());
        // A leading # is removed: "#a" gives "a"; other values are returned unchanged.
        return href != null && href.startsWith("#") ? href.substring(1) : href;
    }

    /** The id inside url(#id), or null. */
    private static String urlId(String value) {
        // Example: "url(#grad1)" gives "grad1"; a value without # or without a closing parenthesis
        // gives null.
        if (value == null || !value.startsWith("url(")) {
            return null;
        }
        int hash = value.indexOf('#');
        int close = value.indexOf(')', hash);
        return hash < 0 || close < 0 ? null : value.substring(hash + 1, close).trim();
    }

    /**
     * Needs at least two styles on the stack; it is only called while a tspan or textPath is open
     * inside a text element, and returns the style of the element enclosing it.
     */
    private Svg.Style parentStyle() {
        Svg.Style self = mStyles.pop();
        Svg.Style parent = mStyles.peek();
        mStyles.push(self);
        return parent;
    }
}
