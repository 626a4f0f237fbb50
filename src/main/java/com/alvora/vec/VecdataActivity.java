/*
 * Shows the diagnostics text file stored under the public Documents folder and lets the user share
 * it. The file is read once in onCreate, and the share button sends that same file through a
 * system chooser.
 */
package com.alvora.vec;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvora.vec.Globals.MyGlobals;

import java.io.File;

public class VecdataActivity extends AppCompatActivity {

    TextView txtVecdata;
    Button btnShare;
    String dataString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vecdata);
        txtVecdata = (TextView)findViewById(R.id.txtVecdata);
        btnShare = (Button)findViewById(R.id.btnShare);


        //Buscamos la carpeta
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS);
        // The file looked up is Documents/VEC/vecdata.txt in shared external storage.
        File folder = new File(path.getAbsolutePath(),"VEC");
        File xmlfile = new File(folder,"vecdata.txt");



        // The share button is made visible only when the file exists; otherwise a placeholder
        // message is shown and the button keeps its layout visibility.
        if(xmlfile.exists()){
            btnShare.setVisibility(View.VISIBLE);
            dataString = MyGlobals.readFile(xmlfile);
            txtVecdata.setText(dataString);
        }else{
            txtVecdata.setText("No hay un archivo de diagnosticos aun.");
        }

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The file goes out as a file URI stream with a plain-text type, not as the text
                // already read into dataString.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(xmlfile));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "vecdata");
                startActivity(Intent.createChooser(shareIntent,"Compartir"));
            }
        });
    }
}
