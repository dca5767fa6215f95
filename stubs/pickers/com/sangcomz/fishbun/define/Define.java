// Stand-in for the FishBun album picker library: constants (result extra name and the extras
// FishBun.startAlbum() hands to AlbumActivity).
package com.sangcomz.fishbun.define;

public class Define {
    /** Result extra: ArrayList<String> of the ticked absolute file paths. */
    public static final String INTENT_PATH = "intent_path";
    public static final String EXTRA_PICKER_COUNT = "picker_count";
    public static final String EXTRA_ARRAY_PATHS = "array_paths";
    public static final String EXTRA_TEXT_LIMIT_REACHED = "text_limit_reached";
    public static final String EXTRA_TEXT_NOTHING_SELECTED = "text_nothing_selected";
}
