/*
 * Robolectric tests of the account flows, each driving real activities through helpers inherited
 * from ServerBacked. start opens an activity, and waitFor and waitForStart wait until a condition
 * holds or an activity is launched. server answers the app's requests and exposes what it
 * received, such as the last SMS code sent to a number or a stored user. Tests also change App
 * state directly: preferences, SERVER_URL and WIFI.
 */
package ir.sysalio.charity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.CategoryActivity;
import activities.ChangePasswordActivity;
import activities.CheckInternetActivity;
import activities.ForgetPasswordActivity;
import activities.LoginActivity;
import activities.OrderActivity;
import activities.SignUpActivity;
import activities.SplashActivity;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Start, log in, sign up, forgotten and changed password, no connection. */
public class AccountTest extends ServerBacked {

    /**
     * setText fires the field's text watchers as typing would; the postcode and national code
     * checks depend on this.
     */
    private static void type(android.app.Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Waits for the SMS code dialog and enters the code the stand-in "sent". */
    private Dialog enterSmsCode(String mobile) throws Exception {
        // Besides showing, the dialog must contain the smsCode field, since another dialog may be
        // the latest one before the code dialog appears.
        waitFor("code dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.smsCode) != null);
        Dialog d = latestDialog();
        ((EditText) d.findViewById(R.id.smsCode)).setText(server.lastCode(mobile));
        d.findViewById(R.id.doCheck).performClick();
        // The dialog is returned so a test can change other fields and press doCheck again.
        return d;
    }

    @Test
    public void splashOpensLoginWithoutTokenAndHomeWithOne() throws Exception {
        start(SplashActivity.class);
        // Idling the main looper for three seconds lets the splash delay run out; without a token
        // the splash goes to login.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForStart(LoginActivity.class);

        // With a token saved, the same splash goes to the category screen instead.
        App.editor.putString("token", "t").apply();
        start(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForStart(CategoryActivity.class);
    }

    @Test
    public void loginWithSmsCodeStoresProfileAndOpensHome() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        ((TextInputLayout) a.findViewById(R.id.edtMobile)).getEditText().setText("09120000001");
        a.findViewById(R.id.btnLogin).performClick();
        // Enters the code the server recorded for this number, so login completes through the code
        // dialog.
        enterSmsCode("09120000001");
        waitForStart(CategoryActivity.class);
        // After verification, the profile fields from the reply are stored in preferences as
        // strings, ids included.
        assertEquals("مریم احمدی", App.preferences.getString("name", ""));
        assertEquals("maryam@example.com", App.preferences.getString("email", ""));
        assertEquals("1234567890", App.preferences.getString("postcode", ""));
        assertEquals("1", App.preferences.getString("address_id", ""));
        assertEquals("1", App.preferences.getString("status", ""));
        assertFalse(App.preferences.getString("token", "").isEmpty());

        // back once only asks for confirmation; the flag resets after 2 s
        a.onBackPressed();
        assertEquals(a.getString(R.string.confirm_exit), toastText());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void loginErrorsAreShown() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        EditText mobile = ((TextInputLayout) a.findViewById(R.id.edtMobile)).getEditText();
        // A number the server does not know gets the unknown-user dialog instead of a code.
        mobile.setText("09129999999");
        a.findViewById(R.id.btnLogin).performClick();
        waitFor("unknown user", () -> "کاربری با این شماره موبایل یافت نشد لطفا ثبت نام کنید".equals(dialogContent()));

        mobile.setText("09120000001");
        a.findViewById(R.id.btnLogin).performClick();
        waitFor("code dialog", () -> server.lastCode("09120000001") != null && latestDialog().findViewById(R.id.smsCode) != null);
        Dialog d = latestDialog();
        ((EditText) d.findViewById(R.id.smsCode)).setText("1");
        d.findViewById(R.id.doCheck).performClick();
        waitFor("wrong code", () -> "کد تایید نادرست است".equals(dialogContent()));

        // Nothing listens on loopback port 1, so the next login fails at the network level and a
        // connection-error toast appears.
        App.SERVER_URL = "http://127.0.0.1:1/";
        a.findViewById(R.id.btnLogin).performClick();
        waitFor("connection toast", () -> toastText() != null && toastText().startsWith("خطا در دریافت اطلاعات"));
    }

    @Test
    public void signUpSendsPostcodeDigitsAndOpensHome() throws Exception {
        SignUpActivity a = start(SignUpActivity.class);
        type(a, R.id.edtName, "سارا کریمی");
        type(a, R.id.edtAddress, "شیراز");
        type(a, R.id.edtPostcode, "1234567890");
        // The field shows a dash after five digits as it is typed; the check below shows that the
        // server still receives only the ten digits.
        assertEquals("12345-67890", text(a, R.id.edtPostcode));
        type(a, R.id.edtEmail, "sara@example.com");
        type(a, R.id.edtMobile, "09121112233");
        a.findViewById(R.id.btnSignUp).performClick();
        enterSmsCode("09121112233");
        waitForStart(CategoryActivity.class);
        assertEquals("1234567890", server.user("09121112233").getString("postcode"));
        assertFalse(App.preferences.getString("token", "").isEmpty());
    }

    @Test
    public void signUpShowsExistingUserAndFieldErrors() throws Exception {
        SignUpActivity a = start(SignUpActivity.class);
        type(a, R.id.edtMobile, "09120000001");
        a.findViewById(R.id.btnSignUp).performClick();
        // An already registered mobile gets the already-registered dialog.
        waitFor("already registered", () -> "ثبت نام شما قبلا انجام شده لطفا از گزینه ورود استفاده کنید".equals(dialogContent()));
        latestDialog().dismiss();

        type(a, R.id.edtName, "سارا");
        type(a, R.id.edtAddress, "شیراز");
        type(a, R.id.edtPostcode, "123");
        type(a, R.id.edtEmail, "not-an-email");
        type(a, R.id.edtMobile, "09121112233");
        a.findViewById(R.id.btnSignUp).performClick();
        // Invalid fields are reported only after the code is entered, as errors on their inputs
        // and in a dialog, and no user is created.
        enterSmsCode("09121112233");
        waitFor("field errors", () -> error(a, R.id.inpEmail) != null && !error(a, R.id.inpEmail).isEmpty());
        assertEquals("ایمیل معتبر نیست", error(a, R.id.inpEmail));
        assertEquals("کد پستی باید ۱۰ رقم باشد", error(a, R.id.inpPostcode));
        assertTrue(dialogContent().contains("ایمیل معتبر نیست"));
        assertNull(server.user("09121112233"));
    }

    @Test
    public void signUpCanRetryAfterTheCodeDialogIsCancelled() throws Exception {
        SignUpActivity a = start(SignUpActivity.class);
        type(a, R.id.edtMobile, "09121112233");
        a.findViewById(R.id.btnSignUp).performClick();
        waitFor("code dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.cancelReq) != null);
        // While the code dialog is open the sign-up button is not clickable; cancelling the dialog
        // makes it clickable again.
        assertFalse(a.findViewById(R.id.btnSignUp).isClickable());
        latestDialog().findViewById(R.id.cancelReq).performClick();
        assertTrue(a.findViewById(R.id.btnSignUp).isClickable());
    }

    @Test
    public void employeeSignUpUsesWorkPlaceAndAddressFromServer() throws Exception {
        SignUpActivity a = start(SignUpActivity.class);
        // Ticking the employee box swaps the address input for a national code input and loads
        // work places and addresses, here four spinner entries and three radio buttons.
        a.findViewById(R.id.ckhIsEmployee).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.inpNationalCode).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.inpAddress).getVisibility());
        Spinner workPlaces = a.findViewById(R.id.workPlaces);
        RadioGroup addresses = a.findViewById(R.id.radioGroup);
        waitFor("lists", () -> workPlaces.getAdapter() != null && addresses.getChildCount() == 3);
        assertEquals(4, workPlaces.getAdapter().getCount());
        // ticking again lists the addresses afresh, not twice
        View first = addresses.getChildAt(0);
        Object firstPlaces = workPlaces.getAdapter();
        a.findViewById(R.id.ckhIsEmployee).performClick();
        a.findViewById(R.id.ckhIsEmployee).performClick();
        // New child views and a new spinner adapter show that both lists were rebuilt, and the
        // count of three shows nothing was appended twice.
        waitFor("lists again", () -> addresses.getChildAt(0) != first && workPlaces.getAdapter() != firstPlaces);
        assertEquals(3, addresses.getChildCount());

        type(a, R.id.edtName, "رضا");
        type(a, R.id.edtNationalCode, "1234567890");
        // The national code is shown as groups of 3, 6 and 1 digits with dashes.
        assertEquals("123-456789-0", text(a, R.id.edtNationalCode));
        type(a, R.id.edtEmail, "reza@example.com");
        type(a, R.id.edtMobile, "09125556677");
        // Radio buttons are checked by view id; id 2 ends up as address_id "2".
        addresses.check(2);
        a.findViewById(R.id.btnSignUp).performClick();

        // Three work-place positions are tried on the same code dialog. Position 1 gets a toast,
        // position 0 a server error dialog, and position 2 succeeds with work_place_id "2".
        workPlaces.setSelection(1);
        Dialog code = enterSmsCode("09125556677");
        assertEquals("تعیین محل فعالیت الزامی است", toastText());

        workPlaces.setSelection(0);
        code.findViewById(R.id.doCheck).performClick();
        waitFor("work place error", () -> dialogContent() != null && dialogContent().contains("محل فعالیت را انتخاب کنید"));
        latestDialog().dismiss();

        workPlaces.setSelection(2);
        code.findViewById(R.id.doCheck).performClick();
        waitForStart(CategoryActivity.class);
        JSONObject user = server.user("09125556677");
        assertEquals("2", user.getString("work_place_id"));
        assertEquals("2", user.getString("address_id"));
        assertEquals("2", user.getString("status"));
        // The dashed national code reaches the server as its ten digits.
        assertEquals("1234567890", server.lastBody("auth/register").getString("national_code"));
    }

    @Test
    public void forgotPasswordShowsMessageOrEmailError() throws Exception {
        ForgetPasswordActivity a = start(ForgetPasswordActivity.class);
        type(a, R.id.edtEmail, "nobody@example.com");
        // An unknown email shows as an error on the email input, and the screen stays open.
        a.findViewById(R.id.btnSend).performClick();
        waitFor("email error", () -> "کاربری با این ایمیل یافت نشد".equals(error(a, R.id.inpEmail)));

        type(a, R.id.edtEmail, "maryam@example.com");
        a.findViewById(R.id.btnSend).performClick();
        // A known email returns to login with a toast.
        waitForStart(LoginActivity.class);
        assertEquals("لینک بازیابی رمز عبور به ایمیل شما فرستاده شد", toastText());
    }

    @Test
    public void changePasswordErrorsThenSuccessLogsOut() throws Exception {
        signIn("09120000001");
        // Sets a current password containing a dash through the API. The later success with
        // "12-3456" shows that the form sends it as typed.
        post("profile/password", new JSONObject().put("old_password", "123456").put("password", "12-3456").put("password_confirmation", "12-3456"));
        ChangePasswordActivity a = start(ChangePasswordActivity.class);
        EditText old = ((TextInputLayout) a.findViewById(R.id.edtOldPassword)).getEditText();
        EditText pass = ((TextInputLayout) a.findViewById(R.id.edtNewPassword)).getEditText();
        EditText repeat = ((TextInputLayout) a.findViewById(R.id.edtNewPasswordRepeat)).getEditText();

        old.setText("12-3456");
        pass.setText("abcdef");
        // Mismatched new passwords are caught as an error on the repeat field.
        repeat.setText("abcdeg");
        a.findViewById(R.id.btnChangePassword).performClick();
        waitFor("mismatch", () -> "تکرار رمز عبور یکسان نیست".equals(error(a, R.id.edtNewPasswordRepeat)));

        // A wrong current password comes back as a toast.
        old.setText("000000");
        repeat.setText("abcdef");
        a.findViewById(R.id.btnChangePassword).performClick();
        waitFor("wrong old password", () -> "رمز عبور فعلی نادرست است".equals(toastText()));

        old.setText("12-3456");
        a.findViewById(R.id.btnChangePassword).performClick();
        // Success logs out: the token is removed from preferences and login opens.
        waitForStart(LoginActivity.class);
        assertTrue(toastText().startsWith("رمز عبور با موفقیت تغییر پیدا کرد"));
        assertFalse(App.preferences.contains("token"));
        assertEquals("abcdef", server.user("09120000001").getString("password"));
    }

    @Test
    public void offlineOpensCheckInternetOnceAndRetryClosesIt() throws Exception {
        // Both Wi-Fi and mobile data are switched off, so the connectivity check finds no network.
        App.WIFI.setWifiEnabled(false);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

        start(LoginActivity.class);
        waitForStart(CheckInternetActivity.class);
        // A second offline screen opens no second CheckInternetActivity while one is marked open.
        start(ForgetPasswordActivity.class);
        assertNull(nextStarted());

        CheckInternetActivity check = start(CheckInternetActivity.class);
        // Retrying, even while still offline, finishes the screen and clears
        // App.openActivityInternet.
        check.findViewById(R.id.btnTryConnection).performClick();
        assertTrue(check.isFinishing());
        assertFalse(App.openActivityInternet);

        // a device without a mobile radio is offline too
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Called directly, outside any activity, the check still opens the screen.
        App.checkInterNet();
        waitForStart(CheckInternetActivity.class);
    }

    @Test
    public void unauthorizedReplyClearsTokenAndOpensLogin() throws Exception {
        // The expired token makes the order request come back unauthorized, which removes the
        // token and opens login.
        App.editor.putString("token", "expired").apply();
        start(OrderActivity.class);
        waitForStart(LoginActivity.class);
        assertFalse(App.preferences.contains("token"));
    }

    @Test
    public void farsiNumbersAreGroupedInPersianDigits() {
        // Digits become Persian, and groups of three are separated by the Arabic comma. Passing
        // false skips grouping and keeps the dash, and an empty string stays empty.
        assertEquals("۱،۲۳۴،۵۶۷", App.farsiNumberConvert("1234567"));
        assertEquals("۱۲۳-۴", App.farsiNumberConvert("123-4", false));
        assertEquals("", App.farsiNumberConvert(""));
    }
}
