package unnamed;

import java.io.Serializable;

/**
 * One banner of the discovery carousel: an image with a title and subtitle, a partner mark, and an
 * optional link opened on a tap.
 */
public class VideoListItem implements Serializable {
    private String imageUrl;
    private String title;
    private String subTitle;
    private boolean partner;
    private boolean linkEnabled;
    private String linkUrl;

    public String getImageUrl() { return imageUrl; }

    public String getTitle() { return title; }

    public String getSubTitle() { return subTitle; }

    public boolean isPartner() { return partner; }

    public boolean isLinkEnabled() { return linkEnabled; }

    public String getLinkUrl() { return linkUrl; }
}
