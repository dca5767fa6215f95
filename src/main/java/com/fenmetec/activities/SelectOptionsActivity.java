/*
 * Starts an order of loose photos: the user checks a size in a radio group, then picks where the
 * photos come from. onClick reads the size's position idx and looks up that size's minimum photo
 * count in the "mappings" size table. A dialog then opens either the FishBun album picker or
 * LinkImagesActivity with driveOrDropbox set to 0 or 1. Before leaving for the next screen,
 * saveInArray replaces the order string held by Utilities with a new one built from idx and path.
 * The picker's result comes back through onActivityResult under request code 27, which must match
 * the code given to FishBun.
 */
package com.fenmetec.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class SelectOptionsActivity extends Activity implements View.OnClickListener {

    RadioGroup radioGroup;
    TextView tvSelect;
    /**
     * Position of the checked size among the group's children; used both as the index into
     * mappings and as mappingId.
     */
    private int idx;
    /**
     * Photo paths; empty until the album picker returns, then replaced by its list.
     */
    ArrayList<String> path = new ArrayList<>();
    /**
     * Minimum photo count for the checked size; set on each click and checked against the picker's
     * result.
     */
    int minSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_options);

        initviews();
        setUpListner();

    }


    private void setUpListner() {
        tvSelect.setOnClickListener(this);

    }

    private void initviews() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        tvSelect = (TextView) findViewById(R.id.tvSelect);
    }


    @Override
    public void onClick(View view) {
        int id = radioGroup.getCheckedRadioButtonId();
        View radioButton = radioGroup.findViewById(id);
        // With nothing checked, id is -1, findViewById returns null and indexOfChild gives -1.
        idx = radioGroup.indexOfChild(radioButton);
        try {
                // For idx -1, getJSONObject throws JSONException, which is printed, and minSize
                // keeps its last value; the toast below then handles the unchecked case.
                minSize = Utilities.getSizeMappings(SelectOptionsActivity.this, "mappings").getJSONObject(idx).getInt("MinNoOfPhotos");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (id != -1) {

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
                                    // The current path list is passed in, and request code 27
                                    // routes the result to onActivityResult.
                                    FishBun.with(SelectOptionsActivity.this).setAlbumThumnaliSize(150)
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
                                    // path.size(), which is 0 unless the album picker returned
                                    // earlier on this screen.
                                    saveInArray();
                                    Intent intent = new Intent(SelectOptionsActivity.this, LinkImagesActivity.class);
                                    // driveOrDropbox is 0 for the second dialog item and 1 for the
                                    // third; isLoosePhotos marks this flow for LinkImagesActivity.
                                    intent.putExtra("driveOrDropbox", 0);
                                    intent.putExtra("id", idx);
                                    intent.putExtra("isLoosePhotos", 1);
                                    startActivity(intent);

                                    break;
                                case 2:
                                    saveInArray();
                                    Intent intent2 = new Intent(SelectOptionsActivity.this, LinkImagesActivity.class);
                                    intent2.putExtra("driveOrDropbox", 1);
                                    intent2.putExtra("id", idx);
                                    intent2.putExtra("isLoosePhotos", 1);
                                    startActivity(intent2);

                                    break;

                            }
                        }
                    })
                    .show();
        } else {
            Toast.makeText(SelectOptionsActivity.this, "Please select size!", Toast.LENGTH_LONG).show();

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
                    // For example, with minSize 3, picking two photos shows the toast and keeps
                    // this screen; picking three or more saves the order and opens
                    // EditingActivity.
                    if (path.size() >= minSize) {
                        saveInArray();
                        Intent intent = new Intent(this, EditingActivity.class);
                        // The paths go on as a String array with their count, and this screen
                        // finishes so back does not return here.
                        intent.putExtra("photos", Utilities.stringArrayListToStringArray(path));
                        intent.putExtra("noOfPhotos", path.size());
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SelectOptionsActivity.this, "Please select atleast " + minSize + " photos!", Toast.LENGTH_LONG).show();
                        break;
                    }

                }
                break;
            default:
                break;

        }

    }


    private void saveInArray() {
        // A new object is built each time, so any earlier order string is overwritten.
        // is_pichabook 0 and an empty mount_type set this flow apart from the mounts screen, which
        // uses 2 and a number.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Utilities.getUserId());
            jsonObject.put("is_pichabook", 0);
            jsonObject.put("quantity", path.size());
            jsonObject.put("mount_type", "");
            jsonObject.put("no_of_books", 0);
            jsonObject.put("mappingId", idx);

            Utilities.setJsonString(jsonObject.toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
