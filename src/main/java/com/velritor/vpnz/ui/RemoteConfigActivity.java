/*
 * Reads values from Firebase Remote Config. Defaults come from remote_config_defaults, config_test
 * is shown in the text view at once, and a fetch then updates the view with the activated value.
 * onCreate must apply the settings and defaults before calling fetchWelcome, because fetchWelcome
 * reads config_test and the developer-mode setting straight away. The remaining keys are only
 * logged.
 */
package com.velritor.vpnz.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.velritor.vpnz.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigActivity extends Activity {
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_config);
        textView = (TextView) findViewById(R.id.activity_remote_config_textview);

        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Developer mode is off, so the fetch below keeps the 3600-second cache expiry instead of
        // 0.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        fetchWelcome();
    }

    private void fetchWelcome() {
        // Shows the currently active value, or the XML default, before the fetch finishes.
        textView.setText(mFirebaseRemoteConfig.getString("config_test"));
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // The listener is bound to this activity, so it is dropped if the activity stops before
        // the fetch completes.
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(RemoteConfigActivity.this, "Fetch Succeeded",
                                    Toast.LENGTH_SHORT).show();
                            Log.i("onComplete", "Fetch Succeeded");
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        } else {
                            Toast.makeText(RemoteConfigActivity.this, "Fetch Failed",
                                    Toast.LENGTH_SHORT).show();
                            Log.i("onComplete", "Fetch Failed");
                        }
                        // activateFetched runs after both outcomes, so every completion applies
                        // any pending fetched values before the reads below.
                        mFirebaseRemoteConfig.activateFetched();

                        String welcomeMessage = mFirebaseRemoteConfig.getString("config_test");
                        String info = mFirebaseRemoteConfig.getString("config_info");
                        String config_string = mFirebaseRemoteConfig.getString("config_string");
                        boolean config_boolean = mFirebaseRemoteConfig.getBoolean("config_boolean");
                        long config_int = mFirebaseRemoteConfig.getLong("config_int");


                        // config_boolean is read twice, through getValue().asBoolean() and through
                        // getBoolean, and both results are logged.
                        if (mFirebaseRemoteConfig.getValue("config_boolean").asBoolean()) {
                            Log.i("boolean:", "true");
                        } else {
                            Log.i("boolean:", "false");
                        }

                        if (config_boolean) {
                            Log.i("config_boolean:", "true");
                        } else {
                            Log.i("config_boolean:", "false");
                        }

                        Log.i("welcomeMessage:", welcomeMessage);
                        Log.i("config_int:",config_int+"");
                        Log.i("info:", info);
                        Log.i("config_string:", config_string);

                        // Puts config_test into the view again, now reflecting any activated
                        // values.
                        displayWelcomeMessage();
                    }
                });
    }


    private void displayWelcomeMessage() {
        String welcomeMessage = mFirebaseRemoteConfig.getString("config_test");
        textView.setText(welcomeMessage);
    }
}
