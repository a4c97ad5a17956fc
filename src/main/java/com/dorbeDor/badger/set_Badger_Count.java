package com.dorbeDor.badger;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Sets the unread count on the launcher icon (0 clears it); launchers without badges ignore it.
 */
public class set_Badger_Count {
    public set_Badger_Count(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }
}
