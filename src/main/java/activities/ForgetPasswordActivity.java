/*
 * Lets the user request a password reset. The send button posts the typed email to the
 * auth/forget-password-email endpoint through the shared App.QUEUE, with no Authorization header.
 * A progress bar is shown and the button is blocked while the request runs. On success the
 * server's message appears as a toast and LoginActivity opens; on failure the button is re-enabled
 * and any email error from the server is shown under the input.
 */
package activities;

import CustomControls.CustomButton;
import CustomControls.CustomEditText;
import CustomControls.CustomTextView;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends ActivityEnhanced {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setActiveActivity(this);
        App.checkInterNet();
        CustomEditText edtEmail = findViewById(R.id.edtEmail);
        TextInputLayout inpEmail = findViewById(R.id.inpEmail);
        CustomButton btnSend = findViewById(R.id.btnSend);
        ProgressBar proRunning = findViewById(R.id.proRunning);
        RequestQueue requestQueue = App.QUEUE;
        Toolbar toolbar = findViewById(R.id.toolbar);
        CustomTextView toolbar_title = findViewById(R.id.toolbarTitle);
        ImageView icon = findViewById(R.id.basket);
        toolbar_title.setText("فراموشی رمز عبور");
        icon.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocking the button keeps repeated taps from sending several reset requests at
                // once.
                proRunning.setVisibility(View.VISIBLE);
                btnSend.setClickable(false);
                // Clears the error from an earlier attempt so only the new reply's error shows.
                inpEmail.setError("");
                String url = App.SERVER_URL + "auth/forget-password-email";
                JSONObject params = new JSONObject();
                try {
                    params.put("email", edtEmail.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        proRunning.setVisibility(View.GONE);
                        try {
                            // A successful reply must carry a message field; the toast shows it as
                            // the server sent it.
                            App.toast("" + response.getString("message"));
                            App.startActivity(LoginActivity.class, null, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        proRunning.setVisibility(View.GONE);
                        btnSend.setClickable(true);
                        App.log("" + error);
                        // Without an HTTP response the error is only logged, and the user sees
                        // just the progress bar disappear.
                        if (error.networkResponse == null) {
                            return;
                        }
                        try {
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            // Expects a body of the form {"errors": {field: [messages]}}. A body
                            // without errors throws and leads to the connection alert.
                            JSONObject errors = new JSONObject(responseBody).getJSONObject("errors");
                            String errorMsg = "";
                            // Only the first message of each field is read, and only an email
                            // error is shown on screen.
                            for (int j = 0; j < errors.names().length(); j++) {
                                errorMsg += errors.getJSONArray(errors.names().getString(j)).get(0) + "\n";
                                switch (errors.names().getString(j)) {
                                    case "email":
                                        inpEmail.setError("" + errors.getJSONArray(errors.names().getString(j)).get(0));
                                        break;
                                }
                            }

                        } catch (UnsupportedEncodingException e2) {

                        } catch (JSONException e) {
                            e.printStackTrace();
                            App.alertMessage(App.SERVER_CONNECTION);
                        }
                    }
                });
                // Ten-second timeout with one retry.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
                requestQueue.add(jsonObjectRequest);
            }
        });
    }
}
