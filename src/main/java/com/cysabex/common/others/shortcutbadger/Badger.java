/*
 * Contract for launcher-specific icon badge setters: executeBadge applies a count to a component,
 * and getSupportLaunchers names the launchers handled.
 */
package com.cysabex.common.others.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 桌面图标角标的扩展提供类
 *
 */

public interface Badger {
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

    List<String> getSupportLaunchers();
}
