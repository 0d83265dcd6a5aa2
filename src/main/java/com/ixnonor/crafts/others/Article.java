/*
 * A plain data holder with no behaviour beyond its getters and setters; every field starts null
 * and stays null until its setter runs.
 */
package com.ixnonor.crafts.others;

import java.util.ArrayList;

/** One article of the reader's feed: its text, images and the share link made for it. */
public class Article {

    /**
     * The fields are package-private, so classes in com.ixnonor.crafts.others can read and write
     * them directly, bypassing the accessors.
     */
    String id;
    String title;
    String author;
    String image;
    String hashtags;
    /**
     * The setters keep the caller's list itself, not a copy, so later edits to that list show
     * through getDescription and getImages.
     */
    ArrayList<String> description;
    ArrayList<String> images;
    String shareLink;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setHashtags(String hashtags) {
        this.hashtags = hashtags;
    }

    public ArrayList<String> getDescription() {
        return description;
    }

    public void setDescription(ArrayList<String> description) {
        this.description = description;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
