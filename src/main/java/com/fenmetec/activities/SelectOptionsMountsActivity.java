/*
 * Starts a photo-mount order: the user must check both a size and a mount type before choosing a
 * photo source. onClick records the size's position idx and the mount button's id idMount. A
 * dialog then opens either the FishBun album picker under request code 27, or LinkImagesActivity
 * with driveOrDropbox set to 0 or 1 and isPhotoMounts set. The picker's result arrives in
 * onActivityResult, which needs at least one photo. saveInArray replaces the order string held by
 * Utilities with one built from idx, idMount and path, so it relies on onClick having run first.
 */
package com.fenmetec.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenmetec.R;
import com.fenmetec.utilities.Utilities;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectOptionsMountsActivity extends Activity implements View.OnClickListener {

    RadioGroup radioGroup, radioGroupMount;
    TextView tvSelect;
    /**
     * idx is the checked size's position among its group's children; idMount is the checked mount
     * button's view id, not its position.
     */
    private int idx, idMount;
    /**
     * Photo paths; empty until the album picker returns, then replaced by its list.
     */
    ArrayList<String> path = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mount_options);

        init();
        setUpListnerr();

    }

    private void setUpListnerr() {
        tvSelect.setOnClickListener(this);

    }

    private void init() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        tvSelect = (TextView) findViewById(R.id.tvSelect);
        radioGroupMount = (RadioGroup) findViewById(R.id.radioGroupMount);
    }


    @Override
    public void onClick(View view) {
        int id = radioGroup.getCheckedRadioButtonId();
        idMount = radioGroupMount.getCheckedRadioButtonId();
        View radioButton = radioGroup.findViewById(id);
        // With no size checked, id is -1 and idx becomes -1, but the test below then shows the
        // toast instead.
        idx = radioGroup.indexOfChild(radioButton);

        // Each group reports -1 when nothing is checked, so both need a selection before the
        // dialog opens.
        if (id != -1 && idMount != -1) {


            new MaterialDialog.Builder(this)
                    .title(R.string.select_photos)
                    .items(R.array.select_photos)
                    .itemsGravity(GravityEnum.CENTER)
                    .itemColor(getResources().getColor(R.color.colorPrimary))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                            switch (which) {
                                case 0:
                                    FishBun.with(SelectOptionsMountsActivity.this)
                                            .setAlbumThumnaliSize(150)
                                            .setActionBarColor(getResources().getColor(R.color.colorPrimary))
                                            .setPickerCount(1000)
                                            .setArrayPaths(path)
                                            .setPickerSpanCount(5)
                                            .setRequestCode(27)
                                            .setCamera(true)
                                            .textOnImagesSelectionLimitReached("Limit Reached!")
                                            .textOnNothingSelected("Nothing Selected")
                                            .setButtonInAlbumActiviy(true)
                                            .setReachLimitAutomaticClose(false)
                                            .startAlbum();
                                    break;
                                case 1:
                                    // The order is saved before linking, so quantity is
                                    // path.size(), which is 0 unless the picker returned earlier
                                    // on this screen.
                                    saveInArray();
                                    Intent intent = new Intent(SelectOptionsMountsActivity.this, LinkImagesActivity.class);
                                    // driveOrDropbox is 0 for the second dialog item and 1 for the
                                    // third; isPhotoMounts marks this flow for LinkImagesActivity.
                                    intent.putExtra("driveOrDropbox", 0);
                                    intent.putExtra("id", idx);
                                    intent.putExtra("isPhotoMounts", 1);
                                    startActivity(intent);

                                    break;
                                case 2:
                                    saveInArray();
                                    Intent intent2 = new Intent(SelectOptionsMountsActivity.this, LinkImagesActivity.class);
                                    intent2.putExtra("driveOrDropbox", 1);
                                    intent2.putExtra("id", idx);
                                    intent2.putExtra("isPhotoMounts", 1);
                                    startActivity(intent2);

                                    break;

                            }
                        }
                    })
                    .show();
        } else {
            Toast.makeText(SelectOptionsMountsActivity.this, "Please select size and mount type!", Toast.LENGTH_LONG).show();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageData) {
        super.onActivityResult(requestCode, resultCode, imageData);
        switch (requestCode) {
            case 27:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("LOG", "IN ACTIVITY RESULT");
                    path = imageData.getStringArrayListExtra(Define.INTENT_PATH);
                    // Unlike the loose photos screen, no size mapping sets a minimum here, so one
                    // photo is enough.
                    if (path.size() >= 1) {
                        saveInArray();
                        Intent intent = new Intent(this, EditingActivity.class);
                        // EditingActivity gets the paths as a String array plus their count;
                        // finishing keeps back from returning here.
                        intent.putExtra("photos", Utilities.stringArrayListToStringArray(path));
                        intent.putExtra("noOfPhotos", path.size());
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SelectOptionsMountsActivity.this, "Please select atleast one photo!", Toast.LENGTH_LONG).show();
                        break;
                    }

                }
                break;
            default:
                break;

        }

    }


    private void saveInArray() {
        // Callers reach this after onClick found both groups checked, so radioId is a real child
        // position and btn is not null.
        int id = radioGroupMount.getCheckedRadioButtonId();
        View radioButton = radioGroupMount.findViewById(id);
        int radioId = radioGroupMount.indexOfChild(radioButton);
        RadioButton btn = (RadioButton) radioGroupMount.getChildAt(radioId);
        String selection = (String) btn.getText();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Utilities.getUserId());
            // is_pichabook 2 and no_of_books 0 mark this as a mount order.
            jsonObject.put("is_pichabook", 2);
            jsonObject.put("quantity", path.size());
            jsonObject.put("no_of_books", 0);
            // mount_type is the checked mount button's position plus one, taken from idMount as
            // captured at the click; for example, the third button gives 3.
            jsonObject.put("mount_type", radioGroupMount.indexOfChild(radioGroupMount.findViewById(idMount)) + 1);
            // mappingId is the size position idx from the last click.
            jsonObject.put("mappingId", idx);

            Utilities.setJsonString(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
