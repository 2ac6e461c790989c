/*
 * Holds one path in the drawing tree with what is needed to render and animate it. That covers the
 * path and a working copy, fill and stroke paints with their starting alpha and stroke width, the
 * fill shader's local matrix, clip, mask and optional shadow paints. The first constructor builds
 * a node from parser output and a RendererState, using the state's Paint objects as they are. The
 * copy constructor gives the copy its own Path, Paint and Matrix objects but keeps the same dpath
 * array and state.
 */
package com.samsung.android.app.shealth.svg.fw.svg.parser;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Class to store Path references along with their paints and state.
 */

public class PathNode extends Node {
	String mPid;
	public Path path;
    public Paint paintFill;
    public Paint paintStroke;
    public float pathStroke;
    /**
     * Both alphas stay 255 when the node has no fill or no stroke paint respectively.
     */
    public int fillAlphaValue = 255; 
    public int strokeAlphaValue = 255;
    public Matrix shaderMatrix = null;
    public boolean draw;
    public Path animPath;
    public Svg.PathDataNode[] dpath = null;
    public String maskMode;
    public Matrix pathtransformMatrix;
    public boolean hasShadowLayer; // flag for Paint shadow layer
    public Paint fillShadow; // Fill shadow Paint
    public Paint strokeShadow; // Stroke shadow Paint
    public Svg.RendererState state;

    /**
     * state must be non-null, since it is dereferenced here. transform, skewTransform and clipPath
     * are stored by reference, while the mask and the shadow paints are copied.
     */
    public PathNode(String id, Path path, Svg.PathDataNode[] dpaths, Matrix transform, Path clipPath,
			      Svg.RendererState state, boolean draw, Matrix skewTransform, MaskNode maskNode, String maskMode, Paint fillShadow, Paint strokeShadow) {

    	this.id = id;
		this.path = path;
		dpath = dpaths;
		animPath = new Path(path);
        if(state.hasFill){
            paintFill = state.fillPaint;
            fillAlphaValue = paintFill.getAlpha();
            // The shader's local matrix is captured now so the copy constructor can restore it on
            // a copy's shader.
            if(paintFill.getShader() != null){
                shaderMatrix = new Matrix();
                paintFill.getShader().getLocalMatrix(shaderMatrix);
            }
        }
        if(state.hasStroke){
            paintStroke = state.strokePaint;
            strokeAlphaValue = paintStroke.getAlpha();
            pathStroke = paintStroke.getStrokeWidth();
        }

		if (transform != null) {
			this.transform = transform;
		} else {
			this.transform = new Matrix();
		}
		this.clipPath = clipPath;
		this.state = state;
		this.draw = draw;

        if (skewTransform != null) this.skewTransform = skewTransform;
        else this.skewTransform = new Matrix();

        if (maskNode != null){
            this.mask = new MaskNode(maskNode);
        }
        else{
            this.mask = null;
        }

        this.maskMode = maskMode;

        pathtransformMatrix = new Matrix();
		// Shadow paints are kept only when the state reports a shadow; otherwise both stay null
		// even if paints were passed in.
		hasShadowLayer = state.hasShadow;
        if(hasShadowLayer){
            if(fillShadow != null) this.fillShadow = new Paint(fillShadow);
            if(strokeShadow != null) this.strokeShadow = new Paint(strokeShadow);
        }
	}

	public PathNode(PathNode originalPathNode) {
		this.id = originalPathNode.id;
		this.transform = new Matrix(originalPathNode.transform);
		this.path = new Path(originalPathNode.path);
		// animPath is rebuilt from the source's path, not its animPath, so a copy starts with the
		// unanimated shape.
		this.animPath = new Path(originalPathNode.path);
		this.dpath = originalPathNode.dpath;
        if(originalPathNode.paintFill != null) {
            this.paintFill = new Paint(originalPathNode.paintFill);
            // Alpha is read from the copied paint, so it is the source paint's current alpha, not
            // the source's saved fillAlphaValue.
            this.fillAlphaValue = this.paintFill.getAlpha();
            if(this.paintFill.getShader() != null && originalPathNode.shaderMatrix != null){
                this.paintFill.getShader().setLocalMatrix(originalPathNode.shaderMatrix);
            }
        }
        if(originalPathNode.paintStroke != null){
            this.paintStroke = new Paint(originalPathNode.paintStroke);
            this.strokeAlphaValue = this.paintStroke.getAlpha();
            this.pathStroke = this.paintStroke.getStrokeWidth();
        }
		if (originalPathNode.clipPath != null)
			this.clipPath = new Path(originalPathNode.clipPath);
		else
			this.clipPath = null;
		if(originalPathNode.state != null)
			this.state = originalPathNode.state;
		this.draw = originalPathNode.draw;
        this.skewTransform = new Matrix(originalPathNode.skewTransform);

		if (originalPathNode.mask != null){
			this.mask = new MaskNode(originalPathNode.mask);
		}
		else{
			this.mask = null;
		}
		this.maskMode = originalPathNode.maskMode;


		this.pathtransformMatrix = new Matrix();
		this.hasShadowLayer = originalPathNode.hasShadowLayer;
		if(hasShadowLayer){
			if(originalPathNode.fillShadow != null)
				this.fillShadow = new Paint(originalPathNode.fillShadow);
			if(originalPathNode.strokeShadow != null)
				this.strokeShadow = new Paint(originalPathNode.strokeShadow);
		}
	}
}
