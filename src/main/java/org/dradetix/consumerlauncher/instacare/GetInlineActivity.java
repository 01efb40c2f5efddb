/*
 * Shows a clinic's name, phone and address taken from the launching Intent, and collects a
 * patient's first and last name, phone, date of birth and reason for visit. Every edit or spinner
 * pick reruns validateFieldValues, which enables the Get In Line button only when all fields pass.
 * addUserToQueue shows the progress dialog pd, builds a JSON body and starts an
 * AddToInstacareQueuePostRequestTask. That task's callbacks dismiss pd and show a success or error
 * alert. The lifecycle methods share pd and task so they can dismiss the dialog and cancel the
 * request.
 */
package org.dradetix.consumerlauncher.instacare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.dradetix.consumerlauncher.R;
import org.dradetix.consumerlauncher.service.AddToInstacareQueuePostRequestTask;
import org.dradetix.consumerlauncher.util.Constants;
import org.dradetix.consumerlauncher.util.HealthHubUIUtility;
import org.dradetix.consumerlauncher.util.RestRequestsUtil;
import org.json.JSONObject;

/**
 * This activity is used to show the current clinic details, let user enter patient's information
 * & add user to the queue.
 */
public class GetInlineActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        AddToInstacareQueuePostRequestTask.ResponseCallback, AddToInstacareQueuePostRequestTask.ProgressCallback {

    private static String CLASS_TAG = GetInlineActivity.class.getName();
    private TextView clinicNameView;
    private TextView clinicPhoneView;
    private TextView clinicFullAddrView;
    LinearLayout clinicAddressLayout;
    LinearLayout clinicPhoneLayout;
    private Spinner reasonForVisit;
    private TextView reasonForVisitLabelView;
    private EditText firstNameView;
    private EditText lastNameView;
    private EditText phoneView;
    private EditText dobView;
    private Button getInLineButton;
    /**
     * Created in onCreate before the picker can fire; the date of birth is stored as MM/dd/yyyy
     * text and sent that way.
     */
    private SimpleDateFormat dateFormat;
    private DatePickerDialog dobPickerDialog;
    private String workFlowId;
    /**
     * Stays null until the spinner reports a selection, and validation treats null as incomplete.
     */
    private String selectedReasonForVisit;

    private ProgressDialog pd;
    private AddToInstacareQueuePostRequestTask task;

    /**
     * A long date-and-time format in the default locale at class load, used only for the
     * appointment time in the success alert.
     */
    private static DateFormat df = SimpleDateFormat.getDateTimeInstance(
            SimpleDateFormat.LONG, SimpleDateFormat.LONG, Locale.getDefault());

    /**
     * The label's original colors, saved before it is turned red so updateLabelColor can restore
     * them.
     */
    private ColorStateList defaultColors;

    /**
     * Must run after setContentView. Each required field starts with a red hint or label as a
     * marker. The phone field gets its own watcher, which validates on its own.
     */
    private void findViews() {
        clinicNameView = findViewById(R.id.gil_clinic_name);
        clinicPhoneView = findViewById(R.id.gil_phone);
        clinicFullAddrView = findViewById(R.id.gil_full_addr);
        clinicAddressLayout = findViewById(R.id.gil_address_vg);
        clinicPhoneLayout = findViewById(R.id.gil_phone_vg);
        reasonForVisitLabelView = findViewById(R.id.reason_for_visit_label_id);
        // Saved before the next line recolors the label, or the red would be captured as the
        // default.
        defaultColors = reasonForVisitLabelView.getTextColors();
        reasonForVisitLabelView.setTextColor(getResources().getColor(R.color.colorRed));
        reasonForVisit = findViewById(R.id.reason_for_visit_id);
        reasonForVisit.setOnItemSelectedListener(this);
        lastNameView = findViewById(R.id.last_name_id);
        lastNameView.addTextChangedListener(watcher);
        lastNameView.setHintTextColor(getResources().getColor(R.color.colorRed));
        firstNameView = findViewById(R.id.first_name_id);
        firstNameView.addTextChangedListener(watcher);
        firstNameView.setHintTextColor(getResources().getColor(R.color.colorRed));
        phoneView = findViewById(R.id.call_back_number_id);
        phoneView.addTextChangedListener(phoneNumberFormattingTextWatcher);
        phoneView.setHintTextColor(getResources().getColor(R.color.colorRed));
        dobView = findViewById(R.id.dob_id);
        dobView.addTextChangedListener(watcher);
        dobView.setHintTextColor(getResources().getColor(R.color.colorRed));
        getInLineButton = findViewById(R.id.get_in_line_button_id);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            validateFieldValues();
        }
    };

    /**
     * All three methods are overridden without calling super, so the platform's own formatting
     * never runs and only the dash insertion below applies.
     */
    private PhoneNumberFormattingTextWatcher phoneNumberFormattingTextWatcher = new PhoneNumberFormattingTextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Insert dashes after the area code and the exchange while typing
            if(null!=s &&
                    (s.length()==3 || s.length()==7)
                    && count != 0){
                // For example, typing "555" gives length 3 with count 1, so the text becomes
                // "555-". The setText call fires this watcher again with length 4, which does not
                // match, so it does not loop. Deleting back to length 3 has count 0 and adds no
                // dash. Ten digits end as "555-123-4567", the 12 characters validation requires.
                phoneView.setText(s + "-");
                // setText puts the cursor at the start, so it is moved to the end to keep typing
                // in order.
                phoneView.setSelection(phoneView.getText().length());
            }
            validateFieldValues();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Method to hide the keyboard
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard from.
        if(activity.getCurrentFocus()!=null){
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void setupDobDatePicker() {
        // No soft keyboard opens for the date-of-birth field, so a date can only come from the
        // picker.
        dobView.setInputType(InputType.TYPE_NULL);
        Calendar newCalendar = Calendar.getInstance();
        dobPickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based, as Calendar.set expects, so it passes straight
                // through.
                newDate.set(year, monthOfYear, dayOfMonth);
                // setText triggers the shared watcher, which revalidates the form.
                dobView.setText(dateFormat.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // The picker opens on today and will not go past it, so no future birth date can be
        // picked.
        dobPickerDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());
    }

    private void setupListeners() {
        clinicAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is URI-encoded before it goes into the maps request format, so
                // spaces and commas stay inside one query value.
                String formattedStr = String.format(Constants.GOOGLE_MAPS_ADDR_REQUEST,
                        Uri.encode(clinicFullAddrView.getText().toString()));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(formattedStr));
                startActivity(intent);
            }
        });

        clinicPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(String.format(Constants.PHONE_REQUEST, clinicPhoneView.getText().toString())));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must exist before findViews, and findViews must run before
        // the Intent text is set and before setupDobDatePicker uses dobView.
        setContentView(R.layout.activity_get_inline);
        dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        findViews();

        Intent intent = getIntent();
        clinicNameView.setText(intent.getStringExtra(Constants.CLINIC_NAME_KEY));
        clinicPhoneView.setText(intent.getStringExtra(Constants.PHONE_KEY));
        // Line breaks become spaces so the address shows on one line and encodes as one query. If
        // the extra is missing, getStringExtra returns null and replace throws.
        clinicFullAddrView.setText(intent.getStringExtra(Constants.FULL_ADDR_KEY).
                replace("\n"," ").replace("\r", " "));

        workFlowId = intent.getStringExtra(Constants.GET_IN_LINE_REQ_WF_ID_PARAM);

        setupDobDatePicker();
        setupUI(findViewById(R.id.activity_get_inline));
        setupListeners();
        // All fields are empty at start, so this disables the button.
        validateFieldValues();
    }

    @Override
    protected void onStop() {
        Log.i(CLASS_TAG, "in onStop");
        super.onStop();
        if(pd != null){
            pd.dismiss();
        }
    }

    @Override
    protected void onPause() {
        Log.i(CLASS_TAG, "in onPause");
        // pd is only non-null after a submit, so this closes the progress dialog if the screen
        // leaves the foreground while a request is running.
        super.onPause();
        if(pd != null){
            pd.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(CLASS_TAG, "in onDestroy");
        super.onDestroy();
        if(pd != null){
            pd.dismiss();
        }
        // A reply that arrives after the screen is gone has no window to show its dialog on.
        if(task != null){
            task.cancel(true);
        }
    }

    /**
     * Walks the whole view tree from the root passed in onCreate. Every view except text boxes
     * gets a listener that hides the keyboard when touched. The listener returns false, so taps
     * still reach the view's own click handling. Any touch listener set earlier on these views is
     * replaced.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(GetInlineActivity.this);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * dobPickerDialog only exists after setupDobDatePicker has run in onCreate.
     */
    public void showCalendar(View v){
        dobPickerDialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The chosen item's text is what gets sent as the reason for visit.
        selectedReasonForVisit = parent.getItemAtPosition(position).toString();
        updateLabelColor(position);
        validateFieldValues();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void updateLabelColor(int position) {
        // Position 0 keeps the label red and any later position restores the saved colors;
        // onItemSelected relies on this split.
        if(position > 0) {
            reasonForVisitLabelView.setTextColor(defaultColors);
        } else {
            reasonForVisitLabelView.setTextColor(getResources().getColor(R.color.colorRed));
        }
    }

    /**
     * Each field must be non-blank and must not equal Constants.NULL_STR, ignoring case. The phone
     * must be exactly 12 characters, so "5551234567" (10) keeps the button off while
     * "555-123-4567" passes. The reason must be set and must not be the prompt string. Any failure
     * disables the button.
     */
    private void validateFieldValues() {
        String firstName = firstNameView.getText().toString();
        String lastName = lastNameView.getText().toString();
        String phone = phoneView.getText().toString();
        String dob = dobView.getText().toString();

        if(null==firstName || firstName.trim().isEmpty() || firstName.equalsIgnoreCase(Constants.NULL_STR)
                || null==lastName || lastName.trim().isEmpty() || lastName.equalsIgnoreCase(Constants.NULL_STR)
                || null==phone || phone.trim().isEmpty() || phone.equalsIgnoreCase(Constants.NULL_STR) || phone.length() != 12
                || null==dob || dob.trim().isEmpty() || dob.equalsIgnoreCase(Constants.NULL_STR) || selectedReasonForVisit == null
                || dob.trim().isEmpty() || selectedReasonForVisit.equalsIgnoreCase(getString(R.string.reason_for_visit_prompt))){
            getInLineButton.setEnabled(false);
        }else {
            getInLineButton.setEnabled(true);
        }
    }

    public void addUserToQueue(View v){
        try{
            // pd is assigned before anything can throw, so the catch below can dismiss it.
            pd = HealthHubUIUtility.showProgressDialog(Constants.USER_ADD_TO_QUEUE_MSG, this);
            JSONObject postData = new JSONObject();
            postData.put(Constants.GET_IN_LINE_REQ_WF_ID_PARAM, workFlowId);
            postData.put(Constants.GET_IN_LINE_REQ_FN_PARAM, firstNameView.getText().toString());
            postData.put(Constants.GET_IN_LINE_REQ_LN_PARAM, lastNameView.getText().toString());
            postData.put(Constants.GET_IN_LINE_REQ_PHONE_PARAM, phoneView.getText().toString());
            postData.put(Constants.GET_IN_LINE_REQ_DOB_PARAM, dobView.getText().toString());
            postData.put(Constants.GET_IN_LINE_REQ_RFV_PARAM, selectedReasonForVisit);
            // The body is keyed by names from Constants; the values are the fields as typed, plus
            // a fixed client id.
            postData.put(Constants.GET_IN_LINE_REQ_CLIENTID_PARAM, "Mobile");
            // The patient's details stay out of the log.
            Log.i(CLASS_TAG, "Posting get-in-line request to Url: " + Constants.GET_IN_LINE_REQ_URL);
            // Kept in a field so onDestroy can cancel it. Only the response callback is
            // registered, so onProgressUpdate is not wired here.
            task=
                    RestRequestsUtil.obtainAddToInstacareQueuePostTask(Constants.GET_IN_LINE_REQ_URL, postData);
            task.setResponseCallback(this);
            task.execute();
        }catch (Exception e){
            pd.dismiss();
            Log.e(CLASS_TAG, "Error while adding user to queue: ", e);
        }
    }

    @Override
    public void onProgressUpdate(int progress) {

    }

    @Override
    public void onRequestSuccess(String result) {
        pd.dismiss();
        Log.i(CLASS_TAG, "Success Response received");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try{
            // The reply must be an object holding "d", which holds the appointment time in
            // milliseconds. A parse, lookup or cast failure goes through onRequestError instead.
            JSONObject resultJSON = new JSONObject(result);
            JSONObject dJSON = (JSONObject)resultJSON.get("d");
            Date appointmentTime = null;
            long aptTimeInLong = (Long)dJSON.get("AppointmentTimeInMilliSeconds");
            appointmentTime = new Date(aptTimeInLong);
            // The message is HTML, so the name is bold and the formatted appointment time is
            // highlighted.
            StringBuilder message = new StringBuilder("<b>")
                    .append(firstNameView.getText().toString()).append(" ").append(lastNameView.getText().toString()).append("</b>")
                    .append(" is added to Queue.");
            if(appointmentTime != null){
                message.append("<br/><br/>Appointment Time: <b><span style=\"background-color:#FFFF00\">").append(df.format(appointmentTime)).append("</span></b>");
            }
            builder.setMessage(Html.fromHtml(message.toString()))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            GetInlineActivity.this.finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }catch (Exception e){
            onRequestError(e);
        }
    }

    @Override
    public void onRequestError(Exception exception) {
        // This can also run after onRequestSuccess has already dismissed pd, so pd may be
        // dismissed twice.
        pd.dismiss();
        Log.e(CLASS_TAG, "Error Response: " + exception);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Error occurred while adding " + lastNameView.getText().toString() + "," + firstNameView.getText().toString() + " to the queue.\n" +
                "Please try again or call to get in line.\nError: " + exception.getMessage())
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // OK only closes the alert and leaves the filled form on screen for
                        // another try.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Leaves the screen without submitting anything.
     */
    public void closeTheDialog(View v){
        finish();
    }
}
