package com.fenmetec.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fenmetec.utilities.Utilities;

public class SelectorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("prefs_file", MODE_PRIVATE);
        boolean isFirstTime = prefs.getBoolean("isFirstTime", true);
        if (isFirstTime) {
            // A first run shows the tutorial, which leads to login; the dashboard when already
            // logged in. finish() keeps this screen off the back stack.
            if (!Utilities.isLoggedIn()) {
                startActivity(new Intent(this, TutorialActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, DashBoardActivity.class));
                finish();
            }
        } else {
            if (!Utilities.isLoggedIn()) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, DashBoardActivity.class));
                finish();
            }
        }
    }
}
