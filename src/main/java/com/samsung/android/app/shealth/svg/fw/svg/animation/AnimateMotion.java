package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;
import com.samsung.android.app.shealth.svg.fw.svg.parser.SvgParser;

import java.util.ArrayList;
import java.util.List;

import unnamed.BezierInterpolator;

/**
 * This class builds the animations of an animate motion element 
 *         
*/
class AnimateMotion {
	/** Duration of the motion */
	private float mDur = 0.0f;      // duration of animate motion
	/** Start delay of the motion */
	private float mDelay = 0;
	/** List the created animations are added to */
	private List<Animation> mAnimations;
	/** True if the target is a text inside the group */
	private boolean mTextMode;
	
   /**
	* This function is used to start the animation.
	* @param player creates the translate animations
	* @param node animate motion element from the SVG
	* @param targetId id of the animated object
	* @param mode true if the target is a path inside the group
	* @param mode1 true if the target is a text inside the group
	* @param matrix transformation matrix which is using to calculate the current position
	* of the object.
	* @param animations list the created animations are added to
	*/
	public void render(AnimationPlayer player,RendererAnimation node, 
			String targetId, boolean mode,boolean mode1,Matrix matrix,
			List<Animation> animations) {
		// Kept in a field so createMotionAnimation adds to the same list.
		mAnimations=animations;
		mTextMode=mode1;
		
		mDur=Float.parseFloat(node.duration);
		
		
		ArrayList<AnimatorPath> paths=new ArrayList<AnimatorPath>();
	
		if(node.begin!=null){
			// Only the first begin value is used as the start delay.
			mDelay=Float.parseFloat(node.begin.get(0));
		}
		else{
			mDelay=0;    // default value for animate motion
		}
		
		// Sources are checked in order: path, then from and to, then values. The first one present
		// wins.
		if(node.path!= null){
			paths.addAll(parseSvgPath(node.path, matrix));
		}else if(node.from != null && node.to != null){   //from to
			String []fromParts=node.from.split(" +");
			String []toParts=node.to.split(" +");
			float[] coords = new float[] {0, 0};
			float[] coords1 = new float[]{0,0};
			AnimatorPath fromtopath=new AnimatorPath();
		
			// Each value is an "x y" pair. More than two from parts overflow the two-element
			// arrays, and to must have at least as many parts as from. A single part leaves y at
			// 0.
			for(int i=0;i<fromParts.length;i++ ){
				coords[i] = Float.parseFloat(fromParts[i]);
				coords1[i]= Float.parseFloat(toParts[i]);
			}
			// mapPoints maps in place, so from="10 20" to="30 40" becomes a line between the two
			// mapped points.
			matrix.mapPoints(coords);
			matrix.mapPoints(coords1);
			fromtopath.moveTo(coords[0], coords[1]);
			fromtopath.lineTo(coords1[0], coords1[1]);
			paths.add(fromtopath);
		} else if (node.values != null) {     // values
			AnimatorPath animPath = new AnimatorPath();
			// values without a calcMode build no animation.
			if (node.calcMode != null) {
				// In discrete mode the first value is absolute. Each later path is only a moveTo
				// by the difference from the previous raw value, so the object jumps. Values 0,0
				// then 10,5 then 30,5 give moves of (0,0), (10,5) and (20,0) before mapping.
				if (node.calcMode.contains("discrete")) {
					float[] prevCoords = new float[] {0, 0};
					String[] coordParts = node.values.get(0).split(",+");
					float[] coords = new float[] { Float.parseFloat(coordParts[0]), Float.parseFloat(coordParts[1]) };
					prevCoords[0]= coords[0];
					prevCoords[1] = coords[1];
					matrix.mapPoints(coords);
					animPath.moveTo(coords[0], coords[1]);
					paths.add(animPath);

					animPath = null;
					for (int i = 1; i < node.values.size(); ++i) {
						animPath = new AnimatorPath();
						coordParts = node.values.get(i).split(",+");
						coords[0] = (Float.parseFloat(coordParts[0])) - prevCoords[0];
						coords[1] = Float.parseFloat(coordParts[1]) - prevCoords[1];
						prevCoords[0] =Float.parseFloat(coordParts[0]);
						prevCoords[1] = Float.parseFloat(coordParts[1]);
						matrix.mapPoints(coords);
						animPath.moveTo(coords[0],coords[1]);
						paths.add(animPath);
					}
				}else{
				 // Other modes add their animations directly and leave paths empty, so the block
				 // below is skipped.
				 createMotionAnimation(player,node,targetId,matrix,mode);
				}
					
			}
				 
		}
		if(!(paths.isEmpty())){    // only when paths were built
			float [] controlPoint1 = new float[]{0,0};
			float [] controlPoint2 = new float[]{0,0};
			float duration = 0;
			int startDelay = 0;
			float[] pt = new float[] {0, 0};
			// Mapping the origin yields the matrix translation, which is used as the start of
			// every path.
			matrix.mapPoints(pt);
			/** This is a pointf object which gives the position of the object */
			PointF start = new PointF(pt[0], pt[1]);
			// Without keyTimes, a duration of 900 over 3 paths gives 300 each, with start delays
			// of 0, 300 and 600 after begin.
			duration=mDur;
		
			if(node.keyTimes==null){
				/** duration is split equally between the paths */
			duration=mDur/paths.size();
			}

			for(int i=0;i<paths.size();i++){
				if(node.keySplines !=null){
					// keySplines needs one entry of four values per path.
					controlPoint1[0] = node.keySplines.get(i).get(0);
					controlPoint1[1] = node.keySplines.get(i).get(1);
					controlPoint2[0] = node.keySplines.get(i).get(2);
					controlPoint2[1] = node.keySplines.get(i).get(3);
				}
				/** This creates the translate animation for the path */
				Animation motion = player.CreateTranslateAnimation(paths.get(i), start);   
			
				int repeatCount = 0;
				if (node.repeatCount!= null) {   // repeat count attribute
					String repeatCountValue = node.repeatCount;
					// "indefinite" repeats for ever. A number is reduced by one and clamped at 0.
					if (repeatCountValue.equalsIgnoreCase("indefinite")) {
						repeatCount = ValueAnimator.INFINITE;
					} else {
						repeatCount = Integer.parseInt(repeatCountValue)-1;
						if (repeatCount <0)
							repeatCount=0;
					}
					motion.setRepeatCount(repeatCount);
					}
				
				 // mode takes precedence over mode1, and both put the group id in setId.
				 if (mode) {
					motion.setpathId(targetId);
					motion.setId(node.groupId);
				}
				
				else if (mode1) {
					motion.settextId(targetId);
					motion.setId(node.groupId);
				}
				
				else {
					motion.setId(targetId);
				}
				
				if(node.keyTimes!=null){    // key times
					// keyTimes has one entry per path, or one more; without a next entry the path
					// ends at 1. keyTimes 0, 0.25, 1 with
					// a duration of 1000 give durations 250 and 750, with delays 0 and 250 plus
					// begin.
					float nextKeyTime = i + 1 < node.keyTimes.size() ? node.keyTimes.get(i + 1) : 1f;
					motion.setDuration((int) ((nextKeyTime- node.keyTimes.get(i)) * mDur));
					startDelay =  (int) (node.keyTimes.get(i) * mDur + mDelay);
					motion.setStartDelay(startDelay);
				}
				else{
					startDelay = (int) (mDelay+ i * duration);
					motion.setStartDelay(startDelay);
					motion.setDuration((int) duration);
				}
								
				if(node.keySplines != null){
					motion.setInterpolator(BezierInterpolator.create(controlPoint1[0],controlPoint1[1], controlPoint2[0],controlPoint2[1]));
				}
				
				if(node.rotate != null){//to handle auto and auto-reverse
					String rotate = node.rotate;
					// Other rotate values, such as an angle, are ignored.
					if(rotate.equalsIgnoreCase("auto")){
						motion.setautorotate(1);
					}
					else if(rotate.equalsIgnoreCase("auto-reverse")){
						motion.setautorotate(2);
					}
				}
				mAnimations.add(motion);
			}
		}
	}

	/** Creates one translate animation per pair of consecutive values, in linear, spline or paced mode */
	private void createMotionAnimation(AnimationPlayer player,RendererAnimation node,String targetId,Matrix matrix,boolean pathId){   
		Point start1;   
		Animation motion;
		float[] prevCoords = new float[] {0, 0};
		float[] controlPoint1 = new float[]{0,0};
		float[] controlPoint2 = new float[]{0,0};
		float gradientX;
		float pace;
		// Speed is total distance over duration. Distance sums the straight-line lengths between
		// consecutive values. Values 0,0 then 10,0 then 40,0 over 800 give a pace of 0.05 and segment
		// durations of 200 and 600.
		if(node.calcMode.equalsIgnoreCase("paced")){  //find the total distance to get the speed
			float totalTime = mDur;
			gradientX = 0;
			float gradientY = 0;
			for(int i=0;i<node.values.size();i++){
				String[] coordParts = node.values.get(i).split(",+");
				if(i>0){ // to avoid first node
				gradientX += (float) Math.hypot(Float.parseFloat(coordParts[0])-prevCoords[0], Float.parseFloat(coordParts[1])-prevCoords[1]);
				gradientY += Math.abs(Float.parseFloat(coordParts[1])-prevCoords[1]);
				}
				prevCoords[0]= Float.parseFloat(coordParts[0]);
				prevCoords[1]= Float.parseFloat(coordParts[1]);
			}
			
			if(gradientX!=0){
				pace=gradientX/totalTime;   // speed for paced mode
			}
			else{
				pace=gradientY/totalTime;
			}
		}
		else{
			// Other modes split the duration equally, so pace is not used.
			pace=1;
			gradientX=0;
		}
		
		String[] coordParts = node.values.get(0).split(",+");   //first node
		float[] coords = new float[] { Float.parseFloat(coordParts[0]), Float.parseFloat(coordParts[1]) };
		prevCoords[0]= coords[0];   //assign previous value
		prevCoords[1] = coords[1];
	    matrix.mapPoints(coords);   
	    
	    float[] pt = new float[] {0, 0};
		matrix.mapPoints(pt);
		start1 = new Point((int)pt[0], (int)pt[1]);
		// A moveTo animation with duration 1 at the begin delay places the object on the first
		// value before the segments run.
		AnimatorPath appendCpuAnim = new AnimatorPath();    // move to the first point
		appendCpuAnim.moveTo(coords[0],coords[1]);
		float diffTime=0;   //initially 0
		
		motion = player.CreateTranslateAnimation(appendCpuAnim, start1);   
							
		if(pathId){
			motion.setpathId(targetId);
			motion.setId(node.groupId);
		}
		else if(mTextMode){
			motion.settextId(targetId);
			motion.setId(node.groupId);
		}
		else{
			motion.setId(targetId);
		}
		
		motion.setStartDelay((int) (mDelay));
		motion.setDuration(1);
		mAnimations.add(motion);
		
		for(int i=1;i<node.values.size();i++){
			if(node.keySplines != null){    
				// keySplines are indexed per segment, so there is one fewer entry than there are
				// values.
				controlPoint1[0] = node.keySplines.get(i-1).get(0);
				controlPoint1[1] = node.keySplines.get(i-1).get(1);
				controlPoint2[0] = node.keySplines.get(i-1).get(2);
				controlPoint2[1] = node.keySplines.get(i-1).get(3);
			}
	
			// coords already holds the mapped previous value, truncated to int for the start
			// point.
			start1 = new Point((int)coords[0],(int)coords[1]);  // get the current point
			appendCpuAnim = new AnimatorPath();    // get the path between 2 
		
			appendCpuAnim.moveTo(coords[0],coords[1]);
			
			coordParts = node.values.get(i).split(",+");    // get the next value and create the path
			coords[0] = Float.parseFloat(coordParts[0]);  
			coords[1] = Float.parseFloat(coordParts[1]);
			float time1=0;
			if(node.calcMode.equalsIgnoreCase("paced")){ // set time based on distance
				
				if(gradientX!=0)
				{
					time1=(float) Math.hypot(prevCoords[0]-coords[0], prevCoords[1]-coords[1]);   // time1=d/s
				}
				else{
					time1=Math.abs(prevCoords[1]-coords[1]);
				}
				time1=time1/pace;
				prevCoords[0]=coords[0];
				prevCoords[1]=coords[1];
			}
						
			matrix.mapPoints(coords);
			appendCpuAnim.lineTo(coords[0], coords[1]);
			motion = player.CreateTranslateAnimation(appendCpuAnim, start1);   
						
			if(pathId){
				motion.setpathId(targetId);
				motion.setId(node.groupId);
			}
			else if(mTextMode){
				motion.settextId(targetId);
				motion.setId(node.groupId);
			}
			else{
				motion.setId(targetId);
			}
			
			 // Delays accumulate the segment durations. mDelay and diffTime are truncated
			 // separately.
			 motion.setStartDelay((int) mDelay+ (int) diffTime);
			
			if(node.calcMode.equalsIgnoreCase("paced")){
				motion.setDuration((int)time1);
				diffTime+=time1;
			}
			else 
			{
				// A duration of 900 with 4 values gives three segments of 300.
				motion.setDuration((int)(mDur/(node.values.size()-1)));
				diffTime+=mDur/(node.values.size()-1);
			}
			
			if(node.keySplines != null){   
				motion.setInterpolator(BezierInterpolator.create(controlPoint1[0],controlPoint1[1], controlPoint2[0],controlPoint2[1]));
			}
			mAnimations.add(motion);
		}
	}

	/** Splits the path data into one animator path per segment, mapped by the matrix */
	private ArrayList<AnimatorPath> parseSvgPath(Svg.PathDataNode[] pathNodes, Matrix matrix){
		ArrayList<AnimatorPath> paths = new ArrayList<AnimatorPath>();
		AnimatorPath animPath = new AnimatorPath();
		float[] currentPoint = new float[]{0,0};
		float[] prevPoint = new float[]{0,0};
		float[] mapped = new float[]{0,0,0,0,0,0};
		Svg.PathDataNode[] nodes = SvgParser.deepCopyNodes(pathNodes);
		for(int i=0;i<nodes.length;i++){
			// prevPoint equals currentPoint here, since both were set at the end of the previous
			// pass. Each new segment therefore starts with a move to the mapped origin.
			if(i>1){   // start the segment relative to the previous end point
				mapped[0] = currentPoint[0]-prevPoint[0];
				mapped[1] = currentPoint[1]-prevPoint[1];
				matrix.mapPoints(mapped);
				animPath.moveTo(mapped[0], mapped[1]);
			}
			switch(nodes[i].pathType){
				case 'C':
				{
					float[] curveParams = new float[]{nodes[i].pathParams[0], nodes[i].pathParams[1], nodes[i].pathParams[2],
							nodes[i].pathParams[3], nodes[i].pathParams[4], nodes[i].pathParams[5]};
					currentPoint[0] = curveParams[4];
					currentPoint[1] = curveParams[5];
					// Control and end points are taken as offsets from the previous segment's end,
					// then mapped. An end of 30,40 after 10,20 becomes 20,20 before mapping.
					mapped[0] = curveParams[0]-prevPoint[0];
					mapped[1] = curveParams[1]-prevPoint[1];
					mapped[2] = curveParams[2]-prevPoint[0];
					mapped[3] = curveParams[3]-prevPoint[1];
					mapped[4] = curveParams[4]-prevPoint[0];
					mapped[5] = curveParams[5]-prevPoint[1];
					matrix.mapPoints(mapped);
					animPath.curveTo(mapped[0], mapped[1], mapped[2], mapped[3], mapped[4], mapped[5]);
					break;
				}
				case 'L':
					currentPoint[0] = nodes[i].pathParams[0];
					currentPoint[1] = nodes[i].pathParams[1];
					mapped[0] = currentPoint[0]-prevPoint[0];
					mapped[1] = currentPoint[1]-prevPoint[1];
					matrix.mapPoints(mapped);
					animPath.lineTo(mapped[0], mapped[1]);
					break;
				case 'M':
					currentPoint[0] = nodes[i].pathParams[0];
					currentPoint[1] = nodes[i].pathParams[1];
					mapped[0] = currentPoint[0]-prevPoint[0];
					mapped[1] = currentPoint[1]-prevPoint[1];
					matrix.mapPoints(mapped);
					animPath.moveTo(mapped[0], mapped[1]);
					break;
				case 'Z':
				{
					// Z moves to the first node's point mapped as an absolute point, not as an
					// offset, and leaves currentPoint unchanged.
					float[] firstPoint = new float[]{nodes[0].pathParams[0], nodes[0].pathParams[1]};
					matrix.mapPoints(firstPoint);
					animPath.moveTo(firstPoint[0], firstPoint[1]);
					break;
				}
				// Other command types add nothing beyond the opening move.
				default:
					break;
			}
			// Nothing is stored after node 0, and prevPoint stays at the origin. Nodes 0 and 1
			// therefore share the first path, and both are offsets from (0,0).
			if(i>0){
				paths.add(animPath);
				animPath = new AnimatorPath();
				prevPoint[0] = currentPoint[0];
				prevPoint[1] = currentPoint[1];
			}
		}
		return paths;
	}
}
