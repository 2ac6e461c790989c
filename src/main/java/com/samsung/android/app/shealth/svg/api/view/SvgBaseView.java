/*
 * ImageView base that picks a hardware or software layer type for SVG rendering. A static
 * initializer looks up View.setLayerType by reflection once. setRenderLayerType then chooses a
 * layer type name from the requested one, device model checks, LayerTypeHelper and the force flag.
 * It resolves that name to View's int constant and applies it. Subclasses pass mRenderType, which
 * defaults to the hardware name.
 */
package com.samsung.android.app.shealth.svg.api.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;

import unnamed.LayerTypeHelper;

public class SvgBaseView extends ImageView {

    private static final String TAG = SvgBaseView.class.getSimpleName();

    // Looked up by reflection; stays null where View has no setLayerType.
    private static Method setLayerTypeMethod = null;

    /**
     * Name of a View LAYER_TYPE_* constant, resolved by reflection in setRenderLayerType.
     */
    protected String mRenderType = "LAYER_TYPE_HARDWARE";
    /**
     * When set, setRenderLayerType uses the hardware layer type whatever the other checks chose.
     */
    private boolean mIsForceHardwareLayerType = false;

    static {
        try {
            // If View lacks this method, the exception is swallowed and setRenderLayerType only
            // logs.
            setLayerTypeMethod = View.class.getMethod("setLayerType", new Class[]{int.class, Paint.class});
        } catch (NoSuchMethodException e) {

        }
    }

    public SvgBaseView(Context context) {
        super(context);
        LayerTypeHelper.initLayerType();
    }

    public SvgBaseView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayerTypeHelper.initLayerType();
    }

    public SvgBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayerTypeHelper.initLayerType();
    }

    /**
     * Always use hardware layer type as rendering type.
     *
     * @param isForce
     *            whether the hardware layer type is forced
     */
    public void setForceHardwareLayerType(boolean isForce) {
        mIsForceHardwareLayerType = isForce;
    }

    /**
     * Set layer type of view for rendering.
     */
    public void setRenderLayerType(String type) {
        Log.i(TAG, "setRenderLayerType()+");

        if (setLayerTypeMethod == null) {
            Log.i(TAG, "setRenderLayerType() : View.isHardwareAccelerated()" + this.isHardwareAccelerated());
            Log.i(TAG, "setRenderLayerType()- : setLayerTypeMethod " + setLayerTypeMethod);
        } else {
            Log.i(TAG, "setRenderLayerType(): MODEL = " + android.os.Build.MODEL);

            // These overrides run in order and the last match wins: the software check can undo
            // the SM-G900/SM-G870W rule, and in turn yields to the SPH-L520 rule and the force
            // flag.
            if (Build.MODEL.contains("SM-G900") || (Build.MODEL.equals("SM-G870W"))) {
                Log.i(TAG, "set Forced LAYER_TYPE_HARDWARE");
                type = "LAYER_TYPE_HARDWARE";
            }

            if (LayerTypeHelper.isSoftwareLayerType()) {
                type = "LAYER_TYPE_SOFTWARE";
            }

            if (Build.MODEL.contains("SPH-L520")) {
                Log.i(TAG, "set Forced LAYER_TYPE_HARDWARE");
                type = "LAYER_TYPE_HARDWARE";
            }

            if (mIsForceHardwareLayerType) {
                type = "LAYER_TYPE_HARDWARE";
            }

            try {
                // The name is read as a static int field of View, so the View instance passed to
                // getInt is ignored. An unknown name throws before invoke, and that or any invoke
                // failure is only logged.
                int layerType = View.class.getField(type).getInt(new View(getContext()));
                setLayerTypeMethod.invoke(this, layerType, null);
            } catch (Exception e) {
                Log.w("SvgImageView", "Unexpected failure calling setLayerType", e);
            }

            Log.i(TAG, "setRenderLayerType() : View.isHardwareAccelerated()" + this.isHardwareAccelerated());
            Log.i(TAG, "setRenderLayerType()-");
        }
    }

}
