/*
 * Lazily creates one shared wrapper around GameStateManager and answers foreground-game questions
 * through it. Every query falls back to false, null or an empty list when the manager could not be
 * created.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import unnamed.GameStateManager;
import unnamed.GameStateProvider;

public final class GameManagerUtil {
    private static GameStateManager gameManager;
    private static GameManagerUtil instance = null;

    /**
     * A failed create is logged and leaves gameManager null. Because instance is already set,
     * later calls do not retry the create.
     */
    public synchronized static GameManagerUtil getInstance(Context context) {
        if (instance == null) {
            instance = new GameManagerUtil();
            try {
            if (gameManager == null)

                    gameManager = GameStateManager.create(context);
            } catch (Exception e) {
                    AppLog.info("GameLive-GamemanagerUtil", e.toString() + ": " + e);
            }

        }
        return instance;
    }

    private GameManagerUtil() {
    }

    public boolean isEnabled() {
        return gameManager != null ? gameManager.isForegroundGame() : false;
    }

    public String getModeName() {
        return gameManager != null ? gameManager.getForegroundApp() : null;
    }

    /**
     * Removes this app's own package from the list the manager returned, changing that list in
     * place. Returns a new empty list when no list is available.
     */
    public List<String> getGamePackages() {
        List<String> pkgList = gameManager != null ? gameManager.getGameList() : null;
        if (pkgList != null && pkgList.contains("com.samsung.android.game.gamelive")) {
            pkgList.remove("com.samsung.android.game.gamelive");
        }
        return pkgList == null ? new ArrayList<>() : pkgList;
    }

    public GameStateProvider getConfig() {
        return gameManager != null ? gameManager.getApi() : null;
    }
}
