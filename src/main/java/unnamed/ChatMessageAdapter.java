/*
 * Renders each chat message as one list row showing the sender's name and text, tinted with a
 * per-sender color. Rows are recycled through convertView, and the shared UserColorAssigner keeps
 * a sender's color the same across rows while its map still holds that name.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.VersionUtil;
import com.sec.lvb.manager.model.ChatMessage;

class ChatMessageAdapter extends ArrayAdapter<ChatMessage> {

	private Context context;
	private UserColorAssigner colorAssigner;

	ChatMessageAdapter(Context context) {
		// The base class is given no row layout, because getView inflates its own.
		super(context, -1);
		this.context = context;
		colorAssigner = new UserColorAssigner();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when the list has no row to recycle.
			convertView = View.inflate(context, R.layout.gamechat_listitem_each, null);
		}

		ChatMessage message = super.getItem(position);
		// A null item leaves a recycled row showing whatever it held before.
		if (message != null) {

			TextView msgView = (TextView) convertView.findViewById(R.id.gamelive_chatview);

			if (VersionUtil.isAndroidNougatOrLater()) {
				// Chat text comes from other users, so it is escaped before being rendered as HTML
				msgView.setText(Html.fromHtml("<b>" + Html.escapeHtml(String.valueOf(message.getProfileName())) + ": </b>" + Html.escapeHtml(String.valueOf(message.getTextMessage())), Html.FROM_HTML_MODE_LEGACY));
			} else {
				// Before Nougat the name and text are set as plain text, so no markup is
				// interpreted.
				msgView.setText(message.getProfileName() + ": " + message.getTextMessage());
			}

			// A missing name is colored under the fixed key "noUserName", so all nameless messages
			// share one color and a null never reaches the assigner.
			if (message.getProfileName() != null) {
				msgView.setTextColor(context.getColor(colorAssigner.getColorForUser(message.getProfileName())));
			} else {
				msgView.setTextColor(context.getColor(colorAssigner.getColorForUser("noUserName")));
			}

		}

		return convertView;
	}

}
