package Structures;

/**
 * A store category or a home menu entry.
 */
public class Categories {

    private int id;
    private String title;
    private String image;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
