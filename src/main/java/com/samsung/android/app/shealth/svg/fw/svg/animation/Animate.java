/*
 * Turns a list of (target id, animation) pairs parsed from an SVG into player animations. For each
 * entry it clones the animation and builds a matrix that maps target coordinates to view
 * coordinates. It then reads the duration, from, to and by values and dispatches on the attribute
 * name to a target-attribute renderer, which adds its results to the shared animation list. An x
 * animation and a y animation on the same target are merged: the partner is pulled out of the list
 * and handed to the x or y renderer. mWidth and mHeight carry the point returned by the x, y,
 * width, x1/x2 and height renderers into the entries that follow.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.DAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.FillAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.FontSizeAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.HeightAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.OpacityAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.RadiusAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.StrokeAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.StrokeWidthAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.VisibilityAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.WidthAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.X1X2Animation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.XAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes.YAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RenderNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;
import com.samsung.android.app.shealth.svg.fw.svg.parser.TextNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** This class is parsing the animation tag and find what is the attribute name*/

class Animate  {
	/** This variable is used for the animations which references to the same objects.that is used for the sequential animations */
	private boolean mVisited = false; 
	/** This is used to get the y2 for the animationset element with multiple animations*/
	private float mHeight =1f;
	/** This is used to get the x2 for the animationset element with multiple animations*/
	private float mWidth =1f;
	/**
	 * Only the stroke-width renderer receives this factor.
	 */
	private float mScaleFactor=1f;
	/** The x or y animation paired with the current one on the same target*/
	private RendererAnimation mXyNode = null;	
	/** Render nodes by id, used for the group transforms.*/
	private LinkedHashMap<String, RenderNode> mRenderMap = null;
	/** The parsed svg.*/
	private Svg mSvg = null;
	/** Target rectangle of the view scaling.*/
	private RectF mScaleRectView = null;
	/** Source rectangle of the svg scaling.*/
	private RectF mRectSvg = null;
	/** Scale mode from the svg rectangle to the view rectangle.*/
	private Matrix.ScaleToFit mScaleToFit = null;
	
	/**
	 * True when the target is a PathNode child of the animation's group; getAnimationMatrix
	 * recomputes it for every entry.
	 */
	private boolean mPathAnimation=false;
	/**
	 * True when the target is a TextNode child of the group; this flag and mPathAnimation are
	 * never both true.
	 */
	private boolean mTextAnimation=false;
	/**
	 * Only stores the shared state; nothing is computed until animateAnimations runs.
	 */
	public Animate(LinkedHashMap<String, RenderNode> renderMap,Svg svg, float scaleFactor,RectF scaleRectView,RectF rectSvg,Matrix.ScaleToFit scaleToFit) {
		this.mRenderMap = renderMap;
		this.mSvg = svg;
		this.mScaleFactor=scaleFactor;
		this.mScaleRectView= scaleRectView;
		this.mRectSvg= rectSvg;
		this.mScaleToFit= scaleToFit;
	}

	/**
	 * Processes the entries in list order and may shrink the list, because merged x/y partners are
	 * removed from it; the loop re-reads size() on every pass for this reason.
	 */
	public void animateAnimations(ArrayList<Pair<String, RendererAnimation>> animations, AnimationPlayer player, List<Animation>mAnimations){
		int i = 0;
		String prevtargetId=null;
		boolean pairPassed = false;
						
		while (i < animations.size()) {
			pairPassed = false;

			String pathId = animations.get(i).first;
			// The renderers get a clone, while mXyNode below holds the list's own partner object,
			// not a clone.
			RendererAnimation node=(RendererAnimation)animations.get(i).second.clone();

			if(node.attributeName!=null){
				// An x animation takes the y animation of the same target as its pair, and a y
				// animation takes the x one below. The pair is removed so it is not rendered on
				// its own. pairPassed is reset for each entry, so every pair in the list is
				// merged.
				if((node.attributeName.equalsIgnoreCase("x")) ){
					// Only the first y entry whose id matches this target (ignoring case) is
					// taken; pairPassed blocks any later match.
					for (int j = 0; j < animations.size(); j++) {
						if (animations.get(j).first.equalsIgnoreCase(pathId) && (animations.get(j).second.attributeName.equalsIgnoreCase("y") )) {
							if (!pairPassed) {
								pairPassed = true;
								mXyNode = animations.get(j).second;
								animations.remove(j);
							}			
						}			
					}
				}
																										
				
				// Runs only for a y entry, so an x entry never also takes an x partner here.
				if(node.attributeName!=null && (node.attributeName.equalsIgnoreCase("y")) ){
					for (int j = 0; j < animations.size(); j++) {
						if (animations.get(j).first.equalsIgnoreCase(pathId) && (animations.get(j).second.attributeName.equalsIgnoreCase("x") )) {
							if (!pairPassed) {
								pairPassed = true;
								mXyNode = animations.get(j).second;
								animations.remove(j);
							}			
						}			
					}
				}
			}
			
			

			if (pathId!= null  && prevtargetId != null) 
				if (prevtargetId.equalsIgnoreCase(pathId))
					mVisited = true;
			
			// Must run before the dispatch below, since it also sets mPathAnimation and
			// mTextAnimation for this node.
			Matrix matrix=getAnimationMatrix(node,pathId);
			
			// A null or non-numeric duration makes Float.parseFloat throw here, which ends the
			// whole loop.
			float mDur = Float.parseFloat(node.duration);
			int valuesCase = 0; //1 - from and to, 2 - values, 3 - only to, 0 - otherwise
			String[] mFromParts = null;
			String[] mToParts = null;
			// Defaults to 1 when there is no by attribute; only the width and height renderers
			// receive it.
			float mBy = 1f;
						
			if (node.by!= null) 
				mBy= Float.parseFloat(node.by);
			
			// Parts are split on runs of spaces, so from "0  10" and to "5 20" give ["0","10"] and
			// ["5","20"].
			if (node.from != null && node.to != null) {
					valuesCase = 1;
					mFromParts = node.from.split(" +");
					mToParts = node.to.split(" +");
			} 
			else if (node.from != null) {
				valuesCase = 0;
				mFromParts = node.from.split(" +");
			} 
			else if (node.to != null){
				valuesCase = 3;
				mToParts = node.to.split(" +");
			}
			
			// values overrides any earlier case, but the from and to parts parsed above are still
			// passed on.
			if (node.values != null ) {
				valuesCase = 2;			
			}
			

		
			// Collects the TextNode children of the group, or of the target itself when there is
			// no groupId, and animates only those; other child types are skipped.
			if (node.attributeName.equalsIgnoreCase("font-size")) {
	
						FontSizeAnimation fontSizeAnimation = new FontSizeAnimation(player, mAnimations);
						ArrayList<TextNode> textNodes = new ArrayList<TextNode>();
						if (node.groupId!=null){
							for (int j = 0; j < mSvg.parser.pathmap.get(node.groupId).children.size(); j++) {
								if (mSvg.parser.pathmap.get(node.groupId).children.get(j) instanceof TextNode) {
									textNodes.add((TextNode)mSvg.parser.pathmap.get(node.groupId).children.get(j));
								}
							}
						}
						else{
							for (int j = 0; j < mSvg.parser.pathmap.get(pathId).children.size(); j++) {
								if (mSvg.parser.pathmap.get(pathId).children.get(j) instanceof TextNode) {
									textNodes.add((TextNode)mSvg.parser.pathmap.get(pathId).children.get(j));
								}
							}
						}
						fontSizeAnimation.render(node, pathId, mDur, matrix,textNodes,mFromParts,mToParts);
			}
			
			else if (node.attributeName.equalsIgnoreCase("visibility") || node.attributeName.equalsIgnoreCase("display")) {
						// visibility and display share this renderer.
						VisibilityAnimation visibilityAnimation = new VisibilityAnimation(player, mAnimations);
						visibilityAnimation.render(node, pathId, mDur,mPathAnimation);
			}
			
			else if (node.attributeName.equalsIgnoreCase("stroke-width")) {
					StrokeWidthAnimation strokeWidthAnimation = new StrokeWidthAnimation(player, mAnimations);
					strokeWidthAnimation.render(node,  pathId, mDur, mPathAnimation,mTextAnimation,matrix,mScaleFactor);
			} 
			
			else if (node.attributeName.equalsIgnoreCase("stroke")) {
					StrokeAnimation strokeAnimation = new StrokeAnimation(player,mRenderMap, mAnimations);
					strokeAnimation.render(node, pathId, mDur, mPathAnimation);
			}
			
			else if (node.attributeName.equalsIgnoreCase("color")) {
					// color and fill build the same FillAnimation with the same arguments.
					FillAnimation fillAnimation = new FillAnimation(player, mRenderMap, mAnimations);
					fillAnimation.render(node, pathId, mDur, mPathAnimation);
			}
			
			else if (node.attributeName.equalsIgnoreCase("fill")) {
					FillAnimation fillAnimation = new FillAnimation(player, mRenderMap, mAnimations);
					fillAnimation.render(node, pathId, mDur, mPathAnimation);
			}
			
			else if (node.attributeName.equalsIgnoreCase("fill-opacity") ||  node.attributeName.equalsIgnoreCase("opacity") || node.attributeName.equalsIgnoreCase("stroke-opacity")) {
					// All three opacity attributes share one renderer; it receives the attribute
					// through node.
					OpacityAnimation opacityAnimation = new OpacityAnimation(player, mRenderMap, mAnimations);
					opacityAnimation.render(node, pathId, mDur, mPathAnimation);
			}
			
						
			else if (node.attributeName.equalsIgnoreCase("r") || node.attributeName.equalsIgnoreCase("rx") || node.attributeName.equalsIgnoreCase("ry")) {
					// Radius renderers get the svg and the matrix so that the new radii are scaled
					// like the shape.
					RadiusAnimation radiusAnimation = new RadiusAnimation(mSvg, player, mAnimations);
					radiusAnimation.render(node, pathId, mDur, mPathAnimation,matrix);
			}
						
			else if (node.attributeName.equalsIgnoreCase("x")) {
				// pairPassed is true only when a partner was removed for this entry; otherwise
				// mXyNode still holds whatever partner an earlier entry stored. The returned point
				// replaces mWidth and mHeight for later entries.
				XAnimation xAnimation=new XAnimation(mSvg,player, mAnimations,mHeight,mWidth,pairPassed,mXyNode,mVisited);
				PointF point=xAnimation.render(node, pathId, mDur,mPathAnimation,mTextAnimation,matrix,valuesCase);
			 mWidth=point.x;
			 mHeight=point.y;
			} 

			else if (node.attributeName.equalsIgnoreCase("y")) {
				
				// Mirrors the x case; the y renderer receives the same shared state.
				YAnimation yAnimation=new YAnimation(mSvg,player, mAnimations,mHeight,mWidth,pairPassed,mXyNode,mVisited);
				PointF pt=yAnimation.render(node, pathId, mDur,mPathAnimation,mTextAnimation,matrix,valuesCase);
				 mWidth=pt.x;
				 mHeight=pt.y;
				} 

			else if (node.attributeName.equalsIgnoreCase("width")){

				// Besides the parsed parts and mBy, it gets mVisited so that a chained animation
				// on the same target can start from the mWidth and mHeight left by the previous
				// one.
				WidthAnimation widthAnimation=new WidthAnimation(mSvg, player, mAnimations);
				PointF pt=widthAnimation.render(node,pathId,mDur,mPathAnimation,matrix,valuesCase,mFromParts,mToParts,mBy,mVisited,mWidth,mHeight);
				mWidth=pt.x;
				mHeight=pt.y;
			
			      
				}

			else if (node.attributeName.equalsIgnoreCase("x1") || node.attributeName.equalsIgnoreCase("x2") ){
				
				// x1 and x2 share one renderer, which gets the from and to parts but no
				// valuesCase.
				X1X2Animation x1X2Animation=new X1X2Animation(mSvg, player, mAnimations);
				PointF pt=x1X2Animation.render(node,pathId,mDur,mPathAnimation,matrix,mFromParts,mToParts,mVisited,mWidth,mHeight);
				mWidth=pt.x;
				mHeight=pt.y;
			}
			
			else if (node.attributeName.contains("height")){
				
				// Unlike the branches above, this match uses a case-sensitive contains, so any
				// attribute name holding "height" lands here unless an earlier branch has taken
				// it.
				HeightAnimation heightAnimation=new HeightAnimation(mSvg, player, mAnimations);
				PointF pt=heightAnimation.render(node,pathId,mDur,mPathAnimation,matrix,valuesCase,mFromParts,mToParts,mBy,mVisited,mWidth,mHeight);
				mWidth=pt.x;
				mHeight=pt.y;
			
			}   
			
 		  else if (node.attributeName.equalsIgnoreCase("d")) {
					// Path data animations need no matrix.
					DAnimation dAnimation = new DAnimation(player, mAnimations);
					dAnimation.render(node, pathId, mDur, mPathAnimation);
		    }	
		
			// An attribute name that matches no branch creates nothing, but it still updates
			// prevtargetId.
			mVisited=false;
			prevtargetId=pathId;
			i++;

		} // while
	}
	/**
	* This function used to get the matrix of the path
	* @param node Renderer node
	* @param targetId targetId
	*/
	private Matrix getAnimationMatrix(RendererAnimation node,String targetId) {
        // The matrix is built by postConcat, so each step applies after the previous one: first
        // the group or target transform, then the parser's matrixset, then the svg-to-view rect
        // mapping.
        Matrix matrix=new Matrix();
		// The flags are reset first, so a node without a usable group leaves both false.
		mPathAnimation=false;
		mTextAnimation=false;		
		// With a groupId, the target is searched among the group's children by id, ignoring case,
		// and the first match sets the mode.
		if (node.groupId!=null&&mSvg.parser.pathmap.get(node.groupId)!=null) {// the group may be missing from the pathmap
			for (int i=0; i< mSvg.parser.pathmap.get(node.groupId).children.size(); i++) {
			      if (mSvg.parser.pathmap.get(node.groupId).children.get(i) instanceof PathNode) {
			    		  if(mSvg.parser.pathmap.get(node.groupId).children.get(i).id.equalsIgnoreCase(targetId)){
			    			  mPathAnimation=true;
			    			  mTextAnimation=false;
			    			  break;
			    		  }
			      }
			      else if (mSvg.parser.pathmap.get(node.groupId).children.get(i) instanceof TextNode) {
			    	  if(mSvg.parser.pathmap.get(node.groupId).children.get(i).id.equalsIgnoreCase(targetId)){
			    		  mPathAnimation=false;
						  mTextAnimation=true;
						  break;
			    	  }
			      }
			}			
			// The group's transform is used here instead of the target's own.
			if(mRenderMap.get(node.groupId).grouptransform!=null){
				matrix.postConcat(mRenderMap.get(node.groupId).grouptransform);
			}
		}
		else if(mRenderMap.get(targetId).grouptransform!=null)
			matrix.postConcat(mRenderMap.get(targetId).grouptransform);
		
		// The parser-wide matrix is applied after any group transform.
		matrix.postConcat(mSvg.parser.matrixset);
		Matrix matrix2=new Matrix();
		// Maps mRectSvg onto mScaleRectView; for example, a 0,0,100,100 svg rectangle onto a
		// 0,0,200,200 view with FILL doubles every coordinate.
		matrix2.setRectToRect(mRectSvg,mScaleRectView,mScaleToFit);
	    matrix.postConcat(matrix2);
	    return matrix;
		
	}

}
