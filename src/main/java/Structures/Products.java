package Structures;

/**
 * A product as the server lists it; Gson fills the fields by their JSON keys.
 */
public class Products {

    private int id;
    private String title;
    private String description;
    private String price;
    private String discounted_price;
    private int discount_percent;
    private String number;
    private String image_url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Null when the product has no discount.
     */
    public String getDiscounted_price() {
        return discounted_price;
    }

    public int getDiscount_percent() {
        return discount_percent;
    }

    public String getNumber() {
        return number;
    }

    public String getImage() {
        return image_url;
    }
}
