/*
 * Hosts a manual report form and swaps it for a result screen once the form reports whether
 * sending worked. The activity implements both fragments' callbacks: ManualReportFragment calls
 * sendingManualReportResult, which picks an ok or error icon and replaces the container with
 * ResultFragment, and ResultFragment's ok button leaves the activity. The chosen icon id and text
 * live in fields and in the saved instance state, so after recreation onAttachFragment can hand
 * them to the ResultFragment the system re-attaches.
 */
package com.alvora.vec;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class ManualActivity extends AppCompatActivity implements ResultFragment.OnOkButtonClicked,
        ManualReportFragment.ManualReportSender {

    ManualReportFragment manualReportFragment;
    ResultFragment resultFragment;
    FragmentTransaction fragmentTransaction;
    private int resultResID;
    private String resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) { // read before super.onCreate re-attaches a shown ResultFragment
            resultResID = savedInstanceState.getInt("resultResID");
            resultText = savedInstanceState.getString("resultText");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fragmentTransaction = getFragmentManager().beginTransaction();
        manualReportFragment = new ManualReportFragment();
        // On recreation super.onCreate may already have re-attached the ResultFragment and
        // onAttachFragment stored it in this field; the null check keeps that instance.
        if (resultFragment == null) resultFragment = new ResultFragment();
        // After recreation the fragment manager restores whichever fragment was showing, so the
        // form is added only on a fresh start to avoid stacking a second copy.
        if (savedInstanceState == null) fragmentTransaction.add(R.id.fragment_container_manual,
                manualReportFragment,
                "ManualReportFragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {

        // Runs for every fragment that attaches. It looks up ResultFragment by tag rather than
        // using the argument, and when found pushes the stored icon and text into it.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment frag = fragmentManager.findFragmentByTag("ResultFragment");
        if (frag != null) {
            resultFragment = (ResultFragment) frag;
            resultFragment.setResultImage(resultResID);
            resultFragment.setResultText(resultText);
        }

        super.onAttachFragment(fragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("resultResID", resultResID);
        outState.putString("resultText", resultText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any action bar item goes back
        super.onBackPressed();

        return true;
    }

    @Override
    public void sendingManualReportResult(boolean result, String resultText) {
        if (result)
            showResultFragment(R.drawable.ic_action_ok, resultText);
        else
            showResultFragment(R.drawable.ic_action_error, resultText);
    }

    /**
     * replace removes the form, and nothing is added to the back stack, so back from the result
     * screen leaves the activity instead of returning to the form.
     */
    private void showResultFragment(int resultImageResID, String resultText) {
        fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container_manual,
                resultFragment,
                "ResultFragment");
        fragmentTransaction.commit();

        // commit runs later, so the fields are set before the fragment attaches and
        // onAttachFragment reads them. For example a failed send stores ic_action_error with the
        // report_no_sent text.
        this.resultResID = resultImageResID;
        this.resultText = resultText;
    }

    @Override
    public void okButtonClicked() {
        // With no back stack entry this finishes the activity.
        super.onBackPressed();
    }
}
