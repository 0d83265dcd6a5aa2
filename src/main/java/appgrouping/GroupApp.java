/*
 * Carries one app tile's data for GroupingAdapter. The adapter shows the name, both images and the
 * colour, and hands packageName to OtherAppsActivity on a tap.
 */
package appgrouping;

/**
 * One app of a group: its id, name, package name, the front and back images of its card and its
 * colour ("#RRGGBB").
 */
public class GroupApp {

    String id;
    String name;
    String packageName;
    String frontImageUrl;
    String backImageUrl;
    /**
     * Parsed with Color.parseColor when the tile binds. A value it cannot parse leaves the tile
     * with its layout's default background.
     */
    String color;

    public GroupApp(String id, String name, String packageName, String frontImageUrl, String backImageUrl, String color) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.frontImageUrl = frontImageUrl;
        this.backImageUrl = backImageUrl;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFrontImageUrl() {
        return frontImageUrl;
    }

    public String getBackImageUrl() {
        return backImageUrl;
    }

    public String getColor() {
        return color;
    }
}
