/*
 * Lets the user choose which parts of a diagnostic report to include, and builds the report text
 * from a file in a VEC folder on external storage. When the view is made,
 * getReportSupportedFeatures reads the file once, sets the four supported flags, and checks or
 * disables the matching boxes. The "all" box then toggles only the supported diagnostic boxes plus
 * the six general ones. Later, the host calls getReportContent, which rereads the file, cuts out
 * each supported section whose box is unchecked, and copies the six other box states into a
 * ReportContent. The host activity must implement ReportInterface to receive continue events.
 */
package com.alvora.vec;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ReportFragment extends Fragment
{
    /**
     * The six general boxes (vehicle, client, costs, comments, reported fault, diagnostic results)
     * are never disabled here, while the trouble code, freeze frame, live data and monitor boxes
     * follow the supported flags.
     */
    CheckBox allCheckBox, troubleCodesCheckBox, freezeFrameCheckBox, liveDataCheckBox, monitorsCheckBox,
                vehicleInfoCheckBox, clientInfoCheckBox, estimatedCostsCheckBox, commentsCheckBox,reportedFaultCheckBox,diagnosticResultsCheckBox;

    /**
     * These flags are set only by getReportSupportedFeatures. They gate both the "all" box and
     * section removal in getDesiredDiagnosticFeatures.
     */
    boolean troubleCodesSupported, freezeFrameSupported, liveDataSupported, monitorsSupported;

    Button continueButton;

    /**
     * The host callback is assigned only in onAttach, and only when the activity implements
     * ReportInterface.
     */
    ReportInterface reportInterface;

    ReportContent reportContent;

    /**
     * Implemented by the host activity, which receives both button clicks and the automatic call
     * made once the view exists.
     */
    public interface ReportInterface
    {
        public void onContinueButtonClicked();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A failed cast from an activity without ReportInterface is caught and ignored,
            // leaving reportInterface unassigned.
            reportInterface = (ReportInterface) activity;
        }
        catch (Exception e)
        {

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_report, container, false);

        // The flags are reset before the file is read, so a re-created view treats everything as
        // unsupported until onViewCreated rescans.
        troubleCodesSupported = false;
        freezeFrameSupported = false;
        liveDataSupported = false;
        monitorsSupported = false;

        allCheckBox = (CheckBox) root.findViewById(R.id.all_checkBox);
        troubleCodesCheckBox = (CheckBox) root.findViewById(R.id.trouble_codes_checkbox);
        freezeFrameCheckBox = (CheckBox) root.findViewById(R.id.freeze_frame_checkbox);
        liveDataCheckBox = (CheckBox) root.findViewById(R.id.live_data_checkbox);
        monitorsCheckBox = (CheckBox) root.findViewById(R.id.monitors_checkbox);
        vehicleInfoCheckBox = (CheckBox) root.findViewById(R.id.vehicle_information_checkbox);
        clientInfoCheckBox = (CheckBox) root.findViewById(R.id.client_information_checkbox);
        estimatedCostsCheckBox = (CheckBox) root.findViewById(R.id.estimated_repair_cost_checkbox);
        commentsCheckBox = (CheckBox) root.findViewById(R.id.comments_checkbox);
        reportedFaultCheckBox = (CheckBox) root.findViewById(R.id.reported_fault_checkbox);
        diagnosticResultsCheckBox = (CheckBox) root.findViewById(R.id.diagnostic_results_checkbox);

        continueButton = (Button) root.findViewById(R.id.continue_button);

        // Unsupported diagnostic boxes are skipped, so they stay unchecked and disabled, while the
        // six general boxes always follow the "all" state.
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(troubleCodesSupported)
                {
                    troubleCodesCheckBox.setChecked(isChecked);
                }

                if(freezeFrameSupported)
                {
                    freezeFrameCheckBox.setChecked(isChecked);
                }

                if(liveDataSupported)
                {
                    liveDataCheckBox.setChecked(isChecked);
                }

                if(monitorsSupported)
                {
                    monitorsCheckBox.setChecked(isChecked);
                }

                vehicleInfoCheckBox.setChecked(isChecked);
                clientInfoCheckBox.setChecked(isChecked);
                estimatedCostsCheckBox.setChecked(isChecked);
                commentsCheckBox.setChecked(isChecked);
                reportedFaultCheckBox.setChecked(isChecked);
                diagnosticResultsCheckBox.setChecked(isChecked);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reportInterface.onContinueButtonClicked();
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // The scan runs before the callback, so the host sees flags and boxes that match the file.
        // The host is notified at once, without waiting for a click.
        getReportSupportedFeatures();
        reportInterface.onContinueButtonClicked();

        super.onViewCreated(view, savedInstanceState);
    }

    private void getReportSupportedFeatures()
    {
        try
        {
            // The folder is created if absent, but a missing file still makes FileInputStream
            // throw an IOException. In that case every flag stays false and no box is disabled.
            File sdcard = new File(Environment.getExternalStorageDirectory(), "VEC");
            if(!sdcard.exists())
            {
                sdcard.mkdirs();
            }

            //Get the text file
            File file = new File(sdcard, getString(R.string.default_file_name));

            //Read text from file
            String vec_xml;

            //Find the size of the file
            byte[] buffer = new byte[(int) file.length()];
            // readFully fills a buffer sized from file.length(), so the whole file becomes one
            // UTF-8 string. An empty file gives an empty string, and every feature is then marked
            // unsupported.
            try (DataInputStream dis = new DataInputStream(new FileInputStream(file)))
            {
                dis.readFully(buffer);
            }

            vec_xml = new String(buffer, "UTF-8");

            // Support is detected by a plain substring test. The title text must follow <section>
            // directly, with no whitespace or attributes between them.
            if(vec_xml.contains("<section><title>MONITOR STATUS"))
            {
                monitorsSupported = true;
                monitorsCheckBox.setChecked(true);
            }
            else
            {
                monitorsSupported = false;
                monitorsCheckBox.setChecked(false);
                // An unsupported box is also disabled, so the user cannot select a section the
                // file lacks.
                monitorsCheckBox.setEnabled(false);
            }

            // Trouble codes count as supported when either the permanent or the pending section is
            // present; the removal step handles each one separately.
            if(vec_xml.contains("<section><title>Permanent Codes") || vec_xml.contains("<section><title>Pending Codes"))
            {
                troubleCodesSupported = true;
                troubleCodesCheckBox.setChecked(true);
            }
            else
            {
                troubleCodesSupported = false;
                troubleCodesCheckBox.setChecked(false);
                troubleCodesCheckBox.setEnabled(false);
            }

            if(vec_xml.contains("<section><title>Freeze Frame"))
            {
                freezeFrameSupported = true;
                freezeFrameCheckBox.setChecked(true);
            }
            else
            {
                freezeFrameSupported = false;
                freezeFrameCheckBox.setChecked(false);
                freezeFrameCheckBox.setEnabled(false);
            }

            if(vec_xml.contains("<section><title>Live Data"))
            {
                liveDataSupported = true;
                liveDataCheckBox.setChecked(true);
            }
            else
            {
                liveDataSupported = false;
                liveDataCheckBox.setChecked(false);
                liveDataCheckBox.setEnabled(false);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh ReportContent on every call from the file and the current box states, so it
     * reflects the latest choices.
     */
    public ReportContent getReportContent()
    {
        reportContent = new ReportContent();

        // Only the four diagnostic choices change the XML text; the six other choices are passed
        // on as flags.
        reportContent.reportXmlText =  getDesiredDiagnosticFeatures();
        reportContent.clientInformation = clientInfoCheckBox.isChecked();
        reportContent.vehicleInformation = vehicleInfoCheckBox.isChecked();
        reportContent.estimatedCost = estimatedCostsCheckBox.isChecked();
        reportContent.comments = commentsCheckBox.isChecked();
        reportContent.reportedFault = reportedFaultCheckBox.isChecked();
        reportContent.diagnosticResults = diagnosticResultsCheckBox.isChecked();

        return reportContent;
    }

    /**
     * Returns the file text with unchecked supported sections removed, or an empty string if
     * reading the file throws an IOException.
     */
    private String getDesiredDiagnosticFeatures()
    {
        String vec_xml = "";

        try
        {
            File sdcard = new File(Environment.getExternalStorageDirectory(), "VEC");
            if(!sdcard.exists())
            {
                sdcard.mkdirs();
            }

            //Get the text file
            File file = new File(sdcard, getString(R.string.default_file_name));

            //Read text from file

            //Find the size of the file
            byte[] buffer = new byte[(int) file.length()];
            try (DataInputStream dis = new DataInputStream(new FileInputStream(file)))
            {
                dis.readFully(buffer);
            }

            vec_xml = new String(buffer, "UTF-8");

            String substringedString;
            int index;
            // A section is cut only when the scan found it and its box is now unchecked; a checked
            // or unsupported section stays as it is in the file.
            if(monitorsSupported)
            {
                if(!monitorsCheckBox.isChecked())
                {
                    index = vec_xml.indexOf("<section><title>MONITOR STATUS");
                    substringedString = vec_xml.substring(index);
                    // The cut runs from the section's start to the end of the first closing tag
                    // after it, and 10 is the length of "</section>". For example, a section at
                    // 100 whose closing tag starts 40 characters later gives substring(100, 150).
                    // String.replace then removes every identical copy of that block.
                    vec_xml = vec_xml.replace(vec_xml.substring(index, index + substringedString.indexOf("</section>") + 10), "");
                }
            }


            if(troubleCodesSupported)
            {
                if(!troubleCodesCheckBox.isChecked())
                {
                    // Either section may be missing on its own
                    index = vec_xml.indexOf("<section><title>Permanent Codes");
                    if(index >= 0)
                    {
                        substringedString = vec_xml.substring(index);
                        vec_xml = vec_xml.replace(vec_xml.substring(index, index + substringedString.indexOf("</section>") + 10), "");
                    }

                    // The search runs again on the already shortened text, because the first cut
                    // shifts positions.
                    index = vec_xml.indexOf("<section><title>Pending Codes");
                    if(index >= 0)
                    {
                        substringedString = vec_xml.substring(index);
                        vec_xml = vec_xml.replace(vec_xml.substring(index, index + substringedString.indexOf("</section>") + 10), "");
                    }
                }
            }

            // Same cut as for monitors, applied to the text as left by the earlier cuts.
            if(freezeFrameSupported)
            {
                if(!freezeFrameCheckBox.isChecked())
                {
                    index = vec_xml.indexOf("<section><title>Freeze Frame");
                    substringedString = vec_xml.substring(index);
                    vec_xml = vec_xml.replace(vec_xml.substring(index, index + substringedString.indexOf("</section>") + 10), "");
                }
            }


            // Same cut again. Live data is removed last, after any monitor, trouble code and
            // freeze frame cuts.
            if(liveDataSupported)
            {
                if(!liveDataCheckBox.isChecked())
                {
                    index = vec_xml.indexOf("<section><title>Live Data");
                    substringedString = vec_xml.substring(index);
                    vec_xml = vec_xml.replace(vec_xml.substring(index, index + substringedString.indexOf("</section>") + 10), "");
                }
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return vec_xml;
    }
}
