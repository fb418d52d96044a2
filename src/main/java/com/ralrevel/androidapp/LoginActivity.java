/*
 * Signs the user in against the SMP server and then moves on to MainActivity. onCreate wires up
 * the sign-in button and the register and recovery links, and tries stored credentials at once.
 * signIn checks the input, posts it on a background AsyncTask, and handles the answer on the UI
 * thread. On success it stores the credentials, puts the token and collection id into the shared
 * AppConfig settings, and replaces this screen with the main one.
 */
package com.ralrevel.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almahditv.tvcast.chromecast.R;
import com.ralrevel.androidapp.Models.AppSettings;
import com.ralrevel.androidapp.utils.AppUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in against the SMP server: POST smpUrl + "wp-json/smp-blue/v1/login" with
 * {"username", "password"}; the answer is {"errorCode": 0, "token", "collectionId"} or
 * {"errorCode": non-zero, "message"}. Stored credentials that have not expired sign in by themselves.
 */
public class LoginActivity extends Activity {
    EditText usernameText;
    EditText passwordText;
    TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameText = findViewById(R.id.username);
        passwordText = findViewById(R.id.password);
        statusText = findViewById(R.id.txtStatus);
        // The two link listeners below read their URLs from this settings object at the moment
        // they are tapped.
        final AppSettings settings = AppConfig.instance.settings;

        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is trimmed; the password is sent as typed, so its spaces
                // count.
                signIn(usernameText.getText().toString().trim(), passwordText.getText().toString());
            }
        });
        findViewById(R.id.txtRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(settings.smpRegisterUrl)));
            }
        });
        findViewById(R.id.txtRecovery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(settings.smpPasswordRecoveryUrl)));
            }
        });

        // loadCredentials returns false once the 30 days have passed.
        String[] creds = new String[3];
        // An empty stored username skips the automatic sign-in and leaves the form blank.
        // Otherwise the form is filled in, so a failed attempt can be retried just by tapping.
        if (AppUtils.loadCredentials(this, creds) && !creds[0].isEmpty()) {
            usernameText.setText(creds[0]);
            passwordText.setText(creds[1]);
            signIn(creds[0], creds[1]);
        }
    }

    void signIn(final String username, final String password) {
        // Blank fields fail here without any network call, and the status line shows the
        // empty-field message.
        if (username.isEmpty() || password.isEmpty()) {
            statusText.setText(R.string.login_empty);
            return;
        }
        statusText.setText("");
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                // This runs off the UI thread. The URL is smpUrl followed directly by the path, so
                // smpUrl needs its trailing slash.
                return AppUtils.httpPostJson(AppConfig.instance.settings.smpUrl + "wp-json/smp-blue/v1/login", params);
            }

            @Override
            protected void onPostExecute(JSONObject answer) {
                // Any of these counts as failure: no answer at all, an errorCode that is missing
                // (read as -1) or non-zero, or a success without a token. For example,
                // {"errorCode": 0} alone still fails.
                if (answer == null || answer.optInt("errorCode", -1) != 0 || answer.optString("token").isEmpty()) {
                    String message = answer == null ? "" : answer.optString("message");
                    // The server's message is shown when it has one; otherwise the generic failure
                    // text is shown.
                    statusText.setText(message.isEmpty() ? getString(R.string.login_failed) : message);
                    return;
                }
                String token = answer.optString("token");
                // Credentials are saved before the settings change, so a later onCreate can sign
                // in by itself.
                AppUtils.saveCredentials(LoginActivity.this, username, password, token);
                AppConfig.instance.settings.sessionToken = token;
                AppConfig.instance.settings.collectionId = answer.optString("collectionId");
                AppUtils.showNotification(LoginActivity.this, getString(R.string.signed_in_as, username));
                // A main screen left below (sign-out) comes back to the top and reloads in onResume
                // (singleTop); clearing the task would destroy it, which ends the process.
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }.execute();
    }
}
