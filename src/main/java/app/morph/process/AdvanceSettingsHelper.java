/*
 * Converts between 0–100 slider percentages and millisecond durations for morph time (200–4000 ms)
 * and hold time (100–3200 ms), sending every conversion through the one linear mapRange.
 * formatSeconds turns milliseconds into a seconds string with one decimal. Three setters push
 * values into child views of a settings layout, found by id. The class holds no state beyond its
 * constants and is reached through INSTANCE, and each view setter returns silently when its root
 * view is null.
 */
package app.morph.process;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvitia.face.morph.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdvanceSettingsHelper {
    public static final int MAX_MORPH_TIME = 4000;
    public static final int MAX_HOLD_TIME = 3200;
    public static final int MIN_MORPH_TIME = 200;
    public static final int MIN_HOLD_TIME = 100;
    public static final AdvanceSettingsHelper INSTANCE = new AdvanceSettingsHelper();

    private AdvanceSettingsHelper() {
    }

    // Linearly maps value from [inMin, inMax] onto [outMin, outMax].
    public final int mapRange(int value, int inMin, int inMax, int outMin, int outMax) {
        // Integer division truncates toward zero, and inMin == inMax throws ArithmeticException.
        // Example: mapPercentToMorphTime(50) = 50 * 3800 / 100 + 200 = 2100, and
        // mapMorphTimeToPercent(2100) gives back 50.
        return (((value - inMin) * (outMax - outMin)) / (inMax - inMin)) + outMin;
    }

    /**
     * Each set bit of mask swaps one bound for a fixed default: 2 sets inMin to 0, 4 sets inMax to
     * 100, 8 sets outMin to 200 and 0x10 sets outMax to 3500, while value is always passed
     * through. With mask 0x1E and value 50 the result is 50 * 3300 / 100 + 200 = 1850.
     */
    public static int mapRangeWithDefaults(AdvanceSettingsHelper helper, int value, int inMin, int inMax, int outMin, int outMax, int mask, Object marker) {
        return helper.mapRange(value, (mask & 2) != 0 ? 0 : inMin, (mask & 4) != 0 ? 100 : inMax, (mask & 8) != 0 ? 200 : outMin,
                (mask & 0x10) != 0 ? 3500 : outMax);
    }

    public final int getMaxMorphTime() {
        return MAX_MORPH_TIME;
    }

    public final int getMinMorphTime() {
        return MIN_MORPH_TIME;
    }

    /**
     * Percentages outside 0–100 are not clamped: 110 gives 110 * 3800 / 100 + 200 = 4380 ms, above
     * MAX_MORPH_TIME.
     */
    public final int mapPercentToMorphTime(int percent) {
        return mapRange(percent, 0, 100, MIN_MORPH_TIME, MAX_MORPH_TIME);
    }

    public final int mapMorphTimeToPercent(int timeMs) {
        return mapRange(timeMs, MIN_MORPH_TIME, MAX_MORPH_TIME, 0, 100);
    }

    /**
     * Example: 1650 ms gives 1550 * 100 / 3100 = 50, and mapPercentToHoldTime(50) gives 50 * 3100
     * / 100 + 100 = 1650 back.
     */
    public final int mapHoldTimeToPercent(int timeMs) {
        return mapRange(timeMs, MIN_HOLD_TIME, MAX_HOLD_TIME, 0, 100);
    }

    public final int getMaxHoldTime() {
        return MAX_HOLD_TIME;
    }

    public final int getMinHoldTime() {
        return MIN_HOLD_TIME;
    }

    public final int mapPercentToHoldTime(int percent) {
        return mapRange(percent, 0, 100, MIN_HOLD_TIME, MAX_HOLD_TIME);
    }

    public final String formatSeconds(int timeMs) {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // String.format without a Locale uses the default locale, so the decimal separator may be
        // a comma; 2100 ms becomes 2.1 where the separator is a dot.
        String format = String.format("%.1f", Arrays.copyOf(new Object[]{Float.valueOf(timeMs / 1000.0f)}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        return format;
    }

    public final void setAdvanceBackgroundColor(@Nullable View view, int backgroundColor) {
        if (view == null) {
            return;
        }
        view.findViewById(R.id.advance_iv_background).setBackgroundColor(backgroundColor);
    }

    public final void setUseBgImageChecked(@Nullable View view, boolean useBgImage) {
        if (view == null) {
            return;
        }
        ((CheckBox) view.findViewById(R.id.advance_cb_use_bgimage)).setChecked(useBgImage);
    }

    public final void setCurrentGraphLabel(@NotNull Context context, @Nullable View rootView, int graphIndex) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (rootView == null) {
            return;
        }
        int[] graphLabels = {R.string.graph_normal, R.string.graph_sqrt, R.string.graph_pow, R.string.graph_loglike, R.string.graph_inter_pow, R.string.graph_inter_log};
        // graphIndex picks one of the six labels in array order, so only 0 to 5 are valid, and any
        // other value throws ArrayIndexOutOfBoundsException.
        int labelRes = graphLabels[graphIndex];
        String labelText = context.getResources().getString(labelRes);
        ((TextView) rootView.findViewById(R.id.advance_tv_current_graph)).setText(labelText);
    }
}
