/*
 * Implements GameManagerInterface over one SemGameManager, catching any exception from each query
 * and logging it at info level. On failure the three queries fall back to false, null and null, so
 * callers must handle a null app name or game list.
 */
package com.samsung.android.game.libse;

import android.util.Log;

import com.samsung.android.game.SemGameManager;
import com.samsung.android.game.libinterface.GameManagerInterface;

import java.util.List;

public class SeGameManager implements GameManagerInterface {

    private final String TAG = "GameLive-SeGameManager";

    private SemGameManager mGameManager = null;

    public SeGameManager() {
        // One SemGameManager per object; each query below uses it.
        mGameManager = new SemGameManager();
    }

    @Override
    public boolean isForegroundGame() {
        boolean foreground = false;
        try {
            foreground = mGameManager.isForegroundGame();
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        return foreground;
    }

    @Override
    public String getForegroundApp() {
        String strGame = null;
        try {
            strGame = mGameManager.getForegroundApp();
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        return strGame;
    }

    @Override
    public List<String> getGameList() {
        List<String> listGame = null;
        try {
            listGame = mGameManager.getGameList();
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        return listGame;
    }
}
