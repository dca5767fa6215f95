// Stand-in for the FishBun album picker library: the album screen started by FishBun.startAlbum().
// UI built in code: a "Done" button over a scrolling list of CheckBox rows, one per image file on the device.
// Also the base of the TedPicker stand-in (com.gun0912.tedpicker.ImagePickerActivity).
package com.sangcomz.fishbun;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sangcomz.fishbun.define.Define;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class AlbumActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    private static final String[] IMAGE_EXT = {".jpg", ".jpeg", ".png", ".gif", ".webp"};
    protected final ArrayList<CheckBox> rows = new ArrayList<>();   // tag of each row = absolute path
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select photos");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> onDone());
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        root.addView(done);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        load();
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) load();
    }

    /** Most rows that may be ticked. */
    protected int pickerLimit() { return getIntent().getIntExtra(Define.EXTRA_PICKER_COUNT, Integer.MAX_VALUE); }

    private String text(String extra, String fallback) {
        String s = getIntent().getStringExtra(extra);
        return s != null ? s : fallback;
    }

    /** (Re)fills the list; keeps what is ticked (at first: the paths handed in). */
    protected void load() {
        Set<String> ticked = new LinkedHashSet<>();
        if (rows.isEmpty()) {
            ArrayList<String> given = getIntent().getStringArrayListExtra(Define.EXTRA_ARRAY_PATHS);
            if (given != null) ticked.addAll(given);
        } else {
            ticked.addAll(tickedPaths());
        }
        Set<String> found = findImages();
        ArrayList<String> all = new ArrayList<>();
        for (String p : ticked) if (!found.contains(p)) all.add(p);   // ticked but not found: keep on top
        all.addAll(found);
        list.removeAllViews();
        rows.clear();
        for (String p : all) {
            CheckBox cb = new CheckBox(this);
            cb.setText(p);
            cb.setTag(p);
            cb.setChecked(ticked.contains(p));
            cb.setOnCheckedChangeListener(this);
            rows.add(cb);
            list.addView(cb);
        }
        if (all.isEmpty()) {
            TextView none = new TextView(this);
            none.setText("No images found");
            list.addView(none);
        }
    }

    /** Images on the device: MediaStore first, else a walk of Pictures and DCIM. */
    protected Set<String> findImages() {
        Set<String> out = new LinkedHashSet<>();
        Cursor c = null;
        try {
            c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                String p = c.getString(0);
                if (p != null) out.add(p);
            }
        } catch (RuntimeException ignored) {
            // no provider or no permission: fall back to the folders
        } finally {
            if (c != null) c.close();
        }
        if (out.isEmpty()) {
            walk(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), out, 0);
            walk(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), out, 0);
        }
        return out;
    }

    private static void walk(File dir, Set<String> out, int depth) {
        File[] kids = dir == null || depth > 10 ? null : dir.listFiles();
        if (kids == null) return;
        Arrays.sort(kids);
        for (File f : kids) {
            if (f.isDirectory()) { walk(f, out, depth + 1); continue; }
            String name = f.getName().toLowerCase(Locale.ROOT);
            for (String ext : IMAGE_EXT) if (name.endsWith(ext)) { out.add(f.getAbsolutePath()); break; }
        }
    }

    /** Ticked paths in list order. */
    protected ArrayList<String> tickedPaths() {
        ArrayList<String> out = new ArrayList<>();
        for (CheckBox cb : rows) if (cb.isChecked()) out.add((String) cb.getTag());
        return out;
    }

    @Override
    public void onCheckedChanged(CompoundButton row, boolean checked) {
        if (!checked) return;
        int n = tickedPaths().size();
        if (n > pickerLimit()) {
            row.setChecked(false);
            Toast.makeText(this, text(Define.EXTRA_TEXT_LIMIT_REACHED, "Limit reached"), Toast.LENGTH_SHORT).show();
        }
    }

    protected void onDone() {
        ArrayList<String> picked = tickedPaths();
        if (picked.isEmpty()) {
            Toast.makeText(this, text(Define.EXTRA_TEXT_NOTHING_SELECTED, "Nothing selected"), Toast.LENGTH_SHORT).show();
        } else {
            deliver(picked);
        }
    }

    /** Hands the picked paths back and closes. */
    protected void deliver(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(Define.INTENT_PATH, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
