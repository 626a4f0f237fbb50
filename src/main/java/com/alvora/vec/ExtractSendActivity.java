/*
 * Reads the device's last known location into two static fields, then places the report fragment
 * and the sender fragment in their containers. When the report fragment signals continue, its
 * ReportContent is passed to the sender.
 */
package com.alvora.vec;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Holds ReportFragment above ReportSenderFragment and hands the chosen report from one to the
 * other. LATITUD and LONGITUD are the last known location when the screen opens, 0 without one.
 */
public class ExtractSendActivity extends AppCompatActivity implements ReportFragment.ReportInterface {

    public static double LATITUD, LONGITUD;

    ReportFragment reportFragment;
    ReportSenderFragment reportSenderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_send);
        // The location is read before the fragments are committed, so the coordinates are already
        // set when those fragments run.
        readLocation();

        reportFragment = new ReportFragment();
        reportSenderFragment = new ReportSenderFragment();
        getFragmentManager().beginTransaction()
                .add(R.id.fragment_container_report, reportFragment, "ReportFragment")
                .add(R.id.fragment_container_sender, reportSenderFragment, "ReportSenderFragment")
                .commit();
    }

    private void readLocation() {
        // Reset first because the fields are static and would otherwise keep an earlier screen's
        // fix.
        LATITUD = 0;
        LONGITUD = 0;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Takes the first enabled provider that has a cached fix; no new fix is requested. A
            // SecurityException, thrown when location permission is missing, leaves both values at
            // 0.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    LATITUD = location.getLatitude();
                    LONGITUD = location.getLongitude();
                    return;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onContinueButtonClicked() {
        // Both fragments exist from onCreate on, so this only passes the current content across.
        reportSenderFragment.setReportContent(reportFragment.getReportContent());
    }
}
