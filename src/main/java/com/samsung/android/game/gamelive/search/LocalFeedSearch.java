/*
 * Passes each item given to publish to a fixed callback, which writes the item's game name and
 * then its title to the debug log as two separate lines.
 */
package com.samsung.android.game.gamelive.search;

import com.samsung.android.game.gamelive.utility.AppLog;

import unnamed.GameInfo;

/**
 * Logs published items through an EventCallback.
 */

class LocalFeedSearch {

  private EventCallback callback = new EventCallback() {

    @Override
    public void onEvent(GameInfo t) {
      AppLog.debug("LocalFeedSearch EventCallback", "Videos, GameName = " + t.getGameName());
      AppLog.debug("LocalFeedSearch EventCallback", "Videos, Title = " + t.getTitle());
    }

  };

  public void publish(GameInfo event) {
    this.callback.onEvent(event);
  }

}
