package com.alvora.vec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvora.vec.Globals.MyGlobals;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Waits for the web stand-in's replies, and signs in through LoginActivity. */
class TestSupport {

    static final String EMAIL = "taller@example.com", PASSWORD = "secreto123";

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static LoginActivity signIn(String email, String password) {
        MyGlobals.user = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.editEmail.setText(email);
        login.editPassword.setText(password);
        login.btnLogin.performClick();
        return login;
    }

    /** Signs in and takes the home screen's intent off the queue of started activities. */
    static void signIn() {
        LoginActivity login = signIn(EMAIL, PASSWORD);
        waitFor(() -> MyGlobals.user != null);
        shadowOf(login).getNextStartedActivity();
    }
}
