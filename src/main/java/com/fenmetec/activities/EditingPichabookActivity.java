/*
 * Lets the user turn on basic editing for a photo-book order, records that choice in the shared
 * order JSON, and moves on to shipping. onCreate reads the photo paths, binds the views and wires
 * the listeners. The switch decides whether the basic-editing radio button is offered. Tapping the
 * order text reads the order string from Utilities, adds two editing fields based on the radio
 * button, writes the string back and starts ShippingActivity, passing the photos and the link flag
 * through unchanged.
 */
package com.fenmetec.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.fenmetec.R;
import com.fenmetec.utilities.MyTextView;
import com.fenmetec.utilities.Utilities;

import org.json.JSONObject;

public class EditingPichabookActivity extends Activity implements View.OnClickListener
{
    SwitchButton sbEdit;
    RadioButton rbBasicEditing;
    private MyTextView tvOrder;
    /**
     * Paths received from the previous screen. This is null when the caller put no "photos" extra,
     * as the link screen does, and it is forwarded to shipping as it is.
     */
    private String[] photos;
    /**
     * Read in init from the "isLink" extra, defaulting to false, and only passed on to the
     * shipping screen.
     */
    Boolean isLink;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pichabook_editing);
        photos = getIntent().getStringArrayExtra("photos");
        init();
        setUpListners();
    }

    private void setUpListners()
    {
        tvOrder.setOnClickListener(this);
        sbEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)
                {
                    rbBasicEditing.setVisibility(View.VISIBLE);
                }
                else
                {
                    rbBasicEditing.setVisibility(View.GONE);
                    // Unchecking while hiding matters because the order handler reads only
                    // isChecked(). Without it, a choice made before the switch was turned off
                    // would still be recorded as editing.
                    rbBasicEditing.setChecked(false);
                }
            }
        });
    }

    private void init()
    {
        sbEdit = (SwitchButton) findViewById(R.id.sbEdit);
        rbBasicEditing = (RadioButton) findViewById(R.id.rbBasicPichabook);
        tvOrder = (MyTextView) findViewById(R.id.tvOrder);
        isLink = getIntent().getBooleanExtra("isLink",false);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tvOrder:
                // Utilities holds the order being built across screens; if it returns null, the
                // tap does nothing at all.
                String strJson = Utilities.getOrderJsonString();
                if(strJson!=null)
                {
                    try
                    {
                        JSONObject jsonData = new JSONObject(strJson);
                        // Checked gives is_photo_edit 1 and edit_type 2; otherwise both are 0.
                        // Both keys are written on every tap, so put replaces whatever an earlier
                        // tap stored.
                        if(rbBasicEditing.isChecked())
                        {
                            jsonData.put("is_photo_edit",1);
                            jsonData.put("edit_type",2);
                        }
                        else
                        {
                            jsonData.put("is_photo_edit",0);
                            jsonData.put("edit_type",0);
                        }
                        // The updated string is stored before shipping starts, so the next screen
                        // reads the order with the editing fields included.
                        Utilities.setJsonString(jsonData.toString());
                        Intent intent = new Intent(EditingPichabookActivity.this, ShippingActivity.class);
                        intent.putExtra("photos",photos);
                        intent.putExtra("isLink",isLink);
                        startActivity(intent);
                    }
                    catch (Exception ex){ex.printStackTrace();}
                }
                break;
        }
    }
}
