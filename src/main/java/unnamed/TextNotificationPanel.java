/*
 * Shows a small overlay notification near the top of the screen with a text and optional OK and
 * Cancel buttons, all set up from the Bundle passed to the constructor. show inflates the layout
 * once, rebinds the text, buttons and window parameters from the arguments on every call, and adds
 * the view to the WindowManager only if it is not already shown. Button taps go to the
 * TextNotificationListener set with setListener and are ignored while none is set.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;

public class TextNotificationPanel extends OrientationTracker implements View.OnClickListener {
    private Context context;
    private View view;
    /**
     * Keys read from it: CONTENT for the text, OK_TEXT and CANCEL_TEXT to show the buttons, and
     * WINDOW_TITLE for the window title.
     */
    private Bundle args;
    private TextNotificationListener listener;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;

    /**
     * Both callbacks receive the panel's root view rather than the button that was tapped.
     */
    public interface TextNotificationListener {
        void onOkClicked(View view);

        void onCancelClicked(View view);
    }

    public TextNotificationPanel(Context context, Bundle args) {
        super(context);
        this.context = context;
        this.args = args;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setListener(TextNotificationListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return this.view;
    }

    public void show() {
        inflateView();
        if (!(this.windowManager == null || this.view == null || this.view.isShown())) {
            this.windowManager.addView(this.view, this.layoutParams);
            fadeView(this.view, 0, 1, null);
        }
    }

    /**
     * A button is visible only when its text key is present; otherwise it is GONE and gets no
     * click listener.
     */
    private void inflateView() {
        if (this.view == null) {
            this.view = View.inflate(this.context, R.layout.floating_textnotification, null);
        }
        ((TextView) this.view.findViewById(R.id.textnotification_content)).setText(this.args.getString("CONTENT"));
        Button button = (Button) this.view.findViewById(R.id.textnotification_button_ok);
        if (this.args.containsKey("OK_TEXT")) {
            button.setVisibility(View.VISIBLE);
            button.setText(this.args.getString("OK_TEXT"));
            button.setOnClickListener(this);
        } else {
            button.setVisibility(View.GONE);
        }
        button = (Button) this.view.findViewById(R.id.textnotification_button_cancel);
        if (this.args.containsKey("CANCEL_TEXT")) {
            button.setVisibility(View.VISIBLE);
            button.setText(this.args.getString("CANCEL_TEXT"));
            button.setOnClickListener(this);
        } else {
            button.setVisibility(View.GONE);
        }
        // Wrap-content overlay placed top-centre and pushed down by the toolbar height;
        // FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows behind.
        this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        this.layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        this.layoutParams.y = this.context.getResources().getDimensionPixelSize(R.dimen.dream_toolbar_height);
        this.layoutParams.setTitle(new ComponentName(this.context.getPackageName(), this.args.getString("WINDOW_TITLE")).flattenToString());
    }

    /**
     * Rotation is ignored; the window keeps the parameters it was added with.
     */
    @Override
    public void onOrientationChanged(Constants.ORIENTATION newConstant) {
    }

    @Override
    public void onClick(View v) {
        // Any id other than the OK button counts as cancel; only the two buttons register this
        // listener.
        switch (v.getId()) {
            case R.id.textnotification_button_ok:
                if (this.listener == null) {
                    return;
                }
                this.listener.onOkClicked(this.view);
                return;
            default:
                if (this.listener == null) {
                    return;
                }
                this.listener.onCancelClicked(this.view);
                return;
        }
    }
}
