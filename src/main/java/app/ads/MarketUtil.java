package app.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MarketUtil {
  @NotNull public static final MarketUtil INSTANCE;
  @NotNull public static final String TAG;

  // returns the id query value of a market:// details link, or null
  public final String extractPackageName(String marketUrl) {
    kotlin.text.Regex regex = new kotlin.text.Regex("market://details\\?id=([^&]+)");

    kotlin.text.MatchResult match = regex.find(marketUrl, 0);
    String packageName = null;
    if (match != null) {
      List<String> groups = match.getGroupValues();
      if (groups != null) {
        packageName = groups.get(1);
      }
    }

    return packageName;
  }

  public final void openInMarket(@NotNull Activity activity, @NotNull Uri uri) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(uri);
      // Restricting the package means a device without that app throws ActivityNotFoundException
      // instead of opening another handler.
      intent.setPackage("com.android.vending");
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      String uriString = uri.toString();

      String packageName = this.extractPackageName(uriString);
      if (packageName != null) {
        // The retry uses the same package, so it can fail the same way and show its own toast.
        openMarketByPackage(activity, packageName);
        return;
      }
      Toast.makeText(activity, "Error: market link not supported", Toast.LENGTH_SHORT).show();
    }
  }

  public static final void openMarketByPackage(@NotNull Activity activity, @NotNull String packageName) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
      intent.setPackage("com.android.vending");
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, "Error: market link not supported", Toast.LENGTH_SHORT).show();
    }

  }

  static {
    INSTANCE = new MarketUtil();
    TAG = " [ MarketUtil ] ";
  }
}
