/*
 * Fills the profile text views from the signed-in user's name, email and workshop fields.
 */
package com.alvora.vec;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alvora.vec.Globals.MyGlobals;
import com.alvora.vec.Globals.User;

/**
 * Shows the signed-in user and the workshop's details.
 */
public class ProfileDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);

        // A blank User is used when nobody is signed in, so the screen still opens; unset fields
        // show as empty, as ScreensTest checks for the city.
        User user = MyGlobals.user == null ? new User() : MyGlobals.user;
        ((TextView) findViewById(R.id.txtName)).setText(user.name);
        ((TextView) findViewById(R.id.txtEmail)).setText(user.email);
        ((TextView) findViewById(R.id.txtTallerName)).setText(user.tallerName);
        ((TextView) findViewById(R.id.txtTallerCity)).setText(user.tallerCity);
        ((TextView) findViewById(R.id.txtTallerAddress)).setText(user.tallerAddress);
        ((TextView) findViewById(R.id.txtTallerZip)).setText(user.tallerZip);
        ((TextView) findViewById(R.id.txtTallerShedule)).setText(user.tallerShedule);
        ((TextView) findViewById(R.id.txtTallerService)).setText(user.tallerService);
        ((TextView) findViewById(R.id.txtTallerSlogan)).setText(user.tallerSlogan);
        ((TextView) findViewById(R.id.txtTallerEmail)).setText(user.tallerEmail);
    }
}
