/*
 * Implements GameStateProvider on top of a PackageDataManager singleton, fetched from the stored
 * context on every call. The foreground app comes from the manager's selected package, and the
 * game list comes from the manager's own game list. startPackageDataService launches
 * MainIntentService with an intent to refresh that data. The app and list queries log under one
 * tag and return null instead of throwing when the manager is missing or fails.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.game.libaosp.gamedetector.MainIntentService;
import com.samsung.android.game.libaosp.gamedetector.PackageDataManager;

import java.util.List;

public class AospGameManager implements GameStateProvider {
    private Context context;

    public AospGameManager(Context context) {
        this.context = context;
    }

    @Override
    public boolean isForegroundGame() {
        // Returns true unconditionally, so callers see every query as a foreground game.
        return true;
    }

    @Override
    public String getForegroundApp() {
        PackageDataManager manager = PackageDataManager.getInstance(context);
        // Stays null when getInstance returns null; that null is both logged and returned.
        String app = null;
        if(manager != null) {
            app = manager.getSelectedPackage();
        }

        GameLog.logInfo("GameLive-AospGameManager", "getForegroundApp : " + app);

        return app;
    }

    @Override
    public List<String> getGameList() {
        GameLog.logInfo("GameLive-AospGameManager", "getGameList");

        PackageDataManager manager = PackageDataManager.getInstance(context);
        List<String> gameList = null;

        if(manager != null) {
            // Any exception from the manager is logged and the method returns null, so callers
            // must handle a null list as well as an empty one.
            try {
                gameList = manager.getGameList();
            } catch (Exception e) {
                GameLog.logError("GameLive-AospGameManager", e.toString());
            }
        }
        return gameList;
    }

    public void startPackageDataService() {
        GameLog.logInfo("GameLive-AospGameManager", "startPkgDataUpdateService");

        // startService on the stored context runs MainIntentService with this intent; the integer
        // extra "type" set to 100 is its only parameter.
        Intent intent = new Intent(context, MainIntentService.class);
        intent.putExtra("type", 100);
        context.startService(intent);
    }

    public void removePackage(String pkgName) {
        // Hands pkgName to the manager's setSelectedPackage; no stored row is deleted here.
        PackageDataManager.getInstance(context).setSelectedPackage(pkgName);
    }
}
