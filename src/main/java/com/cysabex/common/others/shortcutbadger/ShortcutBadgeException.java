/*
 * Checked exception for a failed attempt to set the launcher badge.
 */
package com.cysabex.common.others.shortcutbadger;

/**
 * 桌面角标设置失败
 */
public class ShortcutBadgeException extends Exception {

	public ShortcutBadgeException(String message) {
		super(message);
	}
}
