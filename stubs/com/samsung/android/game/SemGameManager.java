/*
 * Stand-in for the Samsung platform's SemGameManager (the system game service of Samsung
 * devices): a device on which no game is known or in the foreground.
 */
package com.samsung.android.game;

import java.util.ArrayList;
import java.util.List;

public class SemGameManager {

    public boolean isForegroundGame() {
        return false;
    }

    public String getForegroundApp() {
        return null;
    }

    public List<String> getGameList() {
        return new ArrayList<>();
    }
}
