/*
 * A Serializable holder of a package name, a game name and a list type, all set once in the
 * constructor and read through getters. toString prints the three as key=value pairs, for example
 * "packageName=a gameName=b listType=c".
 */
package com.samsung.android.game.gamelive.discovery;

import java.io.Serializable;

public class GameListItem implements Serializable {
    private String packageName;
    private String gameName;
    private String listType;

    public GameListItem(String packageName, String gameName, String listType) {
        this.packageName = packageName;
        this.gameName = gameName;
        this.listType = listType;
    }

    @Override
    public String toString() {
        return "packageName=" + packageName + " gameName=" + gameName + " listType=" + listType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getGameName() {
        return gameName;
    }

    public String getListType() {
        return listType;
    }
}
