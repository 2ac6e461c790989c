/*
 * Serializable holder for one banner group and one SectionList; both start as empty instances, so
 * the getters return non-null values unless a setter stores null.
 */
package unnamed;

import java.io.Serializable;

public class ThemeData implements Serializable {
    private VideoItemGroup banner = new VideoItemGroup();
    private SectionList sections = new SectionList();

    public VideoItemGroup getBanner() {
        return banner;
    }

    public void setBanner(VideoItemGroup banner) {
        this.banner = banner;
    }

    public SectionList getSections() {
        return sections;
    }

    public void setSections(SectionList sections) {
        this.sections = sections;
    }
}
