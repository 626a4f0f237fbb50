/*
 * Robolectric tests that fill and send the manual report form. They check the result screen with
 * an email and without one, including after the activity is recreated.
 */
package com.alvora.vec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alvora.vec.Globals.MyGlobals;
import com.alvora.vec.Globals.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ManualReportTest {

    /**
     * Sets a blank user, brings ManualActivity up to resumed and fills email, name and VIN. It
     * then makes the notes field the current focus, clicks send and waits until the result
     * fragment is visible. The controller is returned so a test can recreate the activity.
     */
    static ActivityController<ManualActivity> send(String email) {
        MyGlobals.user = new User();
        ActivityController<ManualActivity> controller = Robolectric.buildActivity(ManualActivity.class).setup();
        ManualActivity manual = controller.get();
        ManualReportFragment form = manual.manualReportFragment;
        form.emailEditText.setText(email);
        form.nameEditText.setText("Juan Pérez");
        form.vinEditText.setText("3N1EB31S5FK000101");
        shadowOf(manual).setCurrentFocus(form.notesEditText);
        form.sendManualReportButton.performClick();
        TestSupport.waitFor(() -> manual.resultFragment.isVisible());
        return controller;
    }

    @Test
    public void aFilledFormIsSentKeptOnATurnAndOkGoesBack() {
        // An address with a plus sign checks that it reaches the log text unchanged.
        ActivityController<ManualActivity> controller = send("cliente+taller@example.com");
        String reply = controller.get().manualReportFragment.loggerManualTextView.getText().toString();
        assertTrue(reply, reply.contains("Enviar a: cliente+taller@example.com"));
        // After recreate the form fragment must not come back, while the result fragment keeps its
        // OK image and sent text.
        ManualActivity manual = controller.recreate().get();
        assertNull(manual.getFragmentManager().findFragmentByTag("ManualReportFragment"));
        assertEquals(R.drawable.ic_action_ok, shadowOf(manual.resultFragment.resultImage.getDrawable()).getCreatedFromResId());
        assertEquals(manual.getString(R.string.report_sent), manual.resultFragment.resultText.getText().toString());
        // OK must close the screen.
        manual.resultFragment.okButton.performClick();
        assertTrue(manual.isFinishing());
    }

    @Test
    public void withoutAnEmailTheReportIsNotSent() {
        // An empty email must lead to the error image and the not-sent text instead.
        ManualActivity manual = send("").get();
        assertEquals(R.drawable.ic_action_error, shadowOf(manual.resultFragment.resultImage.getDrawable()).getCreatedFromResId());
        assertEquals(manual.getString(R.string.report_no_sent), manual.resultFragment.resultText.getText().toString());
    }
}
