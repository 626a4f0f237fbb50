/*
 * Shows a login form, posts the entered email and password as a JSON body to a login endpoint, and
 * on a reply containing a "user" object fills MyGlobals.user with account and session fields
 * before opening MainActivity. After a successful login the email, the remember flag and (only
 * when remembered) the password are written to shared preferences. onCreate ends by calling
 * loadPreferences, which refills the form from those preferences and, when the remember flag was
 * saved as true, starts loginRequest without a tap. The session name, id and token kept in
 * MyGlobals.user are what PhotoReportsActivity later sends with its requests.
 */
package com.alvora.vec;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.alvora.vec.Globals.MyGlobals;
import com.alvora.vec.Globals.User;
import com.alvora.vec.Requests.AsyncWebRequest;
import com.alvora.vec.Requests.CallBackWebRequest;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity{

    EditText editEmail,editPassword;
    CheckBox cbRemember;
    TextView txtRegister,txtVersion;
    Button btnLogin;

    LinearLayout btnVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //Initialize widgets
        editEmail       = (EditText) findViewById(R.id.editEmail);
        editPassword    = (EditText) findViewById(R.id.editPassword);
        cbRemember      = (CheckBox) findViewById(R.id.cbRemember);
        txtRegister     = (TextView) findViewById(R.id.txtRegister);
        txtVersion      = (TextView) findViewById(R.id.txtVersion);
        btnLogin        = (Button)   findViewById(R.id.btnLogin);

        txtVersion.setText("Ver. 2.1.0");

        //Email register
        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example//customer/account/create/"));
                startActivity(intent);
            }
        });

        //Login Button
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; there is no trim, so a field holding only spaces
                // passes. Otherwise an error dialog is shown and no request is made.
                if(!editPassword.getText().toString().isEmpty() && !editEmail.getText().toString().isEmpty())
                {
                    loginRequest();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage("Es necesario llenar todos los campos");
                    builder.setTitle("Error");
                    builder.create().show();
                }
            }
        });


        //Video Button
        btnVideo                = (LinearLayout) findViewById(R.id.btnVideo);
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=3FTVbVQkPbs"));
                startActivity(i);
            }
        });

        // Called last because it may call loginRequest, which reads editEmail, editPassword and
        // cbRemember, so every widget must already be bound.
        loadPreferences();
    }

    /**
     * Returns as soon as the request is queued; the outcome is handled later in the callback,
     * which also closes the progress dialog shown here.
     */
    public void loginRequest(){

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Iniciando sesion");
        pd.show();

        JsonObject jo = new JsonObject();
        jo.addProperty("username",editEmail.getText().toString());
        jo.addProperty("password",editPassword.getText().toString());

        //Clear stored cookies
        Ion.getDefault(this).getCookieMiddleware().clear();

        // The reply is read as a raw string rather than as JSON so that a body of any other shape
        // can still be shown to the user as is.
        Ion.with(this)
                .load("https://api.example/wsrest/user/login")
                .addHeader("Accept","application/json")
                .addHeader("Content-type","application/json")
                .setJsonObjectBody(jo)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        //This is executed only once
                        pd.dismiss();
                        // A non-null exception means the request itself failed (for example no
                        // connection); a server-side error body arrives in result instead and is
                        // handled below.
                        if(e != null){ //error
                            e.printStackTrace();
                            MyGlobals.showMessage(LoginActivity.this,"Hubo un error al realizar la solicitud, compruebe su conexión a internet");
                        }
                        else
                        {
                            try{
                                JSONObject jsonObject = new JSONObject(result);

                                // Without a "user" key the reply is taken as the server's message
                                // and shown verbatim.
                                if(jsonObject.has("user"))
                                {

                                    JSONObject userdata = jsonObject.getJSONObject("user");
                                    // A new User replaces any earlier one. Account fields come
                                    // from the nested "user" object, session fields from the top
                                    // level. For example
                                    // {"sessid":"abc","session_name":"SESS1","token":"t","user":{"mail":"m","uid":5,"name":"n"}}
                                    // gives a later cookie of "SESS1=abc". getString and getInt
                                    // throw on a missing key, which jumps to the catch below after
                                    // MyGlobals.user has already been assigned.
                                    MyGlobals.user      = new User();
                                    MyGlobals.user.email       = userdata.getString("mail");
                                    MyGlobals.user.userid      = userdata.getInt("uid");
                                    MyGlobals.user.name        = userdata.getString("name");
                                    MyGlobals.user.sessionId   = jsonObject.getString("sessid");
                                    MyGlobals.user.sessionName = jsonObject.getString("session_name");
                                    MyGlobals.user.token       = jsonObject.getString("token");

                                    //Save login data to sharedPreferences
                                    MyGlobals.savePreferenceString(LoginActivity.this.getApplicationContext(),LoginActivity.this.getString(R.string.preferences_email_key),LoginActivity.this.editEmail.getText().toString());
                                    // Stored under the literal key "remember", the same key
                                    // loadPreferences reads.
                                    MyGlobals.savePreferenceBoolean(LoginActivity.this.getApplicationContext(),"remember",LoginActivity.this.cbRemember.isChecked());
                                    // With remember unchecked an empty string is written,
                                    // overwriting any password saved by an earlier login.
                                    MyGlobals.savePreferenceString(LoginActivity.this.getApplicationContext(),LoginActivity.this.getString(R.string.preferences_password_key),LoginActivity.this.cbRemember.isChecked() ? LoginActivity.this.editPassword.getText().toString() : "");

                                    // LoginActivity is not finished, so it stays below
                                    // MainActivity on the back stack.
                                    Intent intent = new Intent(LoginActivity.this.getApplicationContext(), MainActivity.class);
                                    LoginActivity.this.startActivity(intent);

                                }else{
                                    MyGlobals.showMessage(LoginActivity.this,result);
                                }

                            }catch (Exception exception){
                                exception.printStackTrace();
                                MyGlobals.showMessage(LoginActivity.this,result);
                            }
                        }
                    }
                });

        AsyncWebRequest webRequest = new AsyncWebRequest(this,"https://test.api.example/wsrest/user/login","email="+Uri.encode(editEmail.getText().toString()) + "&password=" + Uri.encode(editPassword.getText().toString()));
        webRequest.delegate = new CallBackWebRequest() {
            @Override
            public void done(String result) {
                pd.dismiss();
            }
        };

    }

    /**
     * Restores the email and the remember flag from preferences. The saved password is read only
     * when the flag is true, and in that case the login starts at once, so the screen can move on
     * to MainActivity without user input.
     */
    public void loadPreferences(){

        editEmail.setText( MyGlobals.loadPreferenceString(this.getApplicationContext(),getString(R.string.preferences_email_key)));
        cbRemember.setChecked(MyGlobals.loadPreferenceBoolean(this.getApplicationContext(),"remember"));

        // cbRemember was just set from the stored flag, so this tests the saved value, not a user
        // choice.
        if(cbRemember.isChecked()){
            editPassword.setText(MyGlobals.loadPreferenceString(this.getApplicationContext(),getString(R.string.preferences_password_key)));
            loginRequest();
        }

    }


}
