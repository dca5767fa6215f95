/*
 * Collects a shared-folder link and a photo count instead of picked files, stores both in the
 * shared order JSON, and then opens an editing screen. initViews reads the source flag and the
 * product flags, and for loose photos it also reads the minimum count from the size table. onClick
 * checks the fields, applies the same per-product count rules as the image selector, stores
 * photos_links and quantity, and starts EditingActivity or EditingPichabookActivity with isLink
 * set to true. After a tap passes the field checks, the order string is written back to Utilities
 * at the end of the handler.
 */
package com.fenmetec.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmetec.R;
import com.fenmetec.utilities.Utilities;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkImagesActivity extends Activity implements View.OnClickListener {
    TextView tvNext,tvText;
    MaterialEditText meLink,meNoPhotos;
    /**
     * A value of 0 means Drive: the label and icon are changed to match. Any other value keeps the
     * layout's defaults.
     */
    int driveOrDropbox;
    ImageView ivImg;
    /**
     * Same product flags as the image selector; the first one equal to 1, in the order checked,
     * picks the branch.
     */
    int isLoosePhotos, isPhotoMounts, isPichabook, noOfPhotos;
    int id, minSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_images);
        initViews();
        setUpListners();
    }

    private void setUpListners() {
        tvNext.setOnClickListener(this);
    }

    private void initViews() {
        driveOrDropbox = getIntent().getIntExtra("driveOrDropbox", 0);
        meLink = (MaterialEditText) findViewById(R.id.meLink);
        meNoPhotos = (MaterialEditText) findViewById(R.id.meNoOfPhotos);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvText = (TextView) findViewById(R.id.tvText);
        ivImg = (ImageView) findViewById(R.id.ivImg);

        isPhotoMounts = getIntent().getIntExtra("isPhotoMounts", 0);
        isLoosePhotos = getIntent().getIntExtra("isLoosePhotos", 0);
        isPichabook = getIntent().getIntExtra("isPichabook", 0);

        if(driveOrDropbox==0)
        {
            tvText.setText(getString(R.string.from_drive));
            ivImg.setImageResource(R.drawable.ic_google_drive_grey600_36dp);
        }

        if (isLoosePhotos == 1) {
            id = getIntent().getIntExtra("id", 0);
            try {
                // Same lookup as the image selector; minSize stays 0 if it fails.
                minSize = Utilities.getSizeMappings(LinkImagesActivity.this,"mappings").getJSONObject(id).getInt("MinNoOfPhotos");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {

        String num = meNoPhotos.getText().toString().trim();

        String link = meLink.getText().toString().trim();
        if(TextUtils.isEmpty(link))
        {
            meLink.setError(getString(R.string.error_field_required));
        }
        else if(!link.contains("https://"))
        {
            meLink.setError(getString(R.string.enter_valid_link));
        }
        else if(TextUtils.isEmpty(num))
        {
            meNoPhotos.setError(getString(R.string.error_field_required));
        }
        else {
            String strJson = Utilities.getOrderJsonString();
            JSONObject jsonData = null;
            try {
                jsonData = new JSONObject(strJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
                if (isLoosePhotos == 1) {
                    // For example, with minSize 10, a count of "8" only shows a toast and no link
                    // fields are added.
                    if (Integer.parseInt(num) >= minSize) {

                        try {
                            JSONArray jsonArray = new JSONArray();
                            // photos_links is a one-element array holding the link, and quantity
                            // is the typed count. put replaces the values left by an earlier tap.
                            jsonArray.put(link);
                            jsonData.put("photos_links", jsonArray);
                            jsonData.put("quantity",Integer.parseInt(num));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(LinkImagesActivity.this, EditingActivity.class);
                        intent.putExtra("noOfPhotos",Integer.parseInt(num));
                        intent.putExtra("isLink",true);
                        startActivity(intent);
                        // The loose-photo and mount branches do not finish this activity, so Back
                        // returns to the form; the photo-book branch finishes it.
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    } else {
                        Toast.makeText(LinkImagesActivity.this, "Please enter atleast " + minSize + " photos!", Toast.LENGTH_LONG).show();
                    }
                }

                else if (isPhotoMounts == 1) {
                    if (Integer.parseInt(num) >=1) {
                        try {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(link);
                            jsonData.put("photos_links", jsonArray);
                            jsonData.put("quantity",Integer.parseInt(num));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(LinkImagesActivity.this, EditingActivity.class);
                        intent.putExtra("noOfPhotos",Integer.parseInt(num));
                        intent.putExtra("isLink",true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    } else {
                        Toast.makeText(LinkImagesActivity.this, "Please enter atleast one photo!", Toast.LENGTH_LONG).show();
                    }
                }
                else if (isPichabook == 1) {
                    noOfPhotos = getIntent().getIntExtra("noOfPhotos", 0);
                    int minNoOfPhotos = getIntent().getIntExtra("minNoOfPhotos", 0);
                    // Both limits are inclusive and read from extras, defaulting to 0 when
                    // missing.
                    if (Integer.parseInt(num) >= minNoOfPhotos && Integer.parseInt(num) <= noOfPhotos) {

                        try {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(link);
                            jsonData.put("photos_links", jsonArray);
                            jsonData.put("quantity",Integer.parseInt(num));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // No "photos" extra is sent here, so EditingPichabookActivity gets null
                        // for its photos and passes that on together with isLink true.
                        Intent intent = new Intent(LinkImagesActivity.this, EditingPichabookActivity.class);
                        intent.putExtra("noOfPhotos",Integer.parseInt(num));
                        intent.putExtra("isLink",true);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(LinkImagesActivity.this, "Please select photos between " + minNoOfPhotos + " and " + noOfPhotos + "!", Toast.LENGTH_LONG).show();
                    }
                }
                // This runs after whichever product branch ran. When the count was rejected, the
                // string is written back without the link fields.
                Utilities.setJsonString(jsonData.toString());
            Log.d("finalOrder","order : "+jsonData.toString());
        }
    }
}
