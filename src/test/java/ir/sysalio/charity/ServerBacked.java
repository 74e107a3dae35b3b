package ir.sysalio.charity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/**
 * Each test gets a fresh stand-in server and the real App pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerBacked {

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer().start();
        App.SERVER_URL = server.baseUrl();
        App.openActivityInternet = false;
        App.LACTIVITY = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; Volley replies arrive on it. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls, String str) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("str", str));
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of this class and returns its intent. */
    protected static Intent waitForStart(Class<?> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            for (Intent it = nextStarted(); it != null; it = nextStarted())
                if (it.getComponent() != null && it.getComponent().getClassName().equals(cls.getName())) found[0] = it;
            return found[0] != null;
        });
        return found[0];
    }

    /** The text of the app's latest custom toast, or null. */
    protected static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.txtMessage)).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The content of the latest shown alert_dialog, or null. */
    protected static String dialogContent() {
        Dialog d = latestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView content = d.findViewById(R.id.txtAlertDialogContent);
        return content == null ? null : content.getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    protected static String text(android.view.View v) {
        return ((TextView) v).getText().toString();
    }

    /** The error shown under a TextInputLayout, or null. */
    protected static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** The row views of a list once the reply has filled it with this many rows. */
    protected static RecyclerView rows(Activity a, int id, int count) throws InterruptedException {
        RecyclerView rv = a.findViewById(id);
        waitFor(count + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count
                && (count == 0 || rv.findViewHolderForAdapterPosition(0) != null));
        return rv;
    }

    /** The row at this position, scrolled into view first when it is off screen. */
    protected static android.view.View row(RecyclerView rv, int position) {
        if (rv.findViewHolderForAdapterPosition(position) == null) {
            rv.scrollToPosition(position);
            shadowOf(getMainLooper()).idle();
        }
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Signs in through the server's own SMS flow and stores what LoginActivity stores. */
    protected void signIn(String mobile) throws Exception {
        post("send-sms", new JSONObject().put("auth_type", "login").put("mobile", mobile));
        JSONObject r = post("auth/login", new JSONObject().put("mobile", mobile).put("verify_code", server.lastCode(mobile)));
        JSONObject user = r.getJSONObject("user");
        for (String key : new String[]{"name", "email", "mobile", "address", "postcode", "status", "address_id"})
            App.editor.putString(key, user.getString(key)).apply();
        App.editor.putString("token", r.getString("token")).apply();
    }

    protected JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + App.preferences.getString("token", ""));
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
