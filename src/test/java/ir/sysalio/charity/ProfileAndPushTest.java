/*
 * Checks the profile editor, the support and about pages, and how NotificationService handles
 * Firebase messages. Push tests build RemoteMessage objects by hand from a Bundle and call the
 * service directly; the outcome depends on whether an activity is on screen, which App.ACTIVITY
 * tracks: with one, a NotifDialog fragment appears on it; with none, a system notification is
 * posted.
 */
package ir.sysalio.charity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.AboutUsActivity;
import activities.MainActivity;
import activities.SplashActivity;
import activities.SupportActivity;
import activities.UserChangeInformationActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import services.NotificationService;

/** Edit profile, support and about us, push messages. */
public class ProfileAndPushTest extends ServerBacked {

    @Test
    public void editProfileIsPrefilledAndSaved() throws Exception {
        signIn("09120000001");
        UserChangeInformationActivity a = start(UserChangeInformationActivity.class);
        // The form is filled from the stored profile; the postcode appears with a dash after five
        // digits.
        assertEquals("مریم احمدی", text(a, R.id.edtName));
        assertEquals("maryam@example.com", text(a, R.id.edtEmail));
        assertEquals("09120000001", text(a, R.id.edtMobile));
        assertEquals("تهران، خیابان آزادی", text(a, R.id.edtAddress));
        assertEquals("12345-67890", text(a, R.id.edtPostcode));
        assertEquals(View.GONE, a.findViewById(R.id.workPlaces).getVisibility());
        RadioGroup addresses = a.findViewById(R.id.radioGroup);
        // Three address radio buttons arrive after loading; their ids match address ids, so id 1
        // is the current address and check(3) below selects address 3.
        waitFor("addresses", () -> addresses.getChildCount() == 3);
        assertEquals(1, addresses.getCheckedRadioButtonId());

        ((EditText) a.findViewById(R.id.edtEmail)).setText("bad");
        // An invalid email is flagged on the field and also listed in a dialog, which is dismissed
        // before the next try.
        a.findViewById(R.id.btnUpdate).performClick();
        waitFor("email error", () -> "ایمیل معتبر نیست".equals(error(a, R.id.inpEmail)));
        assertTrue(dialogContent().contains("ایمیل معتبر نیست"));
        latestDialog().dismiss();

        ((EditText) a.findViewById(R.id.edtEmail)).setText("maryam@example.com");
        ((EditText) a.findViewById(R.id.edtName)).setText("مریم رضایی");
        addresses.check(3);
        // Saving returns to the store and updates both the local preferences and the server copy,
        // whose postcode has the dash removed.
        a.findViewById(R.id.btnUpdate).performClick();
        waitForStart(MainActivity.class);
        assertEquals("مریم رضایی", App.preferences.getString("name", ""));
        assertEquals("3", App.preferences.getString("address_id", ""));
        assertEquals("مریم رضایی", server.user("09120000001").getString("name"));
        assertEquals("1234567890", server.user("09120000001").getString("postcode"));
    }

    @Test
    public void employeeProfileHidesAddressAndSelectsWorkPlace() throws Exception {
        signIn("09120000003");
        // With work place 2 stored, the spinner of four entries must select position 2.
        App.editor.putString("work_place_id", "2").apply();
        UserChangeInformationActivity a = start(UserChangeInformationActivity.class);
        // For this user the address input is hidden and left empty.
        assertEquals("", text(a, R.id.edtAddress));
        assertEquals(View.GONE, a.findViewById(R.id.inpAddress).getVisibility());
        Spinner workPlaces = a.findViewById(R.id.workPlaces);
        assertEquals(View.VISIBLE, workPlaces.getVisibility());
        waitFor("work places", () -> workPlaces.getAdapter() != null);
        assertEquals(4, workPlaces.getAdapter().getCount());
        assertEquals(2, workPlaces.getSelectedItemPosition());
    }

    @Test
    public void supportAndAboutShowTextAndGoBack() {
        SupportActivity support = start(SupportActivity.class);
        assertEquals("پشتیبان", text(support, R.id.toolbarTitle));
        support.findViewById(R.id.backActivity).performClick();
        assertTrue(support.isFinishing());

        AboutUsActivity about = start(AboutUsActivity.class);
        assertEquals("درباره ما", text(about, R.id.toolbarTitle));
        // The about page hides the basket icon.
        assertEquals(View.GONE, about.findViewById(R.id.basket).getVisibility());
        about.findViewById(R.id.backActivity).performClick();
        assertTrue(about.isFinishing());
    }

    private static RemoteMessage message(boolean withNotification) {
        return message(withNotification, "orders");
    }

    private static RemoteMessage message(boolean withNotification, String channel) {
        // The order key travels as an ordinary data field.
        Bundle b = new Bundle();
        b.putString("order", "1");
        if (withNotification) {
            // The gcm.n keys make the bundle carry a notification payload with title, body and
            // channel; without them the message is data only.
            b.putString("gcm.n.e", "1");
            b.putString("gcm.n.title", "سفارش");
            b.putString("gcm.n.body", "سفارش شما ارسال شد");
            // A null channel leaves the channel key out, which is how a message names no channel.
            if (channel != null) b.putString("gcm.n.android_channel_id", channel);
        }
        return new RemoteMessage(b);
    }

    @Test
    public void pushOverAnActiveScreenShowsTheDialog() {
        SupportActivity a = start(SupportActivity.class);
        // The service is created and called directly, with no real message delivery.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onMessageReceived(message(true));
        // The dialog is shown through the main looper, so it is idled before the fragment is
        // looked up.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("NotifDialog");
        assertEquals("سفارش", text(dialog.getDialog().findViewById(R.id.textTitle)));
        assertEquals("سفارش شما ارسال شد", text(dialog.getDialog().findViewById(R.id.textBody)));
        // Eight seconds later the dialog has closed by itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("NotifDialog"));

        service.onMessageReceived(message(true));
        shadowOf(getMainLooper()).idle();
        dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("NotifDialog");
        // A second message shows it again, and its cancel button closes it at once.
        dialog.getDialog().findViewById(R.id.cancelReq).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("NotifDialog"));
    }

    @Test
    public void pushDialogClosesItselfAfterTheScreenSavedItsState() {
        ActivityController<SupportActivity> screen = Robolectric.buildActivity(SupportActivity.class).setup();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onMessageReceived(message(true));
        shadowOf(getMainLooper()).idle();
        // The screen is stopped, so its state is saved, before the auto-close delay runs out; the
        // close must not leave the dialog behind once the screen returns.
        screen.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        screen.start().resume();
        shadowOf(getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("NotifDialog"));
    }

    @Test
    public void pushAfterGoingBackShowsOverTheScreenShownAgain() {
        ActivityController<SupportActivity> older = Robolectric.buildActivity(SupportActivity.class).setup().pause();
        // A second screen opens over the paused one and is destroyed; the older screen, resumed,
        // must become App.ACTIVITY again so the dialog targets it.
        Robolectric.buildActivity(AboutUsActivity.class).setup().pause().stop().destroy();
        older.resume();
        assertSame(older.get(), App.ACTIVITY);

        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onMessageReceived(message(true));
        shadowOf(getMainLooper()).idle();
        assertNotNull(older.get().getSupportFragmentManager().findFragmentByTag("NotifDialog"));
    }

    @Test
    public void pushWithoutScreenPostsNotificationAndNewTokenIsStored() {
        // No activity is started in this test.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(message(false));
        // A data-only message posts nothing.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        service.onMessageReceived(message(true));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("سفارش", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("سفارش شما ارسال شد", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // a message that names no channel goes to the default one
        service.onMessageReceived(message(true, null));
        assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(posted -> "default".equals(posted.getChannelId())));
        // The channel is created with the id default.
        assertEquals("default", nm.getNotificationChannel("default").getId());

        // A new token replaces fbToken and clears the fbSaved flag.
        service.onNewToken("new-token");
        assertEquals("new-token", App.preferences.getString("fbToken", ""));
        assertFalse(App.preferences.contains("fbSaved"));
    }
}
