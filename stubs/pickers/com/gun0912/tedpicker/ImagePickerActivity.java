// Stand-in for the TedPicker image picker library: same list as the FishBun stand-in, no limit,
// result = the picked images' Uris (file://) under the extra "image_uris".
package com.gun0912.tedpicker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sangcomz.fishbun.AlbumActivity;

import java.io.File;
import java.util.ArrayList;

public class ImagePickerActivity extends AlbumActivity {
    public static final String EXTRA_IMAGE_URIS = "image_uris";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select images");
    }

    @Override
    protected int pickerLimit() { return Integer.MAX_VALUE; }

    @Override
    protected void deliver(ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String p : paths) uris.add(Uri.fromFile(new File(p)));
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_IMAGE_URIS, uris);
        setResult(RESULT_OK, data);
        finish();
    }
}
