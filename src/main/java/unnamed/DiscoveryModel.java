/*
 * Owns a video list holder and an item group; only the holder is exposed.
 */
package unnamed;

public class DiscoveryModel {
    private VideoItemGroup videoStore = new VideoItemGroup();
    private VideoListHolder videoList = new VideoListHolder();

    public VideoListHolder getVideoList() {
        return videoList;
    }
}
