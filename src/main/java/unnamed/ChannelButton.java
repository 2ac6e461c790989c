/*
 * A radio-style button for one stream server that draws a fixed-size centred icon, swaps between
 * checked and unchecked icon and background, and owns a thin underline view whose colour follows
 * the checked state. Construction measures fixed dp sizes, then applyLayout builds the layout
 * params, id and underline; subclasses set the drawable ids and channel before calling applyLayout
 * themselves. select runs the sign-in-or-stream flow: with no saved YOUTUBE stream channel it
 * opens the account chooser, otherwise it records the server and starts streaming. setChecked and
 * setViewProperty both set the background, so whichever runs last decides it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.UiUtil;

import java.util.List;

public class ChannelButton extends RadioButton {

    private final int buttonWidth;
    private final int buttonHeight;
    private final int iconWidth;
    private final int iconHeight;
    /**
     * Drawable resource ids loaded by setChecked; they stay 0 until a constructor assigns them, so
     * they must be set before applyLayout calls setChecked(false).
     */
    protected int checkedDrawableId = 0;
    protected int uncheckedDrawableId = 0;
    private final int sideMargin;
    protected Constants.STREAM_SERVER channelName;
    protected Context context;
    private int viewId;
    /**
     * Separate thin bar handed to callers for placing under the button; it is created in
     * applyLayout, so it is null until then.
     */
    protected View underScoreView;
    /**
     * Assigned in applyLayout; select and the subclass overrides read it, so they need applyLayout
     * to have run first.
     */
    protected SettingsManager accountManager;
    protected final int channelCount;
    /**
     * Stays 0 unless a subclass sets it; read by ChannelManager.getSelectedLicenceImageId.
     */
    protected int licenceImageId;

    /**
     * Only measures sizes; drawable ids, channel and layout are left to the subclass constructor,
     * which must call applyLayout afterwards.
     */
    public ChannelButton(Context context) {
        super(context);
        this.context = context;
        this.channelCount = DeviceUtil.getEnabledStreamServers(this.context).size();
        this.sideMargin = UiUtil.dpToPx(this.context, 6);
        this.buttonHeight = UiUtil.dpToPx(this.context, 30);
        this.buttonWidth = UiUtil.dpToPx(this.context, 58.5f);
        this.iconHeight = UiUtil.dpToPx(this.context, 21);
        this.iconWidth = UiUtil.dpToPx(this.context, 52.7f);
    }

    /**
     * Channel and drawable ids are set before applyLayout, because applyLayout compares
     * channelName with the enabled list and its setChecked(false) loads uncheckedDrawableId.
     */
    public ChannelButton(Context context, int checkedDrawableId, int uncheckedDrawableId,
                         Constants.STREAM_SERVER channelName) {
        super(context);
        this.context = context;
        this.setChannelName(channelName);
        this.checkedDrawableId = checkedDrawableId;
        this.uncheckedDrawableId = uncheckedDrawableId;
        this.channelCount = DeviceUtil.getEnabledStreamServers(this.context).size();
        this.sideMargin = UiUtil.dpToPx(this.context, 6);
        this.buttonHeight = UiUtil.dpToPx(this.context, 30);
        this.buttonWidth = UiUtil.dpToPx(this.context, 58.5f);
        this.iconHeight = UiUtil.dpToPx(this.context, 21);
        this.iconWidth = UiUtil.dpToPx(this.context, 52.7f);
        this.applyLayout();
    }

    /**
     * Precondition: at least one enabled stream server, since the list is read at index 0 and at
     * size-1. Example: with servers A, B, C in that order, A drops its start margin, C drops its
     * end margin and B keeps 6 dp on both sides.
     */
    public final void applyLayout() {
        accountManager = SettingsManager.getInstance(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                this.buttonWidth, this.buttonHeight, -1.0f);
        params.gravity = Gravity.START;
        params.setMargins(this.sideMargin, 0, this.sideMargin, 0);
        List<Constants.STREAM_SERVER> _enabledStreamTypes = DeviceUtil.getEnabledStreamServers(this.context);
        // The first and last buttons get no outer margin
        if (this.channelName == _enabledStreamTypes.get(0)) {
            params.setMarginStart(0);
        }
        // With a single enabled server both tests match, so the button has no side margins at all.
        if (this.channelName == _enabledStreamTypes.get(_enabledStreamTypes.size() - 1)) {
            params.setMarginEnd(0);
        }
        this.setChecked(false);
        // A freshly generated id on each call, exposed by getViewId; calling applyLayout again
        // gives the button a new id.
        viewId = View.generateViewId();
        this.setId(viewId);
        this.setLayoutParams(params);
        this.underScoreView = new View(context);
        // setViewProperty does nothing while underScoreView is null, so the underline has to be
        // created first.
        setViewProperty(false);
        // Re-applies the bordered background that matches the unchecked state set above.
        setBackground(context.getDrawable(R.drawable.button_background_white_border));
    }

    /**
     * Draws only the button drawable, without calling super.onDraw, sized to the fixed icon
     * dimensions rather than its intrinsic size. Vertical gravity BOTTOM puts it on the bottom
     * edge; any other value centres it. Example: buttonHeight 60 px and iconHeight 42 px give top
     * 9, or 18 for BOTTOM.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable buttonDrawable = getButtonDrawable();
        if (null != buttonDrawable) {
            AppLog.debug("GameLive-ChannelButton", this.getChannelName() + " Channel Button onDraw()");
            // Syncs the drawable with the view's current state before it is drawn.
            buttonDrawable.setState(getDrawableState());
            int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int drawableHeight = iconHeight;
            final int drawableWidth = iconWidth;
            int top = 0;
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    top = this.buttonHeight - drawableHeight;
                    break;
                default:
                    top = (this.buttonHeight - drawableHeight) / 2;
                    break;
            }
            // Horizontal gravity is not consulted; the icon is always centred across buttonWidth,
            // e.g. a 117 px button with a 105 px icon gives left 6 and right 111.
            int horizontalOffset = ((this.buttonWidth - drawableWidth) / 2);
            int left = horizontalOffset;
            int right = left + drawableWidth;
            int bottom = top + drawableHeight;
            buttonDrawable.setBounds(left, top, right, bottom);
            buttonDrawable.draw(canvas);
        } else {
            AppLog.info("GameLive-ChannelButton", " Channel Button Drawable is NULL");
        }
    }

    /**
     * Resets both the button and its underline to the fixed buttonWidth; the argument only appears
     * in the log. The underline's params come from setViewProperty, so this must run after
     * applyLayout or the cast receives null.
     */
    public void refreshButtonSize(int parentwidth) {
        AppLog.debug("GameLive-ChannelButton", "refreshButtonSize parentwidth" + parentwidth);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();
        params.width = buttonWidth;
        this.setLayoutParams(params);
        this.invalidate();

        params = (LinearLayout.LayoutParams) underScoreView.getLayoutParams();
        params.width = buttonWidth;
        underScoreView.setLayoutParams(params);
        underScoreView.invalidate();
    }

    public int getViewId() {
        return viewId;
    }

    public final void setChannelName(Constants.STREAM_SERVER channelName) {
        this.channelName = channelName;
    }

    public Constants.STREAM_SERVER getChannelName() {
        return channelName;
    }

    /**
     * The icon lasts only until the next setChecked call, which loads the checked or unchecked
     * drawable again.
     */
    public final void setIcon(int iconId) {
        if (this.context != null) {
            this.setButtonDrawable(context.getDrawable(iconId));
        }
    }

    /**
     * The flag is not read here; subclass overrides use it. The button is checked before the
     * account test, so it stays checked even when the chooser is opened.
     */
    public void select(boolean flag) {
        String selectedAccountName = accountManager.getStreamChannel(Constants.STREAM_SERVER.YOUTUBE);
        this.setChecked(true);
        if (selectedAccountName == null) {
            // No saved YOUTUBE stream channel: send the user to the main activity's account
            // chooser, asking it to return to the pre-stream panel.
            Intent intent = GameLiveUtil.createMainActivityIntent(context);
            if (intent != null) {
                intent.setAction("INTENT_ACTION_ACCOUNT_CHOOSER");
                intent.putExtra("channelName", Constants.STREAM_SERVER.YOUTUBE.toString());
                intent.putExtra("nextView", Constants.VIEW_ID.PRESTREAM_PANEL.name());
                context.startActivity(intent);
            } else {
                AppLog.error("GameLive-ChannelButton", "null intent received");
            }
        } else {
            // The server is persisted before startStreaming; a false result is only logged and
            // leaves the button checked.
            accountManager.setStreamServer(this.channelName);
            if (!ServiceManager.getInstance(context).startStreaming(this.getChannelName(), false)) {
                AppLog.debug("GameLive-ChannelButton", "Account invalid, cannot createEvent in advance");
            }
        }
    }

    public void uncheck() {
        this.setChecked(false);
    }

    public View getUnderScoreView() {
        return underScoreView;
    }

    public int getLicenceImageId() {
        return licenceImageId;
    }

    /**
     * Each call replaces the underline's layout params with a buttonWidth by dp3 bar, centred.
     * Does nothing until both context and underScoreView exist.
     */
    public void setViewProperty(boolean isChecked) {
        if (context != null && underScoreView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth,
                    context.getResources().getDimensionPixelSize(R.dimen.dp3), -1.0f);
            params.gravity = Gravity.CENTER;
            underScoreView.setLayoutParams(params);
            if (isChecked) {
                underScoreView.setBackgroundColor(context.getColor(R.color.gamelive_theme_color));
                setBackground(context.getDrawable(R.drawable.button_background_white));
            } else {
                underScoreView.setBackgroundColor(Color.TRANSPARENT);
                setBackground(context.getDrawable(R.drawable.button_background_white_border));
            }
            underScoreView.refreshDrawableState();
        }
    }

    /**
     * Keeps icon and background in step with the checked state on every change. The context check
     * skips the drawable work for any call made before a constructor assigns context.
     */
    @Override
    public void setChecked(boolean flag) {
        super.setChecked(flag);
        if (this.context != null) {
            if (flag) {
                this.setButtonDrawable(context.getDrawable(checkedDrawableId));
                setBackground(context.getDrawable(R.drawable.button_background_white));
            } else {
                this.setButtonDrawable(context.getDrawable(uncheckedDrawableId));
                setBackground(context.getDrawable(R.drawable.button_background_white_border));
            }
        }
    }
}
