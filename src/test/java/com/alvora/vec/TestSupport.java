package com.alvora.vec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alvora.vec.Globals.MyGlobals;
import com.alvora.vec.ListAdapter.ReportsAdapter;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Waits for the web stand-in's replies, finds rows and started screens, and signs in through LoginActivity. */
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

    /** The row of a list that shows the inspection with this id. */
    static int row(ReportsAdapter adapter, String id) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).id.equals(id)) return i;
        }
        throw new AssertionError("no inspection " + id);
    }

    static boolean started(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(screen.getName());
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
