/*
 * Turns one SVG height animation into a timed list of vertical scale animations on a single path
 * and returns the width and height it measured or was given. The constructor stores the parsed
 * document, the player that builds animations and the shared list that receives them. Each call to
 * render looks up the path's bounds, anchors every scale at the top centre of those bounds, and
 * then branches twice: first on the animation's calcMode (discrete, paced, spline or anything
 * else), then on calctype. Each case turns absolute heights into scale factors by dividing by the
 * reference height, and appends one or more scale animations to the shared list in start-time
 * order.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;

import java.util.List;

import unnamed.SplineInterpolatorFactory;

public class HeightAnimation
{
	/**
	 * Output list shared with the caller: render only appends to it and never clears or reorders
	 * it.
	 */
	private final List<Animation> mAnimations;
	/**
	 * Factory for every scale animation that render creates.
	 */
	private final AnimationPlayer mAniplayer;
	/**
	 * Parsed document; render reads its parser's pathmap to find the group and the target path.
	 */
	private final Svg mSvg;

	public HeightAnimation(Svg svg, AnimationPlayer aniplayer, List<Animation> animations)
	{
		mAniplayer = aniplayer;
		mAnimations = animations;
		mSvg = svg;
	}

	/**
	 * Computes the reference height (the path bounds, or height when useSize is true) and the
	 * top-centre pivot, then appends scale animations whose x factor is always 1 and whose y
	 * factor is a height divided by that reference height. calctype picks which inputs are read: 0
	 * uses afrom and heightOffset, 1 uses afrom and aby, 2 uses animation.values, 3 uses aby
	 * alone. A calcMode and calctype pair with no matching case appends nothing but still returns
	 * the size. The returned point holds the width and the reference height.
	 */
	public PointF render(RendererAnimation animation, String pathid, float duration, boolean flag, Matrix matrix, 
			int calctype, String afrom[], String aby[], float heightOffset, boolean useSize, 
			float width, float height )
	{
		RectF bounds = new RectF();
		float height2 = 0.0F;
		float[] dst = null;
		
		float calcypoint = 0.0F;
		
		float fromScale = 0;
		// The search has no upper bound of its own: it stops only at a child that is a PathNode
		// and whose id matches pathid without regard to case, so the group must contain such a
		// child.
		int childIndex = 0;
		// find the path child of the group that carries the requested id
		for( ; !mSvg.parser.pathmap.get( animation.groupId ).children.get( childIndex ).id.equalsIgnoreCase( pathid ) || !(mSvg.parser.pathmap.get( animation.groupId ).children.get( childIndex ) instanceof PathNode) ; childIndex++ )
		{
			;
		}
		((PathNode) mSvg.parser.pathmap.get( animation.groupId ).children.get( childIndex )).path.computeBounds( bounds, true );

		// scale pivot: top centre of the path bounds, in transformed coordinates
		dst = new float[2];
		// The pivot is the top edge's midpoint mapped through matrix, so a scale about it keeps
		// the top edge fixed and moves only the bottom.
		dst[0] = (bounds.left + bounds.right) / 2.0F;
		dst[1] = bounds.top;
		matrix.mapPoints(dst);

		PointF pivotpoint = new PointF(dst[0], dst[1]);
		// When useSize is false, both the reference height and the returned width come from the
		// path bounds, and the width argument is overwritten. Otherwise the caller's width and
		// height are used as given.
		if (useSize == false)
		{
			height2 = bounds.bottom - bounds.top;
			width = bounds.right - bounds.left;
		} else
		{
			height2 = height;
		}
		
		// Only the first entry of begin is read, and it is parsed as a float number of time units.
		float beginTime;
		if (animation.begin != null)
			beginTime = Float.parseFloat(animation.begin.get(0));
		else
			beginTime = 0.0F;

		// In the discrete mode every animation lasts 1 unit, so each one acts as an instant jump
		// placed by its start delay.
		if (animation.calcMode != null && animation.calcMode.contains("discrete"))
			switch (calctype) {
			// Example with height2 100, afrom "50", heightOffset 20, begin 200 and duration 1000:
			// a jump to scale 0.5 at 200, then a jump from 0.5 to 1.2 at 1200.
			case 0:
				float localduration0 = 0;
				if (animation.begin != null)
				{
					localduration0 = Float.parseFloat(animation.begin.get(0));
				}

				Animation heightmove;
				if (animation.from != null)
				{
					heightmove = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, Float.parseFloat(afrom[0]) / height2,
							Float.parseFloat(afrom[0]) / height2, pivotpoint);

					// The same id rule repeats for every animation below: with flag set, the
					// animation carries pathid as its path id and the group id as its id; without
					// it, pathid is its id.
					if (flag) {
						heightmove.setpathId(pathid);
						heightmove.setId(animation.groupId);
					} else {
						heightmove.setId(pathid);
					}

					heightmove.setStartDelay((int) localduration0);
					heightmove.setDuration(1);

					mAnimations.add(heightmove);

					heightmove = mAniplayer.CreateScaleAnimation(1.0F, 1.0F,
							Float.parseFloat(afrom[0]) / height2, (heightOffset + height2)
									/ height2, pivotpoint);
					if (flag) {
						heightmove.setpathId(pathid);
						heightmove.setId(animation.groupId);
					} else {
						heightmove.setId(pathid);
					}

					heightmove.setStartDelay((int) localduration0 + (int) duration);
					heightmove.setDuration(1);
					mAnimations.add(heightmove);
				} else
				{
					// With no from value, the height starts at its own size (scale 1) and jumps to
					// (height2 + heightOffset) / height2 once duration has passed.
					heightmove = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, 1.0F,
							(heightOffset + height2) / height2, pivotpoint);
					if (flag) {
						heightmove.setpathId(pathid);
						heightmove.setId(animation.groupId);
					} else {
						heightmove.setId(pathid);
					}

					heightmove.setStartDelay((int) localduration0 + (int) duration);
					heightmove.setDuration(1);
					mAnimations.add(heightmove);
				}

				break;

			// Example without additive, with afrom "40", aby "80" and height2 100: fromScale 0.4
			// and calcypoint 0.8. With additive "sum", bounds.top is added to both values before
			// the division.
			case 1:
				if (animation.additive != null && animation.additive.contains("sum"))
				{
					calcypoint = (bounds.top + Float.parseFloat(aby[0])) / height2;
					fromScale = (bounds.top + Float.parseFloat(afrom[0])) / height2;
				} else
				{
					calcypoint = Float.parseFloat(aby[0]) / height2;
					fromScale = Float.parseFloat(afrom[0]) / height2;

				}

				heightmove = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, fromScale, fromScale, pivotpoint);
				if (flag) {
					heightmove.setpathId(pathid);
					heightmove.setId(animation.groupId);
				} else {
					heightmove.setId(pathid);
				}

				heightmove.setStartDelay((int) beginTime);
				heightmove.setDuration(1);
				mAnimations.add(heightmove);

				// A zero starting scale is replaced only after the first jump has been queued, so
				// only the later animations start from 0.001.
				if (fromScale == 0.0F) {
					fromScale = 0.001F;
				}

				heightmove = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, fromScale, calcypoint, pivotpoint);
				if (flag) {
					heightmove.setpathId(pathid);
					heightmove.setId(animation.groupId);
				} else {
					heightmove.setId(pathid);
				}

				// The cast binds before the division: a duration of 1001.5 becomes 1001, and 1001
				// / 2 gives 500 by integer division.
				heightmove.setStartDelay((int) duration / 2 + (int) beginTime);
				heightmove.setDuration(1);
				mAnimations.add(heightmove);

				// A null repeatCount is written back into the shared animation object as "1", so
				// it stays set for later readers. With "1", the loop below does not run.
				if (animation.repeatCount == null) {
					animation.repeatCount = "1";
				}

				for (int repeat = 1; repeat < Integer.parseInt(animation.repeatCount); repeat++) {
					if (animation.accumulate != null
							&& animation.accumulate.contains("sum")) {
						// With accumulate "sum", each repeat raises both scales by a further 1.0,
						// so the offsets build up: repeat 2 is 2.0 above the first pass.
						fromScale += 1.0F;
					}
					heightmove = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, fromScale, fromScale, pivotpoint);
					if (flag) {
						heightmove.setpathId(pathid);
						heightmove.setId(animation.groupId);
					} else {
						heightmove.setId(pathid);
					}
					heightmove.setStartDelay((int) duration * repeat + (int) beginTime);
					heightmove.setDuration(1);
					mAnimations.add(heightmove);

					if (animation.accumulate != null
							&& animation.accumulate.contains("sum")) {
						calcypoint += 1.0F;
					}

					heightmove = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, fromScale, calcypoint, pivotpoint);
					if (flag) {
						heightmove.setpathId(pathid);
						heightmove.setId(animation.groupId);
					} else {
						heightmove.setId(pathid);
					}
					// Repeat r places its first jump at r * duration + begin and its second half a
					// duration later.
					heightmove.setStartDelay((int) (repeat * duration + duration / 2.0F)
							+ (int) beginTime);
					heightmove.setDuration(1);
					mAnimations.add(heightmove);
				}

				break;

			case 2:
				if (animation.repeatCount == null) {
					animation.repeatCount = "1";
				}

				for (int repeat = 0; repeat < Integer
						.parseInt(animation.repeatCount); repeat++) {
					// A list with n values gives n - 1 jumps per repeat, and a single value gives
					// none. Each jump lands on the end value of its pair.
					for (int i = 0; i < animation.values.size() - 1; i++) {
						heightmove = mAniplayer.CreateScaleAnimation(1.0F, 1.0F,
								(Float.parseFloat(animation.values.get(i)))
										/ height2,
								(Float.parseFloat(animation.values.get(i+1)))
										/ height2, pivotpoint);

						if (flag) {
							heightmove.setpathId(pathid);
							heightmove.setId(animation.groupId);
						} else {
							heightmove.setId(pathid);
						}


						// With keyTimes, jump i lands at keyTimes[i + 1] * duration within each
						// repeat.
						if (animation.keyTimes != null) {
							heightmove.setStartDelay((int) (animation.keyTimes
									.get(i + 1)
									* duration)
									+ (int) duration
									* repeat
									+ (int) beginTime);

						} else {
							// Without keyTimes, (int) duration / values.size() is integer
							// division. For 3 values and duration 900, the step is 300, so the
							// jumps fall at 300 and 600 in each repeat.
							heightmove
									.setStartDelay((int) duration
											/ animation.values.size()
											* (i + 1)
											+ ((int) duration * repeat + (int) beginTime));
						}

						heightmove.setDuration(1);
						mAnimations.add(heightmove);
					}

				}

				break;

			case 3:
				// Only the size of aby counts, because a negative result is flipped. With aby
				// "-30" and height2 60, the scale is 0.5.
				fromScale = Float.parseFloat(aby[0]) / height2;
				if (fromScale < 0.0F) {
					fromScale = -1F * fromScale;
				}
				localduration0 = beginTime;
				heightmove = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, 1.0F, fromScale, pivotpoint);
				if (flag) {
					heightmove.setpathId(pathid);
					heightmove.setId(animation.groupId);
				} else {
					heightmove.setId(pathid);
				}

				// The single jump falls at begin + duration.
				heightmove.setStartDelay((int) localduration0 + (int) duration);
				heightmove.setDuration(1);
				mAnimations.add(heightmove);
				break;
			}
		else if (animation.calcMode != null && animation.calcMode.contains("paced"))
			switch (calctype) {
			case 2:
				// Example with values 0, 30, 10 and duration 500: pathLength 50, speed 0.1, so the
				// segments last 300 and 200.
				float pathLength = 0.0F;
				Animation heightmove1;
				for (int i = 1; i < animation.values.size(); i++)
					pathLength += Math.abs(Float.parseFloat(animation.values.get(i))
							- Float.parseFloat(animation.values.get(i - 1)));

				// constant speed over the total distance of all values
				float speed = pathLength / duration;

				// elapsed keeps growing across repeats and is never reset, so with the example
				// above the second repeat starts at 500.
				float elapsed = 0.0F;
				if (animation.repeatCount == null)
					animation.repeatCount = "1";

				for (int repeat = 0; repeat < Integer.parseInt(animation.repeatCount); repeat++) {
					for (int i = 0; i < animation.values.size() - 1; i++) {
						float delta = Math.abs(Float.parseFloat(animation.values.get(i + 1)) - Float.parseFloat(animation.values.get(i)));
						float segmentFrom = Float.parseFloat(animation.values.get(i)) / height2;
						float segmentTo = Float.parseFloat(animation.values.get(i + 1)) / height2;

						// Each segment's length in time is in proportion to its share of the total
						// distance, so the sum over one pass comes back to duration.
						float segmentDuration = delta / speed;
						heightmove1 = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, segmentFrom, segmentTo, pivotpoint);
						heightmove1.setStartDelay((int) elapsed + (int) beginTime);

						heightmove1.setDuration((int) segmentDuration);
						if (flag) {

							heightmove1.setpathId(pathid);
							heightmove1.setId(animation.groupId);
						} else {
							heightmove1.setId(pathid);
						}

						mAnimations.add(heightmove1);
						elapsed += segmentDuration;
					}
				}

				break;
			// One 1-unit hold at fromScale at begin, then a tween to calcypoint from begin + 1
			// lasting duration.
			case 1:
				if (animation.additive != null && animation.additive.contains("sum"))
				{
					calcypoint = (bounds.top + Float.parseFloat(aby[0])) / height2;
					fromScale = (bounds.top + Float.parseFloat(afrom[0])) / height2;
				} else
				{
					calcypoint = Float.parseFloat(aby[0]) / height2;
					fromScale = Float.parseFloat(afrom[0]) / height2;

				}

				heightmove1 = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, fromScale,  fromScale,pivotpoint);
				if(flag)
				{
					heightmove1.setpathId(pathid);
					heightmove1.setId(animation.groupId);
				}
				else
				{
					heightmove1.setId(pathid);
				}
				heightmove1.setStartDelay((int) beginTime);
				heightmove1.setDuration(1);
				mAnimations.add(heightmove1);

				heightmove1 = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, fromScale,  calcypoint,pivotpoint);
				if(flag)
				{
					heightmove1.setpathId(pathid);
					heightmove1.setId(animation.groupId);
				}
				else
				{
					heightmove1.setId(pathid);
				}
				heightmove1.setStartDelay(1 + (int) beginTime);
				heightmove1.setDuration((int) duration);
				mAnimations.add(heightmove1);

				if (animation.repeatCount == null)
					animation.repeatCount = "1";

				// Repeats follow the same rules as the discrete form: accumulate "sum" adds 1.0 to
				// each scale, and repeat r starts at duration * r + begin.
				for (int repeat = 1; repeat < Integer.parseInt(animation.repeatCount); repeat++)
				{
					if(animation.accumulate != null && animation.accumulate.contains("sum"))
						fromScale+=1.0f;
					heightmove1 = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, fromScale,  fromScale,pivotpoint);
					if(flag)
					{
						heightmove1.setpathId(pathid);
						heightmove1.setId(animation.groupId);
					}
					else
					{
						heightmove1.setId(pathid);
					}
					heightmove1.setStartDelay((long) duration * repeat + (int) beginTime);
					heightmove1.setDuration(1);
					mAnimations.add(heightmove1);

					if(animation.accumulate != null && animation.accumulate.contains("sum"))
						calcypoint+=1.0f;
					heightmove1 = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, fromScale,  calcypoint,pivotpoint);
					if(flag)
					{
						heightmove1.setpathId(pathid);
						heightmove1.setId(animation.groupId);
					}
					else
					{
						heightmove1.setId(pathid);
					}
					heightmove1.setStartDelay((int) (1 + duration * repeat ) + (int) beginTime);
					heightmove1.setDuration((int) duration);
					mAnimations.add(heightmove1);
				
				}
				break;

			// The paced mode handles only calctype 1 and 2; other values append nothing.
			default:
				break;
			}
		else if (animation.calcMode != null && animation.calcMode.contains("spline"))
		{
			float localduration0 = 0;
			if (animation.begin != null)
			{
				localduration0 = Float.parseFloat(animation.begin.get(0));
			}

			switch (calctype) {
			// The spline mode handles only calctype 2; other values append nothing.
			case 2:
				float controlPoint1[] = new float[2];
				float controlPoint2[] = new float[2];

				// The control points start at zero and are overwritten for each segment only when
				// keySplines is present. Without it, no interpolator is set and the player's
				// default is used.
				controlPoint1[0] = 0.0F;
				controlPoint1[1] = 0.0F;
				controlPoint2[0] = 0.0F;
				controlPoint2[1] = 0.0F;
				if (animation.repeatCount == null) {
					animation.repeatCount = "1";
				}

				for (int repeat = 0; repeat < Integer.parseInt(animation.repeatCount); repeat++)
				{
					for (int i = 0; i < animation.values.size() - 1; i++) {
						float fromValue = Float.parseFloat(animation.values.get(i)) / height2;
						float toValue = Float.parseFloat(animation.values.get(i + 1)) / height2;
						// keySplines is indexed by segment, and each entry must hold four numbers:
						// x1, y1, x2, y2 of that segment's cubic curve.
						if (animation.keySplines != null) {
							controlPoint1[0] = (animation.keySplines.get(i))
									.get(0).floatValue();
							controlPoint1[1] = (animation.keySplines.get(i))
									.get(1).floatValue();
							controlPoint2[0] = (animation.keySplines.get(i))
									.get(2).floatValue();
							controlPoint2[1] = (animation.keySplines.get(i))
									.get(3).floatValue();
						}
						Animation heightmove = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, fromValue, toValue, pivotpoint);

						if (flag) {
							heightmove.setpathId(pathid);
							heightmove.setId(animation.groupId);

						} else {
							heightmove.setId(pathid);
						}

						// With keyTimes, segment i runs from keyTimes[i] * duration to keyTimes[i
						// + 1] * duration, offset by duration * repeat and begin.
						if (animation.keyTimes != null)

						{
							heightmove.setStartDelay((int) (animation.keyTimes
									.get(i) * duration)
									+ (int) duration * repeat + (int) localduration0);
							heightmove
									.setDuration((int) ((animation.keyTimes
											.get(i + 1) - animation.keyTimes
											.get(i)) * duration));
						} else {

							// Without keyTimes, each of the n - 1 segments gets an equal slice.
							// For 3 values and duration 1000, the segments start at 0 and 500 and
							// last 500 each.
							heightmove
									.setStartDelay((int) (duration / (animation.values
											.size() - 1) * i)
											+ (int) duration * repeat + (int) localduration0);
							heightmove
									.setDuration((int) (duration / (animation.values
											.size() - 1)));
						}

						if (animation.keySplines != null) {
							heightmove.setInterpolator(SplineInterpolatorFactory.create(controlPoint1[0], controlPoint1[1],
									controlPoint2[0], controlPoint2[1]));

						}
						mAnimations.add(heightmove);
					}

				}

				break;

			}
		} else
		{
			// Any calcMode other than discrete, paced or spline, including none at all, comes
			// here, and values are tweened over time instead of jumped.
			float localduration0 = 0;
			if (animation.begin != null)
				localduration0 = Float.parseFloat(animation.begin.get(0));
			switch (calctype) {
			// Unlike the discrete form, the tween here starts at begin itself and lasts duration.
			// When afrom is given, a 1-unit hold at that scale is queued at the same start.
			case 0:
				float localduration1 = 0;
				if (animation.begin != null)
				{
					localduration1 = Float.parseFloat(animation.begin.get(0));
				}

				Animation heightmove1;
				if (animation.from != null)
				{
					heightmove1 = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, Float.parseFloat(afrom[0])
							/ height2, Float.parseFloat(afrom[0]) / height2, pivotpoint);

					if (flag) {
						heightmove1.setpathId(pathid);
						heightmove1.setId(animation.groupId);
					} else {
						heightmove1.setId(pathid);
					}

					heightmove1.setStartDelay((int) localduration1);
					heightmove1.setDuration(1);

					mAnimations.add(heightmove1);

					heightmove1 = mAniplayer.CreateScaleAnimation(1.0F, 1.0F,
							Float.parseFloat(afrom[0]) / height2, (heightOffset + height2)
									/ height2, pivotpoint);
					if (flag) {
						heightmove1.setpathId(pathid);
						heightmove1.setId(animation.groupId);
					} else {
						heightmove1.setId(pathid);
					}

					heightmove1.setStartDelay((int) localduration1);
					heightmove1.setDuration((int) duration);
					mAnimations.add(heightmove1);

				} else
				{
					// With afrom "50", height2 100 and heightOffset 20, the branch above tweens
					// from 0.5 to 1.2. This one tweens from 1 to 1.2.
					heightmove1 = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, 1.0F, (heightOffset + height2)
							/ height2, pivotpoint);
					if (flag) {
						heightmove1.setpathId(pathid);
						heightmove1.setId(animation.groupId);
					} else {
						heightmove1.setId(pathid);
					}

					heightmove1.setStartDelay((int) (localduration1));
					heightmove1.setDuration((int) duration);
					mAnimations.add(heightmove1);
				}

				break;

			case 1:
				if (animation.additive != null && animation.additive.contains("sum"))
				{
					calcypoint = (bounds.top + Float.parseFloat(aby[0])) / height2;
					fromScale = (bounds.top + Float.parseFloat(afrom[0])) / height2;
				} else
				{
					calcypoint = Float.parseFloat(aby[0]) / height2;
					fromScale = Float.parseFloat(afrom[0]) / height2;
				}

				// This reads begin again, so it equals beginTime when begin is present.
				float localduration2 = 0;
				if (animation.begin != null) {
					localduration2 = Float.parseFloat(animation.begin.get(0));
				}
				heightmove1 = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, fromScale, fromScale, pivotpoint);
				if (flag) {
					heightmove1.setpathId(pathid);
					heightmove1.setId(animation.groupId);
				} else {
					heightmove1.setId(pathid);
				}

				heightmove1.setStartDelay((int) localduration2);
				heightmove1.setDuration(1);
				mAnimations.add(heightmove1);

				heightmove1 = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, fromScale, calcypoint, pivotpoint);
				if (flag) {
					heightmove1.setpathId(pathid);
					heightmove1.setId(animation.groupId);
				} else {
					heightmove1.setId(pathid);
				}
				
				// The tween starts 1 unit after the hold, so the hold has already set fromScale
				// before it begins.
				heightmove1.setStartDelay((int) localduration2 + 1);
				heightmove1.setDuration((int) duration);
				mAnimations.add(heightmove1);

				if (animation.repeatCount == null)
					animation.repeatCount = "1";

				for (int repeat = 1; repeat < Integer.parseInt(animation.repeatCount); repeat++)
				{

					if (animation.accumulate != null && animation.accumulate.contains("sum"))
						fromScale += 1.0F;
					
					heightmove1 = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, fromScale, fromScale, pivotpoint);
					if (flag) {
						heightmove1.setpathId(pathid);
						heightmove1.setId(animation.groupId);
					} else {
						heightmove1.setId(pathid);
					}

					heightmove1.setStartDelay((int) duration * repeat + (int) localduration2);
					heightmove1.setDuration(1);
					mAnimations.add(heightmove1);

					if (animation.accumulate != null && animation.accumulate.contains("sum"))
						calcypoint += 1.0F;
					heightmove1 = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, fromScale, calcypoint, pivotpoint);
					if (flag) {
						heightmove1.setpathId(pathid);
						heightmove1.setId(animation.groupId);
					} else {
						heightmove1.setId(pathid);
					}
					heightmove1.setStartDelay((int) (1 + duration * repeat ) + (int) localduration2);
					heightmove1.setDuration((int) duration);
					mAnimations.add(heightmove1);
				}

				break;

			case 2:
				// avoid dividing by a zero height
				if (height2 == 0.0F)
					height2 = 0.01F;
				
				// Because the zero-height guard above writes to height2 itself, this case returns
				// a height of 0.01 for a zero-height path.
				if (animation.repeatCount == null)
					animation.repeatCount = "1";
				
				for (int repeat = 0; repeat < Integer.parseInt(animation.repeatCount); repeat++)
				{
					for (int i = 0; i < animation.values.size() - 1; i++) {

						float fromValue = Float.parseFloat(animation.values.get(i)) / height2;
						float toValue = Float.parseFloat(animation.values.get(i + 1)) / height2;
						// Scales of exactly zero become 0.01 here, at both ends of each segment.
						if (toValue == 0.0F)
							toValue = 0.01F;
						if (fromValue == 0.0F)
							fromValue = 0.01F;
						heightmove1 = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, fromValue, toValue, pivotpoint);

						if (flag) {
							heightmove1.setpathId(pathid);
							heightmove1.setId(animation.groupId);
						} else {
							heightmove1.setId(pathid);
						}
						if (animation.keyTimes != null)
						{
							heightmove1
									.setStartDelay((int) (animation.keyTimes
											.get(i) * duration)
											+ (int) duration * repeat + (int) localduration0);

							heightmove1
									.setDuration((int) ((animation.keyTimes
											.get(i + 1) - animation.keyTimes
											.get(i)) * duration));

						} else {

							// The slice is cast to int before it is multiplied by i. With 4 values
							// and duration 1000, each slice is 333, so the starts are 0, 333 and
							// 666.
							heightmove1
									.setStartDelay((int) (duration / (animation.values
											.size() - 1))
											* i + (int) duration * repeat + (int) localduration0);
							heightmove1
									.setDuration((int) (duration / (animation.values
											.size() - 1)));
						}
						mAnimations.add(heightmove1);
					}

				}

				break;

			// Like the discrete form, this uses the size of aby over height2, but it tweens from
			// scale 1 over duration, starting at begin.
			case 3:
				fromScale = Float.parseFloat(aby[0]) / height2;
				if (fromScale < 0.0F)
					fromScale = -1F * fromScale;
				localduration0 = beginTime;
				heightmove1 = mAniplayer.CreateScaleAnimation(1.0F, 1.0F, 1.0F, fromScale , pivotpoint);
				if (flag) {
					heightmove1.setpathId(pathid);
					heightmove1.setId(animation.groupId);
				} else {
					heightmove1.setId(pathid);
				}
				
				heightmove1.setStartDelay((int) (localduration0));
				heightmove1.setDuration((int) (duration));
				mAnimations.add(heightmove1);

				break;
			}
		}

		// The returned x is the caller's width when useSize is true and the bounds width
		// otherwise. The returned y is the reference height used for every division above.
		PointF size = new PointF();

		size.set(width, height2);

		return size;
	}

}
