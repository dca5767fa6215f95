/*
 * Collects and validates shipping contact details, prefilled from Utilities.getUserInfo, then
 * prices the order and moves on to payment or upload. saveDataInJson reads the order JSON from
 * Utilities.getOrderJsonString and adds contact fields. It computes amount from a price table
 * chosen by is_pichabook: pichabookMappings for 1, mounts for 2, mappings otherwise. It writes the
 * result back with setJsonString. The isLink extra chooses between ChoosePaymentTypeActivity and
 * PhotosUploadActivity, which receives the photos extra.
 */
package com.fenmetec.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenmetec.R;
import com.fenmetec.utilities.Utilities;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingActivity extends Activity implements View.OnClickListener {
    TextView tvCreate;
    MaterialEditText meNm, melNm, meEmail, meMobNo, meAddress;
    RadioGroup radioGroup;
    private TextView show;
    private CheckBox terms;
    private String email, frNm, lNm, mobNo, address;
    /**
     * Stored user info: entries 0 to 2 fill first name, last name and email, and entry 3, when
     * present, fills the mobile number.
     */
    ArrayList<String> info = new ArrayList<>();
    String[] photos;
    /**
     * Total computed by saveDataInJson from unit price, editing price and courier charge.
     */
    int amount;
    Boolean isLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping);
        initUI();
        setUpListner();
    }

    private void setUpListner() {
        show.setOnClickListener(this);
        tvCreate.setOnClickListener(this);
    }

    private void initUI() {
        photos = getIntent().getStringArrayExtra("photos");
        meNm = (MaterialEditText) findViewById(R.id.mefNm);
        melNm = (MaterialEditText) findViewById(R.id.melNm);
        meEmail = (MaterialEditText) findViewById(R.id.meEmail);
        meMobNo = (MaterialEditText) findViewById(R.id.meMobNo);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        meAddress = (MaterialEditText) findViewById(R.id.meAddress);
        terms = (CheckBox) findViewById(R.id.terms);
        show = (TextView) findViewById(R.id.show);
        tvCreate = (TextView) findViewById(R.id.tvCreate);
        info = Utilities.getUserInfo("info");
        meNm.setText(info.get(0));
        melNm.setText(info.get(1));
        meEmail.setText(info.get(2));
        if (info.size() > 3)
            meMobNo.setText(info.get(3));

        // A missing extra gives false, which takes the upload route.
        isLink = getIntent().getBooleanExtra("isLink",false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show:
                showTerms();
                break;
            case R.id.tvCreate:
                // Clears old errors so that only failures from this attempt are shown.
                meNm.setError(null);
                melNm.setError(null);
                meMobNo.setError(null);
                meAddress.setError(null);
                meEmail.setError(null);
                email = meEmail.getText().toString().trim();
                frNm = meNm.getText().toString().trim();
                lNm = melNm.getText().toString().trim();
                mobNo = meMobNo.getText().toString().trim();
                address = meAddress.getText().toString().trim();
                boolean cancel = false;
                View focusView = null;
                // Each failing check overwrites focusView, so focus lands on the last failing
                // field in the order first name, last name, address, mobile, email; with an empty
                // first name and a bad email, the email field gets focus.
                if (TextUtils.isEmpty(frNm)) {
                    meNm.setError(getString(R.string.error_field_required));
                    focusView = meNm;
                    cancel = true;
                }

                if (TextUtils.isEmpty(lNm)) {
                    melNm.setError(getString(R.string.error_field_required));
                    focusView = melNm;
                    cancel = true;
                }

                if (TextUtils.isEmpty(address)) {
                    meAddress.setError(getString(R.string.error_field_required));
                    focusView = meAddress;
                    cancel = true;
                }

                if (TextUtils.isEmpty(mobNo)) {
                    meMobNo.setError(getString(R.string.error_field_required));
                    focusView = meMobNo;
                    cancel = true;
                } else if (isMobileInvalid(mobNo)) {
                    meMobNo.setError("Invalid mobile number!");
                    focusView = meMobNo;
                    cancel = true;
                }

                if (TextUtils.isEmpty(email)) {
                    meEmail.setError(getString(R.string.error_field_required));
                    focusView = meEmail;
                    cancel = true;
                } else if (!isEmailValid(email)) {
                    meEmail.setError(getString(R.string.error_invalid_email));
                    focusView = meEmail;
                    cancel = true;
                }
                if (cancel) {
                    focusView.requestFocus();
                } else if (!terms.isChecked()) {
                    Toast.makeText(this, "Please accept Terms & Conditions!", Toast.LENGTH_LONG).show();
                } else {

                    if(isLink){
                        Intent i = new Intent(this,ChoosePaymentTypeActivity.class);
                        startActivity(i);
                        // saveDataInJson runs after startActivity but still inside this click
                        // handler, before the new screen is created.
                        saveDataInJson();
                        finish();
                    }

                    else {
                        Intent uploadIntent = new Intent(ShippingActivity.this, PhotosUploadActivity.class);
                        uploadIntent.putExtra("photos", photos);
                        startActivity(uploadIntent);
                        saveDataInJson();
                        finish();
                    }
                }
                break;
        }
    }

    private void saveDataInJson() {
        try {
            JSONObject jsonObject = new JSONObject(Utilities.getOrderJsonString());
            jsonObject.put("mobile_no", mobNo);
            jsonObject.put("email", email);
            // Any state other than rbInsideNairobi being checked, including no selection, stores
            // 0.
            jsonObject.put("is_inside_niarobi", radioGroup.getCheckedRadioButtonId() == R.id.rbInsideNairobi ? 1 : 0);
            jsonObject.put("shipping_address", address);

            // 300 is added only when the flag is 0, and nothing is added when it is 1.
            int courierCharges = 0;
            if (jsonObject.getInt("is_inside_niarobi") == 0)
                courierCharges = 300;

            // getInt throws JSONException when a key is missing; the catch below then skips
            // storing, so the saved order stays unchanged.
            int isPhotoEdited = jsonObject.getInt("is_photo_edit");
            if (jsonObject.getInt("is_pichabook") == 1) {
                int mappingID = jsonObject.getInt("mappingId");
                JSONArray jsonArray = Utilities.getSizeMappings(ShippingActivity.this, "pichabookMappings");
                JSONObject jObj = jsonArray.getJSONObject(mappingID);
                int noOfBooks = jsonObject.getInt("no_of_books");
                int editingPrice = 0;
                if (isPhotoEdited == 1) {
                    editingPrice = 350 * 1;
                }
                // Unit price times book count, plus 350 when edited, plus courier; for example,
                // price 1000, 2 books, edited and flag 0 give 2000+350+300=2650.
                amount = (jObj.getInt("price") * noOfBooks) + editingPrice + courierCharges;
                jsonObject.put("amount", amount);
                jsonObject.put("size", "");
            } else if (jsonObject.getInt("is_pichabook") == 2) {
                int mappingID = jsonObject.getInt("mappingId");
                JSONArray jsonArray = Utilities.getSizeMappings(ShippingActivity.this, "mounts");
                JSONObject jObj = jsonArray.getJSONObject(mappingID);
                int editType = jsonObject.getInt("edit_type");
                int quantity = jsonObject.getInt("quantity");
                int editingPrice = 0;
                if (isPhotoEdited == 1) {
                    if (editType == 1)
                        editingPrice = 0;
                    else if (editType == 2) {
                        // Integer division with a floor of 1: quantity 50 gives 1 (350), and
                        // quantity 250 gives 2 (700).
                        int multiplier = quantity / 100 == 0 ? 1 : quantity / 100;
                        editingPrice = (350 * multiplier);
                    } else
                        editingPrice = quantity * 300;
                }
                // mount_type 1 selects woodenPrice and any other value selects metalicPrice; for
                // example, woodenPrice 500 and quantity 10 give 5000 before editing and courier.
                amount = (jObj.getInt(jsonObject.getInt("mount_type") == 1 ? "woodenPrice" : "metalicPrice") * quantity) + editingPrice + courierCharges;
                jsonObject.put("amount", amount);
                jsonObject.put("size", jObj.getString("size"));
                // Overwrites the numeric mount_type with its name after the price has been read.
                jsonObject.put("mount_type", jsonObject.getInt("mount_type") == 1 ? "wooden" : "metalic");
            } else {
                int mappingID = jsonObject.getInt("mappingId");
                JSONArray jsonArray = Utilities.getSizeMappings(ShippingActivity.this, "mappings");
                JSONObject jObj = jsonArray.getJSONObject(mappingID);

                int editType = jsonObject.getInt("edit_type");
                int quantity = jsonObject.getInt("quantity");
                int editingPrice = 0;
                if (isPhotoEdited == 1) {
                    if (editType == 1)
                        editingPrice = 0;
                    else if (editType == 2) {
                        int multiplier = quantity / 100 == 0 ? 1 : quantity / 100;
                        editingPrice = (350 * multiplier);
                    } else
                        editingPrice = quantity * 300;
                }
                // This table's price key is spelled Price, unlike the lowercase price key in the
                // pichabook table.
                amount = (jObj.getInt("Price") * quantity) + editingPrice + courierCharges;
                jsonObject.put("amount", amount);
                jsonObject.put("size", jObj.getString("size"));
            }


            // Reached only when every read above succeeds.
            Utilities.setJsonString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns true for any length other than 9, so a 9-character string passes whatever its
     * characters are.
     */
    private boolean isMobileInvalid(String mob) {
        return mob.length() != 9;
    }

    private void showTerms() {
        // The terms body is a string resource rendered as HTML.
        new MaterialDialog.Builder(this)
                .title(R.string.terms)
                .positiveText(R.string.dismiss)
                .content(Html.fromHtml(getString(R.string.body)))
                .contentLineSpacing(1.6f)
                .show();
    }
}
