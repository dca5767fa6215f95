/*
 * Main menu screen: three tiles open the loose photos, pichabook and mounts option screens, and
 * the toolbar menu opens history, settings, store rating and contact screens. The pending-order
 * count is read once in onCreate and drives a red badge in the menu. Back presses alternate
 * through click: the first press offers a rating dialog when the app has not been rated, and the
 * second exits the process.
 */
package com.fenmetec.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.fenmetec.R;
import com.fenmetec.utilities.Utilities;

public class DashBoardActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout loosePhotos, pichabook, frame;
    /**
     * Read from Utilities before the menu is inflated, so onCreateOptionsMenu sees the value; it
     * is not refreshed while the activity lives.
     */
    private int badgeCount = 0;
    /**
     * Back-press counter that starts at 1 and reaches 2 after the first press.
     */
    private int click = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        badgeCount = Utilities.getNumberOfPendingOrders();
        iniviews();
        setUplistners();

    }

    private void iniviews() {

        loosePhotos = (LinearLayout) findViewById(R.id.loosePhotos);
        pichabook = (LinearLayout) findViewById(R.id.pichabook);
        frame = (LinearLayout) findViewById(R.id.photomounts);

        // The toolbar must be set as the support action bar so that onCreateOptionsMenu inflates
        // into it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void setUplistners() {
        loosePhotos.setOnClickListener(this);
        pichabook.setOnClickListener(this);
        frame.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loosePhotos: {
                Intent intent = new Intent(DashBoardActivity.this, SelectOptionsActivity.class);
                startActivity(intent);

                break;
            }
            case R.id.pichabook: {
                Intent intent = new Intent(DashBoardActivity.this, SelectOptionsPichabookActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.photomounts: {
                Intent intent = new Intent(DashBoardActivity.this, SelectOptionsMountsActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        // A count of 0 or less hides the badge rather than showing a zero.
        if (badgeCount > 0) {
            ActionItemBadge.update(this, menu.findItem(R.id.pending_badge), getResources().getDrawable(R.drawable.ic_history_black_24dp), ActionItemBadge.BadgeStyles.RED, badgeCount);
        } else {
            ActionItemBadge.hide(menu.findItem(R.id.pending_badge));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.history: {
                Intent intent = new Intent(DashBoardActivity.this, OrderHistoryActivity.class);
                startActivity(intent);
                break;
            }
            // The badge tap and the history item both open OrderHistoryActivity.
            case R.id.pending_badge: {
                Intent intent = new Intent(DashBoardActivity.this, OrderHistoryActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.settings: {
                Intent intent = new Intent(DashBoardActivity.this, EditDetailsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rateUs: {
                // Opens the store listing for the fixed package id through a market URI; the
                // rating dialog builds the same URI from getPackageName instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenmetec"));
                startActivity(intent);
                break;
            }
            case R.id.contactUs: {
                Intent intent = new Intent(DashBoardActivity.this, ContactDetailsActivity.class);
                startActivity(intent);
                break;
            }
        }
        // Returning true for every item, including unmatched ones, marks the selection as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // On the first press click is 1, so the dialog path runs and click becomes 2; the second
        // press exits and resets click to 1. If the app is already rated, the first press shows
        // nothing.
        if (click == 2) {
            click = 1;
            Toast.makeText(this, getString(R.string.exit_message), Toast.LENGTH_SHORT).show();
            System.exit(0);
        } else {
            rateUsDialogShow();
            click++;
        }
    }

    /**
     * The isRated flag lives in the private AppPrefs preferences, so it persists across launches;
     * only the rate button sets it, so a user who declines is asked again next time.
     */
    private void rateUsDialogShow() {
        //here to save the Application preferences

        final SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        boolean isRated = sharedPreferences.getBoolean("isRated", false);
        if (!isRated) {
            AlertDialog.Builder rateDialogBuilder = new AlertDialog.Builder(DashBoardActivity.this);
            rateDialogBuilder.setMessage(R.string.rate_msg);
            rateDialogBuilder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Declining exits the process at once rather than waiting for the second back
                    // press.
                    System.exit(0);
                }
            });
            rateDialogBuilder.setPositiveButton(R.string.rate_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                    // apply writes the flag asynchronously, and it is written after the store
                    // intent has been started.
                    sharedPreferences.edit().putBoolean("isRated", true).apply();
                }
            });
            rateDialogBuilder.create().show();
        }
    }
}
