/*
 * Shows the splash layout, creates the AppConfig and StyleLoader singletons, and after
 * splashDelayMs opens either the login screen or the main screen. The choice depends on the
 * settings AppConfig loaded and on saved credentials, and the new-task flags together with finish
 * leave the splash out of the back stack.
 */
package com.ralrevel.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.almahditv.tvcast.chromecast.R;
import com.ralrevel.androidapp.utils.AppUtils;

public class SplashScreenActivity extends Activity {
    private static int splashDelayMs = 1500;

    private void initServices() {
        // Runs before the delayed runnable, which reads AppConfig.instance.settings.
        AppConfig.instance = new AppConfig(this);

        StyleLoader.instance = new StyleLoader(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        initServices();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String[] creds = new String[3];

                boolean hasCreds = AppUtils.loadCredentials(SplashScreenActivity.this, creds);

                Intent intent;
                // Login is shown only when smpEnabled is on, there is no session token, and either
                // saved credentials have a non-empty first entry or login is required; && binds
                // tighter than ||, and creds[0] is read only when hasCreds is true.
                if (AppConfig.instance.settings.smpEnabled && AppConfig.instance.settings.sessionToken.isEmpty()
                        && (hasCreds && !creds[0].isEmpty() || AppConfig.instance.settings.loginRequired))
                    intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                else
                    intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, splashDelayMs);
    }
}
