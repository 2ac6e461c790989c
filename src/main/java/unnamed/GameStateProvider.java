/*
 * Contract for querying the foreground app, known games and foreground-game state.
 */
package unnamed;

import java.util.List;

public interface GameStateProvider {
    String getForegroundApp();

    List<String> getGameList();

    boolean isForegroundGame();
}
