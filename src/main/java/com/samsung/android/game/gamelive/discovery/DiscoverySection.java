/*
 * Defines SectionItem, a section record with an id, a subtitle and a list of TwitchStream entries.
 * Its equals and hashCode rest on the section id alone, so two items with the same id are equal
 * whatever their other fields hold.
 */
package com.samsung.android.game.gamelive.discovery;

import java.util.List;

import unnamed.SectionModels;

public class DiscoverySection extends SectionModels {

    static class SectionItem extends SectionInfo {

        private String sectionId; // Section id
        private String subtitle; // Section subtitle

        private List<TwitchStream> gameInfoList;

        private boolean needSelectedLog;

        public String getSectionId() {
            return sectionId;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public List<TwitchStream> getGameInfoList() {
            return gameInfoList;
        }

        /**
         * Equality needs the same runtime class and a non-null section id equal to the other's. An
         * item whose id is null equals only itself, e.g. two items with null ids and the same
         * title are unequal.
         */
        @Override public boolean equals(Object o) {
            if (o != null && this == o) {
                return true;
            }

            if (o == null || o.getClass() != this.getClass()) {
                return false;
            }

            SectionItem that = (SectionItem) o;
            if (this.sectionId == null || that == null) {
                return false;
            }

            return this.sectionId.equals(that.sectionId);
        }

        /**
         * Agrees with equals: items with the same id share a hash, and a null id hashes to 0.
         */
        @Override public int hashCode() {
            return (this.sectionId != null) ? this.sectionId.hashCode() : 0;
        }

        /**
         * Reports only the size of gameInfoList, 0 when the list is null, rather than its
         * contents.
         */
        @Override public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{")
                    .append("id: ").append(sectionId)
                    .append(", title: ").append(getTitle())
                    .append(", subTitle: ").append(subtitle)
                    .append(", needSelectedLog: ").append(needSelectedLog)
                    .append(", gameInfoList[").append((this.gameInfoList != null) ?
                            this.gameInfoList.size() : 0).append("]")
                    .append("}");

            return sb.toString();
        }
    }

}
