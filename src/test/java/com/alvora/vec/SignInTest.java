package com.alvora.vec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alvora.vec.Globals.MyGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The README's start command: the launcher from the manifest, started as the system would. */
    @Test
    public void theLauncherStartsTheSignInScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.alvora.vec");
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        LoginActivity login = (LoginActivity) Robolectric.buildActivity(launcher.asSubclass(LoginActivity.class), launch).setup().get();
        assertEquals("Ver. 2.1.0", login.txtVersion.getText().toString());
    }

    @Test
    public void rightPasswordOpensHomeAndTheNextStartSignsInByItself() {
        LoginActivity login = TestSupport.signIn(TestSupport.EMAIL, TestSupport.PASSWORD);
        login.cbRemember.setChecked(true);
        TestSupport.waitFor(() -> MyGlobals.user != null);

        assertEquals("tallerdemo", MyGlobals.user.name);
        assertEquals(7, MyGlobals.user.userid);
        assertTrue(MyGlobals.user.sessionName.startsWith("SESS"));
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        MyGlobals.user = null;
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(TestSupport.EMAIL, again.editEmail.getText().toString());
        assertEquals(TestSupport.PASSWORD, again.editPassword.getText().toString());
        TestSupport.waitFor(() -> MyGlobals.user != null);
    }

    @Test
    public void withoutRecordarmeOnlyTheEmailIsRemembered() {
        TestSupport.signIn();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(TestSupport.EMAIL, again.editEmail.getText().toString());
        assertEquals("", again.editPassword.getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = TestSupport.signIn(TestSupport.EMAIL, "mala");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("incorrectos"));
        assertEquals(null, MyGlobals.user);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldShowsTheDialog() {
        TestSupport.signIn("", TestSupport.PASSWORD);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals("Es necesario llenar todos los campos", message.getText().toString());
    }

    @Test
    public void registerAndVideoOpenTheirPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.txtRegister.performClick();
        assertEquals("https://portal.example//customer/account/create/", shadowOf(login).getNextStartedActivity().getDataString());
        login.btnVideo.performClick();
        Intent video = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().startsWith("https://www.youtube.com/watch"));
    }
}
