/*
 * Stand-in for the Facebook SDK's CallbackManager (sign-in SDK, not rebuilt). The stand-in sign-in
 * (LoginManager) opens no activity, so no activity result is ever its own.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
