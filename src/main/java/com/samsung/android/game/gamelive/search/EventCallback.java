package com.samsung.android.game.gamelive.search;

import unnamed.GameInfo;

/**
 * Callback that receives a published item.
 */

@FunctionalInterface
interface EventCallback {
  /**
   * Receives one published item; the single method allows lambdas.
   */
  void onEvent(GameInfo t);
}
