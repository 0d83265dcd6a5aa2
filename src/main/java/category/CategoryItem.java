/*
 * Immutable pair read by CategoryAdapter. The name is both shown on the row and sent as the extras
 * when the category opens.
 */
package category;

/**
 * A category of a course: its name and image.
 */
public class CategoryItem {

    String name;
    String imageUrl;

    public CategoryItem(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
