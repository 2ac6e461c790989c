package com.samsung.android.app.shealth.svg.fw.svg.parser;

import android.graphics.Path;

/**
 * Class to store MaskNode references along with the mask bound.
 * 
 */
public class MaskNode extends Node {
	public final Path bound;
	public final boolean useAsClipPath; // use as ClipPath
	
	public MaskNode(Path bound, String id, boolean useAsClipPath){
		// The bound is copied, so later changes to the caller's Path do not alter this mask.
		this.bound = new Path(bound);
		this.id = id;
		this.useAsClipPath = useAsClipPath;
	}
	
	public MaskNode(MaskNode originalMaskNode){
		this.id = originalMaskNode.id;
		this.bound = new Path(originalMaskNode.bound);
		this.useAsClipPath = originalMaskNode.useAsClipPath;
	}
}
