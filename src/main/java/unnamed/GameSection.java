/*
 * Defines one section entry: an id, a title, a subtitle, an enabled flag, a flag for selection
 * logging and its list of videos, with equality and hashing based only on the id.
 */
package unnamed;

import com.samsung.android.game.gamelive.constant.Constants;

import java.util.List;

public class GameSection extends SectionModels {
    public static class Entry extends SectionInfo {
        private String id, subTitle;
        private boolean needSelectedLog;
        private List<LiveStreamInfo> gameInfoList;

        /**
         * Built like SectionData: only a description of exactly "H" turns selection logging off.
         */
        public Entry(String id, String title, String subTitle, String description, boolean enabled,
                     List<LiveStreamInfo> gameInfoList) {
            this.id = id;
            setTitle(title);
            this.subTitle = subTitle;
            this.needSelectedLog = !"H".equals(description);
            setEnabled(enabled);
            this.gameInfoList = gameInfoList;
        }

        public String getId() {
            return id;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public List<LiveStreamInfo> getGameInfoList() {
            return gameInfoList;
        }

        /**
         * Returns the same list as getGameInfoList, not a copy.
         */
        public List<LiveStreamInfo> getVideos() {
            return gameInfoList;
        }

        /** Entries are keyed by query type name; only the live-now entry holds live streams. */
        public boolean isLive() {
            return Constants.QUERY_TYPE.LIVE_NOW.name().equals(id);
        }

        /**
         * Two entries are equal only when they are of exactly the same class and have equal ids;
         * title, subtitle and videos are ignored, so a subclass instance never equals a plain
         * Entry.
         */
        @Override
        public boolean equals(Object object) {
            boolean answer = false;
            if (object != null) {
                if (this == object) {
                    answer = true;
                } else if (object.getClass() == getClass()) {
                    Entry entry = (Entry) object;
                    answer = this.getId().equals(entry.getId());
                }
            }
            return answer;
        }

        @Override
        public int hashCode() {
            // Hashes the id alone, which keeps it consistent with equals.
            return getId().hashCode();
        }

        /**
         * Lists the video count rather than the videos themselves.
         */
        @Override
        public String toString() {
            return "{id: " + getId() + ", title: " + getTitle() + ", subTitle: " + getSubTitle() + ", needSelectedLog: " +
                    needSelectedLog + ", gameInfoList[" + getGameInfoList().size() + "]}";
        }
    }
}
