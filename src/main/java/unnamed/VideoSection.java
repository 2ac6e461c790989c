/*
 * Serializable model of one discovery section: its query type, texts, layout, card type, sort mode
 * and GameInfo items. The only constructor sets every field except sortMode, which stays RECENT,
 * and items, which stays an empty list. The layout and card type initializers are therefore always
 * overwritten, and passing null for either stores null.
 */
package unnamed;

import com.samsung.android.game.gamelive.constant.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoSection implements Serializable {
    private String title = "";
    private String subtitle = "";
    private String description = "";
    private boolean showAll = false;
    private int position = 0;

    private Constants.QUERY_TYPE queryType;
    private LayoutType layout = LayoutType.LIST_HORIZONTAL; //default is horizontal list
    private CardType cardType = CardType.VIDEO_CARD; // default is Video Card
    private Constants.SortMode sortMode = Constants.SortMode.RECENT;

    private List<GameInfo> items = new ArrayList<>();

    public VideoSection(Constants.QUERY_TYPE queryType, String title, String subtitle,
                        String description, boolean showAll, LayoutType layout, CardType cardType) {
        this.queryType = queryType;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.showAll = showAll;
        this.layout = layout;
        this.cardType = cardType;
    }

    /**
     * Selects the layout manager in GenericTheme.createLayoutManager, where both grid values use
     * two spans.
     */
    public enum LayoutType {
        LIST_HORIZONTAL,
        LIST_VERTICAL,
        GRID_HORIZONTAL,
        GRID_VERTICAL;
    }

    /**
     * Combined with the layout to choose and cache an item decoration in
     * GenericTheme.getItemDecoration.
     */
    public enum CardType {
        VIDEO_CARD,
        LIVE_CARD,
        VIDEO_CARD_VERT_LIST;
    }

    public Constants.QUERY_TYPE getQueryType() {
        return queryType;
    }

    public void setQueryType(Constants.QUERY_TYPE queryType) {
        this.queryType = queryType;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public boolean isShowAll() {
        return showAll;
    }

    /** A section of live cards, such as Live now or the live search results. */
    public boolean isLive() {
        return cardType == CardType.LIVE_CARD;
    }

    public List<GameInfo> getItems() {
        return items;
    }

    /**
     * Stores a copy, while getItems returns the live list; GenericThemeAdapter skips any section
     * whose list is empty.
     */
    public void setItems(List<GameInfo> items) {
        this.items = new ArrayList<>(items);
    }

    public LayoutType getLayout() {
        return layout;
    }

    public void setLayout(LayoutType layout) {
        this.layout = layout;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public Constants.SortMode getSortMode() {
        return sortMode;
    }

    public void setSortMode(Constants.SortMode sortMode) {
        this.sortMode = sortMode;
    }
}
