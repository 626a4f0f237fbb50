/*
 * Wires each home button to start its own screen; ScreensTest checks the same button-to-screen
 * pairs in this order.
 */
package com.alvora.vec;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Home after sign-in: one button for each screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        open(R.id.btnSmogReports, SmogReportsActivity.class);
        open(R.id.btnPhotoReports, PhotoReportsActivity.class);
        open(R.id.btnManual, ManualActivity.class);
        open(R.id.btnVecdata, VecdataActivity.class);
        open(R.id.btnSettings, SettingsActivity.class);
    }

    /**
     * Binds one button to one activity class. screen is final so the click listener can use it,
     * and each click starts a new instance of that screen.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
