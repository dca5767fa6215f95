/*
 * Shows the screen reached after a successful order, with share buttons and a way back to the
 * dashboard. onCreate inflates the layout, binds the five clickable views and routes their clicks
 * to onClick, which picks one share method or returns home. Each share method sends the share_text
 * string to one target app if that package has a launch intent; otherwise it opens that package's
 * store listing. Back depends on the isRated flag in the AppPrefs preferences. Until that flag is
 * true, Back shows a rate dialog whose buttons either open this app's store listing and set the
 * flag, or end the process.
 */
package com.fenmetec.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmetec.R;

public class SuccessOrderActivity extends Activity implements View.OnClickListener {

    /**
     * Bound in initView and used only as click sources, each with this activity as its listener.
     */
    ImageView ivFbShare,ivTwitterShare,ivWhatsappShare,ivGooglePlus;
    TextView tvBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_order);
        initView();
        // initView must run first, because setupListeners calls setOnClickListener on the fields
        // it fills. The layout must also be set before either, or findViewById finds nothing.
        setupListeners();
    }
    private void setupListeners(){
        ivFbShare.setOnClickListener(this);
        ivTwitterShare.setOnClickListener(this);
        ivWhatsappShare.setOnClickListener(this);
        ivGooglePlus.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    private void initView(){
        ivFbShare = (ImageView) findViewById(R.id.ivFBShare);
        ivTwitterShare = (ImageView) findViewById(R.id.ivTwitter);
        ivWhatsappShare = (ImageView) findViewById(R.id.ivWhatsapp);
        ivGooglePlus = (ImageView) findViewById(R.id.ivGooglePlus);
        tvBack = (TextView) findViewById(R.id.tvBackToHome);
    }
    private void shareToTwitter() {

        PackageManager pm = getPackageManager();

        // A non-null launch intent only serves as a test that the package is installed and
        // launchable; that intent itself is never started.
        Intent intentTwit = pm.getLaunchIntentForPackage("com.twitter.android");

        if (intentTwit != null) {
            Intent intent = new Intent();

            intent.setAction(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");

            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
            // Setting the package sends the text straight to that app, instead of letting the
            // system offer every text/plain receiver.
            intent.setPackage("com.twitter.android");
            startActivity(intent);
        } else {

            Intent intentTwit1 = new Intent(Intent.ACTION_VIEW);
            intentTwit1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentTwit1.setData(Uri.parse("market://details?id=com.twitter.android"));
            startActivity(intentTwit1);
        }
    }
    private void shareToGplus() {

        PackageManager pm = getPackageManager();

        Intent intentGplus = pm.getLaunchIntentForPackage("com.google.android.apps.plus");

        if (intentGplus != null) {
            Intent intent = new Intent();

            intent.setAction(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");

            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
            intent.setPackage("com.google.android.apps.plus");
            startActivity(intent);
        } else {

            Intent intentGplus1 = new Intent(Intent.ACTION_VIEW);
            intentGplus1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentGplus1.setData(Uri.parse("market://details?id=com.google.android.apps.plus"));
            startActivity(intentGplus1);
        }
    }
    private void facebookShare() {
        PackageManager pm = getPackageManager();

        Intent intentFB = pm.getLaunchIntentForPackage("com.facebook.katana");
        if (intentFB != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
            shareIntent.setPackage("com.facebook.katana");
            // Here and in shareToWhatsapp the send intent is wrapped in a chooser titled send,
            // even though the package is already fixed. shareToTwitter and shareToGplus start
            // theirs directly.
            startActivity(Intent.createChooser(shareIntent, "send"));
        } else {

            Intent intentFB1 = new Intent(Intent.ACTION_VIEW);
            intentFB1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentFB1.setData(Uri.parse("market://details?id=com.facebook.katana"));
            startActivity(intentFB1);
        }
    }
    private void shareToWhatsapp() {
        PackageManager pm = getPackageManager();


        Intent intentWA = pm.getLaunchIntentForPackage("com.whatsapp");
        if (intentWA != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
            shareIntent.setPackage("com.whatsapp");
            startActivity(Intent.createChooser(shareIntent, "send"));
        } else {

            Intent intentWA1 = new Intent(Intent.ACTION_VIEW);
            intentWA1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentWA1.setData(Uri.parse("market://details?id=com.whatsapp"));
            startActivity(intentWA1);
        }
    }
    @Override
    public void onBackPressed() {
        // While isRated is false in AppPrefs, Back only shows the rate dialog over this screen.
        // Once rated, the dashboard is started and this screen finished.
        if (!getSharedPreferences("AppPrefs", MODE_PRIVATE).getBoolean("isRated", false)) {
            rateUsDialogShow();
            return;
        }
        // The default back handling finishes this activity. The dashboard is still started from
        // it, and finish is called again afterward, so this screen does not stay in the back
        // stack.
        super.onBackPressed();
        Intent dashBoard = new Intent(this, DashBoardActivity.class);
        startActivity(dashBoard);
        finish();
    }
    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so each id must match the one looked up in initView. A click
        // from any other view does nothing.
        switch (v.getId()) {
            case R.id.ivFBShare:
                facebookShare();
                break;
            case R.id.ivTwitter:
                shareToTwitter();
                break;
            case R.id.ivWhatsapp:
                shareToWhatsapp();
                break;
            case R.id.ivGooglePlus:
                shareToGplus();
                break;
            case R.id.tvBackToHome:
                // The home link skips the isRated check that onBackPressed applies, so it never
                // shows the rate dialog.
                Intent backtoMainIntent = new Intent(this,DashBoardActivity.class);
                startActivity(backtoMainIntent);
                finish();
                break;


        }
    }

    // show dialog when going away for the first time
    private void rateUsDialogShow() {
        // Declared final so the positive-button listener below can write the flag through it.
        final SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        boolean isRated = sharedPreferences.getBoolean("isRated", false);
        // Repeats the check that onBackPressed makes, so calling this method after rating shows
        // nothing.
        if(!isRated){
            AlertDialog.Builder rateDialogBuilder = new AlertDialog.Builder(this);
            rateDialogBuilder.setMessage(R.string.rate_msg);
            rateDialogBuilder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Ending the process leaves isRated false, so the dialog appears again the
                    // next time Back is pressed on this screen.
                    System.exit(0);
                }
            });

            rateDialogBuilder.setPositiveButton(R.string.rate_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // go to app store and rate here....
                    dialogInterface.dismiss();
                    // The listing is for this app itself, built from getPackageName rather than a
                    // fixed id. isRated is saved only from this button, so Back keeps showing the
                    // dialog until the user picks this option.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                    // prevent from showing on next time
                    sharedPreferences.edit().putBoolean("isRated",true).apply();
                }
            });

            AlertDialog ratingDialog = rateDialogBuilder.create();
            ratingDialog.show();

        }

    }
}
