/*
 * Renders each chat message as one text row. getView reuses or inflates the row, writes the sender
 * name and message text, and colours the text by sender through a UserColorAssigner owned by this
 * adapter, so one name keeps one colour until the assigner clears its map.
 */
package com.samsung.android.game.gamelive.gameChat;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.Util;
import com.sec.lvb.manager.model.ChatMessage;

/**
 * Custom list adapter class to be used in GameChatManager
 */
public class ChatElementAdapter extends ArrayAdapter<ChatMessage> {
    private UserColorAssigner mColorAssigner;
    private Context mContext;

    /**
     * Constructor
     * @param context
     */
    ChatElementAdapter(Context context) {
        // getView below inflates its own layout instead of using this resource id.
        super(context,-1);
        mContext = context;
        mColorAssigner = new UserColorAssigner();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null){
            view = View.inflate(mContext, R.layout.gamechat_listitem_each, null);
        }
        ChatMessage message = super.getItem(position);
        if (message != null) {
            TextView chatView = (TextView) view.findViewById(R.id.gamelive_chatview);

            if (Util.isN_OS()) { //use N API
                // Both parts are escaped, so markup in a name or message shows as literal text and
                // only the name prefix is bold; String.valueOf turns a null field into the text
                // null.
                chatView.setText(Html.fromHtml("<b>" + Html.escapeHtml(String.valueOf(message.getProfileName())) + ": </b>"
                        + Html.escapeHtml(String.valueOf(message.getTextMessage())), Html.FROM_HTML_MODE_LEGACY));
            } else { //plain text
                chatView.setText(message.getProfileName() + ": " + message.getTextMessage());
            }

            if (message.getProfileName() != null) {
                chatView.setTextColor(mContext.getColor(mColorAssigner.getBackgroundColor(message.getProfileName())));
            } else {
                // Every message with a null name is coloured under the fixed key noUserName, so
                // all such messages share one colour.
                chatView.setTextColor(mContext.getColor(mColorAssigner.getBackgroundColor("noUserName")));
            }
        }
        return view;
    }
}
