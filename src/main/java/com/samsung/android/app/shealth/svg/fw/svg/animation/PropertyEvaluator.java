/*
 * Interpolates between two Integer endpoints for PropertyAnimation, either as one number ("alpha")
 * or channel by channel as an opaque ("rgb") or translucent ("argb") colour.
 * PropertyAnimation.setParameters writes both public fields.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.TypeEvaluator;
import android.graphics.Color;

/**
 * A class for evaluating color to value
 */
class PropertyEvaluator implements TypeEvaluator<Object> {

    public boolean at = false;
    public String type = "rgb";
    
    @Override
    public Object evaluate(float fraction, Object startvalue, Object endvalue) {
        
        int startcolor, stopcolor;
        
        // With at set, every fraction below 1 becomes 0 and the end becomes 1, so the value holds
        // the start and then jumps to the end.
        if (at) {
            if (fraction < 1) {
               fraction = 0;
            } else {
               fraction = 1;
            }
        }
        
        // A type other than the three handled here leaves the result null, which
        // PropertyAnimation.setProperty skips.
        Object result = null;
        if (type.contentEquals("alpha")) {
            result = (int) ((Integer) startvalue * (1 - fraction) + (Integer) endvalue
                    * fraction);
        }
        if (type.contentEquals("rgb")) {
            startcolor = ((Integer) startvalue).intValue();
            stopcolor = ((Integer) endvalue).intValue();
            int sr = Color.red(startcolor);
            int er = Color.red(stopcolor);
            int sb = Color.blue(startcolor);
            int eb = Color.blue(stopcolor);
            int sg = Color.green(startcolor);
            
            // Color.rgb forces alpha to 255, and each channel is truncated; e.g. red 0 → 255 at
            // fraction 0.5 gives 127.
            result = Color.rgb((int) (sr * (1 - fraction) + er * fraction),
                    (int) (sg * (1 - fraction) + Color.green(stopcolor) * fraction),
                    (int) (sb * (1 - fraction) + eb * fraction));
        }
        
        if (type.contentEquals("argb")) {
            startcolor = ((Integer) startvalue).intValue();
            stopcolor = ((Integer) endvalue).intValue();

            int sa = Color.alpha(startcolor);
            int ea = Color.alpha(stopcolor);
            int sr = Color.red(startcolor);
            int er = Color.red(stopcolor);
            int sg = Color.green(startcolor);
            int sb = Color.blue(startcolor);
            int eb = Color.blue(stopcolor);
            
            // For example, 0x00000000 → 0xFFFFFFFF at 0.5 gives 127.5 per channel, truncated to
            // 127, so the result is 0x7F7F7F7F.
            result = Color.argb((int) (sa * (1 - fraction) + ea * fraction),
                    (int) (sr * (1 - fraction) + er * fraction),
                    (int) (sg * (1 - fraction) + Color.green(stopcolor) * fraction),
                    (int) (sb * (1 - fraction) + eb * fraction));

        }
        return result;
    }

}
