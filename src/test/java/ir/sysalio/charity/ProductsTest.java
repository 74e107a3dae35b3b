/*
 * Covers browsing and the basket from the product side: category lists with prices, discounts and
 * stock, live search by category or across all, and the product page with its gallery, basket
 * counter and custom-feature dialog. Rows are tapped either with performClick or with real touch
 * events where the list reacts through touch listeners. Most checks read the basket preference
 * afterwards, a JSON object keyed by product id whose value is a count string or, for a custom
 * product, an array of chosen features.
 */
package ir.sysalio.charity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.ProductActivity;
import activities.ProductListActivity;
import activities.SearchActivity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Product list, search and the product page with its basket buttons. */
public class ProductsTest extends ServerBacked {

    /**
     * Runs before each test, so every screen here sees a signed-in user.
     */
    @Before
    public void signedIn() throws Exception {
        signIn("09120000001");
    }

    /** Taps a row the way a finger does, through the list's touch listeners. */
    private static void tap(RecyclerView rv, int position) {
        View row = row(rv, position);
        // The touch point is the row's centre in the list's coordinates, since getX and getY are
        // relative to the parent.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart on the same point read as a single tap, well short of a long
        // press.
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        return text(row(rv, position).findViewById(id));
    }

    @Test
    public void productListShowsPricesDiscountsAndStock() throws Exception {
        // Category 1 lists two products; the first has no discount, so its discount label is
        // hidden.
        ProductListActivity a = start(ProductListActivity.class, "1");
        RecyclerView rv = rows(a, R.id.recycler_view, 2);
        assertEquals("پیراهن", rowText(rv, 0, R.id.txtTitleProduct));
        // The list splits price and currency over two lines.
        assertEquals("۱۲۰،۰۰۰\n تومان", rowText(rv, 0, R.id.txtPrice));
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.txtDiscount).getVisibility());
        assertEquals("موجودی: ۱۰", rowText(rv, 0, R.id.txtInv));

        // Tapping the second row opens product 3, and search from this list carries the category
        // id "1".
        tap(rv, 1);
        assertEquals("3", waitForStart(ProductActivity.class).getStringExtra("str"));
        a.findViewById(R.id.search).performClick();
        assertEquals("1", waitForStart(SearchActivity.class).getStringExtra("str"));

        ProductListActivity books = start(ProductListActivity.class, "2");
        RecyclerView discounted = rows(books, R.id.recycler_view, 1);
        assertEquals("۴۰،۰۰۰\n تومان", rowText(discounted, 0, R.id.txtPrice));
        // Product 2 shows 20 percent off: its 40,000 is 80 percent of the 50,000 list price seen
        // on its page.
        assertEquals("%۲۰ تخفیف", rowText(discounted, 0, R.id.txtDiscount));
        assertEquals(View.VISIBLE, row(discounted, 0).findViewById(R.id.txtDiscount).getVisibility());
    }

    @Test
    public void productListReloadsOnResumeAndOpensOneProductPerTap() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("str", "1");
        // Kept as a controller so the same list can be paused and resumed.
        ActivityController<ProductListActivity> list = Robolectric.buildActivity(ProductListActivity.class, it).setup();
        RecyclerView rv = rows(list.get(), R.id.recycler_view, 2);
        Object loaded = rv.getAdapter();
        list.pause().resume();
        // Waits for both a new adapter and a bound first row, so the tap lands on the reloaded
        // list.
        waitFor("reload", () -> rv.getAdapter() != loaded && rv.findViewHolderForAdapterPosition(0) != null);
        tap(rv, 0);
        // Every started activity is drained from the queue and the ProductActivity starts counted;
        // a touch listener left over from the first load would make this 2.
        int opened = 0;
        for (Intent next = nextStarted(); next != null; next = nextStarted())
            if (next.getComponent().getClassName().equals(ProductActivity.class.getName())) opened++;
        assertEquals(1, opened);
    }

    @Test
    public void searchWithoutCategoryListsAllAndKeepsOneQueue() throws Exception {
        SearchActivity a = start(SearchActivity.class);
        EditText search = a.findViewById(R.id.edtSearch);
        // Four keystrokes, each also firing two more App requests, must not grow the live thread
        // count by ten or more, so the requests cannot each get a thread of their own.
        int threads = Thread.activeCount();
        for (String text : new String[]{"ک", "کت", "کتا", "کتاب"}) {
            search.setText(text);
            App.getMe();
            App.getAddress();
        }
        // Only the last query's result must remain: one row.
        RecyclerView rv = rows(a, R.id.recycler_view, 1);
        assertEquals("کتاب داستان", rowText(rv, 0, R.id.txtTitleProduct));
        assertTrue(Thread.activeCount() < threads + 10);

        // the toolbar's menu icon opens the drawer
        assertTrue(a.onSupportNavigateUp());
    }

    @Test
    public void searchListsMatchesOfTheCategoryOrOfAll() throws Exception {
        // Category "0" searches every product; clearing the text lists all four.
        SearchActivity all = start(SearchActivity.class, "0");
        EditText search = all.findViewById(R.id.edtSearch);
        search.setText("کتاب");
        RecyclerView rv = rows(all, R.id.recycler_view, 1);
        assertEquals("کتاب داستان", rowText(rv, 0, R.id.txtTitleProduct));
        search.setText("");
        rows(all, R.id.recycler_view, 4);

        SearchActivity clothes = start(SearchActivity.class, "1");
        ((EditText) clothes.findViewById(R.id.edtSearch)).setText("کتاب");
        // Category 1 holds no match for this word, so the list is empty; another word finds
        // product 3.
        rows(clothes, R.id.recycler_view, 0);
        ((EditText) clothes.findViewById(R.id.edtSearch)).setText("تابلو");
        RecyclerView found = rows(clothes, R.id.recycler_view, 1);
        tap(found, 0);
        assertEquals("3", waitForStart(ProductActivity.class).getStringExtra("str"));
    }

    @Test
    public void productPageShowsDetailsAndKeepsTheBasket() throws Exception {
        // The add button becomes visible only once the product has loaded, so its visibility marks
        // that point.
        ProductActivity a = start(ProductActivity.class, "2");
        View add = a.findViewById(R.id.btnAddBasket);
        waitFor("product", () -> add.getVisibility() == View.VISIBLE);
        assertEquals("کتاب داستان", ((CollapsingToolbarLayout) a.findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertEquals("داستان کوتاه", text(a, R.id.txtDescription));
        TextView price = a.findViewById(R.id.txtPrice);
        assertEquals("۵۰،۰۰۰ تومان", price.getText().toString());
        // The list price is struck through and the discounted final price shown beside it: 50,000
        // less 20 percent is 40,000.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("۴۰،۰۰۰ تومان", text(a, R.id.txtFinalPrice));
        assertEquals("موجودی: ۵ عدد", text(a, R.id.txtInv));

        RecyclerView gallery = rows(a, R.id.imgGallery, 2);
        // Tapping a gallery image shows it full screen in a fragment tagged ProductImgFull.
        row(gallery, 1).performClick();
        waitFor("full screen image", () -> a.getSupportFragmentManager().findFragmentByTag("ProductImgFull") != null);

        // The first add writes count 1 for product 2; the plus and minus buttons then step that
        // count 1 → 2 → 1, and the counter label follows.
        add.performClick();
        assertEquals("{\"2\":\"1\"}", App.preferences.getString("basket", ""));
        assertEquals("۱ عدد", text(a, R.id.basketCount));
        assertEquals("به سبد شما افزود شد.", toastText());
        a.findViewById(R.id.addBskt).performClick();
        assertEquals("{\"2\":\"2\"}", App.preferences.getString("basket", ""));
        a.findViewById(R.id.removeBskt).performClick();
        assertEquals("{\"2\":\"1\"}", App.preferences.getString("basket", ""));
        assertEquals("۱ عدد", text(a, R.id.basketCount));
    }

    @Test
    public void addingIsRefusedPastStockOrForAnInactiveUser() throws Exception {
        // Product 4 accepts one unit and refuses the second with the short-stock toast, leaving
        // the basket at 1.
        ProductActivity a = start(ProductActivity.class, "4");
        waitFor("product", () -> a.findViewById(R.id.btnAddBasket).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btnAddBasket).performClick();
        a.findViewById(R.id.addBskt).performClick();
        assertEquals("موجودی محصول کافی نیست.", toastText());
        assertEquals("{\"4\":\"1\"}", App.preferences.getString("basket", ""));

        // Writing status 0 locally is enough for the page to refuse adding product 1.
        App.editor.putString("status", "0").apply();
        ProductActivity b = start(ProductActivity.class, "1");
        waitFor("product", () -> b.findViewById(R.id.btnAddBasket).getVisibility() == View.VISIBLE);
        b.findViewById(R.id.btnAddBasket).performClick();
        assertEquals("حساب کاربری شما غیر فعال است نمی توانید سفارشی ثبت کنید.", toastText());
        assertFalse(new JSONObject(App.preferences.getString("basket", "")).has("1"));
    }

    @Test
    public void customProductAsksItsFeaturesWithinRange() throws Exception {
        // Product 3 asks for feature values in a ProductCustom dialog before it enters the basket.
        ProductActivity a = start(ProductActivity.class, "3");
        waitFor("product", () -> a.findViewById(R.id.btnAddBasket).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btnAddBasket).performClick();
        waitFor("features dialog", () -> a.getSupportFragmentManager().findFragmentByTag("ProductCustom") != null);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ProductCustom");
        RecyclerView features = dialog.getDialog().findViewById(R.id.recycler_features);
        assertNotNull(features);
        waitFor("feature row", () -> features.findViewHolderForAdapterPosition(0) != null);
        EditText value = row(features, 0).findViewById(R.id.featureValue);

        // An empty value and then 150 both keep the dialog open and write no basket; 50 is
        // accepted.
        dialog.getDialog().findViewById(R.id.submitData).performClick();
        assertTrue(dialog.getDialog().isShowing());
        value.setText("150");
        dialog.getDialog().findViewById(R.id.submitData).performClick();
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(App.preferences.contains("basket"));

        value.setText("50");
        // a row bound again keeps the typed value
        features.getAdapter().notifyDataSetChanged();
        shadowOf(getMainLooper()).idle();
        assertEquals("50", text(row(features, 0).findViewById(R.id.featureValue)));
        dialog.getDialog().findViewById(R.id.submitData).performClick();
        // A custom product is stored as an array of {title, value} objects, one per feature,
        // instead of a count.
        JSONObject entry = new JSONObject(App.preferences.getString("basket", "")).getJSONArray("3").getJSONObject(0);
        assertEquals("عرض", entry.getString("title"));
        assertEquals(50, entry.getInt("value"));

        // adding it again takes the values picked the second time
        a.findViewById(R.id.addBskt).performClick();
        waitFor("features dialog again", () -> a.getSupportFragmentManager().findFragmentByTag("ProductCustom") != null);
        submitFeature((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ProductCustom"), "60");
        // The first entry must now hold 60, not the earlier 50.
        assertEquals(60, new JSONObject(App.preferences.getString("basket", "")).getJSONArray("3").getJSONObject(0).getInt("value"));
    }

    /** Types the value into the features dialog's first row and submits it. */
    private static void submitFeature(DialogFragment dialog, String value) throws InterruptedException {
        // Waits for the first feature row to be bound; typing earlier would find no row.
        RecyclerView features = dialog.getDialog().findViewById(R.id.recycler_features);
        waitFor("feature row", () -> features.findViewHolderForAdapterPosition(0) != null);
        ((EditText) row(features, 0).findViewById(R.id.featureValue)).setText(value);
        dialog.getDialog().findViewById(R.id.submitData).performClick();
    }

    @Test
    public void featuresDialogSurvivesTheScreenBeingRecreated() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("str", "3");
        ActivityController<ProductActivity> page = Robolectric.buildActivity(ProductActivity.class, it).setup();
        waitFor("product", () -> page.get().findViewById(R.id.btnAddBasket).getVisibility() == View.VISIBLE);
        page.get().findViewById(R.id.btnAddBasket).performClick();
        // The dialog is allowed to show before the activity is recreated.
        shadowOf(getMainLooper()).idle();

        // The fragment manager restores the dialog under its tag on the new activity, and
        // submitting it there must still reach the basket with value 40.
        page.recreate();
        ProductActivity a = page.get();
        waitFor("product again", () -> a.findViewById(R.id.btnAddBasket).getVisibility() == View.VISIBLE);
        submitFeature((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ProductCustom"), "40");
        assertEquals(40, new JSONObject(App.preferences.getString("basket", "")).getJSONArray("3").getJSONObject(0).getInt("value"));
    }
}
