/*
 * Lets a signed-in user edit their profile and sends the edits to the server's profile/update
 * endpoint as a PUT request. onCreate fills the fields from App.preferences and hides the address
 * and postcode inputs when the stored status is "2" or "3". It also starts two asynchronous GET
 * requests: getAddress adds one radio button per saved address to rdoGroup, and fetchWorkplaces
 * fills spiWorkPlace for those same two statuses. The update button builds a JSON body from the
 * fields, the checked radio id and the spinner position. On success the values are written back to
 * preferences and MainActivity opens; on validation errors the messages appear under each field
 * and in a dialog.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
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

public class UserChangeInformationActivity extends ActivityEnhanced {

    /**
     * Filled with radio buttons by getAddress. Each button's view id is a server address id, so
     * getCheckedRadioButtonId gives the address_id sent on update.
     */
    RadioGroup rdoGroup;
    /**
     * Stored user status from preferences; the values "2" and "3" hide the address inputs and
     * trigger the workplace fetch.
     */
    String status;
    /**
     * Kept as a field because the fetchWorkplaces callback sets its adapter after onCreate
     * returns.
     */
    private Spinner spiWorkPlace;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_change_information);
        setActiveActivity(this);
        App.checkInterNet();
        // Keeps the soft keyboard closed when the screen opens, even if an edit field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextInputLayout inpName = findViewById(R.id.inpName);
        CustomEditText edtName = findViewById(R.id.edtName);
        final TextInputLayout inpEmail = findViewById(R.id.inpEmail);
        final CustomEditText edtEmail = findViewById(R.id.edtEmail);
        final TextInputLayout inpMobile = findViewById(R.id.inpMobile);
        final CustomEditText edtMobile = findViewById(R.id.edtMobile);
        TextInputLayout inpAddress = findViewById(R.id.inpAddress);
        final CustomEditText edtAddress = findViewById(R.id.edtAddress);
        TextInputLayout inpPostcode = findViewById(R.id.inpPostcode);
        final CustomEditText edtPostcode = findViewById(R.id.edtPostcode);
        final Button btnUpdate = findViewById(R.id.btnUpdate);
        rdoGroup = findViewById(R.id.radioGroup);
        spiWorkPlace = findViewById(R.id.workPlaces);

        // The shared App queue; every request made by this screen goes through it.
        final RequestQueue requestQueue = App.QUEUE;

        Toolbar appToolbar = findViewById(R.id.toolbar);
        CustomTextView txtToolbarTitle = findViewById(R.id.toolbarTitle);
        ImageView basket = findViewById(R.id.basket);
        ImageView backActivity = findViewById(R.id.backActivity);

        txtToolbarTitle.setText("ویرایش اطلاعات");
        basket.setVisibility(View.GONE);
        backActivity.setVisibility(View.VISIBLE);
        backActivity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(appToolbar);

        // Masks the postcode as two five-digit groups joined by a dash. The dash is stripped
        // before sending (12345-67890 is sent as 1234567890) but kept when the value is saved to
        // preferences after a successful update.
        App.myMask(edtPostcode, "[00000]-[00000]");

        // One dialog is built up front and reused by the update error handler, which sets its
        // title and content before each show.
        final AlertDialog alertDialog = new AlertDialog.Builder(App.ACTIVITY).create();
        View view = App.INFLATER.inflate(R.layout.alert_dialog, null);
        alertDialog.setView(view);
        // A transparent window background lets the custom layout's own shape show in place of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final CustomTextViewBold txtAlertDialogTitle = view.findViewById(R.id.txtAlertDialogTitle);
        final CustomTextView txtAlertDialogContent = view.findViewById(R.id.txtAlertDialogContent);
        CustomAlertDialogButton btnAlertDialogOk = view.findViewById(R.id.btnAlertDialogOk);

        btnAlertDialogOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        edtName.setText(App.preferences.getString("name", ""));

        // A stored literal "null" string counts as absent, so the field stays empty instead of
        // showing that word. The same check applies to postcode and email.
        if (!App.preferences.getString("address", "").equals("null"))
            edtAddress.setText(App.preferences.getString("address", ""));

        if (!App.preferences.getString("postcode", "").equals("null"))
            edtPostcode.setText(App.preferences.getString("postcode", ""));

        if (!App.preferences.getString("email", "").equals("null"))
            edtEmail.setText(App.preferences.getString("email", ""));

        edtMobile.setText(App.preferences.getString("mobile", ""));

        status = App.preferences.getString("status", "");
        // Status "2" or "3" hides the address and postcode inputs; their contents are still read
        // and sent on update.
        if (status.equalsIgnoreCase("2") || status.equalsIgnoreCase("3")) {
            inpAddress.setVisibility(View.GONE);
            inpPostcode.setVisibility(View.GONE);
        }

        // The same two statuses decide whether workplaces are fetched. Otherwise the spinner is
        // hidden, but its selected position is still read when the update body is built.
        if (status.equals("2") | status.equals("3")){
            fetchWorkplaces();
        }else {
            spiWorkPlace.setVisibility(View.GONE);
        }

        // Runs for every status. The radio buttons appear only after the response arrives.
        getAddress();

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Prevents a second PUT while this one is in flight. It is re-enabled only in the
                // error listener, because success leaves the screen.
                btnUpdate.setClickable(false);
                // The token is read at click time, so the header carries whatever value is
                // current.
                final String Authorization = App.preferences.getString("token", "");

                // Clears the previous server errors before a new attempt.
                inpName.setError("");
                inpAddress.setError("");
                inpPostcode.setError("");
                inpEmail.setError("");
                inpMobile.setError("");

                String requestURL = App.SERVER_URL + "profile/update";

                JSONObject obj = new JSONObject();
                try {
                    obj.put("name", edtName.getText().toString());
                    obj.put("address", edtAddress.getText().toString());
                    obj.put("postcode", edtPostcode.getText().toString().replace("-", ""));
                    obj.put("email", edtEmail.getText().toString());
                    obj.put("mobile", edtMobile.getText().toString());
                    // address_id is the checked radio button's view id, which getAddress sets to
                    // the server id. work_place_id is the spinner position, where position 0 is
                    // the prompt entry that fetchWorkplaces places first.
                    obj.put("address_id", rdoGroup.getCheckedRadioButtonId());
                    obj.put("work_place_id",spiWorkPlace.getSelectedItemPosition());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // PUT with the JSON body; the anonymous subclass below adds the bearer token and
                // the JSON headers.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, requestURL, obj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        App.toast("ویرایش اطلاعات با موفقیت انجام شد");
                        // Preferences mirror what was sent, except that the postcode keeps its
                        // dash and work_place_id is not stored.
                        App.editor.putString("name", edtName.getText().toString());
                        App.editor.putString("address", edtAddress.getText().toString());
                        App.editor.putString("postcode", edtPostcode.getText().toString());
                        App.editor.putString("email", edtEmail.getText().toString());
                        App.editor.putString("mobile", edtMobile.getText().toString());
                        App.editor.putString("address_id", "" + rdoGroup.getCheckedRadioButtonId());
                        App.editor.apply();
                        // Leaves this screen for MainActivity once the edits are saved locally.
                        App.startActivity(MainActivity.class,
                                null,
                                true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btnUpdate.setClickable(true);
                        // no response body on timeouts or connection failures
                        if (error.networkResponse == null) {
                            return;
                        }
                        // Expects a body such as {"errors":{"mobile":["taken"],"code":["bad"]}}.
                        // Each key's first message is added as one line of the dialog text. Only
                        // the five known field keys also set an input error, so here both lines
                        // appear in the dialog but only inpMobile is marked.
                        try {
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            JSONObject jsonObject = new JSONObject(responseBody);
                            JSONObject data = jsonObject.getJSONObject("errors");
                            String message = "";
                            for (int i = 0; i < data.names().length(); i++) {
                                message += data.getJSONArray(data.names().getString(i)).get(0) + "\n";
                                switch (data.names().getString(i)) {
                                    case "name":
                                        inpName.setError("" + data.getJSONArray(data.names().getString(i)).get(0));
                                        break;
                                    case "address":
                                        inpAddress.setError("" + data.getJSONArray(data.names().getString(i)).get(0));
                                        break;
                                    case "postcode":
                                        inpPostcode.setError("" + data.getJSONArray(data.names().getString(i)).get(0));
                                        break;
                                    case "email":
                                        inpEmail.setError("" + data.getJSONArray(data.names().getString(i)).get(0));
                                        break;
                                    case "mobile":
                                        inpMobile.setError("" + data.getJSONArray(data.names().getString(i)).get(0));
                                        break;
                                }
                            }

                            txtAlertDialogTitle.setText("خطاها");
                            txtAlertDialogContent.setText(message);
                            alertDialog.show();
                            // Repeats the earlier re-enable; on a JSON error the dialog is
                            // skipped for the generic error, but the button is already
                            // clickable.
                            btnUpdate.setClickable(true);
                        } catch (UnsupportedEncodingException e) {
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that lacks the expected errors object falls back to App's
                            // generic server-connection alert instead of the field dialog.
                            App.alertMessage(App.SERVER_CONNECTION);
                        }
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("Authorization", "Bearer " + Authorization);
                        params.put("Content-Type", "application/json");
                        params.put("Accept", "application/json");
                        return params;
                    }
                };
                // Uses a 10-second timeout. With a backoff multiplier of 1, Volley adds the
                // current timeout to itself on each retry, so the default single retry waits 20
                // seconds.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
                requestQueue.add(jsonObjectRequest);
            }
        });
    }

    /**
     * Loads the user's addresses and adds one styled radio button per entry to rdoGroup. Because
     * the request is asynchronous, the buttons appear after onCreate has finished.
     */
    private void getAddress() {
        String requestURL = App.SERVER_URL + "addresses";

        RequestQueue requestQueue = App.QUEUE;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, requestURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        RadioButton rdoAddress = new RadioButton(App.CONTEXT);

                        rdoAddress.setText("" + jsonObject.getString("name"));
                        rdoAddress.setTypeface(App.FONT_NORMAL);
                        // The server id becomes the view id, so the checked id can be sent
                        // directly as address_id. The entry whose id equals the stored address_id
                        // starts checked.
                        int id = Integer.parseInt(jsonObject.getString("id"));
                        rdoAddress.setId(id);
                        if (id == Integer.parseInt(App.preferences.getString("address_id", ""))) {
                            rdoAddress.setChecked(true);
                        }
                        rdoAddress.setTextColor(Color.parseColor("#000000"));
                        // The first state matches "not checked" through the negated attribute and
                        // gets dark gray; checked buttons get rgb(242, 81, 112).
                        rdoAddress.setButtonTintList(new ColorStateList(
                                new int[][]{
                                        new int[]{-android.R.attr.state_checked},
                                        new int[]{android.R.attr.state_checked}
                                }, new int[]{
                                Color.DKGRAY,
                                Color.rgb(242, 81, 112)
                        }
                        ));
                        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                        // Buttons are appended in response order, below any views already in the
                        // group.
                        rdoGroup.addView(rdoAddress, layoutParams);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error is logged and passed to App.checkStatusCode, and no radio
                // buttons are added.
                App.log("" + error);
                App.checkStatusCode(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + App.preferences.getString("token", ""));
                return params;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Fills the workplace spinner with titles from the work-places endpoint and selects the stored
     * work_place_id, treating it as a list position.
     */
    private void fetchWorkplaces() {
        String requestURL = App.SERVER_URL + "work-places";
        RequestQueue requestQueue = App.QUEUE;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, requestURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    List<String> workPlaces = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String str = jsonObject.getString("title");
                        // The first entry's title is replaced by a prompt string, so position 0
                        // never shows a real workplace. With titles A, B, C, the spinner shows the
                        // prompt, B, C.
                        if (i == 0){
                            str = "محل فعالیت خود را انتخاب نمایید";
                        }
                        workPlaces.add(str);
                    }
                    workPlaces.set(0,"محل فعالیت خود را انتخاب نمایید");
                    // The closed spinner and its dropdown rows use the same item layout.
                    ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(UserChangeInformationActivity.this,R.layout.item_spinner_text, workPlaces);
                    listAdapter.setDropDownViewResource(R.layout.item_spinner_text);
                    spiWorkPlace.setAdapter(listAdapter);
                    // The stored work_place_id is used directly as a spinner position, the same
                    // kind of value the update request sends.
                    int selection = Integer.parseInt(App.preferences.getString("work_place_id",""));
                    spiWorkPlace.setSelection(selection);

                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                App.log("" + error);
                // Same handling as the address request: the error is logged and checked, and the
                // spinner keeps no adapter.
                App.checkStatusCode(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only the bearer token header is added; this GET carries no body.
                params.put("Authorization", "Bearer " + App.preferences.getString("token", ""));
                return params;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

}
