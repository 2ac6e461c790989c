/*
 * Decides once per process whether views should use a software layer, caching the answer in static
 * flags that isSoftwareLayerType reads. initLayerType must run before that read, since the flag
 * defaults to false. On API levels from LOLLIPOP up it only marks the answer as decided; below
 * that it runs getprop and sets the flag when a property line contains MSM8960 or MSM8974.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Scanner;

public class LayerTypeHelper {

    private static final String TAG = LayerTypeHelper.class.getSimpleName();

    /**
     * Answer read by isSoftwareLayerType; false until initLayerType finds a match.
     */
    private static boolean sIsSoftwareLayerType = false;
    /**
     * Set after a completed check so later initLayerType calls return at once; left false on
     * IOException so a later call retries.
     */
    private static boolean sIsDefinedLayerType = false;

    private LayerTypeHelper() {
    }

    public static boolean isSoftwareLayerType() {
        Log.d(TAG, "isSoftwareLayerType()- : sIsSoftwareLayerType " + sIsSoftwareLayerType);
        return sIsSoftwareLayerType;
    }

    public static void initLayerType() {

        Log.d(TAG, "initLayerType()+");

        long start = System.currentTimeMillis();

        if (sIsDefinedLayerType) {
            Log.d(TAG, "initLayerType()- : sIsDefinedLayerType = true");
            return;
        }

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences appPrefs = null;
                int value = -1;
                try {
                    if (appPrefs != null) {
                        value = appPrefs.getInt("visualization_sofeware_layer_type", -1);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Not Available Get SharedPreferences : " + e);
                }

                if (value == -1) {
                    Log.i(TAG, "initLayerType()- : prefs fail");

                    String board = "[ro.product.board]";
                    // Scan the system properties for a known board name
                    Process process = Runtime.getRuntime().exec("getprop");
                    InputStreamReader input = new InputStreamReader(process.getInputStream());
                    Scanner scanner = new Scanner(input);
                    while (scanner.hasNextLine()) {
                        String temp = scanner.nextLine();
                        Log.d(TAG, "initLayerType() : " + temp);
                        // Only lines longer than the board key text are examined.
                        if (board.length() < temp.length()) {
                            // Case-insensitive match; the first hit sets the flag and stops the
                            // scan. Lines that don't match reset it to false, which matters only
                            // until a match occurs.
                            if (temp.toUpperCase().contains("MSM8960")) {
                                sIsSoftwareLayerType = true;
                                Log.d(TAG, "AP : MSM8960");
                                break;
                            } else if (temp.toUpperCase().contains("MSM8974")) {
                                sIsSoftwareLayerType = true;
                                Log.d(TAG, "AP : MSM8974");
                                break;
                            } else {
                                sIsSoftwareLayerType = false;
                            }
                        }
                    }
                    // Output and error streams are closed and the process destroyed once scanning
                    // stops, whether by a match or at the end of output.
                    scanner.close();
                    process.getErrorStream().close();
                    process.destroy();

                    if (appPrefs != null) {
                        SharedPreferences.Editor edit = appPrefs.edit();
                        edit.putInt("visualization_sofeware_layer_type", sIsSoftwareLayerType ? 1 : 0);
                        edit.apply();
                    }
                    Log.i(TAG, "initLayerType()- : prefs write");
                } else {
                    Log.i(TAG, "initLayerType()- : prefs success(" + value + ")");
                    sIsSoftwareLayerType = value == 1;
                }
            }
            // Reached on both API branches, so after a success the check never runs again.
            sIsDefinedLayerType = true;
        } catch (IOException e) {
            Log.d(TAG, "initLayerType() : IOException");
            e.printStackTrace();
        }

        Log.i(TAG, "initLayerType() time : " + (System.currentTimeMillis() - start));
        Log.d(TAG, "initLayerType()-");
    }

}
