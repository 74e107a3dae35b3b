package Structures;

import java.io.Serializable;

/**
 * A feature of a custom product, whose value must lie between min and max.
 */
public class ProductFeatures implements Serializable {

    private String title;
    private int min;
    private int max;

    public String getTitle() {
        return title;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
