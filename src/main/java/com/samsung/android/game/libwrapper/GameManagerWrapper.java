/*
 * Wraps either SeGameManager or SdlGameManager, chosen once by hasSemInt() in create(), and
 * forwards the three game queries unchanged, so their fallback values on failure come from the
 * chosen implementation.
 */
package com.samsung.android.game.libwrapper;

import com.samsung.android.game.libinterface.GameManagerInterface;
import com.samsung.android.game.libsdl.SdlGameManager;
import com.samsung.android.game.libse.SeGameManager;
import unnamed.SamsungDevice;

import java.util.List;

public class GameManagerWrapper {

    private GameManagerInterface instance = null;

    private GameManagerWrapper(GameManagerInterface interf) {
        instance = interf;
    }

    /**
     * Each call builds a new implementation instance.
     */
    public static GameManagerWrapper create() {
        return SamsungDevice.hasSemInt() ? new GameManagerWrapper(new SeGameManager()) : new GameManagerWrapper(new SdlGameManager());
    }

    public boolean isForegroundGame() {
        return instance.isForegroundGame();
    }

    public String getForegroundApp() {
        return instance.getForegroundApp();
    }

    public List<String> getGameList() {
        return instance.getGameList();
    }
}
