/*
 * Robolectric tests of the smaller screens: home navigation, the profile opened from the account
 * icon, the email setting, the VEC data view and its share, and FCM token logging.
 */
package com.alvora.vec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alvora.vec.Globals.MyGlobals;
import com.alvora.vec.Globals.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void homeOpensEachScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btnSmogReports, R.id.btnPhotoReports, R.id.btnManual, R.id.btnVecdata, R.id.btnSettings};
        Class<?>[] screens = {SmogReportsActivity.class, PhotoReportsActivity.class, ManualActivity.class, VecdataActivity.class, SettingsActivity.class};
        // getNextStartedActivity takes started intents in order, so after each click it returns
        // that click's intent, which is matched with the screen at the same index.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theAccountIconShowsTheProfile() {
        // Only the name and workshop name are set, so the city check proves an unset field shows
        // as empty.
        MyGlobals.user = new User();
        MyGlobals.user.name = "tallerdemo";
        MyGlobals.user.tallerName = "Taller Centro";
        PhotoReportsActivity list = Robolectric.buildActivity(PhotoReportsActivity.class).setup().get();
        list.imgAccount.performClick();
        Intent profileIntent = shadowOf(list).getNextStartedActivity();
        // The profile is built from the exact intent the icon started.
        ProfileDetailsActivity profile = Robolectric.buildActivity(ProfileDetailsActivity.class, profileIntent).setup().get();
        assertEquals("tallerdemo", ((TextView) profile.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Taller Centro", ((TextView) profile.findViewById(R.id.txtTallerName)).getText().toString());
        assertEquals("", ((TextView) profile.findViewById(R.id.txtTallerCity)).getText().toString());
    }

    @Test
    public void settingsKeepsOnlyAValidEmail() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The padded address is saved trimmed. The second, invalid value gets the format toast and
        // must not replace it, since the new instance below reads back the first one.
        settings.editEmail.setText(" taller@example.com ");
        settings.btnsave.performClick();
        settings.editEmail.setText("no es correo");
        settings.btnsave.performClick();
        assertEquals("Correo no tiene formato valido", ShadowToast.getTextOfLatestToast());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("taller@example.com", again.editEmail.getText().toString());
    }

    @Test
    public void withoutADiagnosticsFileThereIsNothingToShare() {
        // With no data file yet, the screen shows the no-file message and hides the share button.
        VecdataActivity vecdata = Robolectric.buildActivity(VecdataActivity.class).setup().get();
        assertEquals("No hay un archivo de diagnosticos aun.", vecdata.txtVecdata.getText().toString());
        assertEquals(View.GONE, vecdata.btnShare.getVisibility());
    }

    @Test
    public void vecDataFromALogIsShownAndShared() {
        TestVECDataActivity test = Robolectric.buildActivity(TestVECDataActivity.class).setup().get();
        // Generate must produce text in the generateVecData shape: the id line, each section
        // title, then rows with their cols joined by tabs. The checks cover the start, one monitor
        // row and the last rows.
        test.findViewById(R.id.btnGenerate).performClick();
        String text = ((TextView) test.findViewById(R.id.txtResultado)).getText().toString();
        assertTrue(text, text.startsWith("31893\nVIN\n"));
        assertTrue(text, text.contains("\nMONITORES\nMISFIRE\tCOMPLETA\n"));
        assertTrue(text, text.endsWith("\nPermanent Codes:0\nPending Codes:0\nFreeze Frame:0\n"));

        // A new VecdataActivity must show exactly the generated text.
        VecdataActivity vecdata = Robolectric.buildActivity(VecdataActivity.class).setup().get();
        assertEquals(text, vecdata.txtVecdata.getText().toString());
        vecdata.btnShare.performClick();
        // The started intent carries the share intent under EXTRA_INTENT, as a chooser does, and
        // its stream must be the file URI of Documents/VEC/vecdata.txt.
        Intent share = shadowOf(vecdata).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "VEC/vecdata.txt");
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aNewFcmTokenIsLogged() {
        // onNewToken is called directly on a created service; the first log entry under the
        // FCM_TOKEN tag must be the token itself.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-123");
        assertEquals("token-123", ShadowLog.getLogsForTag("FCM_TOKEN").get(0).msg);
    }
}
