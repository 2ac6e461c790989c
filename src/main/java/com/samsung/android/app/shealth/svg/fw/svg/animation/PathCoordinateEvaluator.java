package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.TypeEvaluator;

import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;
import com.samsung.android.app.shealth.svg.fw.svg.parser.SvgParser;

/*
 * Interpolator to process animations for pathmorphing
 */
class PathCoordinateEvaluator implements TypeEvaluator<Svg.PathDataNode[]> {

    public Svg.PathDataNode[] nodeArray;

    /*
     * Calculate the progressive moved data of coordinates between start and end
     * coordinates
     */
    @Override
    public Svg.PathDataNode[] evaluate(float fraction, Svg.PathDataNode[] startPathData,
            Svg.PathDataNode[] endPathData) {
        // Throws for null inputs or when node count, node type or parameter count differ.
        if (!morphingPossible(startPathData, endPathData)) {
            throw new IllegalArgumentException(
                    "Can't interpolate between two incompatible pathData");
        }

        // nodeArray is reused as the output buffer and rebuilt only when it is missing or its
        // shape no longer matches start. The same array is returned on every frame and overwritten
        // by the next one.
        if (nodeArray == null || !morphingPossible(nodeArray, startPathData)) {
            nodeArray = SvgParser.deepCopyNodes(startPathData);
        }

        if (nodeArray == null) {
            return null;
        }

        for (int i = 0; i < startPathData.length; i++) {
            for (int j = 0; j < startPathData[i].pathParams.length; j++) {
                // Per-parameter linear blend. For example, 10 → 30 at fraction 0.25 gives 15.
                nodeArray[i].pathParams[j] = startPathData[i].pathParams[j] * (1 - fraction)
                        + endPathData[i].pathParams[j] * fraction;
            }
        }

        return nodeArray;
    }

    /**
     * Morphing needs both arrays non-null, of equal length, and each pair of nodes to share a path
     * type and parameter count.
     */
    public static boolean morphingPossible(Svg.PathDataNode[] start, Svg.PathDataNode[] end) {
        boolean isMorphingPossible = false;

        // Can't morph if start and end are null
        if (start != null && end != null) {
            // The general rule of morphing is that start and end should be of
            // equal length
            if (start.length != end.length) {
                return isMorphingPossible;
            }

            // The specific requirement of morphing is that each nodeArray pair
            // should be of
            // the same type and length
            for (int i = 0; i < start.length; i++) {
                if (start[i].pathType != end[i].pathType
                        || start[i].pathParams.length != end[i].pathParams.length) {
                    return isMorphingPossible;
                }
            }

            isMorphingPossible = true;
        }

        return isMorphingPossible;
    }
}
