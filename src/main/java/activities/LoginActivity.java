/*
 * Runs a two-step mobile-number login. Tapping the login button posts the number to the send-sms
 * endpoint. When the reply confirms the SMS, a dialog that cannot be cancelled collects the code,
 * and continueLogin posts it with the number to auth/login. A reply that carries a token is saved
 * field by field through App.editor, and the app moves to CategoryActivity; server errors appear
 * in one reusable alert dialog built in onCreate. The number is read from edtMobile again at each
 * step, so editing it between the steps sends the code with a different number.
 */
package activities;

import CustomControls.CustomAlertDialogButton;
import CustomControls.CustomTextView;
import CustomControls.CustomTextViewBold;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.installations.FirebaseInstallations;

import ir.sysalio.charity.ActivityEnhanced;
import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ActivityEnhanced {

    private TextInputLayout edtMobile;
    private ProgressBar proRunning;
    private RequestQueue requestQueue;
    private MaterialButton btnLogin;
    private CustomTextView txtSignGo;
    /**
     * The single error dialog, inflated once in onCreate; every error path and the no-token case
     * reuse it by changing its title and content text before calling show().
     */
    private AlertDialog alertDialog;
    /**
     * Built anew for each successful send-sms reply, so a later successful send replaces this
     * reference; the cancel button dismisses whichever dialog the field holds when it is clicked.
     */
    private AlertDialog VerfDialog;
    private CustomAlertDialogButton btnAlertDialogOk;
    private CustomTextView txtAlertDialogContent;
    private CustomTextViewBold txtAlertDialogTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setActiveActivity(LoginActivity.this);

        App.checkInterNet();

        edtMobile = findViewById(R.id.edtMobile);
        proRunning = findViewById(R.id.proRunning);
        btnLogin = findViewById(R.id.btnLogin);
        txtSignGo = findViewById(R.id.txtSignGo);
        requestQueue = App.QUEUE;

        Toolbar toolbar = findViewById(R.id.toolbar);
        CustomTextView toolBarTitle = findViewById(R.id.toolbarTitle);
        ImageView basket = findViewById(R.id.basket);

        toolBarTitle.setText("ورود");
        basket.setVisibility(View.GONE);

        setSupportActionBar(toolbar);

        // Built before any click handler exists, so the error listeners below can always fill it
        // and show it. The transparent window background lets the inflated layout draw its own
        // shape.
        alertDialog = new AlertDialog.Builder(App.ACTIVITY).create();
        View view = App.INFLATER.inflate(R.layout.alert_dialog, null);
        alertDialog.setView(view);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtAlertDialogTitle = view.findViewById(R.id.txtAlertDialogTitle);
        txtAlertDialogContent = view.findViewById(R.id.txtAlertDialogContent);
        btnAlertDialogOk = view.findViewById(R.id.btnAlertDialogOk);

        // OK only dismisses the dialog; it resets no field and re-enables nothing.
        btnAlertDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // The Firebase installation token is requested only while no "fbToken" key is stored. A
        // failed task stores nothing, so the next onCreate asks again.
        if (!App.preferences.contains("fbToken")) {
            // Passing false accepts a cached token rather than forcing a refresh.
            FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    return;
                } else {
                    String token = task.getResult().getToken();
                    App.editor.putString("fbToken", token);
                }
            });
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous error is cleared before sending. The number is not checked here, so
                // an empty field is posted and left to the server to reject.
                App.hideKeyboard(edtMobile);
                edtMobile.setError("");

                // First step: asks the server to send an SMS code, with auth_type "login" marking
                // this as a login rather than a sign-up request.
                String url = App.SERVER_URL + "send-sms";

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("auth_type", "login");
                    jsonObject.put("mobile", edtMobile.getEditText().getText().toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        proRunning.setVisibility(View.GONE);
                        try {
                            // Only this exact message opens the code dialog. Any other success
                            // reply is ignored without feedback, and a reply with no "message"
                            // field ends in the catch.
                            if (response.getString("message").equals("sms send successfully")) {
                                // With setCancelable(false), neither back nor a tap outside closes
                                // the dialog; only cancelReq dismisses it.
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(App.ACTIVITY).setCancelable(false);
                                VerfDialog = dialogBuilder.create();
                                VerfDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_verify_sms, null);
                                EditText smsCode = dialogView.findViewById(R.id.smsCode);
                                Button doCheck = dialogView.findViewById(R.id.doCheck);
                                ImageButton cancelReq = dialogView.findViewById(R.id.cancelReq);

                                cancelReq.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        VerfDialog.dismiss();
                                    }
                                });

                                doCheck.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The code is passed exactly as typed. The dialog stays
                                        // open while the login request runs, so the user can press
                                        // the check button again.
                                        continueLogin(smsCode.getText().toString());
                                    }
                                });

                                VerfDialog.setView(dialogView);
                                VerfDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        proRunning.setVisibility(View.GONE);
                        btnLogin.setClickable(true);

                        // A null networkResponse means no HTTP reply arrived at all, for example
                        // on a timeout or with no connection, so there is no body to parse.
                        if (error.networkResponse == null) {
                            App.alertMessage(App.SERVER_CONNECTION);
                            return;
                        }

                        try {
                            // The error body is decoded as UTF-8 and must be a JSON object with a
                            // "message" field; otherwise the catch shows the generic connection
                            // alert.
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            JSONObject data = new JSONObject(responseBody);
                            App.log(data + "");

                            String message = data.getString("message");
                            // Only the unknown-user message is replaced by a local hint to
                            // register; any other server message is shown verbatim.
                            switch (message) {
                                case "user not exists, please register":
                                    message = "کاربری با این شماره موبایل یافت نشد لطفا ثبت نام کنید";
                                    break;
                                default:
                                    break;
                            }
                            txtAlertDialogTitle.setText("خطاها");
                            txtAlertDialogContent.setText(message);
                            alertDialog.show();
                            btnLogin.setClickable(true);

                        } catch (JSONException | UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                            App.alertMessage(App.SERVER_CONNECTION);
                        }
                    }
                });

                // 10 s timeout, one retry, backoff multiplier 1.0. After the first timeout Volley
                // grows the timeout by 10 000 × 1.0 to 20 s for the retry, so a silent server
                // fails after about 30 s.
                jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        1,
                        1.0f));

                requestQueue.add(jsonObjRequest);
            }
        });

        txtSignGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends users without an account to sign-up.
                App.startActivity(SignUpActivity.class, null, true);
            }
        });
    }

    /**
     * Second step: posts the mobile number and the SMS code to auth/login. Both values go through
     * a String map, so each is sent as a JSON string.
     */
    private void continueLogin(String code) {
        App.hideKeyboard(edtMobile);
        edtMobile.setError("");
        String url = App.SERVER_URL + "auth/login";

        proRunning.setVisibility(View.VISIBLE);
        // The login button is locked while the request runs, and unlocked when its reply or error
        // arrives.
        btnLogin.setClickable(false);

        Map<String, String> params = new HashMap();
        params.put("mobile", edtMobile.getEditText().getText().toString());
        params.put("verify_code", code);

        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                proRunning.setVisibility(View.GONE);
                btnLogin.setClickable(true);
                try {
                    // Success is decided by the presence of "token"; every user field read after
                    // it must also exist, or a JSONException skips all the writes. Address and
                    // postcode may be missing, as employees give none, and are then stored empty.
                    if (response.has("token")) {
                        JSONObject user = response.getJSONObject("user");
                        String name = user.getString("name");
                        String email = user.getString("email");
                        String mobile = user.getString("mobile");
                        String address = user.optString("address");
                        String postcode = user.optString("postcode");
                        String status = user.getString("status");
                        String address_id = user.getString("address_id");
                        String token = response.getString("token");

                        // Each put is followed by its own apply(), which updates the in-memory
                        // preferences at once and writes to disk in the background, so
                        // CategoryActivity starts without waiting for the write.
                        App.editor.putString("name", name).apply();
                        App.editor.putString("email", email).apply();
                        App.editor.putString("mobile", mobile).apply();
                        App.editor.putString("token", token).apply();
                        App.editor.putString("address", address).apply();
                        App.editor.putString("postcode", postcode).apply();
                        App.editor.putString("address_id", address_id).apply();
                        App.editor.putString("status", status).apply();

                        App.startActivity(CategoryActivity.class, null, true);
                    } else {
                        txtAlertDialogTitle.setText("خطاها");
                        txtAlertDialogContent.setText("در پردازش اطلاعات خطایی رخ داد");
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                proRunning.setVisibility(View.GONE);
                btnLogin.setClickable(true);

                // No HTTP reply at all, so only the generic connection alert can be shown.
                if (error.networkResponse == null) {
                    App.alertMessage(App.SERVER_CONNECTION);
                } else {

                    App.log(error.networkResponse.data + "");

                    try {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject data = new JSONObject(responseBody);
                        // This endpoint's errors come in two shapes: an "error" field is shown in
                        // the dialog, otherwise "message" is shown as a toast. A body with neither
                        // field throws and falls through to the connection alert.
                        if (data.has("error")) {
                            String message = data.getString("error");
                            txtAlertDialogTitle.setText("خطاها");
                            txtAlertDialogContent.setText(message);
                            alertDialog.show();
                        }else{
                            App.toast(data.getString("message"));
                        }
                    } catch (JSONException | UnsupportedEncodingException ex) {
                        App.alertMessage(App.SERVER_CONNECTION);
                    }
                }
            }
        });

        // Same retry policy as the send-sms request: 10 s, then one retry at 20 s.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        requestQueue.add(jsonObjRequest);
    }

    @Override
    public void onBackPressed() {
        // Back is routed to App.backPressed instead of the default finish.
        App.backPressed();
    }
}
