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
            // Both branches route the same way: login when Utilities.getActivity() is false, the
            // dashboard otherwise. finish() keeps this screen off the back stack.
            if (!Utilities.getActivity()) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, DashBoardActivity.class));
                finish();
            }
        } else {
            if (!Utilities.getActivity()) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, DashBoardActivity.class));
                finish();
            }
        }
    }
}
