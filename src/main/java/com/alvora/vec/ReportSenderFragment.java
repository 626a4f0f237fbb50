/*
 * Sends a chosen report to a web service. The host passes a ReportContent through
 * setReportContent, and a click on send parses its XML into a VIN, five monitor results and an
 * overall result. These are posted through Ion as a multipart form, together with the user's
 * comment, session credentials, a timestamp and the location. The JSON reply decides the outcome:
 * FinishActivity replaces the current activity on success, and a message is shown otherwise.
 * setReportContent must be called before send is pressed, since the click handler reads
 * reportContent directly.
 */
package com.alvora.vec;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.alvora.vec.Globals.MyGlobals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class ReportSenderFragment extends Fragment
{
    Button sendButton;
    TextView commentsTextView;
    EditText commentsEditText;
    ProgressBar uploadProgressBar;

    ReportContent reportContent;

    /**
     * Taken from the host activity in onAttach; a host that does not implement the interface
     * leaves this field unassigned, because the failed cast is ignored.
     */
    SenderFragmentResult senderFragmentResult;
    public interface SenderFragmentResult
    {
        public void sendingResult(boolean result);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            senderFragmentResult = (SenderFragmentResult) activity;
        }
        catch (Exception e)
        {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_report_sender, container, false);

        commentsTextView = (TextView) root.findViewById(R.id.comments_text);
        commentsEditText = (EditText) root.findViewById(R.id.comments_edit);
        sendButton = (Button) root.findViewById(R.id.send_button);
        uploadProgressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        Log.d("Serial Number",MyGlobals.serialNumber);
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d("VECDATA",reportContent.reportXmlText);
                sendReport();
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Stores the reference as given, so later changes to the same object are seen when send is
     * pressed.
     */
    public void setReportContent(ReportContent r)
    {
        reportContent = r;
    }

    /**
     * Any exception while parsing or building the request is printed, nothing is sent, and the
     * user is told that the report could not be sent.
     */
    private void sendReport()
    {
        try {
            // Jsoup's XML parser keeps the custom section, title, row and col tags nested as
            // written, without HTML restructuring.
            Document document = Jsoup.parse(reportContent.reportXmlText, "UTF-8", Parser.xmlParser());

            Elements sections = document.select("section");

            // Each monitor flag defaults to "0" and resultado_final to "1". A monitor row whose
            // value is not exactly "COMPLETA" sets its flag to "0" and clears resultado_final,
            // which nothing sets back to "1". A monitor absent from the report stays "0" but
            // leaves resultado_final untouched: a report with only MISFIRE COMPLETA sends
            // ignicion=1, the other flags 0, and resultado_final=1.
            String ignicion = "0";
            String combustible = "0";
            String componentes_integrales = "0";
            String catalizador = "0";
            String oxigeno = "0";
            String resultado_final = "1";
            String VIN = "";
            for(Element element : sections)
            {
                // If a section has no title, first() returns null and the text() call throws. The
                // outer catch then shows the not-sent message.
                Element primerElemento = element.select("title").first();

                // The VIN is the first col of the first row in a section titled exactly "VIN". If
                // several such sections exist, the last one wins.
                if(primerElemento.text().equals("VIN"))
                {
                    Element VIN_ELEMENT = element.select("row").first();
                    Log.d("ROW",VIN_ELEMENT.toString());
                    VIN = VIN_ELEMENT.select("col").get(0).text();
                }

                if(primerElemento.text().equals("MONITORES"))
                {
                    for(Element row : element.select("row"))
                    {
                        // Each monitor row needs at least two col elements, or get(1) throws and
                        // the send is aborted. A repeated key overwrites its flag, but a cleared
                        // resultado_final stays "0".
                        Element clave = row.select("col").get(0);
                        Element valor = row.select("col").get(1);
                        if(clave.text().equals("MISFIRE"))
                        {
                            if(valor.text().equals("COMPLETA"))
                            {
                                ignicion="1";
                            }
                            else
                            {
                                ignicion="0";
                                resultado_final="0";
                            }
                        }

                        if(clave.text().equals("FUEL SYSTEM"))
                        {
                            if(valor.text().equals("COMPLETA"))
                            {
                                combustible="1";
                            }
                            else
                            {
                                combustible="0";
                                resultado_final="0";
                            }
                        }

                        if(clave.text().equals("COMPONENT"))
                        {
                            if(valor.text().equals("COMPLETA"))
                            {
                                componentes_integrales="1";
                            }
                            else
                            {
                                componentes_integrales="0";
                                resultado_final="0";
                            }
                        }

                        if(clave.text().equals("CATALYST"))
                        {
                            if(valor.text().equals("COMPLETA"))
                            {
                                catalizador="1";
                            }
                            else
                            {
                                catalizador="0";
                                resultado_final="0";
                            }
                        }

                        if(clave.text().equals("OXYGEN SENSOR"))
                        {
                            if(valor.text().equals("COMPLETA"))
                            {
                                oxigeno="1";
                            }
                            else
                            {
                                oxigeno="0";
                                resultado_final="0";
                            }
                        }
                    }
                }


            }

            Log.d("DATA", "ignicion="+ ignicion +", combustible="+  combustible +", componentes_integrales="+componentes_integrales+", catalizador="+ catalizador +", oxigeno="+  oxigeno+", resultado_final="+  resultado_final +", VIN="+ VIN);

            // Gives minute precision in the device's default time zone, with hours on a 24-hour
            // clock.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            String timeStampFinal = sdf1.format(new Date());


            // The request runs asynchronously, so network and reply failures reach the callback
            // rather than the catch below. The Cookie header is built from the session name and
            // id, and the token goes in X-CSRF-Token; all three are read from MyGlobals.user at
            // click time.
            Ion.with(getActivity())
                    .load("POST","https://api.example/wsrest/api/save_escaner")
                    .uploadProgressBar(uploadProgressBar)
                    .addHeader("Accept",
                            "application/json")
                    .addHeader("Cookie",MyGlobals.user.sessionName+"="+MyGlobals.user.sessionId)
                    .addHeader("X-CSRF-Token",MyGlobals.user.token)
                    .setMultipartParameter("id_inspeccion",MyGlobals.report_id)
                    .setMultipartParameter("numero_serie",MyGlobals.serialNumber+"")
                    .setMultipartParameter("fecha_inspeccion",timeStampFinal)
                    .setMultipartParameter("ignicion",ignicion)
                    .setMultipartParameter("combustible",combustible)
                    .setMultipartParameter("componentes_integrales",componentes_integrales)
                    .setMultipartParameter("catalizador",catalizador)
                    .setMultipartParameter("oxigeno",oxigeno)
                    .setMultipartParameter("resultado_final",resultado_final)
                    .setMultipartParameter("comentario_scanner",commentsEditText.getText().toString())
                    .setMultipartParameter("vin_scanner",VIN)
                    .setMultipartParameter("latitud",ExtractSendActivity.LATITUD+"")
                    .setMultipartParameter("longitud",ExtractSendActivity.LONGITUD+"")
                    .asString().setCallback(new FutureCallback<String>()
            {
                @Override
                public void onCompleted(Exception e, String result)
                {
                    // A non-null e means the request itself failed, and no reply text is used.
                    if (e != null)
                    {
                        e.printStackTrace();
                        MyGlobals.showMessage(getActivity(),"Hubo un error al realizar la solicitud, compruebe su conexión a internet");
                        return;
                    }
                    else {
                        Log.d("RESULT",result);
                        try
                        {
                            // The reply must be a JSON object with a boolean "error" field;
                            // "mensaje" is read only when error is true. Invalid or incomplete
                            // replies throw JSONException, and the raw reply is then shown.
                            JSONObject jsonObject = new JSONObject(result);
                            if(jsonObject.getBoolean("error"))
                            {
                                MyGlobals.showMessage(getActivity(),"error: "+jsonObject.getString("mensaje"));
                            }
                            else
                                {
                                    // The current activity is finished after FinishActivity
                                    // starts, so pressing back does not return to this screen.
                                    Intent intent = new Intent(getActivity(),FinishActivity.class);
                                    getActivity().startActivity(intent);
                                    getActivity().finish();
                            }
                        }
                        catch (JSONException js_ex)
                        {
                            js_ex.printStackTrace();
                            MyGlobals.showMessage(getActivity(),"error inesperado: "+result);
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            MyGlobals.showMessage(getActivity(),getString(R.string.report_no_sent));
        }
    }


}
