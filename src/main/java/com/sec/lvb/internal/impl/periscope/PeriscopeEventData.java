package com.sec.lvb.internal.impl.periscope;

import android.content.Context;

import com.sec.lvb.internal.impl.EventDataBase;

/**
 * The saved Periscope broadcast; dropped when the broadcast stops or is deleted.
 */
class PeriscopeEventData extends EventDataBase {

    public static void clearLastEventDataFromPreference(Context context) {
        context.getSharedPreferences(PeriscopeServiceManager.KEY_RESERVED_PREFERENCE, Context.MODE_PRIVATE)
                .edit().clear().apply();
    }
}
