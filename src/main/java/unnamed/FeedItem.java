/*
 * Holds one feed entry pairing an id with a game's package name, display name and category, filled
 * through a constructor and read through getters.
 */
package unnamed;

import com.samsung.android.game.gamelive.discovery.GameListItem;

public class FeedItem {
    private long feedId;
    private String pkgName;
    private String gameName;
    private String category;

    public FeedItem() {
    }

    /**
     * Copies the record's values once, with its list type becoming the category. A null record
     * throws NullPointerException.
     */
    public FeedItem(long feedId, GameListItem record) {
        this.feedId = feedId;
        this.pkgName = record.getPackageName();
        this.gameName = record.getGameName();
        this.category = record.getListType();
    }

    public FeedItem(long feedId, String pkgName, String gameName, String category) {
        this.feedId = feedId;
        this.pkgName = pkgName;
        this.gameName = gameName;
        this.category = category;
    }

    public long getFeedId() {
        return feedId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getGameName() {
        return gameName;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "feedID = " + feedId + ", pkgName = " + pkgName + ", gameName = " + gameName
                + ", category = " + category;
    }
}
