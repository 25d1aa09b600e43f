/*
 * Plain data holder for one banner advertisement, filled through its setters. The banner click
 * listener branches on type and reads url, the banner pager shows imageUrl, and targetId is
 * reported as the ad id when the banner is clicked.
 */
package com.cyvaza.date.activity.date.release;

public class AdItem {

    private String type;

    private String link;

    private String imageUrl;

    private String targetId;

    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
