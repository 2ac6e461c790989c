package com.samsung.android.app.shealth.svg.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.components.SvgImageComponent;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RenderNode;

import java.io.InputStream;
import java.util.ArrayList;

/*
 * Provides the dynamic rendering capability of the SVG file. The SVG file can be loaded and applied through the setResourceId APIs.
 * The application has several apis available to manipulate the SVG during the runtime.
 */

public class SvgImageView extends SvgBaseView {

    private static final String TAG = SvgImageView.class.getSimpleName();

    /**
     * Set to null by releaseResources. Most methods dereference it without a check, so they must
     * not be called after release.
     */
    protected SvgImageComponent mSvgComponent = null;
    /**
     * When true, a size change from a nonzero size resets the SVG. When false, only the SVG view
     * rect is recomputed.
     */
    protected boolean mNeedResetOnSizeChanged = true;

    /**
     * Lazily created by getAnimationPlayer. It is separate from the component's player returned by
     * getComponentAnimationPlayer.
     */
    private AnimationPlayer mAniPlayer = null;
    private ArrayList<Animation> mAniSet = null;

    /**
     * Clears the animation fields only while the component is still set, so a second call does
     * nothing.
     */
    public void releaseResources() {
        if (mSvgComponent != null) {
            mSvgComponent.releaseResource();
            mSvgComponent = null;
            mAniPlayer = null;
            if (mAniSet != null) {
                // setAnimationList keeps the caller's list by reference, so a list passed in there
                // is emptied too.
                mAniSet.clear();
                mAniSet = null;
            }
        }
    }

    /**
     * Maps one to one onto SvgImageComponent.ScaleMode in setScaleMode.
     */
    public enum ScaleMode {
        FILL, START, CENTER, END,
    }

    public SvgImageView(Context context) {
        super(context);
        Log.i(TAG, "SvgImageView +" + this);

        mNeedResetOnSizeChanged = true;
        mSvgComponent = new SvgImageComponent(context);

        if (context != null) {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            mSvgComponent.setDpi(metrics.densityDpi);
            Log.i(TAG, "metrics.densityDpi" + metrics.densityDpi);
        } else {
            // Without a context there are no display metrics, so 96 dpi is used.
            mSvgComponent.setDpi(96);
            Log.i(TAG, "metrics.densityDpi else 96");
        }
        // Only this constructor sets MATCH_PARENT layout params. The attribute-based constructors
        // leave them to the inflater.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Log.i(TAG, "SvgImageView -");
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        Log.i(TAG, "SvgImageView +" + this);

        mNeedResetOnSizeChanged = true;
        mSvgComponent = new SvgImageComponent(context);
        mSvgComponent.init(attrs, 0);
        Log.i(TAG, "SvgImageView -");
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.i(TAG, "SvgImageView +" + this);

        mNeedResetOnSizeChanged = true;
        mSvgComponent = new SvgImageComponent(context);
        mSvgComponent.init(attrs, defStyle);
        Log.i(TAG, "SvgImageView -");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the ImageView content first, so the SVG is painted on top of it.
        super.onDraw(canvas);
        if (mSvgComponent != null) {
            mSvgComponent.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSvgComponent != null) {
            // Only cleans the component. onAttachedToWindow rebuilds nothing, and the component
            // stays set.
            mSvgComponent.clean();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // The layer type is applied again on every size change, using mRenderType.
        setRenderLayerType(mRenderType);

        // Hands the view and new size to the component before the reset branch below runs.
        mSvgComponent.setView(this);
        mSvgComponent.setViewSize(w, h);

        // The first layout, with an old size of 0, does not reset. With the flag false the rect is
        // recomputed whatever the old size.
        if ((oldW != 0) && (oldH != 0) && mNeedResetOnSizeChanged) {
            mSvgComponent.reset();
            Log.i(TAG, "onSizeChanged reset " + this);
        } else if (!mNeedResetOnSizeChanged) {
            mSvgComponent.resetSvgRectView();
        }

        Log.i(TAG, "onSizeChanged " + w + ", " + h + ", " + oldW + ", " + oldH + " " + this);
    }

    /**
     * This api allows reseting the SVG whose rendering has been modfied during runtime, to its original form.
     */
    public void reset() {
        mSvgComponent.reset();
    }

    /**
     * This api loads the SVG file from the resources.
     *
     * @param resourceId
     *            (In) Resource Identifier of the SVG file.
     */
    public void setResourceId(final int resourceId) {
        Log.i(TAG, "setResourceId " + this);
        mSvgComponent.setImageResource(resourceId);
    }

    /**
     * This api loads the SVG file from the resources.
     *
     * @param resourceId
     *            (In) Resource Identifier of the SVG file.
     * @param isAsync
     *            (In) whether parse with new thread
     */
    public void setResourceId(final int resourceId, boolean isAsync) {
        Log.i(TAG, "setResourceId using async " + this);
        mSvgComponent.setImageResource(resourceId, isAsync);
    }

    /**
     * This api loads the SVG file from the resources.
     *
     * @param resourceId
     *            (In) Resource Identifier of the SVG file.
     * @param isAsync
     *            (In) whether parse with new thread
     * @param scale
     *            (In) scale size for loading svgpicture
     */
    public void setResourceId(final int resourceId, boolean isAsync, int scale) {
        Log.i(TAG, "setResourceId using async " + this);
        mSvgComponent.setImageResource(resourceId, isAsync, scale);
    }

    /**
     * This api is used to load the SVG file from assets directory.
     *
     * @param assetFileName
     *            (In) Name of the file in the asset folder.
     */
    public void setResourceFromAsset(String assetFileName) {
        mSvgComponent.setResourceFromAsset(assetFileName);
    }

    /**
     * This api is used to load the SVG file from the sdcard.
     *
     * @param pathFileName
     *            (In) path and Name of the file on sdcard.
     */
    public void setResourceFromSdCard(String pathFileName) {
        mSvgComponent.setResourceFromSdCard(pathFileName);
    }

    /**
     * This api is used to load the SVG file from the inputstream.
     *
     * @param stream
     *            (In) stream holding the SVG file.
     */
    public void setResourceFromInputStream(InputStream stream) {
        mSvgComponent.setResourceFromInputStream(stream);
    }

    /**
     * Returns the Animation Player. This Animation Player can be used to run the animation of the SVG.
     *
     * @see AnimationPlayer
     */
    public AnimationPlayer getComponentAnimationPlayer() {
        return mSvgComponent.getAnimationPlayer();
    }

    /**
     * This api will return the Group Transform for the group provided.
     *
     * @param name
     *            (In) group name whose transformation has to be returned.
     * @return transform of the grouped.
     */
    public Matrix getGroupTransform(String name) {
        return mSvgComponent.getGroupTransform(name);
    }

    /**
     * This api will return all Paths and Paints included on the given group id with their originally assigned values.
     *
     * @param groupId
     *            (In) name of group whose inner path and paints will be returned.
     * @param pathId
     *            (In) the identification of Path.
     * @return The list of Path and Paint pair on the path.
     */
    public ArrayList<Pair<Path, Paint>> getPathInfoOriginal(String groupId, String pathId) {
        return mSvgComponent.getPathInfoOriginal(groupId, pathId);
    }

    /**
     * This api will return Path and Paint on the given group id with their changed value.
     *
     * @param groupId
     *            (In) name of group whose inner path and paints will be returned.
     * @param pathId
     *            (In) the identification of Path.
     * @return the PathInfo(Path and Paint pair) on the object by given pathId.
     */
    public Pair<Path, Paint> getPathInfo(String groupId, String pathId) {
        return mSvgComponent.getPathInfo(groupId, pathId);
    }

    /**
     * This api will return Path's BoundBox on the given group id. Not necessarily be the same to group's BoundBox
     *
     * @param groupId
     *            (In) name of group whose inner path's boundbox will be returned.
     * @param pathId
     *            (In) the identification of Path.
     * @return return the 'Rect' on the object.
     */
    public RectF getPathBoundBox(String groupId, String pathId) {
        return mSvgComponent.getPathBoundBox(groupId, pathId);
    }

    /**
     * This api sets a post transform on the target group.
     *
     * @param targetGroupName
     *            (In) group name to transform.
     * @param matrix
     *            (In) matrix holding the transform.
     * @param transform
     *            (In) kind of transform to apply.
     */
    public void setGroupPostTransform(String targetGroupName, Matrix matrix, SvgImageComponent.Transform transform) {
        mSvgComponent.setGroupTransformPost(targetGroupName, matrix, transform);
    }

    /**
     * @return The Height of the SVG file that is present in the provided resource.
     * @see #getOriginWidth()
     */
    public int getOriginHeight() {
        return mSvgComponent.getSvgHeight();
    }

    /**
     * @return The Width of the SVG file that is present in the provided resource.
     * @see #getOriginHeight()
     */
    public int getOriginWidth() {
        return mSvgComponent.getSvgWidth();
    }

    /**
     * This api helps to translate the complete design/picture by given x,y pixels.
     *
     * @param x
     *            (In) x Pixels of translation: Right translation will be mentioned with positive value, while left translation will be given as -ve value.
     * @param y
     *            (In) y Pixels of translation: Downward translation will be mentioned with positive value, while upward translation will be given as -ve value.
     * @see #setScale(float, float, float, float)
     * @see #setRotate(float, float, float)
     */
    public void setTranslate(float x, float y) {
        mSvgComponent.setTranslate(x, y);
    }

    /**
     * @param sx
     *            (In) x-axis scale. Value ranges from 1 to infinity to enlarge the SVG picture. Smaller values less than 1 will shrink the SVG picture and value less than 0 will flip the SVG picture
     *            along horizontal axis.
     * @param sy
     *            (In) y-axis scale. Value ranges from 1 to infinity to enlarge the SVG picture. Smaller values less than 1 will shrink the SVG picture and value less than 0 will flip the SVG picture
     *            along vertical axis.
     * @param px
     *            (In) x coordinate of the horizontal axis about which the scale will be performed.
     * @param py
     *            (In) y coordinate of the horizontal axis about which the scale will be performed.
     * @see #setTranslate(float, float)
     * @see #setRotate(float, float, float)
     */
    public void setScale(float sx, float sy, float px, float py) {
        mSvgComponent.setScale(sx, sy, px, py);
    }

    /**
     * @param degrees
     *            (In) picture rotates (degrees)
     * @param px
     *            (In) x coordinate of the pivot point about which the SVG picture will be rotated.
     * @param py
     *            (In) y coordinate of the pivot point about which the SVG picture will be rotated.
     * @see #setTranslate(float, float)
     * @see #setScale(float, float, float, float)
     */
    public void setRotate(float degrees, float px, float py) {
        mSvgComponent.setRotate(degrees, px, py);
    }

    /**
     * This api is used to change the color of the grouped set given by the designer. During the runtime application can use these apis to change the color of the specific part of the design using
     * group name in SVG file.
     *
     * @param groupName
     *            (In) the name of group from the SVG
     * @param color
     *            (In) the color to set
     * @see #getGroupTransform(String)
     */
    public void setGroupColor(String groupName, int color) {
        mSvgComponent.setGroupColor(groupName, color);
    }

    /**
     * This api is used to change the color of the grouped set given by the designer. Application can override default color painter to its own.
     *
     * @param groupName
     *            the name of group from the SVG
     * @param paint
     *            the paints object which will be set to the group.
     */
    public void setGroupPaint(String groupName, Paint paint) {
        mSvgComponent.setGroupPaint(groupName, paint);
    }

    /**
     * This api is used to set background colour of the canvas.
     *
     * @param color
     *            (In) colour
     */
    @Override
    public void setBackgroundColor(int color) {
        // Does not call super, so the View's own background is left unchanged and the colour goes
        // to the component.
        mSvgComponent.setBackground(color);
    }

    /**
     * This api is used to set the color of the picture from resource.
     *
     * @param color
     */
    public void setColor(int color) {
        mSvgComponent.setColor(color);
    }

    /**
     * This api is used to set the painter of the picture from resource.
     *
     * @param paint
     */
    public void setPaint(Paint paint) {
        mSvgComponent.setPaint(paint);
    }

    /**
     * This api returns the RenderNode of the grouped part specified in the resource file.
     *
     * @param name
     *            (In) name/id of the grouped component
     * @return RenderNode
     */
    @SuppressWarnings("unused")
    private RenderNode getGroupNode(String name) {
        return mSvgComponent.getGroupNode(name);
    }

    /**
     * This api allows you to set the Keyframe indexes.
     *
     * @param keyframeExpressionResultName
     *            (In) name of the keyframe
     * @param isEnabled
     *            (In) whether the keyframe is enabled
     */
    public void setKeyframe(String keyframeExpressionResultName, boolean isEnabled) {
        mSvgComponent.setKeyframe(keyframeExpressionResultName, isEnabled);
    }

    /**
     * This api allows you to set the Text value for a particular group of components specified in the resource.
     *
     * @param name
     *            (In) Name of the Text Component
     * @param text
     *            (In) Text string
     */
    public void setTextString(String name, String text) {
        mSvgComponent.setTextString(name, text);
    }

    /**
     * This api helps to change the path of the grouped component.
     *
     * @param groupName
     *            (In) Name of the Group
     * @param matrix
     *            (In) Matrix which holds the transform
     */
    public void setPathpostTransform(String groupName, Matrix matrix) {
        mSvgComponent.setPathpostTransform(groupName, matrix);
    }

    /**
     * This api helps to set the paint of the grouped component.
     *
     * @param groupName
     *            (In) Name of the Group
     * @param paint
     *            (In) the paint for the path
     */
    public void setPathPaint(String groupName, Paint paint) {
        mSvgComponent.setPathPaint(groupName, paint);
    }

    /**
     * This api helps to set the paint color of the path within a group.
     *
     * @param groupName
     *            (In) Name of the Group
     * @param color
     *            (In) the paint color for the path
     */
    public void setPathColor(String groupName, int color) {
        mSvgComponent.setPathColor(groupName, color);
    }

    /**
     * This api returns the Text value specified for a given text component in the SVG.
     *
     * @param name
     *            (In) Text Component Group Id.
     */
    public String getTextString(String name) {
        return mSvgComponent.getTextString(name);
    }

    /**
     * This api allows you to set the SVG display mode-
     *
     * @param mode
     *            (In) The Pose Resize Parameters type of Enum
     *            <TABLE BORDER="1">
     *            <TR>
     *            <TD><CENTER>Enum ScaleMode</CENTER></TD>
     *            <TD><CENTER>Value</CENTER></TD>
     *            <TD><CENTER>Width</CENTER></TD>
     *            <TD><CENTER>Height</CENTER></TD>
     *            </TR>
     *            <TR>
     *            <TD><CENTER>FILL</CENTER></TD>
     *            <TD><CENTER>0</CENTER></TD>
     *            <TD>
     *            <CENTER>fill</CENTER>
     *            </TD>
     *            <TD>
     *            <CENTER>fill</CENTER>
     *            </TD>
     *            </TR>
     *            <TR>
     *            <TD><CENTER>START</CENTER></TD>
     *            <TD><CENTER>1</CENTER></TD>
     *            <TD>
     *            <CENTER>Align from Start</CENTER>
     *            </TD>
     *            <TD>
     *            <CENTER>Align from Start</CENTER>
     *            </TD>
     *            </TR>
     *            <TR>
     *            <TD><CENTER>CENTER</CENTER></TD>
     *            <TD><CENTER>2</CENTER></TD>
     *            <TD>
     *            <CENTER>Align from Center</CENTER>
     *            </TD>
     *            <TD>
     *            <CENTER>Align from Center</CENTER>
     *            </TD>
     *            </TR>
     *            <TR valign=center>
     *            <TD><CENTER>END</CENTER></TD>
     *            <TD><CENTER>3</CENTER></TD>
     *            <TD>
     *            <CENTER>Align from End</CENTER>
     *            </TD>
     *            <TD>
     *            <CENTER>Align from End</CENTER>
     *            </TD>
     *            </TR>
     *            </TABLE>
     */
    public void setScaleMode(ScaleMode mode) {
        // There is no default branch. A null mode throws NullPointerException when the switch
        // runs.
        switch (mode) {
            case FILL:
                mSvgComponent.setMode(SvgImageComponent.ScaleMode.FILL);
                break;
            case START:
                mSvgComponent.setMode(SvgImageComponent.ScaleMode.START);
                break;
            case CENTER:
                mSvgComponent.setMode(SvgImageComponent.ScaleMode.CENTER);
                break;
            case END:
                mSvgComponent.setMode(SvgImageComponent.ScaleMode.END);
                break;
        }

    }

    /**
     * This api returns the bitmap rendered by the SVG. This can be used to show the same design in different view.
     *
     * @param config
     *            (In) bitmap's config
     * @param width
     *            (In) bitmap's width
     * @param height
     *            (In) bitmap's height
     * @return bitmap from rendered component
     */
    public Bitmap getBitmap(Bitmap.Config config, int width, int height) {
        return mSvgComponent.getBitmap(config, width, height);
    }

    /**
     * This api returns the bitmap rendered by the SVG. This can be used to show the same design in different view.
     *
     * @param config
     *            (In) bitmap's config
     * @param width
     *            (In) bitmap's width
     * @param height
     *            (In) bitmap's height
     * @param dpiName
     *            (In) dpiName
     * @return bitmap from rendered component
     */
    public Bitmap getBitmap(Bitmap.Config config, int width, int height, String dpiName) {
        return mSvgComponent.getBitmap(config, width, height, dpiName);
    }

    /**
     * This api will create the drawable from the svg resource.
     */
    @Override
    public Drawable getDrawable() {
        // Builds an SVG drawable only for a present, valid SVG with a positive view size;
        // otherwise it returns ImageView's drawable.
        if (mSvgComponent != null && mSvgComponent.isValidSvg() && mSvgComponent.getSvgViewHeight() > 0 && mSvgComponent.getSvgViewWidth() > 0) {
            return getDrawable(mSvgComponent.getSvgViewWidth(), mSvgComponent.getSvgViewHeight());
        }
        return super.getDrawable();

    }

    public Drawable getDrawable(int width, int height) {
        if (mSvgComponent != null) {
            return mSvgComponent.getDrawable(width, height);
        }
        // After releaseResources, falls back to ImageView's drawable.
        return super.getDrawable();
    }

    /**
     * Return the current SVG height
     */
    public int getSvgViewHeight() {
        return mSvgComponent.getSvgViewHeight();
    }

    /**
     * Return the current SVG width
     */
    public int getSvgViewWidth() {
        return mSvgComponent.getSvgViewWidth();
    }

    /**
     * If the device is RTL mode, mirror svg by given boolean.
     * 
     * @param isRTL
     */
    public void setMirrorMode(boolean isRTL) {
        mSvgComponent.setRtl(isRTL);
    }

    /**
     * Takes effect on the next onSizeChanged.
     */
    public void setNeedResetOnSizeChanged(boolean needResetOnSizeChanged) {
        mNeedResetOnSizeChanged = needResetOnSizeChanged;
    }

    public SvgImageComponent getSvgImageComponent() {
        return mSvgComponent;
    }

    /**
     * Created once from the component present at that moment. setAnimationPlayer can replace it,
     * including with null.
     */
    public AnimationPlayer getAnimationPlayer() {
        if (mAniPlayer == null) {
            mAniPlayer = new AnimationPlayer(mSvgComponent);
        }
        return mAniPlayer;
    }

    public void setAnimationPlayer(AnimationPlayer player) {
        mAniPlayer = player;
    }

    /**
     * Never returns null. The list is created empty on first use.
     */
    public ArrayList<Animation> getAnimationList() {
        if (mAniSet == null) {
            mAniSet = new ArrayList<Animation>();
        }
        return mAniSet;
    }

    public void setAnimationList(ArrayList<Animation> aniSet) {
        mAniSet = aniSet;
    }

    /**
     * Uses this view's own player and list, not the component's player used by
     * SvgAnimationView.startAnimation.
     */
    public void startAnimations() {
        Log.i(TAG, "playAnimations");
        // Does nothing unless both the player and the list were set first, through their getters
        // or setters. An empty list is still passed on.
        if (mAniPlayer != null && mAniSet != null) {
            mAniPlayer.playTogether(mAniSet);
        }
    }

}
