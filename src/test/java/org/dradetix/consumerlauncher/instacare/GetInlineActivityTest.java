/*
 * Fills in the get-in-line form as a user would and checks what reaches ClinicNetworkStub's
 * queues. It also checks which field states enable the submit button, the dialogs after success or
 * refusal, and that nothing shows once the screen is gone. Forms open either from a clinic card in
 * the list or directly from an intent carrying the address and workflow id extras.
 */
package org.dradetix.consumerlauncher.instacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import clinicnetwork.ClinicNetworkStub;

import java.util.Map;

import org.dradetix.consumerlauncher.AppHost;
import org.dradetix.consumerlauncher.R;
import org.dradetix.consumerlauncher.util.Constants;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GetInlineActivityTest {

    /**
     * Read after a submit to see the patients queued for each workflow id.
     */
    private ClinicNetworkStub stub;

    @Before
    public void setUp() throws Exception {
        // Points the service URLs at the stub and makes AsyncTasks run as soon as they are
        // executed. A submit's request therefore finishes inside the click, and only its result
        // waits for the main looper.
        stub = AppHost.start();
    }

    /**
     * Appends one character at a time so the field's text watchers run on each change, as in
     * typing; ten digits such as 8015550199 come out as 801-555-0199.
     */
    private static void type(Activity form, int id, String text) {
        EditText field = form.findViewById(id);
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private static void pickBirthDate(Activity form) {
        form.findViewById(R.id.dob_id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker allows no date after now.
        assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        // Months count from 0, so 4 is May and the form sends 05/17/1990.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pickReason(Activity form, int position) {
        ((Spinner) form.findViewById(R.id.reason_for_visit_id)).setSelection(position);
        // Idles so the spinner's selection reaches its listener before the button state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills every field with valid values, with reason as the spinner position; position 0 leaves
     * the form unsendable.
     */
    private static void fillIn(Activity form, int reason) {
        type(form, R.id.first_name_id, "Ann");
        type(form, R.id.last_name_id, "Lee");
        type(form, R.id.call_back_number_id, "8015550199");
        pickBirthDate(form);
        pickReason(form, reason);
    }

    private static boolean canSubmit(Activity form) {
        return form.findViewById(R.id.get_in_line_button_id).isEnabled();
    }

    @Test
    public void validFormFromAClinicCardJoinsTheQueueAndOkCloses() throws Exception {
        Activity list = InstacareListTest.openListNearRiverton();
        InstacareListTest.card(list, "Riverton KidsCare").findViewById(R.id.get_in_line_view_group).performClick();
        Activity form = AppHost.next(list);
        assertEquals("Riverton KidsCare", ((TextView) form.findViewById(R.id.gil_clinic_name)).getText().toString());
        assertEquals("12253 S 4000 W Riverton, 84065", ((TextView) form.findViewById(R.id.gil_full_addr)).getText().toString());
        form.findViewById(R.id.gil_phone_vg).performClick();
        assertEquals("tel:801-555-0201", shadowOf(form).getNextStartedActivity().getData().toString());
        // Counts the patients already queued for WF-1002, so the new one is expected at this
        // index.
        int queued = stub.queue("WF-1002").size();

        fillIn(form, 2);
        assertTrue(canSubmit(form));
        form.findViewById(R.id.get_in_line_button_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, String> patient = stub.queue("WF-1002").get(queued);
        assertEquals("Ann", patient.get("firstName"));
        // Sent with the dashes the field added while typing.
        assertEquals("801-555-0199", patient.get("phoneNumber"));
        assertEquals("05/17/1990", patient.get("dateOfBirth"));
        assertEquals("Fever", patient.get("reasonForVisit"));
        // Neither the phone number nor the birth date may appear in any log message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("801-555-0199") || item.msg.contains("05/17/1990"));
        }
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(done).getMessage().toString();
        assertTrue(message, message.startsWith("Ann Lee is added to Queue.") && message.contains("Appointment Time: "));
        // OK on the success dialog closes the form.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void buttonEnabledOnlyWhenEveryFieldIsValid() throws Exception {
        Intent intent = new Intent().putExtra(Constants.FULL_ADDR_KEY, "1 Main St").putExtra(Constants.GET_IN_LINE_REQ_WF_ID_PARAM, "WF-1001");
        Activity form = Robolectric.buildActivity(GetInlineActivity.class, intent).setup().get();
        pickReason(form, 0);
        type(form, R.id.first_name_id, "Ann");
        type(form, R.id.last_name_id, "Lee");
        // Nine digits, so the phone stays invalid until the tenth.
        type(form, R.id.call_back_number_id, "801555019");
        pickBirthDate(form);
        // Reason position 0 still blocks the button.
        assertFalse(canSubmit(form));
        pickReason(form, 1);
        assertFalse(canSubmit(form));
        // The tenth digit completes 8015550199, which is formatted and valid, so every field is
        // now valid.
        type(form, R.id.call_back_number_id, "9");
        assertEquals("801-555-0199", ((EditText) form.findViewById(R.id.call_back_number_id)).getText().toString());
        assertTrue(canSubmit(form));
        pickReason(form, 0);
        assertFalse(canSubmit(form));
        pickReason(form, 1);
        ((EditText) form.findViewById(R.id.last_name_id)).setText(" ");
        assertFalse(canSubmit(form));
        ((EditText) form.findViewById(R.id.last_name_id)).setText("Lee");
        ((EditText) form.findViewById(R.id.dob_id)).setText("");
        assertFalse(canSubmit(form));
    }

    @Test
    public void refusalShowsTheErrorDialogAndTheFormStays() throws Exception {
        Intent intent = new Intent().putExtra(Constants.FULL_ADDR_KEY, "9660 S 1300 E").putExtra(Constants.GET_IN_LINE_REQ_WF_ID_PARAM, "WF-1004");
        Activity form = Robolectric.buildActivity(GetInlineActivity.class, intent).setup().get();
        fillIn(form, 3);
        form.findViewById(R.id.get_in_line_button_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The stub refuses WF-1004, so its queue stays empty and the error dialog quotes the
        // refusal, with the name written as last,first.
        assertTrue(stub.queue("WF-1004").isEmpty());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("Error occurred while adding Lee,Ann to the queue."));
        assertTrue(message, message.contains("Alta View InstaCare takes no check-in now"));
        assertFalse(form.isFinishing());
        // The typed values stay so the user can retry.
        assertEquals("Ann", ((EditText) form.findViewById(R.id.first_name_id)).getText().toString());
    }

    @Test
    public void leavingWhileTheRequestRunsShowsNoDialogOnTheClosedScreen() throws Exception {
        Intent intent = new Intent().putExtra(Constants.FULL_ADDR_KEY, "12253 S 4000 W").putExtra(Constants.GET_IN_LINE_REQ_WF_ID_PARAM, "WF-1002");
        ActivityController<GetInlineActivity> controller = Robolectric.buildActivity(GetInlineActivity.class, intent).setup();
        fillIn(controller.get(), 1);
        controller.get().findViewById(R.id.get_in_line_button_id).performClick();
        // Counts the dialogs shown so far, including any from the click itself.
        int shown = ShadowDialog.getShownDialogs().size();

        // The screen is destroyed before the looper delivers the request's result, which must then
        // show no dialog.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
