/*
 * Orders Size values ascending by pixel area, width times height; loadVideoSizes sorts stored
 * resolutions with it, so 320x240 (76800) comes before 720x480 (345600), and 640x480 ties with
 * 480x640.
 */
package app.morph.process;

import android.util.Size;

import kotlin.jvm.internal.SourceDebugExtension;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

@SourceDebugExtension("SMAP\nComparisons.kt\nKotlin\n*S Kotlin\n*F\n+ 1 Comparisons.kt\nkotlin/comparisons/ComparisonsKt__ComparisonsKt$compareBy$2\n+ 2 SaveUtil.kt\ncom/example/face/morph/ui/process/SaveUtil\n*L\n1#1,328:1\n60#2:329\n*E\n")
public final class SizeAreaComparator<T> implements Comparator<Size> {
    @Override
    public final int compare(final Size size, final Size size2) {
        return ComparisonsKt.compareValues(size.getWidth() * size.getHeight(), size2.getWidth() * size2.getHeight());
    }
}
