/*
 * Finds video frame sizes an AVC encoder accepts and keeps them in string preferences as JSON.
 * getEncoderSizes opens one encoder and maps each of eight portrait sizes through
 * findSupportedSize, which falls back to a sorted list of seven landscape sizes; duplicates are
 * dropped. saveVideoSizes stores a list under the key videoresol, and loadVideoSizes reads it
 * back, parses it and sorts it by area.
 */
package app.morph.process;

import android.content.Context;
import android.media.MediaCodec;
import android.util.Size;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import kotlin.collections.CollectionsKt;

import app.ads.Prefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.jetbrains.annotations.NotNull;

import kotlin.comparisons.ComparisonsKt;

/**
 * Singleton helpers for video resolutions.
 * Finds sizes the AVC encoder supports and stores them in the preferences.
 */
@SourceDebugExtension("SMAP\nSaveUtil.kt\nKotlin\n*S Kotlin\n*F\n+ 1 SaveUtil.kt\ncom/example/face/morph/ui/process/SaveUtil\n+ 2 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n*L\n1#1,143:1\n1002#2,2:144\n288#2,2:146\n*S KotlinDebug\n*F\n+ 1 SaveUtil.kt\ncom/example/face/morph/ui/process/SaveUtil\n*L\n60#1:144,2\n132#1:146,2\n*E\n")
public final class SaveUtil {
    @NotNull
    public static final SaveUtil INSTANCE = new SaveUtil();
    @NotNull
    public static final String TAG = " [ SaveUtil ] ";

    /**
     * Returns the requested size when the codec accepts it as is. Otherwise it returns the first
     * accepted candidate in sorted order, or throws RuntimeException when no candidate is
     * accepted.
     */
    public final Size findSupportedSize(MediaCodec mediaCodec, final String str, final Size size) {
        if (isSizeSupported(mediaCodec, str, size)) {
            return size;
        }
        final List<Size> candidates = CollectionsKt.listOf(new Size[]{new Size(176, 144), new Size(320, 240), new Size(320, 180), new Size(640, 360), new Size(720, 480), new Size(1280, 720), new Size(1920, 1080)});
        // For a 720x960 request the area is 691200, and the keys run from -1382400 for 1920x1080
        // to 665856 for 176x144. Candidates are therefore tried largest area first, for any
        // request. All seven areas differ, so the aspect key never changes this order.
        final int area = size.getWidth() * size.getHeight();
        final float aspect = ((float) size.getWidth()) / ((float) size.getHeight());
        // Try the closest candidates first: by area, then by aspect ratio
        for (final Size size2 : CollectionsKt.sortedWith(candidates, ComparisonsKt.compareBy(new AreaDifference(area), new AspectDifference(aspect)))) {
            if (INSTANCE.isSizeSupported(mediaCodec, str, size2)) {
                return size2;
            }
        }
        throw new RuntimeException("Couldn't find supported resolution");
    }

    @NotNull
    public final String getTAG() {
        return TAG;
    }

    /**
     * Opens one AVC encoder and maps each probe size through findSupportedSize, keeping results in
     * first-seen order; a size that several probes fall back to appears once.
     */
    @NotNull
    public final ArrayList<Size> getEncoderSizes() {
        MediaCodec instance = null;
        try {
            final ArrayList<Size> list = new ArrayList<Size>();
            final ArrayList<Size> sizes = CollectionsKt.arrayListOf(new Size[]{new Size(144, 176), new Size(240, 320), new Size(180, 320), new Size(360, 640), new Size(480, 720), new Size(720, 960), new Size(720, 1280), new Size(1080, 1920)});
            // createEncoderByType can throw the checked IOException, which the catch block passes
            // on through sneakyThrow.
            instance = MediaCodec.createEncoderByType("video/avc");
            Intrinsics.checkNotNullExpressionValue(instance, "createEncoderByType(Medi\u2026ormat.MIMETYPE_VIDEO_AVC)");
            for (final Size size : sizes) {
                Intrinsics.checkNotNullExpressionValue(size, "res");
                final Size supportedSize = this.findSupportedSize(instance, "video/avc", size);
                if (!this.containsSize(list, supportedSize)) {
                    list.add(supportedSize);
                }
            }
            instance.release();
            return list;
        } catch (Throwable throwable) {
            // A failed probe frees the codec too.
            if (instance != null) instance.release();
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Matches by width and height values in a linear scan, so 720x480 and 480x720 count as
     * different sizes.
     */
    public final boolean containsSize(final ArrayList<Size> list, final Size size) {
        for (final Size size2 : list) {
            if (size2.getWidth() == size.getWidth() && size2.getHeight() == size.getHeight()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isSizeSupported(final MediaCodec mediaCodec, final String s, final Size size) {
        return mediaCodec.getCodecInfo().getCapabilitiesForType(s).getVideoCapabilities().isSizeSupported(size.getWidth(), size.getHeight());
    }

    @NotNull
    public final ArrayList<Size> loadVideoSizes(@NotNull final Context context) {
        Intrinsics.checkNotNullParameter(context, "appContext");
        final ArrayList<Size> list = new ArrayList<Size>();
        // A missing preference comes back as null and is treated like an empty string, which
        // yields an empty list without parsing.
        final String stringPref = new Prefs(context).getStringPref("videoresol");
        String s;
        if ((s = stringPref) == null) {
            s = "";
        }
        if (s.length() > 0) {
            this.parseSizes(s, list);
        }
        if (list.size() > 1) {
            CollectionsKt.sortWith(list, new SizeAreaComparator<Object>());
        }
        return list;
    }

    /**
     * Expects a JSON array of objects with integer keys w and h. The list is cleared only after
     * the array text parses, so bad text leaves it untouched; a bad element stops the loop and
     * keeps the entries read before it.
     */
    public final void parseSizes(@NotNull final String s, @NotNull final ArrayList<Size> list) {
        Intrinsics.checkNotNullParameter(s, "data");
        Intrinsics.checkNotNullParameter(list, "list");
        try {
            final JSONArray jsonArray = new JSONArray(s);
            list.clear();
            for (int length = jsonArray.length(), i = 0; i < length; ++i) {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(new Size(jsonObject.getInt("w"), jsonObject.getInt("h")));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores whatever toJson returns, so a failed conversion stores an empty string, which
     * loadVideoSizes reads back as an empty list.
     */
    public final void saveVideoSizes(@NotNull final Context context, @NotNull final ArrayList<Size> list) {
        Intrinsics.checkNotNullParameter(context, "appContext");
        Intrinsics.checkNotNullParameter(list, "listResolution");
        final String json = this.toJson(list);
        new Prefs(context).saveStringPref("videoresol", json);
    }

    @NotNull
    public final String toJson(@NotNull final ArrayList<Size> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        // An empty list gives "[]"; each Size becomes one object holding w and h, for example w
        // 720 and h 960.
        final JSONArray jsonArray = new JSONArray();
        try {
            final Iterator<Size> iterator = (Iterator<Size>)list.iterator();
            while (iterator.hasNext()) {
                final Size size = iterator.next();
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("w", size.getWidth());
                jsonObject.put("h", size.getHeight());
                jsonArray.put(jsonObject);
            }
            final String string = jsonArray.toString();
            Intrinsics.checkNotNullExpressionValue(string, "jsonArray.toString()");
            return string;
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable leaves as is with no cast
        // check; the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
