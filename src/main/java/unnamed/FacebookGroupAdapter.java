/*
 * Shows group entries stored as "id-name" strings, one per row with a radio button, and reserves
 * the first row for the user's own timeline. Row ids come from the numeric prefix, and each row's
 * radio button is read from the hosting ListView's choice state rather than from the adapter.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;

public class FacebookGroupAdapter extends ArrayAdapter<String> {

    private Context context;

    /**
     * Standard constructor.
     * @param cc  The current context.
     */
    public FacebookGroupAdapter(Context cc) {
        super(cc, R.layout.listitem_each_fbgroups);
        context = cc;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {

        String group = getItem(position);
        String groupId = null;
        if (group != null && group.contains("-")) {
            groupId = group.substring(0, group.indexOf("-"));
        }

        // Row 0 always gets id 0. For other rows, "123-Chess" gives 123 and an entry without a
        // dash gives -1.
        return (position == 0 ? 0 : groupId != null ? Long.valueOf(groupId) : -1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Contruct a new view as one has not been provided to us

            convertView = View.inflate(getContext(), R.layout.listitem_each_fbgroups, null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.txtName);

        if (position == 0) {
            String text = context.getString(R.string.DREAM_GLS_OPT_MY_TIMELINE);
            tv.setText(text);
        } else {
            String group = getItem(position);
            String groupName = null;
            if (group != null) {
                // Takes the text after the first dash, so "123-Chess" shows "Chess". With no dash,
                // indexOf returns -1, the substring starts at 0 and the whole string is shown.
                groupName = group.substring(group.indexOf("-") + 1);
            }

            tv.setText(groupName);
        }

        // Mark the radio button of the checked row
        RadioButton radioButton = (RadioButton) convertView
            .findViewById(R.id.radiobutton);
        // The cast requires this adapter to be attached to a ListView, because the checked state
        // lives in the list and not in the adapter.
        ListView lv = (ListView) parent;
        radioButton.setChecked(lv.isItemChecked(position));

        return convertView;
    }
}
