package com.samsung.android.app.shealth.svg.fw.svg.parser;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A parsed SVG document: the parser that holds its groups and animations, and the picture size in
 * user units. The nested classes are the values the parser hands to the nodes.
 */
public class Svg {

    public final SvgParser parser;
    /**
     * The picture's width and height (the svg element's size, or its viewBox size when it has
     * none). SvgParser.matrixset maps viewBox units into this rectangle.
     */
    public final RectF rect = new RectF();

    Svg(SvgParser parser) {
        this.parser = parser;
    }

    /**
     * One path command with one set of its parameters. Relative commands keep their lower-case
     * letter, so nodesToPath tracks the current point.
     */
    public static class PathDataNode {
        public char pathType;
        public float[] pathParams;

        PathDataNode(char type, float[] params) {
            pathType = type;
            pathParams = params;
        }

        PathDataNode(PathDataNode node) {
            pathType = node.pathType;
            pathParams = node.pathParams.clone();
        }

        /**
         * Appends the commands to path. S and T reflect the previous curve's control point, and
         * arcs become cubic curves.
         */
        public static void nodesToPath(PathDataNode[] nodes, Path path) {
            float cx = 0, cy = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
            char prev = 'M';
            for (PathDataNode node : nodes) {
                float[] p = node.pathParams;
                char type = node.pathType;
                boolean rel = Character.isLowerCase(type);
                float ox = rel ? cx : 0, oy = rel ? cy : 0;
                float nextCtrlX, nextCtrlY;
                switch (Character.toUpperCase(type)) {
                    case 'M':
                        cx = ox + p[0];
                        cy = oy + p[1];
                        startX = cx;
                        startY = cy;
                        path.moveTo(cx, cy);
                        break;
                    case 'L':
                        cx = ox + p[0];
                        cy = oy + p[1];
                        path.lineTo(cx, cy);
                        break;
                    case 'H':
                        cx = ox + p[0];
                        path.lineTo(cx, cy);
                        break;
                    case 'V':
                        cy = oy + p[0];
                        path.lineTo(cx, cy);
                        break;
                    case 'C':
                        path.cubicTo(ox + p[0], oy + p[1], ox + p[2], oy + p[3], ox + p[4], oy + p[5]);
                        ctrlX = ox + p[2];
                        ctrlY = oy + p[3];
                        cx = ox + p[4];
                        cy = oy + p[5];
                        prev = 'C';
                        continue;
                    case 'S':
                        nextCtrlX = "CS".indexOf(prev) >= 0 ? 2 * cx - ctrlX : cx;
                        nextCtrlY = "CS".indexOf(prev) >= 0 ? 2 * cy - ctrlY : cy;
                        path.cubicTo(nextCtrlX, nextCtrlY, ox + p[0], oy + p[1], ox + p[2], oy + p[3]);
                        ctrlX = ox + p[0];
                        ctrlY = oy + p[1];
                        cx = ox + p[2];
                        cy = oy + p[3];
                        prev = 'S';
                        continue;
                    case 'Q':
                        path.quadTo(ox + p[0], oy + p[1], ox + p[2], oy + p[3]);
                        ctrlX = ox + p[0];
                        ctrlY = oy + p[1];
                        cx = ox + p[2];
                        cy = oy + p[3];
                        prev = 'Q';
                        continue;
                    case 'T':
                        ctrlX = "QT".indexOf(prev) >= 0 ? 2 * cx - ctrlX : cx;
                        ctrlY = "QT".indexOf(prev) >= 0 ? 2 * cy - ctrlY : cy;
                        cx = ox + p[0];
                        cy = oy + p[1];
                        path.quadTo(ctrlX, ctrlY, cx, cy);
                        prev = 'T';
                        continue;
                    case 'A':
                        arcTo(path, cx, cy, ox + p[5], oy + p[6], p[0], p[1], p[2], p[3] != 0, p[4] != 0);
                        cx = ox + p[5];
                        cy = oy + p[6];
                        break;
                    case 'Z':
                        path.close();
                        cx = startX;
                        cy = startY;
                        break;
                    default:
                        break;
                }
                prev = 'M';
            }
        }

        /**
         * An elliptical arc from (x0,y0) to (x1,y1) as cubic curves of at most 90 degrees each,
         * after the SVG endpoint-to-centre conversion.
         */
        private static void arcTo(Path path, float x0, float y0, float x1, float y1, float rx, float ry,
                                  float angle, boolean largeArc, boolean sweep) {
            if (x0 == x1 && y0 == y1) {
                return;
            }
            rx = Math.abs(rx);
            ry = Math.abs(ry);
            if (rx == 0 || ry == 0) {
                path.lineTo(x1, y1);
                return;
            }
            double phi = Math.toRadians(angle % 360);
            double cos = Math.cos(phi), sin = Math.sin(phi);
            double dx = (x0 - x1) / 2.0, dy = (y0 - y1) / 2.0;
            double x1p = cos * dx + sin * dy;
            double y1p = -sin * dx + cos * dy;
            double lambda = (x1p * x1p) / (rx * rx) + (y1p * y1p) / (ry * ry);
            if (lambda > 1) {
                rx *= (float) Math.sqrt(lambda);
                ry *= (float) Math.sqrt(lambda);
            }
            double num = rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p;
            double den = rx * rx * y1p * y1p + ry * ry * x1p * x1p;
            double coef = Math.sqrt(Math.max(0, num / den)) * (largeArc == sweep ? -1 : 1);
            double cxp = coef * rx * y1p / ry;
            double cyp = -coef * ry * x1p / rx;
            double centerX = cos * cxp - sin * cyp + (x0 + x1) / 2.0;
            double centerY = sin * cxp + cos * cyp + (y0 + y1) / 2.0;
            double start = Math.atan2((y1p - cyp) / ry, (x1p - cxp) / rx);
            double end = Math.atan2((-y1p - cyp) / ry, (-x1p - cxp) / rx);
            double extent = end - start;
            if (sweep && extent < 0) {
                extent += 2 * Math.PI;
            } else if (!sweep && extent > 0) {
                extent -= 2 * Math.PI;
            }
            int segments = (int) Math.ceil(Math.abs(extent) / (Math.PI / 2) - 1e-6);
            double step = extent / segments;
            double k = 4.0 / 3.0 * Math.tan(step / 4);
            double a = start;
            for (int i = 0; i < segments; i++) {
                double b = a + step;
                double ax = Math.cos(a), ay = Math.sin(a), bx = Math.cos(b), by = Math.sin(b);
                // Control points on the unit circle, then scaled, rotated and moved to the centre.
                double[] pts = {ax - k * ay, ay + k * ax, bx + k * by, by - k * bx, bx, by};
                float[] out = new float[6];
                for (int j = 0; j < 6; j += 2) {
                    double ux = pts[j] * rx, uy = pts[j + 1] * ry;
                    out[j] = (float) (cos * ux - sin * uy + centerX);
                    out[j + 1] = (float) (sin * ux + cos * uy + centerY);
                }
                if (i == segments - 1) {
                    out[4] = x1;
                    out[5] = y1;
                }
                path.cubicTo(out[0], out[1], out[2], out[3], out[4], out[5]);
                a = b;
            }
        }
    }

    /**
     * Base of the values a fill or stroke can take: a solid Colour, or a reference to a gradient.
     */
    public static class SvgPaint {
    }

    public static class Colour extends SvgPaint {
        public final int colour;

        public Colour(int colour) {
            this.colour = colour;
        }
    }

    /**
     * fill="url(#id)": the gradient is looked up when a shape is built.
     */
    static class PaintReference extends SvgPaint {
        final String href;

        PaintReference(String href) {
            this.href = href;
        }
    }

    /**
     * A length already converted to pixels.
     */
    public static class Length {
        private final float mValue;

        public Length(float value) {
            mValue = value;
        }

        public float floatValue() {
            return mValue;
        }
    }

    /**
     * The presentation properties in force for an element: inherited from its parent, then
     * changed by its own attributes. opacity holds the product of the element's and its
     * ancestors' opacities.
     */
    public static class Style {
        public Colour color = new Colour(Color.BLACK);
        SvgPaint fill = new Colour(Color.BLACK);
        public SvgPaint stroke = null;
        float fillOpacity = 1f;
        float strokeOpacity = 1f;
        float opacity = 1f;
        float strokeWidth = 1f;
        Paint.Cap lineCap = Paint.Cap.BUTT;
        Paint.Join lineJoin = Paint.Join.MITER;
        float miterLimit = 4f;
        public float[] dashArray = null;
        public float dashOffset = 0f;
        Path.FillType fillRule = Path.FillType.WINDING;
        String fontFamily = null;
        float fontSize = 16f;
        boolean bold = false;
        boolean italic = false;
        Paint.Align textAnchor = Paint.Align.LEFT;
        boolean visible = true;

        Style copy() {
            Style s = new Style();
            s.color = color;
            s.fill = fill;
            s.stroke = stroke;
            s.fillOpacity = fillOpacity;
            s.strokeOpacity = strokeOpacity;
            s.opacity = opacity;
            s.strokeWidth = strokeWidth;
            s.lineCap = lineCap;
            s.lineJoin = lineJoin;
            s.miterLimit = miterLimit;
            s.dashArray = dashArray;
            s.dashOffset = dashOffset;
            s.fillRule = fillRule;
            s.fontFamily = fontFamily;
            s.fontSize = fontSize;
            s.bold = bold;
            s.italic = italic;
            s.textAnchor = textAnchor;
            s.visible = visible;
            return s;
        }
    }

    /**
     * The paints a shape is drawn with, made from its Style. Each shape gets its own state.
     */
    public static class RendererState {
        public boolean hasFill;
        public boolean hasStroke;
        public boolean hasShadow;
        public Paint fillPaint;
        public Paint strokePaint;
        public final Style style;

        RendererState(Style style) {
            this.style = style;
        }
    }

    /**
     * A use element: the referenced id and the offset it is drawn at.
     */
    public static class Use {
        public final String href;
        public final float x;
        public final float y;

        Use(String href, float x, float y) {
            this.href = href;
            this.x = x;
            this.y = y;
        }
    }
}
