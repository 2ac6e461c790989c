/*
 * Gives foreground-game status and the game list through a GameStateProvider chosen once by
 * manufacturer. SeGameManagerProvider is used on matching devices, and AospGameManager, built with
 * the context, elsewhere.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public class GameStateManager {

    private GameStateProvider gameManager = null;

    private GameStateManager(GameStateProvider gameManager) {
        this.gameManager = gameManager;
    }

    public static GameStateManager create(Context context) {
        return SamsungDevice.isSamsungDevice() ? new GameStateManager(new SeGameManagerProvider()) :
                new GameStateManager(new AospGameManager(context));
    }

    public boolean isForegroundGame() {
        return gameManager.isForegroundGame();
    }

    public String getForegroundApp() {
        return gameManager.getForegroundApp();
    }

    /**
     * This is the only method that guards against a null provider; create() always supplies one.
     */
    public List<String> getGameList() {
        return gameManager != null ? gameManager.getGameList() : null;
    }

    public GameStateProvider getApi() {
        return gameManager;
    }
}
