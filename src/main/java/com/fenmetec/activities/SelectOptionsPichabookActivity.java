/*
 * Collects a pichabook name, a spinner count and a radio choice, then offers a dialog of photo
 * sources and stores the order as JSON through Utilities.setJsonString. onClick validates the
 * inputs and sets noOfPhotos, minNoOfPhotos and idx; the dialog callback and onActivityResult read
 * these fields later, so onClick must run first. Dialog item 0 opens the FishBun picker with
 * request code 27, and onActivityResult checks how many paths came back before saving and opening
 * EditingPichabookActivity. Items 1 and 2 save at once and open LinkImagesActivity with
 * driveOrDropbox set to 0 or 1.
 */
package com.fenmetec.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenmetec.R;
import com.fenmetec.utilities.Utilities;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectOptionsPichabookActivity extends Activity implements View.OnClickListener {
    /**
     * Picked image paths: passed to the picker as its preselection and replaced by the picker's
     * result; saveInArray stores its size as quantity.
     */
    ArrayList<String> path = new ArrayList<>();
    int noOfPhotos, minNoOfPhotos;
    MaterialEditText metPichabookName;
    RadioGroup radioGroupPichabook;
    TextView tvSelect;
    Spinner snumPhoto;
    private int idx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pichabook);
        init();
        setUpListnerr();
    }

    private void init() {
        radioGroupPichabook = (RadioGroup) findViewById(R.id.radioGroupPichabook);
        tvSelect = (TextView) findViewById(R.id.tvSelect);
        snumPhoto = (Spinner) findViewById(R.id.snumPhoto);
        metPichabookName = (MaterialEditText) findViewById(R.id.mePichabookName);
    }

    private void setUpListnerr() {
        tvSelect.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Position 0 counts as no selection; the position also multiplies the picker limit and
        // indexes the no_pichabook array in saveInArray.
        final int pos = snumPhoto.getSelectedItemPosition();
        int id = radioGroupPichabook.getCheckedRadioButtonId();
        View radioButton = radioGroupPichabook.findViewById(id);
        // Position of the checked button among the group's children; this index chooses the photo
        // counts below and is stored as mappingId.
        idx = radioGroupPichabook.indexOfChild(radioButton);
        boolean check = false;

        // An empty name shows this toast and also forces the combined toast below, so two messages
        // appear.
        if (metPichabookName.getText() == null || metPichabookName.getText().toString().isEmpty()) {
            check = true;
            Toast.makeText(this, "Please enter pichabook name!", Toast.LENGTH_SHORT).show();
        }
        if (pos == 0 || id == -1 || check) {
            Toast.makeText(this, "Please select No of photos and Pichabooks!", Toast.LENGTH_LONG).show();
        } else {
            // Index 0 gives 25 and 20, index 1 gives 50 and 30, and any other index gives 100 and
            // 60.
            if (idx == 0) {
                noOfPhotos = 25;
                minNoOfPhotos = 20;
            } else if (idx == 1) {
                noOfPhotos = 50;
                minNoOfPhotos = 30;
            } else {
                noOfPhotos = 100;
                minNoOfPhotos = 60;
            }
            new MaterialDialog.Builder(this)
                    .title(R.string.select_photos)
                    .items(R.array.select_photos)
                    .itemsGravity(GravityEnum.CENTER)
                    .itemColor(getResources().getColor(R.color.colorPrimary))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // which is the tapped row of R.array.select_photos; the case order
                            // here does not matter.
                            switch (which) {
                                case 0:
                                    // The limit is noOfPhotos times the spinner position; for
                                    // example, index 1 with position 2 allows 100 picks. Request
                                    // code 27 must match the case in onActivityResult.
                                    FishBun.with(SelectOptionsPichabookActivity.this)
                                            .setAlbumThumnaliSize(150)
                                            .setActionBarColor(getResources().getColor(R.color.colorPrimary))
                                            .setPickerCount(noOfPhotos * pos)
                                            .setArrayPaths(path)
                                            .setPickerSpanCount(5)
                                            .setRequestCode(27)
                                            .setCamera(true)// You can select camera menu.
                                            .textOnImagesSelectionLimitReached("Limit Reached!")
                                            .textOnNothingSelected("Nothing Selected")
                                            .setButtonInAlbumActiviy(true)
                                            .setReachLimitAutomaticClose(false)
                                            .startAlbum();
                                    break;
                                case 2:
                                    // Saves before leaving; quantity is path.size(), which stays 0
                                    // unless an earlier gallery pick filled path.
                                    saveInArray();
                                    Intent intent = new Intent(SelectOptionsPichabookActivity.this, LinkImagesActivity.class);
                                    intent.putExtra("driveOrDropbox", 1);
                                    // Only the maximum is multiplied by the spinner position;
                                    // minNoOfPhotos is passed unscaled.
                                    intent.putExtra("noOfPhotos", noOfPhotos * pos);
                                    intent.putExtra("minNoOfPhotos", minNoOfPhotos);
                                    intent.putExtra("isPichabook", 1);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    saveInArray();
                                    Intent intent1 = new Intent(SelectOptionsPichabookActivity.this, LinkImagesActivity.class);
                                    // Same extras as the branch above, except that driveOrDropbox
                                    // is 0.
                                    intent1.putExtra("driveOrDropbox", 0);
                                    intent1.putExtra("noOfPhotos", noOfPhotos * pos);
                                    intent1.putExtra("minNoOfPhotos", minNoOfPhotos);
                                    intent1.putExtra("isPichabook", 1);
                                    startActivity(intent1);
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageData) {
        super.onActivityResult(requestCode, resultCode, imageData);

        switch (requestCode) {
            case 27:
                if (resultCode == RESULT_OK) {
                    Log.d("LOG", "IN ACTIVITY RESULT");
                    // Replaces the previous selection, so reopening the picker preselects these
                    // paths.
                    path = imageData.getStringArrayListExtra(Define.INTENT_PATH);

                    // The minimum is not scaled by the spinner position: with index 0 and position
                    // 2, up to 50 picks are allowed and 20 pass this check.
                    if (path.size() >= minNoOfPhotos) {
                        saveInArray();
                        Intent intent = new Intent(this, EditingPichabookActivity.class);
                        intent.putExtra("photos", Utilities.stringArrayListToStringArray(path));
                        startActivity(intent);
                        // Removes this screen from the back stack once the editor is started.
                        finish();
                    } else
                        Toast.makeText(this, "Please select atleast " + minNoOfPhotos + " photos!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Builds a new object each time, so the stored JSON is replaced rather than merged.
     */
    private void saveInArray() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Utilities.getUserId());
            jsonObject.put("is_pichabook", 1);
            jsonObject.put("pichabook_name", metPichabookName.getText().toString());
            // Stored as the string entry at the spinner position, not as the raw position.
            jsonObject.put("no_of_books", getResources().getStringArray(R.array.no_pichabook)[snumPhoto.getSelectedItemPosition()]);
            jsonObject.put("quantity", path.size());
            jsonObject.put("mount_type", "");
            jsonObject.put("mappingId", idx);

            Utilities.setJsonString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
