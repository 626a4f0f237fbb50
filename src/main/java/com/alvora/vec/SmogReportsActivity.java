/*
 * Lists the current user's smog-check inspections fetched from a web service and lets the user
 * pick one to continue. onCreate wires the views and starts loadReports, whose asynchronous
 * callback parses the JSON nodes into Report objects and installs them in the adapter. Tapping a
 * report that has already passed shows a message. Any other report has its id stored in
 * MyGlobals.report_id and passed to ConnectBTActivity. onCreate, onResume and loadReports each
 * check MyGlobals.user and close the screen when there is no signed-in user.
 */
package com.alvora.vec;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.alvora.vec.Globals.MyGlobals;
import com.alvora.vec.ListAdapter.ReportsAdapter;
import com.alvora.vec.models.Report;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmogReportsActivity extends AppCompatActivity {

    ListView listView;
    ImageView imgBack,imgAccount;
    ReportsAdapter reportsAdapter;


    ArrayList<Report> reports;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smog_reports);
        listView = (ListView)findViewById(R.id.listView);
        imgBack = (ImageView)findViewById(R.id.imgBack);
        imgAccount = (ImageView)findViewById(R.id.imgAccount);

        reportsAdapter = new ReportsAdapter(SmogReportsActivity.this);

        // finish() only schedules the close, so onCreate keeps running; loadReports repeats the
        // check and returns early so no request is sent without a user.
        if(MyGlobals.user == null){
            finish();
        }
        loadReports();
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmogReportsActivity.this,ProfileDetailsActivity.class);
                startActivity(intent);
                // The profile and inspection screens replace this one rather than stacking on it.
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(reportsAdapter.reportes.get(i).ready){
                    MyGlobals.showMessage(SmogReportsActivity.this,"Esta inspeccion ya ha pasado la prueba");
                }else{
                    Intent intent = new Intent(SmogReportsActivity.this, ConnectBTActivity.class);
                    intent.putExtra("id",reportsAdapter.getItem(i).id);
                    MyGlobals.report_id = reportsAdapter.getItem(i).id;
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(MyGlobals.user == null){
            finish();
        }
    }

    public void loadReports(){
        if(MyGlobals.user == null){
            finish();
            return;
        }
        // Clears Ion's stored cookies before the request, so the session reaches the server only
        // through the Cookie header built below as sessionName=sessionId, with the CSRF token sent
        // in its own header.
        Ion.getDefault(this).getCookieMiddleware().clear();
        Ion.with(this).load("https://api.example/wsrest/views/misInspeccionesEnSmogCheck")
                .addHeader("Accept", "application/json")
                .addHeader("Cookie", MyGlobals.user.sessionName + "=" + MyGlobals.user.sessionId)
                .addHeader("X-CSRF-Token", MyGlobals.user.token)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // On a network error the list is left as it was and only a message is shown.
                if(e != null){
                    e.printStackTrace();
                    MyGlobals.showMessage(SmogReportsActivity.this,"Hubo un error al realizar la solicitud, compruebe su conexión a internet");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    Log.d("RESULT",json.toString());
                    JSONArray jsonArray = json.getJSONArray("nodes");
                    // reports stays null when the response has no nodes, which sends control to
                    // the empty-list message below instead of installing an empty adapter.
                    if(jsonArray.length() > 0 ){
                        reports = new ArrayList<>();
                    }
                    for (int x = 0; x < jsonArray.length(); x++) {
                        Report report = new Report();
                        JSONObject nodeObject = jsonArray.getJSONObject(x);
                        JSONObject inspObject =  nodeObject.getJSONObject("node");

                        report.id = inspObject.getString("id_inspeccion");
                        report.VIN = inspObject.getString("VIN");
                        // The title text joins brand, model and year with spaces, so brand A,
                        // model B and year 2010 give A B 2010.
                        report.notes = inspObject.getString("Marca") + " " + inspObject.getString("Modelo") + " " + inspObject.getString("Año");

                        // A report counts as ready only when the trimmed certification result
                        // equals Aprobado exactly, case included; any other value leaves it
                        // selectable.
                        report.ready = inspObject.getString("Resultado certificación").trim().equals("Aprobado");

                        Log.d("READY",report.id+" esta listo "+report.ready+ " certificacion "+inspObject.getString("Resultado certificación").trim());
                        reports.add(report);
                    }
                    if(reports != null){
                        reportsAdapter.reportes = reports;
                        listView.setAdapter(reportsAdapter);
                    }else{
                        MyGlobals.showMessage(SmogReportsActivity.this,"Vacio");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    MyGlobals.showMessage(SmogReportsActivity.this,"error inesperado: "+result);
                }
            }
        });
    }

}
