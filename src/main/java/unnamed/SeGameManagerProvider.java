/*
 * Adapts SemGameManager to GameStateProvider.
 */
package unnamed;

import android.util.Log;

import com.samsung.android.game.SemGameManager;

import java.util.List;

public class SeGameManagerProvider implements GameStateProvider{

    private final String tag = "GameLive-SeGameManager";
    private SemGameManager manager = null;

    public SeGameManagerProvider() {
        // Built in the constructor outside any try, so a failure here propagates to
        // GameStateManager.create.
        manager = new SemGameManager();
    }

    @Override
    public boolean isForegroundGame() {
        boolean result = false;
        try {
            result = manager.isForegroundGame();
        } catch (Exception e) {
            Log.i(tag, e.toString());
        }
        return result;
    }

    @Override
    public String getForegroundApp() {
        String result = null;
        try {
            result = manager.getForegroundApp();
        } catch (Exception e) {
            Log.i(tag, e.toString());
        }
        return result;
    }

    @Override
    public List<String> getGameList() {
        List<String> gameList = null;
        try {
            gameList = manager.getGameList();
        } catch (Exception e) {
            Log.i(tag, e.toString());
        }
        return gameList;
    }
}
