/*
 * Declares queries for foreground game state, the foreground app and the game list.
 */
package com.samsung.android.game.libinterface;

import java.util.List;

public interface GameManagerInterface {
    public boolean isForegroundGame();
    public String getForegroundApp();
    public List<String> getGameList();
}
