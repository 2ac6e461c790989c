/*
 * A RecyclerView row holder that opens the video list player screen for a section. Both launch
 * methods build the same intent through createVideoListIntent, and the second one also adds a
 * trigger source. The placeholder methods switch the row between VISIBLE and GONE, so a hidden row
 * takes up no space.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.samsung.android.game.gamelive.activity.VideoListPlayerActivity;

public class VideoListViewHolder extends RecyclerView.ViewHolder {
    public VideoListViewHolder(View itemView) {
        super(itemView);
    }

    protected void showPlaceholder() { this.itemView.setVisibility(View.VISIBLE); }

    protected void hidePlaceholder() { this.itemView.setVisibility(View.GONE); }

    protected void startVideoList(Context context, SectionModels.SectionData sectionData, int position) {
        context.startActivity(createVideoListIntent(context, sectionData, position));
    }

    protected void startVideoListWithSource(Context context, SectionModels.SectionData sectionData, int position, String source) {
        Intent intent = createVideoListIntent(context, sectionData, position);
        intent.putExtra("INTENT_EXTRA_VIDEO_TRIGGER_SOURCE", source);
        context.startActivity(intent);
    }

    private Intent createVideoListIntent(Context context, SectionModels.SectionData sectionData, int position) {
        Intent intent = new Intent(context, VideoListPlayerActivity.class);
        // The section goes in as a Serializable extra, so the player screen receives it through
        // the intent rather than sharing this object.
        intent.putExtra("INTENT_EXTRA_VIDEO_THEME_INFO", sectionData);
        // Tells the player screen which item of the section's list to start from.
        intent.putExtra("INTENT_EXTRA_VIDEOLIST_CURRENT_VIDEO_POSITION", position);
        return intent;
    }
}
