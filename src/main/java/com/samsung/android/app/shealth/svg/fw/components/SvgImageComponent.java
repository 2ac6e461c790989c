package com.samsung.android.app.shealth.svg.fw.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.animation.AnimationManager;
import com.samsung.android.app.shealth.svg.fw.svg.animation.LoadAnimations;
import com.samsung.android.app.shealth.svg.fw.svg.parser.GroupNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Node;
import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RenderNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;
import com.samsung.android.app.shealth.svg.fw.svg.parser.SvgParser;
import com.samsung.android.app.shealth.svg.fw.svg.parser.TextNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.TextUnit;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Loads an SVG, lays it out in its view and draws it, and runs the file's own animations.
 *
 * For a view size the parsed groups are copied into RenderNodes (one per group id) whose paths,
 * clip paths and text matrices are already in view pixels: the svg-to-view fit, the viewBox
 * matrix, the group's and the element's transforms. Animations change these copies in view
 * pixels too: a group's transform and scaleTransform are drawn around its content, paths and text
 * matrices are changed in place. reset() makes fresh copies.
 */
public class SvgImageComponent {

    private static final String TAG = SvgImageComponent.class.getSimpleName();

    public enum ScaleMode {
        FILL, START, CENTER, END
    }

    /**
     * What setGroupTransformPost changes: SCALAR is the group's own transform matrix.
     */
    public enum Transform {
        SCALAR
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    private interface PathAction {
        void apply(PathNode path);
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AnimationPlayer mPlayer;
    private View mView;
    private int mDpi = 160;
    private int mLoadScale = 1;

    private Svg mSvg;
    private LinkedHashMap<String, RenderNode> mRenderMap;
    private final RectF mViewRect = new RectF();
    private Matrix.ScaleToFit mScaleFit = Matrix.ScaleToFit.CENTER;

    // Whole-picture settings; they outlive reset() and a new resource.
    private final Matrix mUserMatrix = new Matrix();
    private boolean mRtl;
    private Integer mTint;
    private Paint mLayerPaint;
    private int mBackground = Color.TRANSPARENT;
    private String mKeyframe;

    private List<Animation> mAnimationList;
    private boolean mPlayAnimation;
    private boolean mAnimationPending;
    private final Runnable mStartAnimation = new Runnable() {
        @Override
        public void run() {
            startSvgAnimation();
        }
    };

    public SvgImageComponent(Context context) {
        mContext = context;
        mPlayer = new AnimationPlayer(this);
    }

    /**
     * The library declares no view attributes of its own; the resource and colour of
     * SvgImageViewWrapper come from that class's styleable.
     */
    public void init(AttributeSet attrs, int defStyle) {
    }

    /** Dots per inch used for lengths in in, cm, mm, pt and pc. */
    public void setDpi(int dpi) {
        mDpi = dpi;
    }

    // ------------------------------------------------------------------ loading

    public void setImageResource(int resourceId) {
        setImageResource(resourceId, false);
    }

    public void setImageResource(int resourceId, boolean isAsync) {
        setImageResource(resourceId, isAsync, 1);
    }

    /**
     * @param isAsync parse on a new thread and show the picture when done
     * @param scale   factor on the picture's intrinsic size (getSvgWidth/getSvgHeight)
     */
    public void setImageResource(final int resourceId, boolean isAsync, int scale) {
        mLoadScale = scale;
        final Source source = new Source() {
            @Override
            public InputStream open() {
                return mContext.getResources().openRawResource(resourceId);
            }
        };
        if (!isAsync) {
            setSvg(load(source));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Svg svg = load(source);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setSvg(svg);
                    }
                });
            }
        }, TAG).start();
    }

    public void setResourceFromAsset(final String assetFileName) {
        setSvg(load(new Source() {
            @Override
            public InputStream open() throws IOException {
                return mContext.getAssets().open(assetFileName);
            }
        }));
    }

    public void setResourceFromSdCard(final String pathFileName) {
        setSvg(load(new Source() {
            @Override
            public InputStream open() throws IOException {
                return new FileInputStream(pathFileName);
            }
        }));
    }

    /** The stream is read to its end and closed. */
    public void setResourceFromInputStream(final InputStream stream) {
        setSvg(load(new Source() {
            @Override
            public InputStream open() {
                return stream;
            }
        }));
    }

    /** A missing resource or a malformed document gives null, which isValidSvg reports. */
    private Svg load(Source source) {
        try (InputStream in = source.open()) {
            return SvgParser.parse(in, mDpi);
        } catch (Exception e) {
            Log.e(TAG, "not a usable SVG: " + e);
            return null;
        }
    }

    private void setSvg(Svg svg) {
        mSvg = svg;
        mAnimationList = svg != null ? new ArrayList<Animation>() : null;
        buildRenderMap();
        if (mAnimationPending) {
            scheduleAnimation();
        }
        updataView();
    }

    public boolean isValidSvg() {
        return mSvg != null;
    }

    // ------------------------------------------------------------------ view and lifecycle

    public void setView(View view) {
        mView = view;
    }

    /** The first size builds the picture and starts an animation that waited for it. */
    public void setViewSize(int width, int height) {
        mViewRect.set(0, 0, width, height);
        if (mRenderMap == null) {
            buildRenderMap();
        }
        if (mAnimationPending) {
            scheduleAnimation();
        }
    }

    /**
     * Back to the picture as loaded; while animation is on, the file's animations start again.
     */
    public void reset() {
        buildRenderMap();
        if (mPlayAnimation) {
            newScene();
        }
        updataView();
    }

    /**
     * Lays the picture out again for the current view size. Running animations act on the nodes
     * they were loaded with, so they start again on the new ones.
     */
    public void resetSvgRectView() {
        buildRenderMap();
        AnimationManager manager = mPlayer.getAnimationManager();
        if (mPlayAnimation && manager != null && manager.isAnimating()) {
            newScene();
        }
        updataView();
    }

    /** Drops an animation start still waiting for the view. */
    public void clean() {
        mHandler.removeCallbacks(mStartAnimation);
    }

    public void releaseResource() {
        mHandler.removeCallbacks(mStartAnimation);
        mSvg = null;
        mRenderMap = null;
        mAnimationList = null;
        mPlayAnimation = false;
        mAnimationPending = false;
        AnimationManager manager = mPlayer.getAnimationManager();
        if (manager != null) {
            manager.cancel();
        }
        mView = null;
    }

    /** Called by the animations after each change. */
    public void updataView() {
        if (mView != null) {
            mView.invalidate();
        }
    }

    public void draw(Canvas canvas) {
        if (mRenderMap != null) {
            drawPicture(canvas, mRenderMap, mViewRect);
        }
    }

    // ------------------------------------------------------------------ animation

    public AnimationPlayer getAnimationPlayer() {
        return mPlayer;
    }

    /** The animations built from the file; empty until they start, null without a picture. */
    public List<Animation> getAnimationList() {
        return mAnimationList;
    }

    /**
     * true starts a new scene at once, so listeners can be added to its AnimatorSet, and runs
     * the file's animations as soon as the view has a size.
     */
    public void setPlayAnimation(boolean play) {
        mPlayAnimation = play;
        if (play) {
            newScene();
        } else {
            mAnimationPending = false;
            mHandler.removeCallbacks(mStartAnimation);
        }
    }

    /**
     * A new, empty AnimationManager, then the old one cancelled: a listener of the old scene that
     * starts another one (SvgAnimationView's repeat) finds the new manager in place.
     */
    private void newScene() {
        AnimationManager old = mPlayer.getAnimationManager();
        mPlayer.clearAnimationManger();
        mPlayer.startnewScene();
        if (old != null) {
            old.cancel();
        }
        mAnimationPending = true;
        scheduleAnimation();
    }

    private void scheduleAnimation() {
        mHandler.removeCallbacks(mStartAnimation);
        if (mRenderMap != null) {
            mHandler.post(mStartAnimation);
        }
    }

    private void startSvgAnimation() {
        if (!mAnimationPending || mRenderMap == null || !mPlayAnimation) {
            return;
        }
        mAnimationPending = false;
        LoadAnimations loader = new LoadAnimations();
        loader.init(mRenderMap, mSvg, svgToView(mViewRect).mapRadius(1f), mPlayer, this);
        mAnimationList = loader.loadAnimation();
        if (!mAnimationList.isEmpty()) {
            mPlayer.setSvgFileAnimation();
            mPlayer.playTogether(mAnimationList);
        }
    }

    // ------------------------------------------------------------------ layout

    private void buildRenderMap() {
        mKeyframe = null;
        mRenderMap = mSvg != null && !mViewRect.isEmpty() ? createRenderMap(mViewRect) : null;
    }

    /** viewBox matrix, then the fit of the picture into rect. */
    private Matrix svgToView(RectF rect) {
        Matrix matrix = new Matrix(mSvg.parser.matrixset);
        Matrix fit = new Matrix();
        fit.setRectToRect(mSvg.rect, rect, mScaleFit);
        matrix.postConcat(fit);
        return matrix;
    }

    private LinkedHashMap<String, RenderNode> createRenderMap(RectF rect) {
        Matrix toView = svgToView(rect);
        LinkedHashMap<String, RenderNode> map = new LinkedHashMap<>();
        for (GroupNode group : mSvg.parser.pathmap.values()) {
            RenderNode node = new RenderNode(group);
            Matrix groupMatrix = new Matrix(node.grouptransform);
            groupMatrix.postConcat(toView);
            if (node.clipPath != null) {
                node.clipPath.transform(groupMatrix);
            }
            if (node.mask != null) {
                node.mask.bound.transform(groupMatrix);
            }
            for (Node child : node.children) {
                Matrix matrix = new Matrix(groupMatrix);
                if (child instanceof PathNode) {
                    matrix.preConcat(child.transform);
                    toView((PathNode) child, matrix);
                } else if (child instanceof TextNode) {
                    matrix.preConcat(child.transform);
                }
                node.textmtrices.add(matrix);
            }
            map.put(node.id, node);
        }
        return map;
    }

    private static void toView(PathNode path, Matrix matrix) {
        path.path.transform(matrix);
        path.animPath.transform(matrix);
        path.pathtransformMatrix.set(matrix);
        if (path.clipPath != null) {
            path.clipPath.transform(matrix);
        }
        if (path.mask != null) {
            path.mask.bound.transform(matrix);
        }
        if (path.paintStroke != null) {
            float scale = matrix.mapRadius(1f);
            path.pathStroke *= scale;
            path.paintStroke.setStrokeWidth(path.pathStroke);
            float[] dashes = path.state.style.dashArray;
            if (dashes != null) {
                float[] scaled = new float[dashes.length];
                for (int i = 0; i < dashes.length; i++) {
                    scaled[i] = dashes[i] * scale;
                }
                path.paintStroke.setPathEffect(new DashPathEffect(scaled, path.state.style.dashOffset * scale));
            }
        }
    }

    // ------------------------------------------------------------------ drawing

    private void drawPicture(Canvas canvas, LinkedHashMap<String, RenderNode> map, RectF rect) {
        if (Color.alpha(mBackground) != 0) {
            canvas.drawColor(mBackground);
        }
        int save = mTint != null || mLayerPaint != null ? canvas.saveLayer(rect, mLayerPaint) : canvas.save();
        if (mRtl) {
            canvas.scale(-1, 1, rect.centerX(), 0);
        }
        canvas.concat(mUserMatrix);
        if (!map.isEmpty()) {
            // the svg element's own group comes first
            drawGroup(canvas, map, map.values().iterator().next());
        }
        if (mTint != null) {
            canvas.drawColor(mTint, PorterDuff.Mode.SRC_IN);
        }
        canvas.restoreToCount(save);
    }

    private void drawGroup(Canvas canvas, LinkedHashMap<String, RenderNode> map, RenderNode group) {
        if (!group.draw) {
            return;
        }
        int save = canvas.save();
        canvas.concat(group.transform);
        canvas.concat(group.scaleTransform);
        if (group.clipPath != null) {
            canvas.clipPath(group.clipPath);
        }
        if (group.mask != null) {
            canvas.clipPath(group.mask.bound);
        }
        for (int i = 0; i < group.children.size(); i++) {
            Node child = group.children.get(i);
            if (child instanceof PathNode) {
                drawPath(canvas, (PathNode) child);
            } else if (child instanceof TextNode) {
                drawText(canvas, (TextNode) child, group.textmtrices.get(i));
            } else if (child instanceof RenderNode && map.get(child.id) != null) {
                // the map's node is the one the animations change
                drawGroup(canvas, map, map.get(child.id));
            }
        }
        canvas.restoreToCount(save);
    }

    private static void drawPath(Canvas canvas, PathNode path) {
        if (!path.draw) {
            return;
        }
        int save = canvas.save();
        if (path.clipPath != null) {
            canvas.clipPath(path.clipPath);
        }
        if (path.mask != null) {
            canvas.clipPath(path.mask.bound);
        }
        if (path.paintFill != null) {
            if (path.shaderMatrix != null && path.paintFill.getShader() != null) {
                // the gradient follows the path into view pixels
                Matrix local = new Matrix(path.shaderMatrix);
                local.postConcat(path.pathtransformMatrix);
                path.paintFill.getShader().setLocalMatrix(local);
            }
            canvas.drawPath(path.path, path.paintFill);
        }
        if (path.paintStroke != null) {
            canvas.drawPath(path.path, path.paintStroke);
        }
        canvas.restoreToCount(save);
    }

    private static void drawText(Canvas canvas, TextNode text, Matrix matrix) {
        int save = canvas.save();
        canvas.concat(matrix);
        if (text.clipPath != null) {
            canvas.clipPath(text.clipPath);
        }
        if (text.mask != null) {
            canvas.clipPath(text.mask.bound);
        }
        for (TextUnit unit : text.templisttextleaves) {
            if (unit.mtop != null) {
                canvas.drawTextOnPath(unit.text, unit.mtop, unit.xval, unit.yval, unit.paint);
            } else {
                canvas.drawText(unit.text, unit.xval, unit.yval, unit.paint);
            }
        }
        canvas.restoreToCount(save);
    }

    // ------------------------------------------------------------------ groups and geometry

    /** The live node of a group, the one animations and setters change; null if unknown. */
    public RenderNode getGroupNode(String name) {
        return mRenderMap != null ? mRenderMap.get(name) : null;
    }

    public Matrix getGroupTransform(String name) {
        RenderNode node = getGroupNode(name);
        return node != null ? node.transform : null;
    }

    /** Applies matrix after the group's current transform. */
    public void setGroupTransformPost(String name, Matrix matrix, Transform transform) {
        RenderNode node = getGroupNode(name);
        if (node != null) {
            node.transform.postConcat(matrix);
            updataView();
        }
    }

    /**
     * Shows or hides a group; showing one hides the group shown by the previous call, so a
     * sequence of calls plays the groups as frames.
     */
    public void setKeyframe(String name, boolean isEnabled) {
        RenderNode node = getGroupNode(name);
        if (node == null) {
            return;
        }
        if (isEnabled && mKeyframe != null && !mKeyframe.equals(name) && getGroupNode(mKeyframe) != null) {
            getGroupNode(mKeyframe).draw = false;
        }
        node.draw = isEnabled;
        if (isEnabled) {
            mKeyframe = name;
        }
        updataView();
    }

    /** The picture's rectangle in its own units. */
    public RectF getSvgRect() {
        return mSvg != null ? mSvg.rect : new RectF();
    }

    public RectF getSvgViewRect() {
        return mViewRect;
    }

    public Matrix.ScaleToFit getSvgViewScaleFit() {
        return mScaleFit;
    }

    public int getSvgWidth() {
        return (int) (getSvgRect().width() * mLoadScale);
    }

    public int getSvgHeight() {
        return (int) (getSvgRect().height() * mLoadScale);
    }

    public int getSvgViewWidth() {
        return (int) mViewRect.width();
    }

    public int getSvgViewHeight() {
        return (int) mViewRect.height();
    }

    public void setMode(ScaleMode mode) {
        mScaleFit = Matrix.ScaleToFit.valueOf(mode.name());
        buildRenderMap();
        updataView();
    }

    /** Mirrors the picture about the view's vertical centre line. */
    public void setRtl(boolean isRtl) {
        mRtl = isRtl;
        updataView();
    }

    public void setTranslate(float x, float y) {
        mUserMatrix.postTranslate(x, y);
        updataView();
    }

    public void setScale(float sx, float sy, float px, float py) {
        mUserMatrix.postScale(sx, sy, px, py);
        updataView();
    }

    public void setRotate(float degrees, float px, float py) {
        mUserMatrix.postRotate(degrees, px, py);
        updataView();
    }

    // ------------------------------------------------------------------ colours and paints

    /** Fill and stroke colour of every path and text of the group and its inner groups. */
    public void setGroupColor(String groupName, final int color) {
        forPaths(groupName, true, new PathAction() {
            @Override
            public void apply(PathNode path) {
                if (path.paintFill != null) {
                    path.paintFill.setColor(color);
                }
                if (path.paintStroke != null) {
                    path.paintStroke.setColor(color);
                }
            }
        });
        RenderNode node = getGroupNode(groupName);
        if (node != null) {
            for (Node child : node.children) {
                if (child instanceof TextNode) {
                    for (TextUnit unit : ((TextNode) child).templisttextleaves) {
                        unit.paint.setColor(color);
                    }
                } else if (child instanceof RenderNode) {
                    setGroupColor(child.id, color);
                }
            }
        }
    }

    /** Paths of the group and its inner groups draw their fill (else their stroke) with paint. */
    public void setGroupPaint(String groupName, final Paint paint) {
        forPaths(groupName, true, replacePaint(paint));
    }

    /** Fill (else stroke) colour of the group's own paths. */
    public void setPathColor(String groupName, final int color) {
        forPaths(groupName, false, new PathAction() {
            @Override
            public void apply(PathNode path) {
                Paint target = path.paintFill != null ? path.paintFill : path.paintStroke;
                if (target != null) {
                    target.setColor(color);
                }
            }
        });
    }

    public void setPathPaint(String groupName, Paint paint) {
        forPaths(groupName, false, replacePaint(paint));
    }

    /** Transforms the group's own paths by matrix, in view pixels. */
    public void setPathpostTransform(String groupName, final Matrix matrix) {
        forPaths(groupName, false, new PathAction() {
            @Override
            public void apply(PathNode path) {
                path.path.transform(matrix);
                path.animPath.transform(matrix);
                path.pathtransformMatrix.postConcat(matrix);
            }
        });
    }

    private static PathAction replacePaint(final Paint paint) {
        return new PathAction() {
            @Override
            public void apply(PathNode path) {
                if (path.paintFill != null || path.paintStroke == null) {
                    path.paintFill = paint;
                } else {
                    path.paintStroke = paint;
                }
            }
        };
    }

    private void forPaths(String groupName, boolean deep, PathAction action) {
        RenderNode node = getGroupNode(groupName);
        if (node == null) {
            return;
        }
        for (Node child : node.children) {
            if (child instanceof PathNode) {
                action.apply((PathNode) child);
            } else if (deep && child instanceof RenderNode) {
                forPaths(child.id, true, action);
            }
        }
        updataView();
    }

    /** Drawn behind the picture. */
    public void setBackground(int color) {
        mBackground = color;
        updataView();
    }

    /** Tints the whole picture: every drawn pixel takes color, keeping its coverage. */
    public void setColor(int color) {
        mTint = color;
        updataView();
    }

    /** The picture is drawn through paint (its alpha, colour filter or transfer mode). */
    public void setPaint(Paint paint) {
        mLayerPaint = paint;
        updataView();
    }

    // ------------------------------------------------------------------ queries

    /** Path and paint pairs of the group's paths with this id, as the file defines them. */
    public ArrayList<Pair<Path, Paint>> getPathInfoOriginal(String groupId, String pathId) {
        ArrayList<Pair<Path, Paint>> list = new ArrayList<>();
        GroupNode group = mSvg != null ? mSvg.parser.pathmap.get(groupId) : null;
        if (group != null) {
            for (Node child : group.children) {
                if (child instanceof PathNode && child.id.equals(pathId)) {
                    PathNode path = (PathNode) child;
                    if (path.paintFill != null) {
                        list.add(new Pair<>(new Path(path.path), new Paint(path.paintFill)));
                    }
                    if (path.paintStroke != null) {
                        list.add(new Pair<>(new Path(path.path), new Paint(path.paintStroke)));
                    }
                }
            }
        }
        return list;
    }

    /** The live path (in view pixels) and its fill, else stroke, paint; null if unknown. */
    public Pair<Path, Paint> getPathInfo(String groupId, String pathId) {
        PathNode path = findPath(groupId, pathId);
        return path != null ? new Pair<>(path.path, path.paintFill != null ? path.paintFill : path.paintStroke) : null;
    }

    public RectF getPathBoundBox(String groupId, String pathId) {
        PathNode path = findPath(groupId, pathId);
        if (path == null) {
            return null;
        }
        RectF bounds = new RectF();
        path.path.computeBounds(bounds, true);
        return bounds;
    }

    private PathNode findPath(String groupId, String pathId) {
        RenderNode node = getGroupNode(groupId);
        if (node != null) {
            for (Node child : node.children) {
                if (child instanceof PathNode && child.id.equals(pathId)) {
                    return (PathNode) child;
                }
            }
        }
        return null;
    }

    /** Replaces the text of the text element with this id (its first run takes it all). */
    public void setTextString(String name, String text) {
        TextNode node = findText(name);
        if (node != null && !node.templisttextleaves.isEmpty()) {
            node.templisttextleaves.get(0).text = text;
            for (int i = node.templisttextleaves.size() - 1; i > 0; i--) {
                node.templisttextleaves.remove(i);
            }
            updataView();
        }
    }

    public String getTextString(String name) {
        TextNode node = findText(name);
        if (node == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (TextUnit unit : node.templisttextleaves) {
            text.append(unit.text);
        }
        return text.toString();
    }

    private TextNode findText(String name) {
        if (mRenderMap != null) {
            for (RenderNode group : mRenderMap.values()) {
                for (Node child : group.children) {
                    if (child instanceof TextNode && name.equals(child.id)) {
                        return (TextNode) child;
                    }
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ export

    /** The picture as it is now, fitted into a width x height bitmap. */
    public Bitmap getBitmap(Bitmap.Config config, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        if (mSvg != null) {
            RectF rect = new RectF(0, 0, width, height);
            LinkedHashMap<String, RenderNode> map = mRenderMap != null && rect.equals(mViewRect)
                    ? mRenderMap : createRenderMap(rect);
            drawPicture(new Canvas(bitmap), map, rect);
        }
        return bitmap;
    }

    /** @param dpiName ldpi, mdpi, hdpi, xhdpi, xxhdpi or xxxhdpi: the bitmap's density */
    public Bitmap getBitmap(Bitmap.Config config, int width, int height, String dpiName) {
        Bitmap bitmap = getBitmap(config, width, height);
        int index = Arrays.asList("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi").indexOf(dpiName);
        if (index >= 0) {
            bitmap.setDensity(new int[]{120, 160, 240, 320, 480, 640}[index]);
        }
        return bitmap;
    }

    public Drawable getDrawable(int width, int height) {
        return new BitmapDrawable(mContext.getResources(), getBitmap(Bitmap.Config.ARGB_8888, width, height));
    }
}
