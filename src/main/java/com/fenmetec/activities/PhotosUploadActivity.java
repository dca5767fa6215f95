package com.fenmetec.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.fenmetec.R;
import com.fenmetec.utilities.AmazonUtils;
import com.fenmetec.utilities.MyTextView;
import com.fenmetec.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the paths from the "photos" extra one at a time to the "pichappdata" bucket under
 * "android_app/". It then adds their links to the order string and opens
 * ChoosePaymentTypeActivity.
 */
public class PhotosUploadActivity extends Activity {

    /**
     * Indicates that the index has not been checked.
     */
    private static final int INDEX_NOT_CHECKED = -1;
    private static final String TAG = "PhotosUploadActivity";
    private ListView lvPhotoUploadList;
    private MyTextView bStartUpload;
    private ArcProgress donutProgress;
    private String[] photos;
    TransferUtility transferUtility;
    SharedPreferences sharedPreferences;
    String[] amazonPhotosLinks;
    // Store the index of the checked transfer.
    private int checkedIndex;
    private List<TransferObserver> observers;
    // The running upload, whose listener is removed when this screen is destroyed.
    private TransferObserver uploadObserver;
    // Starts every upload key of this screen: the user id and start time, so that photos with the
    // same file name, from this or another user, never share a key.
    private String uploadPrefix;
    private ArrayList<HashMap<String, Object>> transferRecordMaps;
    private SimpleAdapter simpleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_upload);

        transferUtility = AmazonUtils.getTransferUtility(this);
        checkedIndex = INDEX_NOT_CHECKED;
        transferRecordMaps = new ArrayList<HashMap<String, Object>>();
        // The "photos" extra must be present. Its length sets both the progress maximum and the
        // size of the link array.
        photos = this.getIntent().getStringArrayExtra("photos");
        amazonPhotosLinks = new String[photos.length];
        sharedPreferences = getSharedPreferences("prefs_file", MODE_PRIVATE);
        uploadPrefix = "android_app/" + Utilities.getUserId() + "_" + System.currentTimeMillis() + "_";

        donutProgress = (ArcProgress) findViewById(R.id.arc_progress);
        donutProgress.setMax(photos.length);

        // checkedIndex is the position of the file being uploaded. Only one upload runs at a time,
        // and photos must hold at least one path.
        checkedIndex = 0;
        beginUpload(photos[checkedIndex]);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadObserver != null)
            uploadObserver.cleanTransferListener();
    }


    /*
     * Fill in the data key and value pairs in the view.
     */
    private void initData() {
        // Rebuilds one row per stored UPLOAD transfer. The listener is reattached only to
        // transfers that can still finish.
        transferRecordMaps.clear();
        observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        TransferListener listener = new UploadListener();
        for (TransferObserver observer : observers) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            AmazonUtils.fillMap(map, observer, false);
            transferRecordMaps.add(map);
            // Sets listeners to in progress transfers
            if (TransferState.WAITING.equals(observer.getState())
                    || TransferState.WAITING_FOR_NETWORK.equals(observer.getState())
                    || TransferState.IN_PROGRESS.equals(observer.getState())) {
                observer.setTransferListener(listener);
            }
        }

        simpleAdapter.notifyDataSetChanged();
    }


    private void beginUpload(String filePath) {
        // A null path starts no upload and sets no listener, so no later completion arrives and
        // the sequence stops here.
        if (filePath == null) {
            Toast.makeText(this, "Could not find the filepath of the selected file",
                    Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(filePath);
        // The key adds the photo's index to the screen's prefix, so two paths ending in the same
        // name map to different keys.
        uploadObserver = transferUtility.upload("pichappdata",
                uploadPrefix + checkedIndex + "_" + file.getName(), file);

        uploadObserver.setTransferListener(new UploadListener());
    }

    private class UploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            Log.e(TAG, "Error during upload: " + id, e);
            // The screen closes, so the order can be sent again from the editing screen.
            Toast.makeText(PhotosUploadActivity.this, "Upload failed!", Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d",
                    id, bytesTotal, bytesCurrent));
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            Log.d(TAG, "onStateChanged: " + id + ", " + newState);
            // Only COMPLETED advances the sequence. Every other state is just logged.
            if (newState.equals(TransferState.COMPLETED)) {
                transferUtility.deleteTransferRecord(id);

                // The link is the bucket's address and the key of the upload that just finished, e.g.
                // "/sdcard/DCIM/a.jpg" first gives ".../android_app/<user>_<time>_0_a.jpg".
                amazonPhotosLinks[checkedIndex] = "https://s3.amazonaws.com/pichappdata/" + uploadObserver.getKey();

                checkedIndex++;
                // Progress counts finished files. With 3 photos it reads 1, 2, then 3, which
                // equals the maximum.
                donutProgress.setProgress(checkedIndex);
                if (checkedIndex < photos.length) {
                    beginUpload(photos[checkedIndex]);
                } else {
                    // Links keep the order of the photos array.
                    JSONArray jsonArray = new JSONArray();
                    for (String link : amazonPhotosLinks) {
                        jsonArray.put(link);
                    }
                    try {
                        // If the order string does not parse, no link is saved and the screen
                        // stays open.
                        JSONObject jsonObject = new JSONObject(Utilities.getOrderJsonString());
                        jsonObject.put("photos_links", jsonArray);
                        Utilities.setJsonString(jsonObject.toString());
                        Log.d("finalOrder", "order : " + jsonObject.toString());

                        Intent paymentIntent = new Intent(PhotosUploadActivity.this, ChoosePaymentTypeActivity.class);
                        startActivity(paymentIntent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * Updates the ListView according to observer.
     */
    private void updateList() {
        // Relies on observers and transferRecordMaps having the same order and size, as initData
        // builds them. The row at checkedIndex is marked checked.
        for (int i = 0; i < observers.size(); i++) {
            TransferObserver observer = observers.get(i);
            HashMap<String, Object> map = transferRecordMaps.get(i);
            AmazonUtils.fillMap(map, observer, i == checkedIndex);
        }
        simpleAdapter.notifyDataSetChanged();
    }
}
