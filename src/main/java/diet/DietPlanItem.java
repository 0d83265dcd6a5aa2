/*
 * Holds one plan's values, all set once by the constructor. There are no setters, and overview,
 * quote, goals and json have no getters, so only classes in package diet can read them, through
 * the fields.
 */
package diet;

import java.util.ArrayList;

/**
 * One plan of the course list, as DietListFragment reads it from the "plans" array: the
 * "description" fills both overview and description, title is the random label ("Trending", ...)
 * and json is the plan's whole JSON object.
 */
public class DietPlanItem {

    String name;
    String packageName;
    String coverImage;
    String overview;
    String title;
    String description;
    String quote;
    ArrayList<String> goals;
    String json;

    /**
     * All but goals are Strings, so swapped arguments still compile; note that overview comes
     * before title and description.
     */
    public DietPlanItem(String name, String packageName, String coverImage, String overview, String title,
                        String description, String quote, ArrayList<String> goals, String json) {
        this.name = name;
        this.packageName = packageName;
        this.coverImage = coverImage;
        this.overview = overview;
        this.title = title;
        this.description = description;
        this.quote = quote;
        this.goals = goals;
        this.json = json;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
