/*
 * Holds a list of video list items that starts out empty. getItems returns the live list, so
 * callers fill it in place, and hasItems is true only when that list is non-null and non-empty.
 */
package unnamed;

import com.samsung.android.game.gamelive.discovery.SerializableMarker;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoItemGroup extends SerializableMarker implements Serializable {

    private ArrayList<VideoListItem> items;

    public VideoItemGroup() {
        this.items = new ArrayList();
    }

    public boolean hasItems() {
        return getItems() != null && !getItems().isEmpty();
    }

    public ArrayList<VideoListItem> getItems() {
        return this.items;
    }
}
