/*
 * Immutable holder filled once by its constructor and only read through the getters. Values are
 * kept exactly as given, with no parsing, trimming or null checks.
 */
package com.norribex.pixelcoloring.colorbynumber.dao;

/**
 * One banner of the banner pager, a row of banner/ad_list.txt: the image's object name under
 * banner/ in storage, the link a tap opens and the store link tried first.
 */
public class BannerAd {
    private final String imageUrl;
    private final String link;
    private final String playLink;

    public BannerAd(String imageUrl, String link, String playLink) {
        this.imageUrl = imageUrl;
        this.link = link;
        this.playLink = playLink;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getPlayLink() {
        return playLink;
    }
}
