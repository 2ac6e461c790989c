package com.samsung.android.app.shealth.svg.fw.svg.parser;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * Base class extended by all classes representing Nodes in the SVG DOM tree
 */
public class Node {
	public String id;
	/**
	 * Node itself sets none of these fields; each subclass constructor decides which ones start
	 * null.
	 */
	public Matrix transform; // transform
	public Matrix skewTransform; // skew transform
    public Path clipPath; // for clipping
	public MaskNode mask; // for masking
	public boolean hasFilter;
}
