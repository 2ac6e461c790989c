/*
 * Two serializable models describe one section of a video or game list. SectionInfo carries the
 * title, the enabled flag and a count. SectionData extends it with fields copied once from a
 * VideoSection. Equality and hash code use only the query type, so two SectionData objects with
 * the same query type count as one section in sets and maps, whatever their titles or items. After
 * construction, only sort mode, scroll offset and the inherited fields can change.
 */
package unnamed;

import com.samsung.android.game.gamelive.constant.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SectionModels {
    /**
     * Can be passed whole in an Intent, because it is Serializable through SectionInfo.
     */
    public static class SectionData extends SectionInfo {
        private Constants.QUERY_TYPE queryType;
        private String subTitle;
        private boolean needSelectedLog;
        private List<GameInfo> gameInfoList = new ArrayList();
        private VideoSection.LayoutType layout = VideoSection.LayoutType.LIST_HORIZONTAL;
        private VideoSection.CardType cardType = VideoSection.CardType.VIDEO_CARD;
        private Constants.SortMode sortMode = Constants.SortMode.RECENT;
        /** How far a horizontal list of this section was scrolled, kept while its row is recycled. */
        private int scrollOffset;

        public SectionData(VideoSection section) {
            this.queryType = section.getQueryType();
            this.setTitle(section.getTitle());
            this.subTitle = section.getSubtitle();
            // Keeps the list reference that getItems returns; no copy is made here.
            this.gameInfoList = section.getItems();
            // The inherited enabled flag takes the section's show-all flag.
            this.setEnabled(section.isShowAll());
            // The flag is false only when the description is exactly "H"; a null description gives
            // true.
            this.needSelectedLog = !"H".equals(section.getDescription());
            this.layout = section.getLayout();
            this.cardType = section.getCardType();
            this.sortMode = section.getSortMode();
        }

        @Override
        public boolean equals(Object o) {
            // Requires an exact class match, so an instance of a subclass never equals a
            // SectionData.
            if (this == o) { return true; } else if (o != null && o.getClass() == this.getClass()) {
                SectionData data = (SectionData) o;
                return this.queryType.equals(data.getQueryType());
            } else { return false; }
        }

        public Constants.QUERY_TYPE getQueryType() { return this.queryType; }

        public String getSubTitle() { return this.subTitle; }

        public List<GameInfo> getGameInfoList() { return this.gameInfoList; }

        public VideoSection.LayoutType getLayout() { return this.layout; }

        public VideoSection.CardType getCardType() { return this.cardType; }

        public Constants.SortMode getSortMode() { return this.sortMode; }

        public void setSortMode(Constants.SortMode sortMode) { this.sortMode = sortMode; }

        /**
         * Treated as live only for LIVE_CARD; every other card type returns false.
         */
        public boolean isLiveNow() { return this.cardType == VideoSection.CardType.LIVE_CARD; }

        public int getScrollOffset() { return this.scrollOffset; }

        public void setScrollOffset(int scrollOffset) { this.scrollOffset = scrollOffset; }

        /**
         * Uses the same single field as equals, which keeps hashing consistent with equality.
         */
        @Override
        public int hashCode() { return this.queryType.hashCode(); }

        @Override
        public String toString() { return "{id: " + this.getQueryType() + ", title: " + this.getTitle() + ", subTitle: " + this.subTitle + ", needSelectedLog: " + this.needSelectedLog + ", gameInfoList[" + this.gameInfoList.size() + "]}"; }
    }
    /**
     * Until the setters run, enabled is false, count is 0 and title is null.
     */
    public static class SectionInfo implements Serializable {
        private String title;
        private boolean enabled = false;
        private int count;

        public SectionInfo() {
        }

        public String getTitle() {
            return this.title;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public int getCount() {
            return this.count;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

}
