/*
 * Frame layout that places buttons at absolute positions on an AbsoluteLayout layer. Once
 * inflation finishes, that layer sits inside the child LinearLayout with id
 * to_button_panel_layout. addButton places a view with a given width and x, y offset at a fixed
 * density-scaled height. recreateButtonLayer discards the layer and its buttons and appends a
 * fresh empty one, and it needs the panel found in onFinishInflate.
 */
package com.samsung.android.game.gamelive.contactpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.UiUtil;

public class ToButtonLayout extends FrameLayout  {
	private LinearLayout buttonPanel;
	private AbsoluteLayout buttonLayer;
	private int h;
	private Context cx = null;
	
	public ToButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		cx = context;
	}

	public void addButton(View button, int btnWidth, int x, int y){
		 if(buttonLayer == null || button == null) 
	          return;
		float densityScale = button.getContext()
                .getApplicationContext().getResources().getDisplayMetrics().density;
	// Every button gets the same height, from UiUtil.roundScaled applied to 48 and the display
	// density.
	h = UiUtil.roundScaled(densityScale, 48.0F);
	AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(btnWidth,h,x,y);
	try{
	// A view that already has a parent makes addView throw IllegalStateException; it is logged and
	// that button is skipped.
	buttonLayer.addView(button, params);
	}catch(IllegalStateException e){
	Log.v("GameLive-ToButtonLayout","addButton "+e);	
	}
	}
	
	  public void recreateButtonLayer() {
	        if (buttonLayer != null) {
	            buttonLayer.removeAllViews();
	            // The old layer is detached before the new one is added, so the panel never holds
	            // both.
	            buttonPanel.removeView(buttonLayer);
	            buttonLayer = null;
	        }
	        buttonLayer = new AbsoluteLayout(cx);
	        buttonLayer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	        buttonPanel.addView(buttonLayer);
	   }

	    @Override
	    protected void onFinishInflate() {
	        super.onFinishInflate();
			buttonPanel = (LinearLayout) findViewById(R.id.to_button_panel_layout);
			buttonLayer = new AbsoluteLayout(cx);
			buttonLayer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	        buttonPanel.addView(buttonLayer);	      
	    }
}
