/*
 * A Serializable value object shared by home tiles and videos; each use fills only the fields it
 * needs, and the rest stay null. setVideoData fills the video fields from a path string and copies
 * the title into name, the one field that equals and hashCode compare.
 */
package com.ixnonor.crafts.others;

import java.io.Serializable;

/**
 * One home tile or video: a category with its image and colours, or a video's code, title and
 * channel. Two items are equal when their names are.
 */
public class BannerItem implements Serializable {

    private String category;
    private String name;
    private String imageUrl;
    private String thumbnailUrl;
    private String startColor;
    private String endColor;
    private String deepLink;
    private String code;
    private String title;
    private String channel;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getStartColor() {
        return startColor;
    }

    public void setStartColor(String startColor) {
        this.startColor = startColor;
    }

    public String getEndColor() {
        return endColor;
    }

    public void setEndColor(String endColor) {
        this.endColor = endColor;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    // the text after "/video/" in a deep link: "code/title/channel", title and channel optional
    public void setVideoData(String data) {
        // The limit of 3 keeps any further slashes in the channel: "abc/Cooking/My/Channel" gives
        // code "abc", title "Cooking", channel "My/Channel". Plain "abc" gives an empty title and
        // channel, and null data throws.
        String[] parts = data.split("/", 3);
        code = parts[0];
        title = parts.length > 1 ? parts[1] : "";
        channel = parts.length > 2 ? parts[2] : "";
        // Copying the title into name makes two videos with the same title equal, whatever their
        // codes.
        name = title;
    }

    @Override
    public boolean equals(Object o) {
        // An item whose name is null equals nothing, not even itself.
        return o instanceof BannerItem && name != null && name.equals(((BannerItem) o).name);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal items fall into the same hash
        // bucket; a null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }
}
