/*
 * Converts dp to pixels through one shared instance. Each call reads the density from the given
 * context's resources, so the result follows that context's configuration.
 */
package app.ads;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

/**
 * dp to pixel conversion with the display density of the given context.
 */
public final class DimensionUtils {
  @NotNull public static final DimensionUtils INSTANCE = new DimensionUtils();

  // rounds to the nearest pixel: 50dp at density 2.625 gives 131
  public final int dpToPx(@NotNull Context context, int dp) {
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }
}
