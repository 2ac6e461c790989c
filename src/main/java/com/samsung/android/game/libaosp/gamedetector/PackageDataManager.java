/*
 * Keeps a package-category database, reached through PackageDatabaseHelper, in step with the
 * installed apps. updatePkgData first runs syncPackageList2, which seeds rows for launchable
 * packages from the EncodedStrings name lists and deletes rows for names outside that set. For
 * scope ALL it then hands every stored name to updatePackageList2, which filters the list and
 * writes back the batch GameModeClient returns. addPackage is the single-package path and
 * broadcasts GAME_ADDED when the returned data is a game. One process-wide instance holds the
 * application context and the selected package name.
 */
package com.samsung.android.game.libaosp.gamedetector;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.PackageDatabaseHelper;
import unnamed.PkgData;
import unnamed.GameLog;

public class PackageDataManager {

    private static final String tag = PackageDataManager.class.getSimpleName();

    /**
     * updatePkgData acts only on ALL; the other two values reach its default branch and return
     * false.
     */
    public enum UpdateScope {
        ALL,
        GAME_AND_UNIDENTIFIED,
        UNIDENTIFIED,
    }

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PackageDataManager instance = null;
    private Context context = null;

    /**
     * Read and written only through the accessors below, with no locking.
     */
    private String selectedPackage = null;
    private HashSet<String> pendingPackages = null;

    /**
     * If the first call passes a null context, nothing is created and null is returned. A later
     * call with a context still creates the instance, and after that the argument is ignored.
     */
    public static PackageDataManager getInstance(Context context) {

        if (instance == null) {
            synchronized (PackageDataManager.class) {
                if (instance == null && context != null) {
                    // Keeping the application context rather than the caller's avoids holding a
                    // short-lived Activity or Service for the life of the process.
                    instance = new PackageDataManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private PackageDataManager(Context context) {
        this.context = context;
    }

    /**
     * Add a package which might be a game.
     *
     * @param packageName Name of the package which might be a game
     */
    public void addPackage(String packageName) {
        if (packageName != null) {
            addPackageData(packageName);
        }
    }

    /**
     * Add package data fetched by the game mode client.
     *
     * @param packageName Name of the package of the data to add
     */
    private void addPackageData(String packageName) {
        GameLog.logInfo(tag, "addPkgDataFromServer()");

        PackageDatabaseHelper dbHelper = PackageDatabaseHelper.getInstance(context);
        PkgData pkgData = dbHelper.getPackageData(packageName);
        // A stored row whose categorizedBy is above 2 is left as it is and nothing is fetched. A
        // missing row, or any lower value, goes on to the client.
        if (pkgData != null && pkgData.getCategorizedBy() > 2) {
            GameLog.logInfo(tag, "addPkgDataFromServer(), skip." +
                    " categorized by " + pkgData.getCategorizedBy());
            return;
        }

        // Stays null if the context or PackageManager is missing or the lookup throws, and the
        // request below is then made with null.
        String installer = null;
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    installer = pm.getInstallerPackageName(packageName);
                }
            }
        } catch (Exception e) {
            GameLog.logException(tag, e);
        }

        GameModeClient gameModeClient = new GameModeClient(context);
        PkgData pkgDataFromServer = gameModeClient.getPackageData(packageName, installer, System.currentTimeMillis());
        // A null result means nothing is written and no broadcast is sent.
        if (pkgDataFromServer == null) {
            return;
        }
        dbHelper.updateOrAddPkgData2(pkgDataFromServer, false);

        GameLog.logInfo(tag, "addPkgDataFromServer(), A package was added : " + packageName + " as " + pkgDataFromServer.getCategoryCode());
        // Only data marked as a game triggers GAME_ADDED, which carries the name in the "pkgName"
        // extra.
        if (pkgDataFromServer.isGame()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("com.samsung.android.game.gamelive.GAME_ADDED").putExtra("pkgName", packageName));
        }
    }

    /**
     * Update categorized data of packages in the given list through the game mode client, and update the database.
     *
     * @param pkgNameList List of package names to update
     * @return true if the method succeeds to update categorized data of the packages in the given list
     */
    public boolean updatePackageList2(List<String> pkgNameList) {
        // A null list returns false at once. Otherwise the caller's list is edited in place, and
        // excluded names are removed from it.
        if (pkgNameList == null) {
            GameLog.logWarning(tag, "updatePackageList(), pkgNameList is null");
            return false;
        }

        GameLog.logInfo(tag, "updatePackageList(), src pkgNameList, size: " + pkgNameList.size() + ", " + pkgNameList);

        GameModeClient gameModeClient = new GameModeClient(context);
        // Without a network connection this returns false before any filtering, so the list is
        // left unchanged.
        if (!gameModeClient.isNetworkConnected()) {
            GameLog.logInfo(tag, "updatePackageList(), successful: " + false);
            return false;
        }

        boolean ret = false;
        List<String> filteredInstallerPkgNameList = new ArrayList<>();
        List<String> nonGameList = new EncodedStrings().getTertiaryNames();

        PackageManager pm = context.getPackageManager();
        // Iterate with the working copy, then update the original list.
        for (String pkgName : pkgNameList.toArray(new String[pkgNameList.size()])) {
            // Names in the tertiary list, which syncPackageList2 marks as non-game, are dropped
            // before the request.
            if (nonGameList.contains(pkgName)) {
                GameLog.logInfo(tag, "updatePackageList(), excluded by nonGamePkgNameList of LocalCache : " + pkgName);
                pkgNameList.remove(pkgName);
                continue;
            }

            if (pm.getLaunchIntentForPackage(pkgName) == null) {
                GameLog.logInfo(tag, "updatePackageList(), excluded by launchIntentForPackage : " + pkgName);
                pkgNameList.remove(pkgName);
                continue;
            }

            String installerPackageName = null;
            try {
                installerPackageName = pm.getInstallerPackageName(pkgName);
                GameLog.logInfo(tag, "installerPackageName : " + installerPackageName);
            } catch (Exception e) {
                e.printStackTrace();
                GameLog.logException(tag, e);
            }

            // One installer entry, possibly null, is appended for each kept name in loop order, so
            // the two lists line up index by index. For [a, b, c] with b in the tertiary list and
            // c not launchable, pkgNameList becomes [a] and the installer list holds only a's
            // installer.
            filteredInstallerPkgNameList.add(installerPackageName);
        }

        GameLog.logInfo(tag, "updatePackageList(), filtered pkgNameList, size: " + pkgNameList.size() + ", " + pkgNameList);
        GameLog.logInfo(tag, "updatePackageList(), filtered installerPkgNameList, size: " + filteredInstallerPkgNameList.size() + ", " + filteredInstallerPkgNameList);

        // When every name was filtered out, no request is made and the result is still true.
        if (pkgNameList.isEmpty()) {
            ret = true;
            GameLog.logInfo(tag, "updatePackageList(), there is no packages to update.");
            return ret;
        }

        List<PkgData> pkgDataList = gameModeClient.getPackageDataList(pkgNameList, filteredInstallerPkgNameList);

        // A null or empty reply leaves ret false and writes nothing.
        if (pkgDataList != null && pkgDataList.size() > 0) {
            ret = true;
            PackageDatabaseHelper dbHelper = PackageDatabaseHelper.getInstance(context);
            for (PkgData data : pkgDataList) {
                if(data != null){
                    if(dbHelper != null){
                        PkgData storedData = dbHelper.getPackageData(data.getPkgName());
                        // The flag depends on the stored row. A stored game is written with false.
                        // A stored row with categorizedBy 3 is also written with false, after
                        // being forced to categorizedBy 3 and "tunable non-game". Any other stored
                        // row, and a name with no stored row, is written with true.
                        if(storedData != null){
                           if(storedData.isGame()){
                               dbHelper.updateOrAddPkgData2(data, false);
                            }else if(storedData.getCategorizedBy() == 3){
                                data.setCategorizedBy(3);
                                data.setCategoryCode("tunable non-game");
                                dbHelper.updateOrAddPkgData2(data, false);
                            }else{
                                dbHelper.updateOrAddPkgData2(data, true);
                            }
                        } else {
                            dbHelper.updateOrAddPkgData2(data, true);
                        }
                    }
                }

            }
        }

        GameLog.logInfo(tag, "updatePackageList(), successful: " + ret);

        return ret;
    }

    /**
     * Create package data from the local cache.
     */
    private void syncPackageList2() {
        // Works from the device and the local name lists only; updatePkgData runs it before every
        // update.
        GameLog.logInfo(tag, "syncPackageList()");
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            GameLog.logError(tag, "pm is null");
            return;
        }

        EncodedStrings encodedStrings = new EncodedStrings();

        // make list of packages which one has launcher activity.
        List<String> allPkgList = new ArrayList<>();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for (PackageInfo pkgInfo : packageInfoList) {
            if (pkgInfo != null && pkgInfo.packageName != null) {
                Intent launch = packageManager.getLaunchIntentForPackage(pkgInfo.packageName);
                // A package with no launcher intent is skipped unless it is in the secondary names
                // list.
                if (launch == null && !encodedStrings.getSecondaryNames().contains(pkgInfo.packageName)) {
                    GameLog.logDebug(tag, "syncPackageList(), Exclude a non-launchable app. : " + pkgInfo.packageName);
                    continue;
                }
                // The label is fetched only for the debug log line.
                CharSequence title = packageManager.getApplicationLabel(pkgInfo.applicationInfo);
                GameLog.logDebug(tag, "add to target " + pkgInfo.packageName + "title: " + title);
                allPkgList.add(pkgInfo.packageName);
            } else {
                GameLog.logInfo(tag, "syncPackageList(), PackageInfo or pkg name is null.");
            }
        }

        PackageDatabaseHelper dbHelper = PackageDatabaseHelper.getInstance(context);
        List<PkgData> pkgDataList = new ArrayList<>();
        // Starts as every stored name, and each name found in allPkgList is removed below, so
        // whatever remains is deleted at the end.
        List<String> pkgInDbList = dbHelper.getAllPackageNames();

        // If newly installed, create pkgData
        for (String pkgName : allPkgList) {
            PkgData pkgData = dbHelper.getPackageData(pkgName);

            // Only a missing row, or one still "undefined", is rebuilt; rows with any other
            // category code are not rewritten here. The lists are checked in the order tertiary,
            // secondary, primary, so a name in more than one list takes the first match. A name in
            // none of them stays "undefined".
            if (pkgData == null || pkgData.getCategoryCode().equals("undefined")) {
                pkgData = new PkgData(pkgName, "undefined", 0);
                if (encodedStrings.getTertiaryNames().contains(pkgName)) {
                    pkgData.setCategoryCode("non-game");
                    GameLog.logDebug(tag, "syncPackageList(), Set a package as non-game by local cache : " + pkgName);
                } else if (encodedStrings.getSecondaryNames().contains(pkgName)) {
                    pkgData.setCategoryCode("sec_game_family");
                    GameLog.logDebug(tag, "syncPackageList(), Set a package as sec_game_family by local cache : " + pkgName);
                } else if (encodedStrings.getPrimaryNames().contains(pkgName)) {
                    pkgData.setCategoryCode("game");
                    GameLog.logDebug(tag, "syncPackageList(), Set a package as game by local cache : " + pkgName);
                }

                pkgDataList.add(pkgData);
            }

            // A non-game package that is also listed as secondary gets an additional sec_game_family entry.
            if (pkgData.getCategoryCode().equals("non-game")) {
                if (encodedStrings.getSecondaryNames().contains(pkgName)) {
                    pkgDataList.add(new PkgData(pkgName, "sec_game_family", 0));
                }
            }

            if (pkgInDbList != null && pkgInDbList.contains(pkgName)) {
                pkgInDbList.remove(pkgName);
            }
        }
        GameLog.logInfo(tag, "request insert for " + pkgDataList.size());
        // All new rows are written with the flag false after the loop, not one by one inside it.
        for (PkgData data : pkgDataList) {
            dbHelper.updateOrAddPkgData2(data, false);
        }

        // If uninstalled, delete data from list
        if (pkgInDbList != null) {
            // Leftover names include stored packages that are still installed but were skipped
            // above as non-launchable, so their rows are removed too.
            GameLog.logInfo(tag, "request delete for " + pkgInDbList.size());
            for (String pkgName : pkgInDbList) {
                dbHelper.removePackage(pkgName);
            }
        }

    }


    public String getSelectedPackage() {
        return selectedPackage;
    }

    /**
     * Set the selected game package.
     *
     * @param packageName Name of the selected game package
     */
    public void setSelectedPackage(String packageName) {
        this.selectedPackage = packageName;
    }


    /**
     * Reads the list straight from the database helper; nothing here filters or caches it.
     */
    public List<String> getGameList() {
        GameLog.logInfo(tag, "getGameList");

        PackageDatabaseHelper dbHelper = PackageDatabaseHelper.getInstance(context);
        return dbHelper.getGameList2();
    }

    /**
     * Update package data.
     *
     * @param selection Scope of packages to update
     * @return true if the method succeeds to fully update categorized data
     */
    public boolean updatePkgData(UpdateScope selection, boolean forced) {
        // The sync runs first for every scope, so the database matches the installed apps before
        // any name is sent to the client.
        GameLog.logInfo(tag, "updatePkgData(), begin");

        // Sync package list first.
        syncPackageList2();

        boolean ret = false;
        PackageDatabaseHelper dbHelper = PackageDatabaseHelper.getInstance(context);

        // curTime is used only in the log message below.
        long curTime = System.currentTimeMillis();

        switch (selection) {
            case ALL:
                List<String> totalPkgList = dbHelper.getAllPackageNames();
                // ret becomes true only when the stored name list is non-null and
                // updatePackageList2 reports success.
                if (totalPkgList != null && updatePackageList2(totalPkgList)) {
                    ret = true;
                    GameLog.logDebug(tag, "updatePkgData(), fully updated at " + curTime);
                }
                break;
            default:
                break;
        }

        return ret;
    }

}
