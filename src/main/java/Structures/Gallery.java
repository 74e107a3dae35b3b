/*
 * Holds a settable id and image string for one gallery entry; only the image has a getter.
 */
package Structures;

/**
 * One image of a product's gallery.
 */
public class Gallery {

    private int id;
    private String image;

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
