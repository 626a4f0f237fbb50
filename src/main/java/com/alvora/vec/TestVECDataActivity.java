/*
 * Exercises MyGlobals.generateVecData on a fixed sample log: pressing the button passes the
 * embedded XML and a constant string to it and shows the returned text.
 */
package com.alvora.vec;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvora.vec.Globals.MyGlobals;

public class TestVECDataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_vecdata);

       Button btnGenerate = (Button)findViewById(R.id.btnGenerate);
        final TextView txtResultado = (TextView) findViewById(R.id.txtResultado);
        btnGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sample has a logRep root holding section elements, each with a title, an
                // optional rowh header and row entries made of col cells. It contains a VIN
                // section, a MONITORES section listing monitor names with their completion status,
                // and three code sections whose titles carry counts of 0.
                String xmlstring = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><logRep><section><title>VIN</title><rowh><col>VIN</col><col>Model Year</col></rowh><row><col>@\u201eAk A</col><col>0</col></row></section><section><title>MONITORES</title><rowh><col>Test</col><col>Satus</col></rowh><row><col>MISFIRE</col><col>COMPLETA</col></row><row><col>FUEL SYSTEM</col><col>COMPLETA</col></row><row><col>COMPONENT</col><col>COMPLETA</col></row><row><col>CATALYST</col><col>INCOMPLETA</col></row><row><col>HEATED</col><col>NO SOPORTADA</col></row><row><col>EVAPORATIVE</col><col>NO SOPORTADA</col></row><row><col>SECONDARY AIR</col><col>NO SOPORTADA</col></row><row><col>A/C SYSTEM</col><col>NO SOPORTADA</col></row><row><col>OXYGEN SENSOR</col><col>INCOMPLETA</col></row><row><col>OXYGEN SENSOR HEATER</col><col>INCOMPLETA</col></row><row><col>EGR</col><col>INCOMPLETA</col></row></section><section><title>Permanent Codes:0</title></section><section><title>Pending Codes:0</title></section><section><title>Freeze Frame:0</title></section></logRep>";
                // The result replaces the text view's contents on each press.
                txtResultado.setText(MyGlobals.generateVecData(getApplicationContext(),xmlstring,"31893"));
            }
        });

    }
}
