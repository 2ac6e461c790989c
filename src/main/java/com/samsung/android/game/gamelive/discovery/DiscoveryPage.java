/*
 * Pairs a page's VideoItemGroup with its SectionList; both start as new objects, so neither is
 * null unless a setter is given null.
 */
package com.samsung.android.game.gamelive.discovery;

import unnamed.VideoItemGroup;

public class DiscoveryPage {
    private VideoItemGroup pageInfo = new VideoItemGroup();
    private SectionList sectionList = new SectionList();

    public void setPageInfo(VideoItemGroup pageInfo) {
        this.pageInfo = pageInfo;
    }

    public SectionList getSectionList() {
        return sectionList;
    }

    public void setSectionList(SectionList sectionList) {
        this.sectionList = sectionList;
    }
}
