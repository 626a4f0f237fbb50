/*
 * Collects a vehicle diagnostic report in text fields, posts their values as a URL-encoded form
 * together with the logged-in user's id and diagnostic count, and tells the host activity whether
 * it was sent. The host must implement ManualReportSender: onAttach captures it, and the request's
 * callback calls it with a success flag and a localized message. The raw server reply is also
 * written to loggerManualTextView.
 */
package com.alvora.vec;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvora.vec.Globals.MyGlobals;
import com.alvora.vec.Requests.AsyncWebRequest;
import com.alvora.vec.Requests.CallBackWebRequest;

public class ManualReportFragment extends Fragment {


    EditText
            emailEditText,
            nameEditText,
            addressEditText,
            stateEditText,
            cityEditText,
            phoneEditText,
            modelEditText,
            brandEditText,
            yearEditText,
            vinEditText,
            troubleCodesEditText,
            reportedFaultEditText,
            detectedFaultsEditText,
            recommendationsEditText,
            budgetEditText,
            repairTimeEditText,
            technicianEditText,
            sloganEditText,
            notesEditText;

    Button
            sendManualReportButton;

    TextView
            loggerManualTextView;

    ManualReportSender manualReportSender;

    /**
     * result is true when the server reply matched a success marker; resultText is the localized
     * message for the host to show.
     */
    public interface ManualReportSender{
        void sendingManualReportResult(boolean result, String resultText);
    }

    public ManualReportFragment() {
        // Required empty public constructor
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement ManualReportSender. A failed cast is swallowed and leaves the
        // field null, and the response callback calls through that field.
        try{
            manualReportSender = (ManualReportSender) activity;
        }catch (Exception ex){

        }

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        View fraView =  inflater.inflate(R.layout.fragment_manual, container, false);

        emailEditText           = (EditText) fraView.findViewById(R.id.email_manual_edit);
        nameEditText            = (EditText) fraView.findViewById(R.id.name_manual_edit);
        addressEditText         = (EditText) fraView.findViewById(R.id.address_manual_edit);
        stateEditText           = (EditText) fraView.findViewById(R.id.state_manual_edit);
        cityEditText            = (EditText) fraView.findViewById(R.id.city_manual_edit);
        phoneEditText           = (EditText) fraView.findViewById(R.id.phone_manual_edit);
        brandEditText           = (EditText) fraView.findViewById(R.id.brand_manual_edit);
        modelEditText           = (EditText) fraView.findViewById(R.id.model_manual_edit);
        yearEditText            = (EditText) fraView.findViewById(R.id.year_manual_edit);
        vinEditText             = (EditText) fraView.findViewById(R.id.vin_manual_edit);
        troubleCodesEditText    = (EditText) fraView.findViewById(R.id.trouble_code_manual_edit);
        reportedFaultEditText   = (EditText) fraView.findViewById(R.id.fault_manual_edit);
        detectedFaultsEditText  = (EditText) fraView.findViewById(R.id.detected_fault_manual_edit);
        recommendationsEditText = (EditText) fraView.findViewById(R.id.recommendations_manual_edit);
        budgetEditText          = (EditText) fraView.findViewById(R.id.budget_manual_edit);
        repairTimeEditText      = (EditText) fraView.findViewById(R.id.repair_time_edit);
        technicianEditText      = (EditText) fraView.findViewById(R.id.technician_manual_edit);
        sloganEditText          = (EditText) fraView.findViewById(R.id.slogan_manual_edit);
        notesEditText           = (EditText) fraView.findViewById(R.id.notes_manual_edit);

        sendManualReportButton  = (Button) fraView.findViewById(R.id.send_manual_report_button);

        loggerManualTextView    = (TextView) fraView.findViewById(R.id.logger_manual_text);

        sendManualReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before sending. hideSoftKeyboard needs some view in the activity to hold
                // focus.
                ManualReportFragment.hideSoftKeyboard(ManualReportFragment.this.getActivity());

                // Needs MyGlobals.user, set by a successful login. The numeric user id and count
                // are inserted as is, while each text value goes through Uri.encode so '&', '=' or
                // spaces cannot break the body; a name "A&B" is sent as "A%26B". Keys are sent
                // exactly as written, including their case.
                AsyncWebRequest webRequest = new AsyncWebRequest(ManualReportFragment.this.getActivity(),"https://portal.example/manual_diagnostico_app.php",
                        "user_id=" + MyGlobals.user.userid +
                                "&diagnosticos_total=" + MyGlobals.user.total_diagnostic +
                                "&email=" + Uri.encode(emailEditText.getText().toString()) +
                                "&nombre=" + Uri.encode(nameEditText.getText().toString()) +
                                "&direccion=" + Uri.encode(addressEditText.getText().toString()) +
                                "&ciudad=" + Uri.encode(cityEditText.getText().toString()) +
                                "&estado=" + Uri.encode(stateEditText.getText().toString()) +
                                "&modelo=" + Uri.encode(modelEditText.getText().toString()) +
                                "&marca=" + Uri.encode(brandEditText.getText().toString()) +
                                "&ano=" + Uri.encode(yearEditText.getText().toString()) +
                                "&vin=" + Uri.encode(vinEditText.getText().toString()) +
                                "&averia=" + Uri.encode(troubleCodesEditText.getText().toString()) +
                                "&fallareportada=" + Uri.encode(reportedFaultEditText.getText().toString()) +
                                "&Fallasdetectadas=" + Uri.encode(detectedFaultsEditText.getText().toString()) +
                                "&recomendaciones=" + Uri.encode(recommendationsEditText.getText().toString()) +
                                "&presupuesto=" + Uri.encode(budgetEditText.getText().toString()) +
                                "&tiempo=" + Uri.encode(repairTimeEditText.getText().toString()) +
                                "&tecnico=" + Uri.encode(technicianEditText.getText().toString()) +
                                "&slogan=" + Uri.encode(sloganEditText.getText().toString()) +
                                "&comentarios=" + Uri.encode(notesEditText.getText().toString()));
                // The delegate is assigned before execute so it is in place when the reply
                // arrives.
                webRequest.delegate = new CallBackWebRequest() {
                    @Override
                    public void done(String result) {
                        loggerManualTextView.setText(result);
                        // Success is judged only by text: a reply containing either marker counts
                        // as sent, and anything else, an empty reply included, counts as a
                        // failure. For example a reply containing "Correo enviado!" yields true
                        // with the report_sent string.
                        if (!result.contains("Enviar a:") && !result.contains("Correo enviado!"))
                            manualReportSender.sendingManualReportResult(false,
                                    ManualReportFragment.this.getResources().getString(R.string.report_no_sent));
                        else
                            manualReportSender.sendingManualReportResult(true,
                                    ManualReportFragment.this.getResources().getString(R.string.report_sent));
                    }
                };
                webRequest.execute();
            }
        });

        return fraView;
    }

    /**
     * Uses the window token of the currently focused view. getCurrentFocus returns null when no
     * view has focus, so callers must make sure one does.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

}
