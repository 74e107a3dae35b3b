/*
 * Exercises the purchase path screen by screen: the basket list, the checkout form, the bank
 * hand-off and the order history with its detail page, each started in Robolectric after signing
 * in a user. The basket is seeded straight into the app preferences as a JSON object mapping
 * product id to a count string, and several assertions read that preference back to see what a
 * screen changed. Orders reach the server either from the checkout form or from direct posts, and
 * the tests check both the screen and the body the server received.
 */
package ir.sysalio.charity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Adapters.BasketAdapter;

import activities.BasketActivity;
import activities.EndBuyActivity;
import activities.MainActivity;
import activities.OrderActivity;
import activities.OrderDetailsActivity;
import activities.TransportBankActivity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Basket, checkout, the bank hand-off, orders and order details. */
public class CheckoutTest extends ServerBacked {

    @Test
    public void basketListsTotalsDeletesAndLeadsToCheckout() throws Exception {
        signIn("09120000001");
        // Two of product 1 and one of product 2; the expected row prices give 2 × 120,000 =
        // 240,000 and 1 × 40,000, so the total must read 280,000.
        App.editor.putString("basket", "{\"1\":\"2\",\"2\":\"1\"}").apply();
        BasketActivity a = start(BasketActivity.class);
        // One row per basket key, with product 1 in row 0.
        RecyclerView rv = rows(a, R.id.recycler_view, 2);
        // Counts and prices are expected in Persian digits with the Persian thousands separator,
        // not in the raw numbers stored in the basket.
        assertEquals("۲", text(row(rv, 0).findViewById(R.id.txtCount)));
        assertEquals("۲۴۰،۰۰۰ تومان", text(row(rv, 0).findViewById(R.id.txtPrice)));
        assertEquals("۴۰،۰۰۰ تومان", text(row(rv, 1).findViewById(R.id.txtPrice)));
        // The total is polled instead of read once, so the test does not depend on the exact
        // moment it is written.
        waitFor("sum", () -> "۲۸۰،۰۰۰ تومان".equals(text(a, R.id.txtSumPayment)));
        // rows bound again count once
        rv.getAdapter().notifyDataSetChanged();
        // Running the main looper makes the rebind happen before the total is read again; a total
        // that added each bound row's price again would now show more than 280,000.
        shadowOf(getMainLooper()).idle();
        assertEquals("۲۸۰،۰۰۰ تومان", text(a, R.id.txtSumPayment));

        // Removing product 1 must drop the static running sum by 240,000, leaving 40,000, and
        // rewrite the preference with only key 2.
        row(rv, 0).findViewById(R.id.imgDelete).performClick();
        assertEquals(40000, BasketAdapter.SumPrice);
        assertEquals("از سبد شما حذف شد.", toastText());
        assertEquals("{\"2\":\"1\"}", App.preferences.getString("basket", ""));
        waitFor("new sum", () -> "۴۰،۰۰۰ تومان".equals(text(a, R.id.txtSumPayment)));

        a.findViewById(R.id.btnEndBuy).performClick();
        waitForStart(EndBuyActivity.class);
        // deleting the last row leaves an empty basket
        row(rv, 0).findViewById(R.id.imgDelete).performClick();
        assertEquals("سبد شما خالی است.", toastText());
        // With no rows left the checkout button is hidden, the same state an empty basket starts
        // in.
        assertEquals(View.GONE, a.findViewById(R.id.btnEndBuy).getVisibility());
    }

    @Test
    public void emptyBasketSaysSo() throws Exception {
        signIn("09120000001");
        BasketActivity a = start(BasketActivity.class);
        // This test writes no basket preference, so the screen has nothing to list.
        assertEquals("سبد شما خالی است.", toastText());
        assertEquals(View.GONE, a.findViewById(R.id.btnEndBuy).getVisibility());
    }

    @Test
    public void bankCheckoutToNewAddressGoesToTheBank() throws Exception {
        signIn("09120000001");
        // One of product 1 and two of product 2: 120,000 + 2 × 40,000 = 200,000, the amount
        // expected both on screen and, in plain digits, in the bank URL.
        App.editor.putString("basket", "{\"1\":\"1\",\"2\":\"2\"}").apply();
        EndBuyActivity a = start(EndBuyActivity.class);
        waitFor("sum", () -> "۲۰۰،۰۰۰ تومان".equals(text(a, R.id.txtSumPayment)));
        // The user signed in here gets no salary checkbox, unlike the user in
        // salaryShortStockAndInactiveUser.
        assertEquals(View.GONE, a.findViewById(R.id.ckhTakeSalary).getVisibility());

        // With a new address chosen, an empty address and a two-digit postcode must both be
        // flagged on the same click.
        a.findViewById(R.id.rdbNewAddress).performClick();
        ((EditText) a.findViewById(R.id.edtAddress)).setText("");
        ((EditText) a.findViewById(R.id.edtPostcode)).setText("12");
        a.findViewById(R.id.btnBuy).performClick();
        waitFor("field errors", () -> "کد پستی باید ۱۰ رقم باشد".equals(error(a, R.id.inpPostcode)));
        assertEquals("آدرس الزامی است", error(a, R.id.inpAddress));

        ((EditText) a.findViewById(R.id.edtAddress)).setText("قم");
        ((EditText) a.findViewById(R.id.edtPostcode)).setText("1234512345");
        // The postcode field groups the ten digits as five, dash, five, yet the order body below
        // carries them without the dash.
        assertEquals("12345-12345", text(a, R.id.edtPostcode));
        a.findViewById(R.id.btnBuy).performClick();
        // A placed bank order hands over to TransportBankActivity with the payment URL in the str
        // extra and removes the basket preference entirely.
        Intent bank = waitForStart(TransportBankActivity.class);
        assertTrue(bank.getStringExtra("str").endsWith("/bank?amount=200000"));
        assertFalse(App.preferences.contains("basket"));
        JSONObject order = server.lastBody("order");
        assertEquals("1234512345", order.getString("postcode"));
        // Bank payment is sent as type 0; the salary checkout in the next test sends 1.
        assertEquals("0", order.getString("type_payment"));
        // product_id is an array of {id, count} objects; entry 1 is product 2 with its count of 2.
        assertEquals(2, order.getJSONArray("product_id").getJSONObject(1).getInt("count"));
    }

    @Test
    public void salaryShortStockAndInactiveUser() throws Exception {
        signIn("09120000003");
        // Two of product 4 are more than the server will sell, so buying ends in the short-stock
        // toast.
        App.editor.putString("basket", "{\"4\":\"2\"}").apply();
        EndBuyActivity a = start(EndBuyActivity.class);
        // For this user the salary checkbox shows and the address choice is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ckhTakeSalary).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rgAddress).getVisibility());
        a.findViewById(R.id.ckhTakeSalary).performClick();
        a.findViewById(R.id.btnBuy).performClick();
        waitFor("short stock", () -> "موجودی محصول کافی نیست.".equals(toastText()));

        App.editor.putString("basket", "{\"1\":\"1\"}").apply();
        EndBuyActivity b = start(EndBuyActivity.class);
        b.findViewById(R.id.ckhTakeSalary).performClick();
        b.findViewById(R.id.btnBuy).performClick();
        // Paying from salary skips the bank: the success toast and the order list follow directly.
        waitForStart(OrderActivity.class);
        assertEquals("خرید با موفقیت ثبت شد.", toastText());
        assertEquals("1", server.lastBody("order").getString("type_payment"));

        // Switching to the inactive account; its order is refused with the inactive-account toast.
        signIn("09120000000");
        App.editor.putString("basket", "{\"1\":\"1\"}").apply();
        EndBuyActivity c = start(EndBuyActivity.class);
        c.findViewById(R.id.btnBuy).performClick();
        waitFor("inactive", () -> "حساب کاربری شما غیر فعال است نمی توانید سفارشی ثبت کنید.".equals(toastText()));
    }

    @Test
    public void bankHandOffOpensTheUrlThenStoreAndOrders() throws Exception {
        signIn("09120000001");
        // Builds the server's bank page URL by swapping the api/v1/ suffix of the API base for the
        // bank path.
        String url = server.baseUrl().replace("api/v1/", "bank?amount=5");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), TransportBankActivity.class).putExtra("str", url);
        ActivityController<TransportBankActivity> bank = Robolectric.buildActivity(TransportBankActivity.class, it).setup();
        // On creation the screen hands the URL to an ACTION_VIEW intent for the browser to show.
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        // Pausing and resuming stands for coming back from the browser; the screen then starts
        // MainActivity with its own name in str, and MainActivity started with that extra forwards
        // to the order list.
        bank.pause().resume();
        Intent store = waitForStart(MainActivity.class);
        assertEquals("TransportBankActivity", store.getStringExtra("str"));
        start(MainActivity.class, store);
        waitForStart(OrderActivity.class);
    }

    @Test
    public void ordersShowPaymentLabelsAndOpenDetails() throws Exception {
        signIn("09120000001");
        // Two orders for one of product 1 each, one per payment type, on top of the order this
        // user already has, hence three rows below.
        JSONArray line = new JSONArray().put(new JSONObject().put("id", 1).put("count", 1));
        for (String type : new String[]{"0", "1"})
            post("order", new JSONObject().put("address", "قم").put("postcode", "1234512345").put("product_id", line).put("type_payment", type));
        OrderActivity a = start(OrderActivity.class);
        RecyclerView rv = rows(a, R.id.recycler_view, 3);
        // Row i must show labels[i] in colors[i]; the two arrays are matched by index.
        String[] labels = {"ارسال شده", "ناموفق", "منتظر ارسال"};
        int[] colors = {R.color.colorPrimary, R.color.colorRed, R.color.colorBlue};
        for (int i = 0; i < 3; i++) {
            TextView status = row(rv, i).findViewById(R.id.txtStatusPayment);
            assertEquals(labels[i], status.getText().toString());
            assertEquals(a.getResources().getColor(colors[i]), status.getCurrentTextColor());
        }
        // Row 1 totals one of product 1 at 120,000; its tracking code is six Persian digits.
        assertEquals("۱۲۰،۰۰۰ تومان", text(row(rv, 1).findViewById(R.id.txtTotalPrice)));
        assertTrue(text(row(rv, 1).findViewById(R.id.txtTrackingCode)).matches("[۰-۹]{6}"));
        // Opening details passes a two-string array in str, here "2" then "1".
        row(rv, 1).findViewById(R.id.seeDetails).performClick();
        String[] extra = waitForStart(OrderDetailsActivity.class).getStringArrayExtra("str");
        assertEquals("2", extra[0]);
        assertEquals("1", extra[1]);
    }

    @Test
    public void unpaidOrderDetailsCanBePaidAgain() throws Exception {
        signIn("09120000001");
        // Three of product 2 at 40,000 each, so the bank amount must be 120,000.
        JSONArray line = new JSONArray().put(new JSONObject().put("id", 2).put("count", 3));
        post("order", new JSONObject().put("address", "قم").put("postcode", "1234512345").put("product_id", line).put("type_payment", "0"));
        // Started with the same two-string extra that an order row passes in
        // ordersShowPaymentLabelsAndOpenDetails.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("str", new String[]{"2", "1"});
        OrderDetailsActivity a = start(OrderDetailsActivity.class, it);
        RecyclerView rv = rows(a, R.id.recycler_view, 1);
        assertEquals("کتاب داستان", text(row(rv, 0).findViewById(R.id.txtTitleProduct)));
        assertEquals("قیمت: ۴۰،۰۰۰ تومان", text(row(rv, 0).findViewById(R.id.txtPrice)));
        assertEquals("تعداد: ۳", text(row(rv, 0).findViewById(R.id.txtCount)));
        a.findViewById(R.id.btnGoBank).performClick();
        assertTrue(waitForStart(TransportBankActivity.class).getStringExtra("str").endsWith("/bank?amount=120000"));

        // With "1" and "3" as the extra, the pay-again button is hidden.
        Intent sent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("str", new String[]{"1", "3"});
        assertEquals(View.GONE, start(OrderDetailsActivity.class, sent).findViewById(R.id.btnGoBank).getVisibility());
        // opened without an order, it offers no payment
        assertEquals(View.GONE, start(OrderDetailsActivity.class).findViewById(R.id.btnGoBank).getVisibility());
    }
}
