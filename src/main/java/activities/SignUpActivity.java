/*
 * Registers a new user in two server round trips. The sign-up button posts the mobile number to
 * the send-sms endpoint; on success a non-cancelable dialog collects the SMS code, and continueReg
 * turns that code plus the form fields into the jsonObj field, which runReq posts to
 * auth/register. On success the token and profile fields go into App.editor and the user is sent
 * to CategoryActivity. Ticking the employee checkbox swaps the address and postcode inputs for a
 * national code, a workplace spinner and an address radio group, each list loaded by its own GET
 * request.
 */
package activities;

import CustomControls.CustomAlertDialogButton;
import CustomControls.CustomEditText;
import CustomControls.CustomTextView;
import CustomControls.CustomTextViewBold;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends ActivityEnhanced {

    /**
     * Each CustomEditText pairs with the TextInputLayout of the same suffix on the next line. The
     * layouts receive per-field server errors in runReq; the edit texts supply the values sent.
     */
    private CustomEditText edtName, edtAddress, edtPostcode, edtNationalCode, edtEmail, edtMobile;
    private TextInputLayout inpName, inpAddress, inpPostcode, inpNationalCode, inpEmail, inpMobile;
    private AppCompatCheckBox ckhIsEmployee;
    private Button btnSignUp;
    private ProgressBar proRunning;
    private CustomTextView txtLoginGo;
    private Spinner workPlaces;
    private RadioGroup radioGroup;

    /**
     * The SMS-code dialog. It is created only in the send-sms success branch, and runReq dismisses
     * it after registration succeeds, so runReq must not run before that dialog exists.
     */
    private AlertDialog VerfDialog;

    private RequestQueue requestQueue;

    /**
     * Request body shared by continueReg, which builds it, and runReq, which posts it and later
     * reads name, email, mobile, address and address_id back from it to store them. It must be
     * rebuilt before every runReq call.
     */
    private JSONObject jsonObj;

    boolean radioGroupData = false;

    /**
     * Views of the one reusable message dialog built in onCreate. Every error path sets its title
     * and content and then shows the same alertDialog instance.
     */
    private CustomTextViewBold txtAlertDialogTitle;
    private CustomTextView txtAlertDialogContent;
    private CustomAlertDialogButton btnAlertDialogOk;
    private AlertDialog alertDialog;

    /**
     * Finds all views, sets up the shared message dialog and the field masks, and wires three
     * listeners: the employee checkbox toggles the form, the sign-up button starts SMS
     * verification, and the login link leaves for LoginActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        setActiveActivity(this);
        App.checkInterNet();
        // Keeps the soft keyboard closed when the screen opens, until the user focuses a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        edtName = findViewById(R.id.edtName);
        inpName = findViewById(R.id.inpName);
        edtAddress = findViewById(R.id.edtAddress);
        inpAddress = findViewById(R.id.inpAddress);
        edtPostcode = findViewById(R.id.edtPostcode);
        inpPostcode = findViewById(R.id.inpPostcode);
        edtNationalCode = findViewById(R.id.edtNationalCode);
        inpNationalCode = findViewById(R.id.inpNationalCode);
        edtEmail = findViewById(R.id.edtEmail);
        inpEmail = findViewById(R.id.inpEmail);
        edtMobile = findViewById(R.id.edtMobile);
        inpMobile = findViewById(R.id.inpMobile);

        ckhIsEmployee = findViewById(R.id.ckhIsEmployee);
        btnSignUp = findViewById(R.id.btnSignUp);
        proRunning = findViewById(R.id.proRunning);
        txtLoginGo = findViewById(R.id.txtLoginGo);
        workPlaces = findViewById(R.id.workPlaces);
        radioGroup = findViewById(R.id.radioGroup);

        // The app's one queue, used by every request of this screen.
        requestQueue = App.QUEUE;

        // toolbar
        Toolbar mToolbar = findViewById(R.id.toolbar);
        CustomTextView cTitle = findViewById(R.id.toolbarTitle);
        ImageView imageView = findViewById(R.id.basket);

        cTitle.setText("ثبت نام");
        imageView.setVisibility(View.GONE);
        setSupportActionBar(mToolbar);
        // The mask inserts dashes into the national code and the postcode. continueReg removes
        // them before sending, so "123-456789-0" is sent as "1234567890".
        App.myMask(edtNationalCode, "[000]-[000000]-[0]");
        App.myMask(edtPostcode, "[00000]-[00000]");
        // Built once and reused. The OK button only dismisses it, and the transparent window
        // background lets the inflated alert_dialog layout supply its own shape.
        alertDialog = (new AlertDialog.Builder(App.ACTIVITY)).create();
        View view = App.INFLATER.inflate(R.layout.alert_dialog, null);
        alertDialog.setView(view);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtAlertDialogTitle = view.findViewById(R.id.txtAlertDialogTitle);
        txtAlertDialogContent = view.findViewById(R.id.txtAlertDialogContent);
        btnAlertDialogOk = view.findViewById(R.id.btnAlertDialogOk);
        btnAlertDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Checked shows the employee inputs and hides address and postcode; unchecked does the
        // reverse. Both lists are fetched again on every check, not once.
        ckhIsEmployee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    inpNationalCode.setVisibility(View.VISIBLE);
                    inpAddress.setVisibility(View.GONE);
                    inpPostcode.setVisibility(View.GONE);
                    radioGroup.setVisibility(View.VISIBLE);
                    workPlaces.setVisibility(View.VISIBLE);
                    fetchWorkplaces();
                    fetchAddresses();

                } else {
                    inpNationalCode.setVisibility(View.GONE);
                    inpAddress.setVisibility(View.VISIBLE);
                    inpPostcode.setVisibility(View.VISIBLE);
                    radioGroup.setVisibility(View.GONE);
                    workPlaces.setVisibility(View.GONE);
                }
            }
        });


        // Starts verification only. No field is checked locally here; validation errors come back
        // from the server in runReq's error listener.
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proRunning.setVisibility(View.VISIBLE);
                // Disabled to block a second send-sms while one is in flight. Only the error
                // listeners turn it back on; the success branches here leave it unclickable.
                btnSignUp.setClickable(false);
                // Clears errors left from an earlier failed registration, so that only the fields
                // the next server reply names are marked again.
                inpName.setError("");
                inpAddress.setError("");
                inpNationalCode.setError("");
                inpPostcode.setError("");

                inpEmail.setError("");
                inpMobile.setError("");
//=the beginning of SMS verification===============================================================
                String url = App.SERVER_URL + "send-sms";
                JSONObject sms = new JSONObject();

                try {

                    // auth_type tells the send-sms endpoint which flow the code is for. The mobile
                    // is sent exactly as typed.
                    sms.put("auth_type", "register");
                    sms.put("mobile", edtMobile.getText().toString());

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // A JSONException above is only logged, so the request still goes out with
                // whatever fields were put before the failure.
                JsonObjectRequest VerfSMS = new JsonObjectRequest(Request.Method.POST, url, sms,

                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                proRunning.setVisibility(View.GONE);

                                try {
                                    String SMSresponse = response.getString("message");
                                    // Only two message values are handled. Any other message hides
                                    // the spinner and does nothing else, and the button stays
                                    // unclickable.
                                    switch (SMSresponse) {

                                        case "user already exists":
                                            btnSignUp.setClickable(true);
                                            txtAlertDialogTitle.setText("خطاها");
                                            txtAlertDialogContent.setText("ثبت نام شما قبلا انجام شده لطفا از گزینه ورود استفاده کنید");
                                            alertDialog.show();
                                            break;

                                        case "sms send successfully":
                                            // This local builder shadows the alertDialog field
                                            // only from here to the end of the switch. The earlier
                                            // case still shows the shared message dialog.
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(App.ACTIVITY).setCancelable(false);
                                            VerfDialog = alertDialog.create();
                                            VerfDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                            LayoutInflater inflater = getLayoutInflater();

                                            View dialogLayout = inflater.inflate(R.layout.dialog_verify_sms, null);

                                            final EditText smsCode = dialogLayout.findViewById(R.id.smsCode);
                                            Button doCheck = dialogLayout.findViewById(R.id.doCheck);
                                            ImageButton cancel = dialogLayout.findViewById(R.id.cancelReq);

                                            cancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    VerfDialog.dismiss();
                                                    btnSignUp.setClickable(true);
                                                }
                                            });

                                            doCheck.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View view) {

                                                    // Passes the code as typed. Each tap rebuilds
                                                    // jsonObj and sends a new register request while the
                                                    // dialog stays open.
                                                    continueReg(smsCode.getText().toString());

                                                }
                                            });

                                            VerfDialog.setView(dialogLayout);
                                            VerfDialog.show();
                                            break;

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        proRunning.setVisibility(View.GONE);
                        btnSignUp.setClickable(true);
                        // no response body on timeouts or connection failures
                        if (error.networkResponse == null) {
                            return;
                        }
                        try {
                            // Reads the error body as UTF-8 JSON and shows its message in the
                            // dialog; a body that is not JSON is logged as a stack trace and shows
                            // nothing.
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            JSONObject jsonError = new JSONObject(responseBody);
                            App.log("" + jsonError);
                            txtAlertDialogTitle.setText("خطاها");
                            txtAlertDialogContent.setText(jsonError.optString("message"));
                            alertDialog.show();
                            btnSignUp.setClickable(true);
                        } catch (UnsupportedEncodingException errorr) {
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Volley gives a 10000 ms first timeout and one retry. With a multiplier of 1.0
                // the retry's timeout grows to 10000 + 10000 × 1.0 = 20000 ms.
                VerfSMS.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        1,
                        1.0f));

                requestQueue.add(VerfSMS);
            }
        });
        //=the End of SMS verification=====================================================================
        txtLoginGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.startActivity(LoginActivity.class, null, true);
            }
        });

    }

    //fetch workplaces for spinner.
    private void fetchWorkplaces() {
        // Fills the spinner from the "data" array of the work-places reply, using each item's
        // "title". The first entry always becomes a fixed prompt, so a real choice starts at
        // position 1.
        String postUrl = App.SERVER_URL + "work-places";

        RequestQueue postRequestQueue = App.QUEUE;

        // the request
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, postUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray data = response.getJSONArray("data");
                            List<String> spinnerArray = new ArrayList<>();

                            for (int i = 0; i < data.length(); i++) {

                                String spinnerItem = data.getJSONObject(i).getString("title");

                                // The title at index 0 is replaced by the prompt. With titles [A,
                                // B, C] the spinner shows [prompt, B, C]. The set below repeats
                                // the replacement when there is a first entry.
                                if (i == 0) {
                                    spinnerItem = "محل فعالیت خود را انتخاب نمایید";
                                }
                                spinnerArray.add(spinnerItem);
                            }
                            if (!spinnerArray.isEmpty())
                                spinnerArray.set(0, "محل فعالیت خود را انتخاب نمایید");


                            ArrayAdapter adapter = new ArrayAdapter<>(
                                    SignUpActivity.this, R.layout.item_spinner_text, spinnerArray);
                            adapter.setDropDownViewResource(R.layout.item_spinner_text);
                            workPlaces.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        App.log("" + error);
                        App.checkStatusCode(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + App.preferences.getString("token", ""));
                return headers;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        postRequestQueue.add(postRequest);
    }

    /**
     * Adds one radio button per entry in the "data" array of the addresses reply, in place of the
     * ones an earlier tick of the employee checkbox added.
     */
    private void fetchAddresses() {
        String postUrl = App.SERVER_URL + "addresses";

        RequestQueue postRequestQueue = App.QUEUE;

        // the request
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, postUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            radioGroupData = true;
                            JSONArray data = response.getJSONArray("data");
                            radioGroup.removeAllViews();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject single = data.getJSONObject(i);


                                RadioButton radioButton = new RadioButton(App.CONTEXT);
                                String name = single.getString("name");
                                radioButton.setText("" + name);
                                // The server id becomes the view id, so in continueReg
                                // getCheckedRadioButtonId returns that id directly, or -1 when
                                // nothing is checked. The id string must parse as an int, or a
                                // NumberFormatException escapes.
                                radioButton.setId(Integer.parseInt(single.getString("id")));
                                radioButton.setTextColor(Color.parseColor("#000000"));
                                // The two states are matched in order: unchecked buttons are
                                // tinted dark gray, checked ones the pink rgb(242, 81, 112).
                                radioButton.setButtonTintList(
                                        new ColorStateList(
                                                new int[][]
                                                        {
                                                                new int[]{-android.R.attr.state_checked},
                                                                new int[]{android.R.attr.state_checked}
                                                        },
                                                new int[]
                                                        {
                                                                Color.DKGRAY,
                                                                Color.rgb(242, 81, 112)
                                                        }
                                        )
                                );
                                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                radioGroup.addView(radioButton, params);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        App.log("" + error);
                        App.checkStatusCode(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + App.preferences.getString("token", ""));
                return headers;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        postRequestQueue.add(postRequest);
    }

    /**
     * Back is routed to App.backPressed instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        App.backPressed();
    }

    /**
     * Builds jsonObj from the form, with different fields for the two account types, then sends it
     * only if the employee checks pass. Called only from the SMS dialog's check button.
     */
    private void continueReg(String verCode) {
        String url = App.SERVER_URL + "auth/register";

        // A fresh object each call, so values from an earlier tap in the other mode do not carry
        // over.
        jsonObj = new JSONObject();
        try {
            jsonObj.put("verify_code", verCode);
            jsonObj.put("name", edtName.getText().toString());
            jsonObj.put("address", edtAddress.getText().toString());
            jsonObj.put("is_employee", ckhIsEmployee.isChecked());
            // Dashes from the postcode mask are removed: "12345-67890" becomes "1234567890".
            jsonObj.put("postcode", edtPostcode.getText().toString().replace("-", ""));
            jsonObj.put("email", edtEmail.getText().toString());
            jsonObj.put("mobile", edtMobile.getText().toString());
            jsonObj.put("code", "");

            // The employee branch overwrites the address, postcode and id fields put above.
            if (ckhIsEmployee.isChecked()) {

                jsonObj.put("address_id", radioGroup.getCheckedRadioButtonId());
                // In org.json, putting null removes the key, so employee requests carry no address
                // or postcode at all.
                jsonObj.put("address", null);
                jsonObj.put("postcode", null);
                jsonObj.put("national_code", edtNationalCode.getText().toString().replace("-", ""));
                // This is the spinner position, not a server workplace id. Position 0 is the
                // prompt.
                jsonObj.put("work_place_id", workPlaces.getSelectedItemPosition());

            } else {
                // Non-employees always send address_id "1", work_place_id 1 and the literal string
                // "null" as the national code.
                jsonObj.put("address_id", "1");
                jsonObj.put("national_code", "null");
                jsonObj.put("work_place_id", 1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For employees the request is sent unless spinner position 1 is selected; otherwise only
        // a toast is shown, and the button and progress state are left unchanged.
        if (ckhIsEmployee.isChecked()) {
            if (workPlaces.getSelectedItemPosition() != 1)
                runReq(url);
            else
                App.toast("تعیین محل فعالیت الزامی است");
        } else {
            runReq(url);
        }


    }

    /**
     * Posts jsonObj to the given url. A reply without "error" and with "token" counts as a
     * success; its values are stored and the user moves to CategoryActivity.
     */
    private void runReq(String url) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        proRunning.setVisibility(View.GONE);

                        try {
                            // A 2xx reply can still carry an "error" key, which is shown as the
                            // dialog text. A reply without "message" throws here and is only
                            // logged.
                            if (!response.has("error")) {
                                String res = response.getString("message");

                                // A reply with neither "token" nor "error" shows the generic
                                // processing-error text.
                                if (response.has("token")) {

                                    App.editor.putString("name", jsonObj.getString("name")).apply();
                                    App.editor.putString("email", jsonObj.getString("email")).apply();
                                    App.editor.putString("mobile", jsonObj.getString("mobile")).apply();
                                    App.editor.putString("token", response.getString("token")).apply();
                                    // Employees store the name of the address they picked.
                                    // Postcode and work_place_id are stored only for
                                    // non-employees.
                                    if (ckhIsEmployee.isChecked()) {
                                        RadioButton picked = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                                        App.editor.putString("address", picked == null ? "" : picked.getText().toString()).apply();
                                    } else {
                                        App.editor.putString("address", jsonObj.getString("address")).apply();
                                        App.editor.putString("postcode", jsonObj.getString("postcode")).apply();
                                        // No apply here, but App.editor is one shared editor, so
                                        // the apply on the next stored field commits this value
                                        // too.
                                        App.editor.putString("work_place_id", Integer.toString(workPlaces.getSelectedItemPosition()));

                                    }
                                    App.editor.putString("address_id", jsonObj.getString("address_id")).apply();
                                    App.editor.putString("status", "0").apply();

                                    // The SMS dialog is closed only on success; after any error it
                                    // stays open so the code can be sent again.
                                    VerfDialog.dismiss();
                                    App.toast("ثبت نام با موفقیت انجام شد.");
                                    // Goes to CategoryActivity, which is also where SplashActivity
                                    // sends users who have a token.
                                    App.startActivity(CategoryActivity.class, null, true);

                                } else {
                                    txtAlertDialogTitle.setText("خطاها");
                                    txtAlertDialogContent.setText("در پردازش اطلاعات خطایی رخ داد");
                                    alertDialog.show();
                                }

                            } else {
                                txtAlertDialogTitle.setText("خطاها");
                                txtAlertDialogContent.setText(response.getString("error"));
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
                btnSignUp.setClickable(true);
                // no response body on timeouts or connection failures
                if (error.networkResponse == null) {
                    return;
                }
                String responseBody;
                try {
                    responseBody = new String(error.networkResponse.data, "utf-8");
                    JSONObject jsonError = new JSONObject(responseBody);
                    App.log("" + jsonError);

                    //showing all errors to the user
                    JSONObject jObj = jsonError.getJSONObject("errors");
                    String errors = "";

                    // Field order follows names(), so the dialog lists the messages in the order
                    // the JSON object returns them.
                    for (int i = 0; i < jObj.names().length(); i++) {
                        errors += jObj.getJSONArray(jObj.names().getString(i)).get(0) + "\n";

                        //show error near the corresponding EditText according to it's name
                        switch (jObj.names().getString(i)) {

                            case "name":
                                inpName.setError("" + jObj.getJSONArray(jObj.names().getString(i)).get(0));
                                break;
                            case "mobile":
                                inpMobile.setError("" + jObj.getJSONArray(jObj.names().getString(i)).get(0));
                                break;
                            case "email":
                                inpEmail.setError("" + jObj.getJSONArray(jObj.names().getString(i)).get(0));
                                break;
                            case "address":
                                inpAddress.setError("" + jObj.getJSONArray(jObj.names().getString(i)).get(0));
                                break;
                            case "national_code":
                                inpNationalCode.setError("" + jObj.getJSONArray(jObj.names().getString(i)).get(0));
                                break;
                            case "postcode":
                                inpPostcode.setError("" + jObj.getJSONArray(jObj.names().getString(i)).get(0));
                                break;
                        }

                    }

                    txtAlertDialogTitle.setText("خطاها");
                    txtAlertDialogContent.setText(errors);
                    alertDialog.show();
                    btnSignUp.setClickable(true);

                } catch (UnsupportedEncodingException errorr) {
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        requestQueue.add(jsonObjReq);
    }


}
