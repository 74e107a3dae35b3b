package Structures;

/**
 * A product inside an order, with the price and count stored in the order's pivot.
 */
public class ProductsOrders {

    private String title;
    private String image;
    private Pivot pivot;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public Pivot getPivot() {
        return pivot;
    }

    public static class Pivot {

        private String price;
        private String count;

        public String getPrice() {
            return price;
        }

        public String getCount() {
            return count;
        }
    }
}
