/*
 * Opens the image picker at once and checks how many images come back against the rule for the
 * product kind passed in extras: loose photos, photo mounts or photo book. A valid selection goes
 * on as an array of file paths to EditingActivity or EditingPichabookActivity. An invalid one
 * shows a toast and relaunches this activity with the extras it needs to repeat the same check.
 * The activity sets no layout of its own.
 */
package com.fenmetec.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.gun0912.tedpicker.ImagePickerActivity;
import com.fenmetec.utilities.Utilities;

import java.util.ArrayList;

import org.json.JSONException;

public class ImageSelectorActivity extends Activity {
    /**
     * Request code matched in onActivityResult to recognise the picker's result.
     */
    private static final int INTENT_REQUEST_GET_IMAGES = 13;
    /**
     * Product flags are 1 when chosen. The first of isLoosePhotos, isPhotoMounts and isPichabook
     * that equals 1, checked in that order, decides the branch.
     */
    int isPhotoMounts, isLoosePhotos, isPichabook,minNoOfPhotos,noOfPhotos;
    int id,minSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isPhotoMounts = getIntent().getIntExtra("isPhotoMounts", 0);
        isLoosePhotos = getIntent().getIntExtra("isLoosePhotos", 0);
        isPichabook = getIntent().getIntExtra("isPichabook", 0);

        if(isLoosePhotos==1) {
            id = getIntent().getIntExtra("id", 0);
            try {
                // The loose-photo minimum comes from row id of the "mappings" size table. On
                // JSONException minSize stays 0, so any count passes.
                minSize = Utilities.getSizeMappings(ImageSelectorActivity.this,"mappings").getJSONObject(id).getInt("MinNoOfPhotos");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        getImages();
    }

    private void getImages() {
        Intent intent = new Intent(ImageSelectorActivity.this, ImagePickerActivity.class);
        startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageData) {
        super.onActivityResult(requestCode, resultCode, imageData);
        // Only an OK result for this request code is handled; any other result leaves the activity
        // as it is.
        if(requestCode==INTENT_REQUEST_GET_IMAGES && resultCode==RESULT_OK) {
            ArrayList<Uri> path = imageData.getParcelableArrayListExtra("image_uris");
            // The picked files' paths go on to the editing screen, as the album pickers' do.
            String[] photos = new String[path.size()];
            for (int i = 0; i < photos.length; i++)
                photos[i] = path.get(i).getPath();
            if(isLoosePhotos==1) {
                // For example, with minSize 10 and 7 picked, a toast asks for at least 10 and the
                // activity restarts with id and the flag, so the new onCreate reads minSize again.
                if(path.size()<minSize){
                    Toast.makeText(ImageSelectorActivity.this,"Please select atleast "+minSize+" photos!",Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ImageSelectorActivity.this,ImageSelectorActivity.class);
                    intent.putExtra("id",id);
                    intent.putExtra("isLoosePhotos",1);
                    startActivity(intent);
                    finish();
                }
                else {
                    startActivity(new Intent(ImageSelectorActivity.this, EditingActivity.class)
                            .putExtra("photos", photos).putExtra("noOfPhotos", path.size()));
                    finish();
                }
            } else if(isPhotoMounts==1) {
                // Photo mounts need at least one image.
                if(path.size()>=1) {
                    startActivity(new Intent(ImageSelectorActivity.this,EditingActivity.class)
                            .putExtra("photos", photos).putExtra("noOfPhotos", path.size()));
                    finish();
                }else {
                    Toast.makeText(ImageSelectorActivity.this, "Please select atleast one photo!", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ImageSelectorActivity.this,ImageSelectorActivity.class);
                    intent.putExtra("isPhotoMounts",1);
                    startActivity(intent);
                }
            } else if(isPichabook==1) {

                noOfPhotos = getIntent().getIntExtra("noOfPhotos",0);
                minNoOfPhotos = getIntent().getIntExtra("minNoOfPhotos",0);
                // Both limits are inclusive and default to 0 when their extras are missing. With
                // minimum 20 and maximum 40, counts of 20 and 40 pass, while 19 and 41 relaunch.
                if (path.size()>=minNoOfPhotos && path.size()<=noOfPhotos) {
                    Toast.makeText(ImageSelectorActivity.this, "Your Order is Saved!", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(ImageSelectorActivity.this, EditingPichabookActivity.class)
                            .putExtra("photos", photos));
                    finish();
                } else{
                    Toast.makeText(ImageSelectorActivity.this, "Please select photos between " + minNoOfPhotos + " and " + noOfPhotos + "!", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ImageSelectorActivity.this, ImageSelectorActivity.class);
                    intent.putExtra("isPichabook", 1);
                    // Both limits are passed again because the relaunched instance reads them from
                    // its own intent.
                    intent.putExtra("noOfPhotos", noOfPhotos);
                    intent.putExtra("minNoOfPhotos", minNoOfPhotos);
                    startActivity(intent);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes this activity when the user presses Back.
        finish();
    }
}
