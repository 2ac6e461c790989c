package unnamed;

import java.util.ArrayList;
import java.util.List;

public class VideoListHolder {
    private List<Video2> videos = new ArrayList<>();

    /**
     * Returns the backing list itself, so callers' changes show here.
     */
    public List<Video2> getVideos() {
        return videos;
    }
}
