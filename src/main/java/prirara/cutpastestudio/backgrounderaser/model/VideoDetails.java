/*
 * Plain holder for one feed item's id, title, thumbnail address and full-size address. It is
 * filled and read through setters and getters that do no checks, and every field stays null until
 * it is set.
 */
package prirara.cutpastestudio.backgrounderaser.model;

/**
 * One image of the feed: its id, title, thumbnail address and full-size address.
 */
public class VideoDetails {
    private String id;
    private String imgTitle;
    private String thumbUrl;
    private String imgUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgTitle() {
        return imgTitle;
    }

    public void setImgTitle(String imgTitle) {
        this.imgTitle = imgTitle;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
