/*
 * Tests SvgParser directly under Robolectric. Path-data strings are split into command nodes and
 * turned into android Paths whose bounds are checked. Inline documents are parsed into an Svg
 * whose parser holds a map of named nodes and the viewBox matrix. Matrices are checked by mapping
 * single points with assertMaps, and paints are read from the parsed PathNodes.
 */
package com.samsung.android.app.shealth.svg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;
import com.samsung.android.app.shealth.svg.fw.svg.parser.SvgParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgParserTest {

    @Test
    public void pathDataSplitsIntoCommandsAndDrawsRelativeReflectedAndArcSegments() {
        Svg.PathDataNode[] nodes = SvgParser.createNodesFromPathData(
                "M10,20 30 40l-5-5.5.5 1h3V2c1 1 2 2 3 3a5 5 0 0110 0z");
        StringBuilder types = new StringBuilder();
        for (Svg.PathDataNode node : nodes) {
            types.append(node.pathType);
        }
        // pairs after a move are lines; "-5.5.5" is two numbers; arc flags need no separators
        assertEquals("MLllhVcaz", types.toString());
        // Node 2 is the explicit l with (-5,-5.5); the "-5.5.5" split ends the first number at the
        // second decimal point.
        assertArrayEquals(new float[]{-5, -5.5f}, nodes[2].pathParams, 0);
        // Node 3 is the implicit l formed from the pair ".5 1".
        assertArrayEquals(new float[]{0.5f, 1}, nodes[3].pathParams, 0);
        // From "0 0110 0" the parser takes rotation 0, large-arc 0 and sweep 1 as single digits,
        // leaving endpoint (10,0).
        assertArrayEquals(new float[]{5, 5, 0, 0, 1, 10, 0}, nodes[7].pathParams, 0);

        // The path closes back to (0,0), so the bounds are the 10x10 square.
        assertBounds(new RectF(0, 0, 10, 10), "M0 0H10V10Z");
        // relative arc from (5,5) to (15,5), sweeping through (10,0)
        assertBounds(new RectF(5, 0, 15, 5), "m5 5 a5 5 0 0 1 10 0");
        // S mirrors the previous control point (10,10) to (10,-10)
        assertBounds(new RectF(0, -10, 20, 10), "M0 0 C0 10 10 10 10 0 S20 0 20 0");
    }

    @Test
    public void groupTransformsAccumulateAndTheViewBoxScales() throws Exception {
        Svg svg = parse("<svg xmlns='http://www.w3.org/2000/svg' width='100' height='50' viewBox='0 0 200 100'>"
                + "<g id='a' transform='translate(10,20) scale(2)'><g id='b' transform='rotate(90 5 5)'>"
                + "<rect id='r' width='1' height='1' transform='matrix(1 0 0 1 3 4)'/></g></g>"
                + "<g id='k' transform='skewX(45)'/></svg>");
        SvgParser parser = svg.parser;
        // Entry 0 is left out; the three named groups are expected next, in document order.
        assertEquals(Arrays.asList("a", "b", "k"), new ArrayList<>(parser.pathmap.keySet()).subList(1, 4));
        // The 200x100 viewBox is shown at 100x50, a factor of 0.5, so (200,100) maps to (100,50).
        assertMaps(parser.matrixset, 200, 100, 100, 50);
        // Scale 2 then translate (10,20): (1,1) becomes (2,2), then (12,22).
        assertMaps(parser.pathmap.get("a").transform, 1, 1, 12, 22);
        // Group b includes a's transform. Rotating (6,5) by 90 degrees about (5,5) gives (5,6);
        // scale 2 gives (10,12); translate gives (20,32).
        assertMaps(parser.pathmap.get("b").transform, 6, 5, 20, 32);
        // The rect's transform holds only its own matrix: (0,0) moves by (3,4) without the groups'
        // scale or rotation.
        assertMaps(parser.pathmap.get("b").children.get(0).transform, 0, 0, 3, 4);
        // skewX(45) adds y * tan 45 to x, so (0,1) becomes (1,1).
        assertMaps(parser.pathmap.get("k").transform, 0, 1, 1, 1);
    }

    @Test
    public void coloursAndPaintsFollowStyleInheritanceAndCurrentColor() throws Exception {
        assertEquals(Color.RED, SvgParser.parseColour("#f00").colour);
        // Three-digit hex expands each digit, so "#f00" gives opaque red.
        assertEquals(0xFF12AB34, SvgParser.parseColour("#12ab34").colour);
        assertEquals(Color.BLUE, SvgParser.parseColour("rgb(0, 0, 255)").colour);
        // Percentages are taken of 255, so 50% rounds 127.5 up to 128.
        assertEquals(Color.rgb(255, 128, 0), SvgParser.parseColour("rgb(100%,50%,0%)").colour);
        assertEquals(Color.GREEN, SvgParser.parseColour("lime").colour);
        // These inputs have too few hex digits, too few rgb components and an unknown name; each
        // must throw SAXException.
        for (String bad : new String[]{"#12", "rgb(1,2)", "nocolour"}) {
            try {
                SvgParser.parseColour(bad);
                fail(bad);
            } catch (SAXException expected) {
                // reported to the caller
            }
        }

        Svg svg = parse("<svg xmlns='http://www.w3.org/2000/svg' width='10' height='10'>"
                + "<g id='g' fill='#0f0' color='#00f'>"
                + "<rect id='styled' width='5' height='5' fill='red' style='fill:#00f;fill-opacity:0.5'/>"
                + "<rect id='bad' width='5' height='5' fill='bogus'/>"
                + "<rect id='outline' width='5' height='5' fill='none' stroke='currentColor' stroke-width='2'/>"
                + "</g></svg>");
        PathNode styled = (PathNode) svg.parser.pathmap.get("g").children.get(0);
        PathNode bad = (PathNode) svg.parser.pathmap.get("g").children.get(1);
        PathNode outline = (PathNode) svg.parser.pathmap.get("g").children.get(2);
        // The style attribute wins over the fill attribute. fill-opacity 0.5 gives alpha 0x80
        // (127.5 rounded up) on blue.
        assertEquals(0x800000FF, styled.paintFill.getColor());
        // An unparseable fill falls back to the group's inherited #0f0, green.
        assertEquals(Color.GREEN, bad.paintFill.getColor());
        assertFalse(outline.state.hasFill);
        // currentColor takes the group's color attribute, #00f.
        assertEquals(Color.BLUE, outline.paintStroke.getColor());
        assertEquals(2, outline.paintStroke.getStrokeWidth(), 0);
    }

    private static Svg parse(String text) throws Exception {
        return SvgParser.parse(SvgImageViewTest.stream(text), 160);
    }

    private static void assertBounds(RectF expected, String data) {
        Path path = new Path();
        Svg.PathDataNode.nodesToPath(SvgParser.createNodesFromPathData(data), path);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(data, expected.left, bounds.left, 0.01);
        assertEquals(data, expected.top, bounds.top, 0.01);
        assertEquals(data, expected.right, bounds.right, 0.01);
        assertEquals(data, expected.bottom, bounds.bottom, 0.01);
    }

    private static void assertMaps(Matrix matrix, float x, float y, float toX, float toY) {
        // A single point is mapped and compared to within 0.001 on each axis.
        float[] point = {x, y};
        matrix.mapPoints(point);
        assertArrayEquals(new float[]{toX, toY}, point, 0.001f);
    }
}
