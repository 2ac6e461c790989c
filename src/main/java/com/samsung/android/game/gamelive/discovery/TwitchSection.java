package com.samsung.android.game.gamelive.discovery;

import java.util.List;

import unnamed.SectionModels;

/**
 * One Discover section of Twitch entries, keyed by its query type name, built like
 * GameSection.Entry: only a description of exactly "H" turns selection logging off.
 */
public class TwitchSection extends SectionModels.SectionInfo {
    private String sectionId;
    private String subTitle;
    private boolean needSelectedLog;
    private List<TwitchStream> streams;

    public TwitchSection(String sectionId, String title, String subTitle, String description,
                         boolean enabled, List<TwitchStream> streams) {
        this.sectionId = sectionId;
        setTitle(title);
        this.subTitle = subTitle;
        this.needSelectedLog = !"H".equals(description);
        setEnabled(enabled);
        this.streams = streams;
    }

    public String getSectionId() {
        return sectionId;
    }

    public List<TwitchStream> getStreams() {
        return streams;
    }

    @Override
    public String toString() {
        return "{id: " + sectionId + ", title: " + getTitle() + ", subTitle: " + subTitle
                + ", needSelectedLog: " + needSelectedLog + ", streams[" + streams.size() + "]}";
    }
}
