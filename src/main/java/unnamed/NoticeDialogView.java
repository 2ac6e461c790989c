/*
 * Shows a full-screen floating notice window whose text, buttons and extra widgets come from a
 * Bundle (TITLE, CONTENT, OK_TEXT, CANCEL_TEXT, DIALOG_TYPE, WINDOW_TITLE). show inflates and
 * fills the layout, builds the overlay window parameters and adds the view to the WindowManager.
 * Button clicks, the back key and touches outside the dialog box are routed to an optional
 * DialogListener. WINDOW_TITLE names the window and is the key used to remove it through
 * FloatingViewManager.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;

/**
 * Floating notice dialog whose title, content, buttons and type are taken from a bundle.<br>
 * A listener can be connected to receive the confirm and cancel actions.
 */
public class NoticeDialogView extends OrientationTracker  implements  View.OnClickListener, View.OnKeyListener,  View.OnTouchListener {

	private Context context = null;
	private View view = null;
	private SettingsManager contextHelper = null;

	private WindowManager windowManager = null;
	
	private WindowManager.LayoutParams layoutParams = null;
	private DialogListener listener; 
	private Bundle args;
	/**
	 * Built from the package name and WINDOW_TITLE; its flattened string becomes the window title
	 * in inflateView.
	 */
	private ComponentName componentName;

	/**
	 * Construct a dialog with type obtained from the bundle
	 */
	public NoticeDialogView(Context currentContext, Bundle args) {
		super(currentContext);
		AppLog.debug("GameLive-DialogView", "DialogView");

		context = currentContext;

		contextHelper = SettingsManager.getInstance(context);
		windowManager =(WindowManager) currentContext.getSystemService(Context.WINDOW_SERVICE);
		this.args = args;
		componentName = new ComponentName(context.getPackageName(), getWindowTitle());
	}	
	
	@Override
	public void onOrientationChanged(Constants.ORIENTATION orientation) {
		
	}
	
	public interface DialogListener{
		void onConfirm(View view);
		
		void onCancel(View view);
	}
	
	/**
	 * With no listener the buttons and outside touches do nothing, and only the back key still
	 * closes the dialog through FloatingViewManager.
	 */
	public void setListener2(DialogListener listener){	
		this.listener = listener;	
	}
	
	/*
	 * adds the view 
	 *  to the window 
	 * */
	public void show(){			
		AppLog.debug("GameLive-DialogView" ,"addViewToWindow");
		inflateView();
		if (windowManager != null && view != null && !view.isShown()) {
			windowManager.addView(view, layoutParams);
			fadeView(view, 0, 1.0f, null);
		}
	}	
	
	
	/**
	 * Inflates the dialog layout and fills it from the bundle.
	 */
	public void inflateView(){
		AppLog.debug("GameLive-DialogView" ,"inflateView");
		if(view == null){
			view = View.inflate(context, R.layout.dialog_floating, null);
		}
		
		if(view != null){
			bindStyle();
			
			TextView title = (TextView)view.findViewById(R.id.twitch_notice_title);
			if(args.containsKey("TITLE")) {
				title.setText(args.getString("TITLE"));
			}
			
			TextView content = (TextView)view.findViewById(R.id.twitch_notice_content);
			if(args.containsKey("CONTENT")) {
				content.setText(args.getString("CONTENT"));
			} else {
				// Without CONTENT the text view is hidden; without TITLE the title keeps the
				// layout's default text.
				content.setVisibility(View.GONE);
			}
			
			Button ok = (Button)view.findViewById(R.id.twitch_notice_ok);
			ok.setText(args.getString("OK_TEXT"));
			ok.setOnClickListener(this);
			
			Button cancel = (Button)view.findViewById(R.id.twitch_notice_cancel);
			if(args.containsKey("CANCEL_TEXT")) {
				cancel.setText(args.getString("CANCEL_TEXT"));
				cancel.setOnClickListener(this);
			} else {
				// Without CANCEL_TEXT the button is hidden and gets no click listener.
				cancel.setVisibility(View.GONE);
			}
			
			// A full-screen overlay that dims what lies behind it to half strength;
			// FLAG_NOT_TOUCH_MODAL with FLAG_WATCH_OUTSIDE_TOUCH lets touches be reported even
			// outside the window.
			layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    PixelFormat.TRANSLUCENT);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.dimAmount = 0.5f;
			layoutParams.setTitle(componentName.flattenToString());			
			WindowFlagsCompat.addExtensionFlags(layoutParams, WindowFlagsCompat.fakeFocusFlag);
			
			// Focus is requested so the key listener receives the back key.
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			view.refreshDrawableState();
			view.setOnKeyListener(this);
	
		}
	}
	
	/**
	 * DIALOG_TYPE is matched against NoticeType names: NOTICE_TWITCH shows both check boxes, with
	 * save-to-device preset from AppPrefs.isAutosave. Both STREAM_EXIT types centre the title,
	 * content and dialog box, and STREAM_EXIT_LOADING also shows the progress bar. Any other type
	 * keeps the layout defaults.
	 */
	private void bindStyle(){
		CheckBox saveToDeviceBox = (CheckBox) view.findViewById(R.id.twitch_notice_save_to_device);
		CheckBox neverShowAgain = (CheckBox) view.findViewById(R.id.twitch_notice_never_showagain);

		if(NoticeType.NOTICE_TWITCH.name().equals(args.getString("DIALOG_TYPE"))){
			saveToDeviceBox.setVisibility(View.VISIBLE);
			saveToDeviceBox.setChecked(AppPrefs.isAutosave(context));
			neverShowAgain.setVisibility(View.VISIBLE);
		}
		
		if(NoticeType.STREAM_EXIT.name().equals(args.getString("DIALOG_TYPE")) || NoticeType.STREAM_EXIT_LOADING.name().equals(args.getString("DIALOG_TYPE"))){
			TextView title = (TextView)view.findViewById(R.id.twitch_notice_title);
			LayoutParams titleParams = (LayoutParams) title.getLayoutParams();
			titleParams.gravity = Gravity.CENTER;
			title.setLayoutParams(titleParams);
			
			TextView content = (TextView)view.findViewById(R.id.twitch_notice_content);
			LayoutParams contentParams = (LayoutParams) content.getLayoutParams();
			contentParams.gravity = Gravity.CENTER;
			content.setLayoutParams(contentParams);
			
			
			LinearLayout dialogLayout = (LinearLayout) view.findViewById(R.id.twitch_notice_dialog);
			LayoutParams dialogLayoutParams = (LayoutParams) dialogLayout.getLayoutParams();
			dialogLayoutParams.gravity = Gravity.CENTER;
			dialogLayout.setLayoutParams(dialogLayoutParams);			
		} 
		
		if(NoticeType.STREAM_EXIT_LOADING.name().equals(args.getString("DIALOG_TYPE"))){
			ProgressBar progress = (ProgressBar) view.findViewById(com.sec.lvb.R.id.progress_bar);
			progress.setVisibility(View.VISIBLE);
		}
	}
	
	/*
	 * handled back button when dialog is shown
	 * */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = false;
		AppLog.debug("GameLive-DialogView", "keyCode="+keyCode+"< event="+event.getAction());
		// Only the ACTION_UP of BACK is consumed; the matching ACTION_DOWN returns false.
		if(keyCode ==  KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if(listener != null){
				listener.onCancel(view);
			} else {
				FloatingViewManager.getInstance(context).removeDialogView(getWindowTitle());
			}
			ret = true;
		}
		return ret;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = true;
		AppLog.debug("GameLive-DialogView","onTouch");

		// Non-UP events return false. An UP inside the dialog box returns false so its children
		// handle it, and an UP outside cancels the dialog and returns true.
		if(event.getAction() == MotionEvent.ACTION_UP){
			
			View dialogView = view.findViewById(R.id.twitch_notice_dialog);
			int[] viewPosition = {0,0};
			dialogView.getLocationOnScreen(viewPosition);
			float x = event.getX();
			float y = event.getY();
			int width = dialogView.getWidth();
			int height = dialogView.getHeight();
			
		
		if (!(x<viewPosition[0] || y<viewPosition[1] || x>viewPosition[0]+width || y>viewPosition[1]+height)) {
			return false;
		}
			
		ChannelManager channelManager = ChannelManager.getInstance(context);
		ChannelButton button = channelManager.getChannelButton(Constants.STREAM_SERVER.TWITCH);
		
		// For the NOTICE_TWITCH window the channel button is unchecked before the listener is
		// told.
		if(button != null && getWindowTitle().equals(NoticeType.NOTICE_TWITCH.name())) {
			button.setChecked(false);
			button.setViewProperty(false);
		}
		
		if(listener != null){
			listener.onCancel(view);
		}
		
		return ret;
	}
		return false;
	}

	@Override
	public void onClick(View v) {	
		switch (v.getId()) {
		case R.id.twitch_notice_cancel:
			if(listener != null){
				listener.onCancel(view);
			}
			
			break;
		case R.id.twitch_notice_ok:
			if(listener != null){
				listener.onConfirm(view);
			}
			break;
		default:
			break;		
		}
	}

	public View getView() {
    	return view;
    }
	
	/**
	 * Returns null when no bundle was given; otherwise WINDOW_TITLE identifies the window to
	 * FloatingViewManager and to the outside-touch check.
	 */
	public String getWindowTitle() {
		return args != null ? args.getString("WINDOW_TITLE") : null;
	}
	
	/**
	 * Compared by name() with the DIALOG_TYPE and WINDOW_TITLE strings, so renaming a constant
	 * changes which bundles match.
	 */
	public static enum NoticeType {
		NOTICE_TWITCH,
		ALERT_DIALOG,
		STREAM_EXIT,
		STREAM_EXIT_LOADING,
		SHAREON_FACEBOOK
	}

}
