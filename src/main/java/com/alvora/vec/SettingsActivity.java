/*
 * Lets the user view and change a preferred email address stored under the "prefered_email"
 * preference key. The new address is saved only when MyGlobals accepts its format.
 */
package com.alvora.vec;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alvora.vec.Globals.MyGlobals;

public class SettingsActivity extends AppCompatActivity {

    EditText editEmail;
    Button btnsave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        editEmail= (EditText) findViewById(R.id.editEmail);
        editEmail.setText(MyGlobals.loadPreferenceString(getApplicationContext(),"prefered_email"));
        btnsave= (Button) findViewById(R.id.btnSave);
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("VALIDATE_EMAIL",editEmail.getText().toString().trim());
                // The trimmed text is what gets validated and saved, so surrounding spaces never
                // reach the stored preference. An invalid entry leaves the previously saved value
                // unchanged.
                if(MyGlobals.isValidEmailAddress(editEmail.getText().toString().trim()))
                {
                    MyGlobals.savePreferenceString(getApplicationContext(),"prefered_email",editEmail.getText().toString().trim());
                    MyGlobals.showMessage(getApplicationContext(),"Guardado");
                }else MyGlobals.showMessage(getApplicationContext(),"Correo no tiene formato valido");
            }
        });
    }

}
