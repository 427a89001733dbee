/*
 * Turns a flat JSON object of indexed keys into lists of promotion entries. Each list has a count
 * key, and each entry has keys formed by appending its index: pb_count 2, for example, gives
 * pbicon_0 and pbicon_1. The static methods and the instance methods reached through INSTANCE
 * follow the same steps. They clear the target list, read the count, build one item per index, and
 * on a JSONException print the stack trace and keep whatever was added before the failure. No
 * method passes a JSONException on to its caller.
 */
package app.ads;

import app.moreapp.MoreAppItem;
import app.moreapp.MoreAppKeyValue;
import app.moreapp.MoreAppStyledItem;

import com.velvitia.face.morph.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.JvmStatic;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromoParser {

    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;

    @NotNull
    public static final PromoParser INSTANCE = new PromoParser();
    /**
     * Shared by every caller. getTag and setTag read and replace this one static field, so a
     * change made through INSTANCE is seen everywhere.
     */
    @NotNull
    public static String tag = AppUtil.INSTANCE.tagFor(PromoParser.class);

    @JvmStatic
    public static final int getIntOrDefault(@NotNull JSONObject json, @Nullable String key, int defaultValue) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Starts at the default, so an absent key, a JSON null, or a value that getInt cannot read
        // as an int all yield defaultValue. For example, a key holding "abc" throws inside getInt,
        // the stack trace is printed, and defaultValue is returned.
        int value = defaultValue;
        try {
            if (!json.isNull(key)) {
                value = json.getInt(key);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    @JvmStatic
    public static final void parseMoreAppsInto(@NotNull JSONObject json, @NotNull List<MoreAppStyledItem> list_moreapp) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(list_moreapp, "list_moreapp");
        try {
            // Clearing before the count check means a missing ma_count leaves the list empty
            // instead of holding an earlier parse.
            list_moreapp.clear();
            if (!json.isNull("ma_count")) {
                int totalCount = json.getInt("ma_count");

                // A count of zero or below adds nothing. A count of 3 reads ma_icon0 through
                // ma_icon2, with no underscore before the index.
                for (int k = 0; k < totalCount; k++) {
                    MoreAppStyledItem item = new MoreAppStyledItem();
                    item.setImageUrl(json.getString("ma_icon" + k));
                    item.setTitle(json.getString("ma_title" + k));
                    item.setUrl(json.getString("ma_uri" + k));
                    // The ma_weight value is stored as the item's shape. It must be readable as an
                    // int, or the exception skips this entry and every later one.
                    item.setShape(json.getInt("ma_weight" + k));
                    list_moreapp.add(item);
                }
            }

        } catch (JSONException e2) {
            // Entries built before the bad key stay in the list, so a failure at index 2 of a
            // count of 5 leaves two items.
            e2.printStackTrace();
        }
    }

    @JvmStatic
    public static final int parsePopupAppsInto(@NotNull JSONObject json, @NotNull List<MoreAppItem> list_popupapp) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(list_popupapp, "list_popupapp");
        // Returned when pb_type is absent or JSON null, or when a failure in the entry loop skips
        // the pb_type read.
        int type = 0;
        try {
            list_popupapp.clear();
            if (!json.isNull("pb_count")) {
                int totalPbCount = json.getInt("pb_count");

                for (int a = 0; a < totalPbCount; a++) {
                    MoreAppItem item = new MoreAppItem();
                    item.setImageUrl(json.getString("pbicon_" + a));
                    item.setTitle(json.getString("pbtitle_" + a));
                    item.setUrl(json.getString("pburi_" + a));
                    list_popupapp.add(item);
                }
            }

            // pb_type is read only after every popup entry has parsed, so a malformed pbtitle_1
            // makes the method return 0 even when pb_type is present.
            if (!json.isNull("pb_type")) {
                type = json.getInt("pb_type");
            }

        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        return type;
    }

    @JvmStatic
    public static final void parseReviewsInto(@NotNull JSONObject json, @NotNull ArrayList<MoreAppKeyValue> list_review) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(list_review, "list_review");

        try {
            list_review.clear();
            if (!json.isNull("review_count")) {
                int totalReviewCount = json.getInt("review_count");

                // Each review pairs reviewtitle_N as its key with reviewurl_N as its value, for N
                // from 0 to review_count minus one.
                for (int rev = 0; rev < totalReviewCount; rev++) {
                    MoreAppKeyValue item = new MoreAppKeyValue();
                    item.setKey(json.getString("reviewtitle_" + rev));
                    item.setValue(json.getString("reviewurl_" + rev));
                    list_review.add(item);
                }
            }

        } catch (JSONException e3) {
            e3.printStackTrace();
        }
    }

    @JvmStatic
    @NotNull
    public static final ArrayList<MoreAppItem> parseSpecialPopupApps(@NotNull JSONObject json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // A new list is built on each call. On failure it holds only the entries read before the
        // bad key.
        ArrayList<MoreAppItem> result = new ArrayList<>();
        try {
            result.clear();
            if (!json.isNull("spb_count")) {
                int totalCount = json.getInt("spb_count");

                // Reads spbicon_N, spbtitle_N and spburi_N, with an underscore before the index.
                for (int i = 0; i < totalCount; i++) {
                    MoreAppItem app = new MoreAppItem();
                    app.setImageUrl(json.getString("spbicon_" + i));
                    app.setTitle(json.getString("spbtitle_" + i));
                    app.setUrl(json.getString("spburi_" + i));
                    result.add(app);
                }
            }
        } catch (JSONException err) {
            err.printStackTrace();
        }

        return result;
    }

    @NotNull
    public final String getTag() {
        return tag;
    }

    /**
     * Uses total_count with the icon_N, title_N and uri_N keys, the same keys parseAllLists reads
     * into its first list.
     */
    public final void parseTotalApps(@NotNull JSONObject json, @NotNull List<MoreAppItem> list_moreapp) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(list_moreapp, "list_moreapp");
        try {
            list_moreapp.clear();
            if (!json.isNull("total_count")) {
                int totalCount = json.getInt("total_count");

                for (int j = 0; j < totalCount; j++) {
                    MoreAppItem app = new MoreAppItem();
                    app.setImageUrl(json.getString("icon_" + j));
                    app.setTitle(json.getString("title_" + j));
                    app.setUrl(json.getString("uri_" + j));
                    list_moreapp.add(app);
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @NotNull
    public final ArrayList<MoreAppItem> parseMoreApps(@NotNull JSONObject json) {
        Intrinsics.checkNotNullParameter(json, "json");
        ArrayList<MoreAppItem> result = new ArrayList<>();
        try {
            result.clear();
            if (!json.isNull("ma_count")) {
                int totalCount = json.getInt("ma_count");

                for (int j = 0; j < totalCount; j++) {
                    MoreAppItem app = new MoreAppItem();
                    app.setImageUrl(json.getString("ma_icon" + j));
                    app.setTitle(json.getString("ma_title" + j));
                    app.setUrl(json.getString("ma_uri" + j));
                    result.add(app);
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        return result;
    }

    /**
     * Shares pb_count with parsePopupAppsInto but reads keys such as pb_icon0, with no underscore
     * before the index, and returns no type.
     */
    public final void parsePopupApps(@NotNull JSONObject json, @NotNull ArrayList<MoreAppItem> list_popupapp) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(list_popupapp, "list_popupapp");
        try {
            list_popupapp.clear();
            if (!json.isNull("pb_count")) {
                int totalPbCount = json.getInt("pb_count");

                for (int a = 0; a < totalPbCount; a++) {
                    MoreAppItem item = new MoreAppItem();
                    item.setImageUrl(json.getString("pb_icon" + a));
                    item.setTitle(json.getString("pb_title" + a));
                    item.setUrl(json.getString("pb_uri" + a));
                    list_popupapp.add(item);
                }
            }
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
    }

    @NotNull
    public final String getStringOrEmpty(@NotNull JSONObject json, @Nullable String key) {
        // Falls back to the empty string for an absent key, a JSON null, or a failed lookup.
        String result = "";
        Intrinsics.checkNotNullParameter(json, "json");

        try {
            result = json.isNull(key) ? "" : json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public final void parseAllLists(@NotNull JSONObject json, @NotNull List<MoreAppItem> list_moreapp, @NotNull List<MoreAppItem> list_popupapp, @NotNull List<MoreAppKeyValue> list_review) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(list_moreapp, "list_moreapp");
        Intrinsics.checkNotNullParameter(list_popupapp, "list_popupapp");
        Intrinsics.checkNotNullParameter(list_review, "list_review");

        try {
            // All three lists are cleared up front, so a failure in one section leaves the later
            // lists empty rather than holding an earlier parse.
            list_moreapp.clear();
            list_popupapp.clear();
            list_review.clear();
            // The first section uses the total_count keys, as parseTotalApps does.
            if (!json.isNull("total_count")) {
                int totalCount = json.getInt("total_count");

                for (int j = 0; j < totalCount; j++) {
                    MoreAppItem item = new MoreAppItem();
                    item.setImageUrl(json.getString("icon_" + j));
                    item.setTitle(json.getString("title_" + j));
                    item.setUrl(json.getString("uri_" + j));
                    list_moreapp.add(item);
                }
            }

            // Reached only if every total_count entry parsed, because a single JSONException ends
            // all three sections.
            if (!json.isNull("pb_count")) {
                int totalPbCount = json.getInt("pb_count");

                for (int a = 0; a < totalPbCount; a++) {
                    MoreAppItem item = new MoreAppItem();
                    item.setImageUrl(json.getString("pbicon_" + a));
                    item.setTitle(json.getString("pbtitle_" + a));
                    item.setUrl(json.getString("pburi_" + a));
                    list_popupapp.add(item);
                }
            }

            // Fills the third list with the same title and url pairs that parseReviewsInto reads.
            if (!json.isNull("review_count")) {
                int totalReviewCount = json.getInt("review_count");

                for (int rev = 0; rev < totalReviewCount; rev++) {
                    MoreAppKeyValue item = new MoreAppKeyValue();
                    item.setKey(json.getString("reviewtitle_" + rev));
                    item.setValue(json.getString("reviewurl_" + rev));
                    list_review.add(item);
                }
            }

        } catch (JSONException e3) {
            e3.printStackTrace();
        }
    }

    public final void setTag(@NotNull String tag) {
        // A null tag throws here, before the shared static field is replaced.
        Intrinsics.checkNotNullParameter(tag, "<set-?>");
        PromoParser.tag = tag;
    }
}
