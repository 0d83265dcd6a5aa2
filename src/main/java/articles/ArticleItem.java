/*
 * Immutable value built by the caller. ArticleAdapter uses author to decide whether to show that
 * line, id for the article it opens, and free to choose between the article and the premium offer.
 */
package articles;

/**
 * One article of a list: who wrote it, its title, id, image and description, and whether the user
 * may open it (free) or meets the premium offer instead.
 */
public class ArticleItem {

    String author;
    String title;
    /**
     * Numeric here, but sent as text when the article is opened.
     */
    int id;
    String image;
    String description;
    boolean free;

    public ArticleItem(String author, String title, int id, String image, String description, boolean free) {
        this.author = author;
        this.title = title;
        this.id = id;
        this.image = image;
        this.description = description;
        this.free = free;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFree() {
        return free;
    }
}
