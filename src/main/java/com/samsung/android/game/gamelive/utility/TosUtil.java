/*
 * Produces the terms-of-service text for the device: the sales code picks a region, and the region
 * picks how the text is built. Every sales code, listed or not, maps to GLOBAL. So getTosText
 * always joins the twenty-two global paragraphs with newlines and appends a final paragraph
 * formatted with TOS_DATE_STR.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;

import com.samsung.android.game.gamelive.R;

public class TosUtil {
    /**
     * Inserted as the format argument of the last paragraph resource.
     */
    private static final String TOS_DATE_STR = "10-July-2017";

    public enum Region {
        GLOBAL,
        EUR
    }

    public static Region getRegion() {
        Region region;
        String deviceRegion = DeviceUtil.getSalesCode();

        // A switch on a String throws NullPointerException for null, so the sales code must be
        // non-null here.
        switch (deviceRegion) {
            case "LGT":
            case "LUC":
            case "LUO":
            case "KTT":
            case "KTC":
            case "KTO":
            case "SKT":
            case "SKC":
            case "SKO":
            case "KOO":
                region = Region.GLOBAL;
                break;
            case "ATT":
            case "VZW":
            case "SPR":
            case "TMB":
            case "AIO":
            case "USC":
            case "XAC":
            case "TMK":
            case "LRA":
            case "ACG":
            case "CSP":
            case "XAR":
            case "XAB":
                region = Region.GLOBAL;
                break;
            // These codes fall through to the default branch and share its result.
            case "BRI":
            case "TGY":
            case "CHC":
            case "CHM":

            case "NONE":
            default:
                region = Region.GLOBAL;
                break;
        }

        return region;
    }

    public static String getTosText(Context context) {
        String tosStr;
        // getRegion is evaluated twice, once for the log line and once for the switch.
        AppLog.debug("GameLive-TosUtil", "device region=" + getRegion());
        switch (getRegion()) {
            case GLOBAL:
                tosStr = buildGlobalTos(context);
                break;
            default:
                tosStr = buildGlobalTos(context);
                break;
        }

        return tosStr;
    }

    private static String buildGlobalTos(final Context context) {
        String textString = "";
        // Keeps a newline from being put before the first paragraph; every later paragraph is
        // preceded by a single newline.
        boolean firstString = true;
        for (int resources: new int[] {
                R.string.MIDS_GLS_TOS_GLOBAL_1,
                R.string.MIDS_GLS_TOS_GLOBAL_2,
                R.string.MIDS_GLS_TOS_GLOBAL_3,
                R.string.MIDS_GLS_TOS_GLOBAL_4,
                R.string.MIDS_GLS_TOS_GLOBAL_5,
                R.string.MIDS_GLS_TOS_GLOBAL_6,
                R.string.MIDS_GLS_TOS_GLOBAL_7,
                R.string.MIDS_GLS_TOS_GLOBAL_8,
                R.string.MIDS_GLS_TOS_GLOBAL_9,
                R.string.MIDS_GLS_TOS_GLOBAL_10,
                R.string.MIDS_GLS_TOS_GLOBAL_11,
                R.string.MIDS_GLS_TOS_GLOBAL_12,
                R.string.MIDS_GLS_TOS_GLOBAL_13,
                R.string.MIDS_GLS_TOS_GLOBAL_14,
                R.string.MIDS_GLS_TOS_GLOBAL_15,
                R.string.MIDS_GLS_TOS_GLOBAL_16,
                R.string.MIDS_GLS_TOS_GLOBAL_17,
                R.string.MIDS_GLS_TOS_GLOBAL_18,
                R.string.MIDS_GLS_TOS_GLOBAL_19,
                R.string.MIDS_GLS_TOS_GLOBAL_20,
                R.string.MIDS_GLS_TOS_GLOBAL_21,
                R.string.MIDS_GLS_TOS_GLOBAL_22,
        }) {
            if (firstString) {
                textString += context.getString(resources);
                firstString = false;
                continue;
            }

            textString += "\n" + context.getString(resources);
        }
        // Resource 23 takes the date string as its format argument, unlike the 22 plain resources
        // above.
        textString += "\n" + context.getString(R.string.MIDS_GLS_TOS_GLOBAL_23, TOS_DATE_STR);

        return textString;
    }
}
