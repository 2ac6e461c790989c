package com.samsung.android.game.gamelive.contactpicker;

import android.os.Bundle;

/**
 * Callback interface that receives all IME-defined commands
 *
 */
@FunctionalInterface
public interface OnPrivateIMECommandListener {
	/**
	 * 
	 * @param action Command Type
	 * @param data Command Data
	 * @return true if the command was handled
	 */
	public boolean onPrivateIMECommand(String action, Bundle data);
}
