/*
 * Second step of an order: a switch reveals a radio group of edit types, and the order button
 * merges the chosen edit settings and the photo list into the order JSON kept by Utilities before
 * moving on to ShippingActivity. The photos, their count and the link flag arrive as intent
 * extras, and photos and isLink are passed on unchanged.
 */
package com.fenmetec.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.fenmetec.R;
import com.fenmetec.utilities.Utilities;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditingActivity extends Activity implements View.OnClickListener {

    SwitchButton sbEdit;
    LinearLayout llHidden;
    RadioGroup rgSelect;
    RadioButton rbFreeShhiping;
    TextView tvOrder;
    Boolean isLink;
    int noOfPhotos;

    private String[] photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editing);
        init();
        setUpListners();
        // Switching off hides the options and clears the check, so a hidden choice cannot reach
        // the order as an edit type.
        sbEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    llHidden.setVisibility(View.VISIBLE);
                } else {
                    llHidden.setVisibility(View.GONE);
                    rgSelect.clearCheck();
                }
            }
        });
    }

    private void setUpListners() {
        tvOrder.setOnClickListener(this);
    }

    private void init() {
        sbEdit = (SwitchButton) findViewById(R.id.sbEdit);
        llHidden = (LinearLayout) findViewById(R.id.hidden);
        rgSelect = (RadioGroup) findViewById(R.id.rgSelect);
        rbFreeShhiping = (RadioButton) findViewById(R.id.rbFreeShhiping);
        tvOrder = (TextView) findViewById(R.id.tvOrder);

        // Defaults to 0 when the extra is absent, which leaves free shipping enabled.
        noOfPhotos = getIntent().getIntExtra("noOfPhotos", 0);
        photos = getIntent().getStringArrayExtra("photos");
        isLink = getIntent().getBooleanExtra("isLink", false);

        // More than 10 photos, such as 11, disables the free shipping option; exactly 10 still
        // allows it.
        if (noOfPhotos > 10)
            rbFreeShhiping.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvOrder: {
                String strJson = Utilities.getOrderJsonString();

                // With no stored order the JSON step is skipped, but the screen still moves on to
                // shipping.
                if (strJson != null) {
                    try {

                        JSONObject jsonData = new JSONObject(strJson);
                        // A null photo array is stored as null, which JSONObject.put treats as
                        // removing the key.
                        jsonData.put("photos", photos == null ? null : new JSONArray(Arrays.asList(photos)));

                        if (rgSelect.getCheckedRadioButtonId() != -1) {
                            int id = rgSelect.getCheckedRadioButtonId();
                            View radioButton = rgSelect.findViewById(id);
                            // The edit type comes from the button's position in the group, not its
                            // id: index 0 gives 1, index 1 gives 2, and any later index gives 3.
                            int idx = rgSelect.indexOfChild(radioButton);

                            jsonData.put("is_photo_edit", 1);

                            if (idx == 0) {
                                jsonData.put("edit_type", 1);
                            } else if (idx == 1) {
                                jsonData.put("edit_type", 2);
                            } else {
                                jsonData.put("edit_type", 3);
                            }
                        } else {
                            // When nothing is chosen, including after the switch was turned off,
                            // both fields are recorded as 0.
                            jsonData.put("is_photo_edit", 0);
                            jsonData.put("edit_type", 0);
                        }
                        Utilities.setJsonString(jsonData.toString());

                    } catch (JSONException e) {
                        // A JSON failure leaves the stored order unchanged, and navigation still
                        // happens.
                        e.printStackTrace();
                    }
                }

                Intent intent=new Intent(EditingActivity.this,ShippingActivity.class);
                intent.putExtra("photos",photos);
                intent.putExtra("isLink",isLink);
                startActivity(intent);
                break;
            }

        }
    }
}
