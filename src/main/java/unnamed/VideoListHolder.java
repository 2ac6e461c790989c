/*
 * Holds a mutable list of game section entries, returned directly by its getter.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class VideoListHolder {
    private List<GameSection.Entry> videos = new ArrayList<>();

    public List<GameSection.Entry> getVideos() {
        return videos;
    }
}
