/*
 * Gets a thumbnail from the camera app, shows it and enables sending. Sending writes the photo as
 * a JPEG to the cache and posts it as multipart form data with the inspection id and the signed-in
 * user's session headers. A successful reply returns to the photo reports list and closes this
 * screen. Any other reply shows a toast and leaves the screen open for another try.
 */
package com.alvora.vec;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.alvora.vec.Globals.MyGlobals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the front photo of an inspection with the camera app and sends it to the web service.
 */
public class PhotosActivity extends AppCompatActivity {

    /**
     * Request code that ties the camera result back to onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    ImageView imgPhoto;
    Button btnTakePhoto, btnSend;
    ProgressBar progressBar;
    String id;
    Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        // Inspection id given by the caller under the id extra; it is sent as id_inspeccion.
        id = getIntent().getStringExtra("id");

        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
        btnSend = (Button) findViewById(R.id.btnSend);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhoto();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture with a result intent counts; a cancel keeps the previous photo
        // and send state.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null) {
            // Without an output file in the capture intent, the camera app returns a small
            // thumbnail under the data extra, and that thumbnail is what gets sent.
            photo = (Bitmap) data.getExtras().get("data");
            imgPhoto.setImageBitmap(photo);
            btnSend.setEnabled(true);
        }
    }

    private void sendPhoto() {
        // The same cache file is overwritten on each send.
        File file = new File(getCacheDir(), "foto_frontal.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 out of 100.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            MyGlobals.showMessage(this, "No se pudo guardar la foto");
            return;
        }

        // The cookie is built as name=id from MyGlobals.user's session, alongside its CSRF token,
        // so a user must be signed in before sending; upload progress shows in progressBar.
        Ion.with(this)
                .load("POST", "https://api.example/wsrest/api/save_fotos")
                .uploadProgressBar(progressBar)
                .addHeader("Accept", "application/json")
                .addHeader("Cookie", MyGlobals.user.sessionName + "=" + MyGlobals.user.sessionId)
                .addHeader("X-CSRF-Token", MyGlobals.user.token)
                .setMultipartParameter("id_inspeccion", id)
                .setMultipartFile("foto_frontal", "image/jpeg", file)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // A transport failure such as no connection arrives as a non-null exception and
                // ends in a toast.
                if (e != null) {
                    e.printStackTrace();
                    MyGlobals.showMessage(PhotosActivity.this, "Hubo un error al realizar la solicitud, compruebe su conexión a internet");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply is a JSON object whose error flag picks the path: true shows its
                    // mensaje text, false returns to the list.
                    if (jsonObject.getBoolean("error")) {
                        MyGlobals.showMessage(PhotosActivity.this, "error: " + jsonObject.getString("mensaje"));
                    } else {
                        // Opens the list anew and finishes this screen, so Back does not return to
                        // a photo already sent.
                        startActivity(new Intent(PhotosActivity.this, PhotoReportsActivity.class));
                        finish();
                    }
                } catch (JSONException js_ex) {
                    // A reply that isn't JSON, or lacks the expected keys, is shown raw in the
                    // toast.
                    js_ex.printStackTrace();
                    MyGlobals.showMessage(PhotosActivity.this, "error inesperado: " + result);
                }
            }
        });
    }
}
