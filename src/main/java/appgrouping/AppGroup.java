/*
 * Holds one group's fields, with getters and no setters. The fields are package-private, so other
 * code in appgrouping can read or change them directly.
 */
package appgrouping;

import java.util.ArrayList;

/**
 * One group of apps: id, name, short description, image, and its apps (null when the data gave
 * none).
 */
public class AppGroup {

    String id;
    String name;
    String shortDescription;
    String imageUrl;
    /**
     * GroupingAdapter checks this for null, and in that case the row shows the group header with
     * no app tiles.
     */
    ArrayList<GroupApp> apps;

    public AppGroup(String id, String name, String shortDescription, String imageUrl, ArrayList<GroupApp> apps) {
        this.id = id;
        this.name = name;
        this.shortDescription = shortDescription;
        this.imageUrl = imageUrl;
        this.apps = apps;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<GroupApp> getApps() {
        return apps;
    }
}
