// Stand-in for the FishBun album picker library: the builder used by the SelectOptions* activities.
// Look-only settings (thumbnail size, colours, span count, camera, button placement, auto close) are accepted and ignored.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;

import com.sangcomz.fishbun.define.Define;

import java.util.ArrayList;

public class FishBun {
    private final Activity activity;
    private int pickerCount = Integer.MAX_VALUE, requestCode;
    private ArrayList<String> paths = new ArrayList<>();
    private String textLimitReached = "Limit reached", textNothingSelected = "Nothing selected";

    private FishBun(Activity activity) { this.activity = activity; }

    public static FishBun with(Activity activity) { return new FishBun(activity); }

    public FishBun setAlbumThumnaliSize(int size) { return this; }
    public FishBun setActionBarColor(int color) { return this; }
    public FishBun setPickerCount(int count) { pickerCount = count; return this; }
    public FishBun setArrayPaths(ArrayList<String> p) { paths = p == null ? new ArrayList<String>() : p; return this; }
    public FishBun setPickerSpanCount(int count) { return this; }
    public FishBun setRequestCode(int code) { requestCode = code; return this; }
    public FishBun setCamera(boolean on) { return this; }
    public FishBun textOnImagesSelectionLimitReached(String text) { textLimitReached = text; return this; }
    public FishBun textOnNothingSelected(String text) { textNothingSelected = text; return this; }
    public FishBun setButtonInAlbumActiviy(boolean on) { return this; }
    public FishBun setReachLimitAutomaticClose(boolean on) { return this; }

    public void startAlbum() {
        Intent i = new Intent(activity, AlbumActivity.class);
        i.putExtra(Define.EXTRA_PICKER_COUNT, pickerCount);
        i.putStringArrayListExtra(Define.EXTRA_ARRAY_PATHS, new ArrayList<>(paths));
        i.putExtra(Define.EXTRA_TEXT_LIMIT_REACHED, textLimitReached);
        i.putExtra(Define.EXTRA_TEXT_NOTHING_SELECTED, textNothingSelected);
        activity.startActivityForResult(i, requestCode);
    }
}
