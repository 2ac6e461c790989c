/*
 * Flattens one search hit built from a GameInfo into a feed id, game identity, a readable channel
 * name, the item id and title, the query type, engagement counts and an audio language. The full
 * constructor copies everything once, and the default constructor leaves every field null or 0.
 */
package unnamed;

import com.samsung.android.game.gamelive.constant.Constants.QUERY_TYPE;

import java.math.BigInteger;

public class SearchResult2 {
    private long feedId;
    private String pkgName;
    private String gameName;
    private String channelName;
    private String id;
    private String title;
    private QUERY_TYPE queryType;
    private BigInteger viewsCount;
    private BigInteger likesCount;
    private BigInteger commentsCount;

    private String defaultAudioLanguage;

    public SearchResult2() {
    }

    public SearchResult2(long feedId, GameInfo gameInfo, QUERY_TYPE queryType,
                         String defaultAudioLanguage) {
        this.feedId = feedId;
        // A null gameInfo throws NullPointerException here.
        this.pkgName = gameInfo.getPkgName();
        this.gameName = gameInfo.getGameName();

        // Maps the source code to a label: 0 gives "YOUTUBE", 1 "TWITCH", 3 "FACEBOOK", and any
        // other value, such as 2 or -1, gives "NA".
        int src = gameInfo.getSource();
        this.channelName = src == 0 ? "YOUTUBE"
                : src == 1 ? "TWITCH"
                : src == 3 ? "FACEBOOK"
                : "NA";

        this.id = gameInfo.getId();
        this.title = gameInfo.getTitle();
        this.queryType = queryType;
        // Null counts become BigInteger.ZERO, so after this constructor the three count getters
        // never return null.
        this.viewsCount = gameInfo.getViewsCount() != null ? gameInfo.getViewsCount() : BigInteger.ZERO;
        this.likesCount = gameInfo.getLikesCount() != null ? gameInfo.getLikesCount() : BigInteger.ZERO;
        this.commentsCount = gameInfo.getCommentsCount() != null ? gameInfo.getCommentsCount() : BigInteger.ZERO;
        this.defaultAudioLanguage = defaultAudioLanguage;
    }

    public long getFeedId() {
        return feedId;
    }

    public String getDefaultAudioLanguage() {
        return defaultAudioLanguage;
    }

    public String getGameName() {
        return gameName;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public QUERY_TYPE getQueryType() {
        return queryType;
    }

    public BigInteger getViewsCount() {
        return viewsCount;
    }

    public BigInteger getLikesCount() {
        return likesCount;
    }

    public BigInteger getCommentsCount() {
        return commentsCount;
    }

    /**
     * Prints every field, with counts already replaced by 0 where the source had none.
     */
    public String toString() {
        return "feedID = " + feedId + ", defaultAudioLanguage " + defaultAudioLanguage + ", pkgName = "
                + pkgName + ", gameName = " + gameName + ", channelName = " + channelName + ", id = "
                + id + ", title = " + title + ", queryType = " + queryType + ", viewsCount = "
                + viewsCount + ", likesCount = " + likesCount + ", commentsCount = "
                + commentsCount;
    }

}
