/*
 * Base toggle button whose subclasses each implement share(url) to post a stream link to one
 * target.
 */
package com.samsung.android.game.gamelive.SharingViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public abstract class ShareButton extends ToggleButton {

	public abstract void share(String url);

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
