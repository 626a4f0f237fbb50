/*
 * Lists the logged-in user's inspection reports fetched from a web service and opens
 * PhotosActivity for the one tapped. It relies on MyGlobals.user from login: the request sends its
 * session name and id as a cookie and its token as an X-CSRF-Token header, and the screen finishes
 * whenever no user is present. The reply's "nodes" array is mapped into Report objects that are
 * handed to ReportsAdapter before the adapter is attached to the list. Back, profile and item taps
 * each finish this activity after any navigation.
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

public class PhotoReportsActivity extends AppCompatActivity {

    ImageView imgAccount,imgBack;
    ListView listView;

    ArrayList<Report> reports;

    ReportsAdapter reportsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_reports);


        listView    = (ListView) findViewById(R.id.listView);

        imgBack     = (ImageView) findViewById(R.id.imgBack);
        imgAccount = (ImageView) findViewById(R.id.imgAccount);



        //Initialize Adapter
        reportsAdapter = new ReportsAdapter(this);



        //Check if user is logged
        if(MyGlobals.user == null)
        {
            // finish only schedules closing, so onCreate keeps running; loadReports repeats the
            // check and returns early for that reason.
            finish();
        }
        loadReports();

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Go to profile
        imgAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoReportsActivity.this,ProfileDetailsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shown text is the report's notes (brand, model and year); the report id then
                // goes to PhotosActivity under the "id" extra.
                MyGlobals.showMessage(PhotoReportsActivity.this,reportsAdapter.reportes.get(position).notes);

                Intent intent = new Intent(PhotoReportsActivity.this,PhotosActivity.class);
                intent.putExtra("id",reportsAdapter.getItem(position).id);
                startActivity(intent);
                // Finishing here means back from PhotosActivity does not return to this list.
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        //Check if user is logged
        if(MyGlobals.user == null)
        {
            // Repeats the login check when coming back, covering a user cleared while this screen
            // was hidden.
            finish();
        }

    }

    /**
     * Fetches the list asynchronously; the adapter is only attached once the reply has been
     * parsed.
     */
    public void loadReports(){

        if(MyGlobals.user == null)
        {
            finish();
            return;
        }

        //Clear stored cookies
        Ion.getDefault(this).getCookieMiddleware().clear();

        Ion.with(this)
                .load("https://api.example/wsrest/views/misInspeccionesEnFotos")
                .addHeader("Accept","application/json")
                .addHeader("Cookie",MyGlobals.user.sessionName + "=" +MyGlobals.user.sessionId)
                .addHeader("X-CSRF-Token",MyGlobals.user.token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        //This is executed only once
                        if(e != null){ //error
                            e.printStackTrace();
                            MyGlobals.showMessage(PhotoReportsActivity.this,"Hubo un error al realizar la solicitud, compruebe su conexión a internet");
                        }
                        else
                        {
                            try
                            {
                                JSONObject jsonObject   = new JSONObject(result);

                                Log.d("RESULT",jsonObject.toString());

                                Report report;
                                // getJSONArray throws when "nodes" is missing, which lands in the
                                // catch and shows the raw reply.
                                JSONArray nodes         = jsonObject.getJSONArray("nodes");
                                Log.d("nodes",nodes.toString());
                                // The list is created only for a non-empty array, so on a first
                                // load an empty array leaves reports null and the empty message
                                // below is shown.
                                if(nodes.length() > 0)
                                {
                                    reports  = new ArrayList<>();
                                }
                                for(int i = 0; i < nodes.length(); i++){

                                    report          = new Report();
                                    // Each element wraps its fields in "node"; keys are display
                                    // labels with spaces and accents and must match exactly.
                                    JSONObject node = nodes.getJSONObject(i).getJSONObject("node");
                                    Log.d("NODO",node.names().toString());
                                    report.id           = node.getString("id_inspeccion");
                                    report.VIN          = node.getString("VIN");
                                    // Joins brand, model and year with spaces: "A", "B" and "2015"
                                    // give "A B 2015".
                                    report.notes        = node.getString("Marca") + " " + node.getString("Modelo") + " " + node.getString("Año");
                                    // ready is set only when the front photo value is non-empty;
                                    // otherwise it keeps whatever Report starts with.
                                    if(!node.getString("Foto frontal").equals(""))
                                    {
                                        report.ready = true;
                                    }
                                    reports.add(report);
                                }

                                if(reports != null)
                                {
                                    // The adapter's list is replaced and the adapter set again on
                                    // every successful load.
                                    reportsAdapter.reportes = reports;
                                    listView.setAdapter(reportsAdapter);

                                }else{
                                    MyGlobals.showMessage(PhotoReportsActivity.this,"Vacio");
                                }

                            }catch (JSONException ex){
                                ex.printStackTrace();
                                MyGlobals.showMessage(PhotoReportsActivity.this,"error inesperado: "+result);
                            }

                        }
                    }
                });
    }
}
