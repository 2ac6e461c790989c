/*
 * Shows the stream chat as a floating system window over the game. The constructor inflates the
 * panel and hands its list to GameChatManager. show adds the window and starts auto-scroll, and
 * hide clears the messages and removes it. The shown flag keeps repeated calls from adding or
 * removing the view twice.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.samsung.android.game.gamelive.R;

/**
 * The stream's chat beside the satellite handle: a window holding the chat list, which
 * GameChatManager fills and scrolls. The satellite sizes and places it through updateLayout.
 */
public class ChatOverlay {

    private final WindowManager windowManager;
    private final View panelView;
    private final GameChatManager chatManager;
    private final WindowManager.LayoutParams layoutParams;
    private boolean shown = false;

    public ChatOverlay(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        panelView = View.inflate(context, R.layout.layout_chat_overlay, null);
        chatManager = new GameChatManager(context, (ListView) panelView.findViewById(R.id.gamelive_chat_list));
        // Touches pass to the game; the list takes none of the focus.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // With TOP|LEFT gravity, the x and y of the params are offsets from the top-left corner of
        // the screen.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.setTitle("GameLive-Chat");
    }

    public void show() {
        if (!shown) {
            shown = true;
            windowManager.addView(panelView, layoutParams);
            chatManager.startAutoScroll();
        }
    }

    public void hide() {
        if (shown) {
            shown = false;
            // Messages are cleared on hide, so a later show starts with an empty list.
            chatManager.clearMessages();
            windowManager.removeView(panelView);
        }
    }

    public View getPanelView() {
        return panelView;
    }

    /**
     * The given params apply to this update only and do not replace layoutParams, so a later show
     * adds the view with the params from the constructor. Before show, the call does nothing.
     */
    public void updateLayout(WindowManager.LayoutParams params) {
        if (shown) {
            windowManager.updateViewLayout(panelView, params);
        }
    }
}
