/*
 * Defines the theme section type the discovery adapter binds: a SectionInfo carrying a game id,
 * subtitle and video list, with identity keyed on the game id.
 */
package com.samsung.android.game.gamelive.discovery;

import java.util.ArrayList;

import unnamed.SectionModels;

public class ThemeSelection extends SectionModels {

    /**
     * Two items are equal whenever their game ids match, whatever their videos or subtitles, so
     * lookups and de-duplication treat a refreshed theme as the same theme.
     */
    static class ThemeItem extends SectionInfo {
        protected String gameId;
        protected String subTitle;
        private ArrayList<VideoInfo> gameInfoList;
        private boolean needSelectedLog;

        public ArrayList<VideoInfo> getGameInfoList() {
            return gameInfoList;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ThemeItem themeItem = (ThemeItem) o;

            return gameId.equals(themeItem.gameId);
        }

        @Override
        public int hashCode() {
            return gameId.hashCode();
        }

        @Override
        public String toString() {
            // Prints the number of videos rather than the videos themselves.
            return "{id: " + gameId + ", title: " + getTitle() + ", subTitle: " + subTitle + ", " +
                    "needSelectedLog: " + needSelectedLog + ", gameInfoList[" + getGameInfoList().size() + "]}";
        }
    }
}
