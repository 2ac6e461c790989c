/*
 * Holds a mutable list of TwitchSection items that callers read and change in place through
 * getItems.
 */
package com.samsung.android.game.gamelive.discovery;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryList {

    private List<TwitchSection> items = new ArrayList<TwitchSection>();

    public List<TwitchSection> getItems() {
        return items;
    }
}
