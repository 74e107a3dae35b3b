/*
 * Checks the category home screen and its cash twin: tiles that open the store, a toast or a
 * browser, the drawer header and items, the start-up profile fetch with its delivered-order
 * question, and the store's own category list. Each test signs in a user whose data on the server
 * decides what appears, such as whether an order awaits confirmation or whether the account is
 * inactive.
 */
package ir.sysalio.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import activities.AboutUsActivity;
import activities.CategoryActivity;
import activities.LoginActivity;
import activities.MainActivity;
import activities.OrderActivity;
import activities.ProductListActivity;
import activities.SearchActivity;
import activities.SupportActivity;
import activities.UserChangeInformationActivity;
import activities.cash.CashActivity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The two home screens and the store's categories. */
public class HomeTest extends ServerBacked {

    @Test
    public void homeShowsMenusThatOpenTheirTargets() throws Exception {
        signIn("09120000003");
        CategoryActivity a = start(CategoryActivity.class);
        RecyclerView rv = rows(a, R.id.recycler_view, 4);
        assertEquals("فروشگاه", text(row(rv, 0).findViewById(R.id.txt_title_category)));
        assertEquals("داوطلبان", text(row(rv, 3).findViewById(R.id.txt_title_category)));

        // Tile 0 opens the store, tile 1 only shows a toast, and tile 2 opens a fixed URL in the
        // browser.
        row(rv, 0).performClick();
        waitForStart(MainActivity.class);
        row(rv, 1).performClick();
        assertEquals("در حال ساخت", toastText());
        row(rv, 2).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://charge.store.example", browser.getDataString());

        // onResume's getMe stores the profile; this user has no order awaiting confirmation
        waitFor("profile", () -> "2".equals(App.preferences.getString("work_place_id", "")));
        // This user's data raises no confirmation dialog, unlike the user in
        // sentOrderIsConfirmedFromTheQuestion.
        assertNull(latestDialog());
    }

    @Test
    public void drawerShowsUserAndOpensEachScreen() throws Exception {
        signIn("09120000003");
        CategoryActivity a = start(CategoryActivity.class);
        NavigationView nav = a.findViewById(R.id.nav_view);
        // The header shows the signed-in user's name and email.
        assertEquals("علی رضایی", text(nav.getHeaderView(0).findViewById(R.id.txtUserName)));
        assertEquals("ali@example.com", text(nav.getHeaderView(0).findViewById(R.id.txtUserEmail)));

        // items[i] must open screens[i]; each start is awaited before the next item is tried.
        int[] items = {R.id.nav_about_us, R.id.nav_support, R.id.nav_list_orders, R.id.nav_edit_information};
        Class<?>[] screens = {AboutUsActivity.class, SupportActivity.class, OrderActivity.class, UserChangeInformationActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            waitForStart(screens[i]);
        }
        // Exit returns to login and removes the stored token and name.
        nav.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        waitForStart(LoginActivity.class);
        assertFalse(App.preferences.contains("token"));
        assertFalse(App.preferences.contains("name"));
    }

    @Test
    public void sentOrderIsConfirmedFromTheQuestion() throws Exception {
        // This user has a sent order, so starting the screen raises the question dialog.
        signIn("09120000001");
        start(CategoryActivity.class);
        waitFor("question", () -> dialogContent() != null && dialogContent().startsWith("آیا محصول خریداری شده رسید"));
        // (?s) lets .* span line breaks; the six-digit code must end its line.
        assertTrue(dialogContent().matches("(?s).*کد خرید: [۰-۹]{6}\n.*"));
        assertTrue(dialogContent().contains("قیمت کل: ۴۰،۰۰۰"));
        // Pressing OK confirms delivery, after which the confirmed-order query returns null data.
        latestDialog().findViewById(R.id.btnAlertDialogOk).performClick();
        waitFor("delivered toast", () -> "با موفقیت سفارش تحویل داده شد.".equals(toastText()));
        assertEquals("null", post("order/confirmed", new org.json.JSONObject()).get("data").toString());
    }

    @Test
    public void inactiveUserIsLoggedOut() throws Exception {
        signIn("09120000000");
        // An inactive account is sent back to login with its token removed, while the status it
        // was refused for stays stored as 0.
        start(CategoryActivity.class);
        waitForStart(LoginActivity.class);
        assertFalse(App.preferences.contains("token"));
        assertEquals("0", App.preferences.getString("status", ""));
    }

    @Test
    public void storedPushTokenIsPosted() throws Exception {
        signIn("09120000003");
        // The token is stored before the screen starts so the start-up path can send it; the
        // server keeps it on the user as fire_base_token.
        App.editor.putString("fbToken", "push-token").apply();
        start(CategoryActivity.class);
        waitFor("token posted", () -> "push-token".equals(server.user("09120000003").optString("fire_base_token")));
    }

    @Test
    public void cashHomeShowsTheSameGridAndDrawer() throws Exception {
        signIn("09120000003");
        // Built through a controller so the test can pause and resume the same instance.
        ActivityController<CashActivity> cash = Robolectric.buildActivity(CashActivity.class).setup();
        CashActivity a = cash.get();
        RecyclerView rv = rows(a, R.id.recycler_view, 4);
        // Tile 1 carries its own title here, different from the category home.
        assertEquals("کمک نقدی", text(row(rv, 1).findViewById(R.id.txt_title_category)));
        // a loaded grid loads again when the screen comes back
        Object loaded = rv.getAdapter();
        cash.pause().resume();
        // A new adapter object, compared by reference, shows the list was rebuilt.
        waitFor("reload", () -> rv.getAdapter() != loaded);
        NavigationView nav = a.findViewById(R.id.nav_view);
        assertEquals("علی رضایی", text(nav.getHeaderView(0).findViewById(R.id.txtUserName)));
        nav.getMenu().performIdentifierAction(R.id.nav_support, 0);
        waitForStart(SupportActivity.class);
    }

    @Test
    public void storeListsCategoriesAndOpensTheirProducts() throws Exception {
        signIn("09120000003");
        MainActivity a = start(MainActivity.class);
        // Three store categories; tapping row 1 passes that category's id, "2", to the product
        // list.
        RecyclerView rv = rows(a, R.id.recycler_view, 3);
        assertEquals("کتاب", text(row(rv, 1).findViewById(R.id.txt_title_category)));
        row(rv, 1).performClick();
        assertEquals("2", waitForStart(ProductListActivity.class).getStringExtra("str"));

        // Search opened from the store passes "0" as its category.
        a.findViewById(R.id.search).performClick();
        assertEquals("0", waitForStart(SearchActivity.class).getStringExtra("str"));
        a.findViewById(R.id.basket).performClick();
        waitForStart(activities.BasketActivity.class);
        a.findViewById(R.id.backActivity).performClick();
        assertTrue(a.isFinishing());

        // Started with the TransportBankActivity marker, the store forwards straight to the order
        // list.
        start(MainActivity.class, "TransportBankActivity");
        waitForStart(OrderActivity.class);
    }
}
