/*
 * Lets a signed-in user change their password: the button posts the old password, the new one and
 * its repeat to profile/password with the stored Bearer token. On success every stored preference
 * is cleared and the login screen opens, so the user must sign in again. On failure the button is
 * clickable again and the server's reply is shown, either as an error under the repeat field for a
 * password error or as a toast of its message.
 */
package activities;

import CustomControls.CustomButton;
import CustomControls.CustomTextView;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputLayout;

import ir.sysalio.charity.ActivityEnhanced;
import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends ActivityEnhanced {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setActiveActivity(ChangePasswordActivity.this);

        App.checkInterNet();

        Toolbar toolbar = findViewById(R.id.toolbar);
        CustomTextView tv = findViewById(R.id.toolbarTitle);
        ImageView basket = findViewById(R.id.basket);
        ImageView backActivity = findViewById(R.id.backActivity);

        tv.setText("تغییر رمز عبور");
        // The basket is hidden and a back arrow shown instead, which only finishes this activity.
        basket.setVisibility(View.GONE);
        backActivity.setVisibility(View.VISIBLE);

        backActivity.setOnClickListener(v -> finish());

        setSupportActionBar(toolbar);

        final TextInputLayout edtOldPassword = findViewById(R.id.edtOldPassword);
        final TextInputLayout edtNewPassword = findViewById(R.id.edtNewPassword);
        final TextInputLayout edtNewPasswordRepeat = findViewById(R.id.edtNewPasswordRepeat);
        final CustomButton btnChangePassword = findViewById(R.id.btnChangePassword);

        // The app's one queue, reused by every button press.
        RequestQueue requestQueue = App.QUEUE;

        btnChangePassword.setOnClickListener(v -> {

            // Errors from the previous attempt are reset before sending.
            edtOldPassword.setError("");
            edtNewPassword.setError("");
            edtNewPasswordRepeat.setError("");

            String URL = App.SERVER_URL + "profile/password";

            // Stays unclickable until a failure, so repeated taps cannot stack requests; on
            // success the screen is left instead.
            btnChangePassword.setClickable(false);

            HashMap<String, String> params = new HashMap<>();

            // All three values go exactly as typed.
            params.put("old_password", edtOldPassword.getEditText().getText().toString());
            params.put("password", edtNewPassword.getEditText().getText().toString());
            params.put("password_confirmation", edtNewPasswordRepeat.getEditText().getText().toString());

            JSONObject jsonBody = new JSONObject(params);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    App.toast("رمز عبور با موفقیت تغییر پیدا کرد.\n" +
                            "لطفا دوباره وارد شوید.");

                    // Clearing preferences drops the token as well, which is why login follows.
                    App.preferences.edit().clear().apply();
                    App.startActivity(LoginActivity.class, null, true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    btnChangePassword.setClickable(true);
                    // No network response means SERVER_CONNECTION; otherwise the body is read as
                    // JSON.
                    if (error.networkResponse == null)
                        App.alertMessage(App.SERVER_CONNECTION);
                    else {
                        String body;
                        try {
                            body = new String(error.networkResponse.data, "utf-8");

                            JSONObject obj = new JSONObject(body);

                            if (obj.has("errors")) {
                                JSONObject errors = obj.getJSONObject("errors");
                                JSONArray jsonArray;

                                // Walks every key of errors: for {"errors":{"password":["x","y"]}}
                                // the repeat field shows x, and another key's first message is
                                // shown as a toast.
                                for (int i = 0; i < errors.names().length(); i++) {
                                    jsonArray = errors.getJSONArray(errors.names().getString(i));
                                    switch (errors.names().getString(i)) {
                                        case "password":
                                            edtNewPasswordRepeat.setError("" + jsonArray.get(0));
                                            break;
                                        default:
                                            App.toast("" + jsonArray.get(0));
                                    }
                                }
                            } else {
                                // Without an errors object, the top-level message is shown as a
                                // toast.
                                App.toast(obj.getString("message"));
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Undecodable bodies are only logged; non-JSON ones show the
                            // generic error.
                            App.log("bbbb123");
                        } catch (JSONException e) {
                            App.alertMessage(App.SERVER_CONNECTION);
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> header = new HashMap<>();
                    header.put("Authorization", "Bearer " + App.preferences.getString("token", ""));
                    return header;
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        });
    }
}
