/*
 * Read-only holder for one order, with no setters, so its fields are filled from outside. Every
 * value except the int id is kept as a string, the payment status included.
 */
package Structures;

/**
 * One order of the user; status_payment is "1" unpaid, "2" waiting, "3" sent.
 */
public class Orders {

    private int id;
    private String tracking_code;
    private String date;
    private String total_price;
    private String status_payment;

    public int getId() {
        return id;
    }

    public String getTrackingCode() {
        return tracking_code;
    }

    public String getDate() {
        return date;
    }

    public String getTotalPrice() {
        return total_price;
    }

    public String getStatusPayment() {
        return status_payment;
    }
}
