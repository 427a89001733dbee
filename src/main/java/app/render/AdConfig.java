/*
 * Holds the ad and promotion settings: three ad page numbers, a version and a type value, and
 * lists of market, sponsored and featured apps plus reviews. parse fills these fields from a JSON
 * object through PromoParser and then marks the config loaded. loadData feeds parse the JSON
 * string stored under the intro_data preference, and falls back to loadDefaultData's built-in
 * reply when that string is not valid JSON. saveData writes only the three page numbers back to
 * preferences. The constructor sets pages to 12 and version to 1, so those values hold until a
 * parse runs.
 */
package app.render;

import android.content.Context;

import app.ads.PromoParser;
import app.ads.Prefs;
import app.moreapp.MoreAppItem;
import app.moreapp.MoreAppKeyValue;

import com.velvitia.face.morph.util.AppUtil;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdConfig {
   @NotNull
   public final String tag;
   public final boolean enabled;
   /**
    * Each page value starts at 12 here and in the constructor, and parse passes 12 again as the
    * fallback to PromoParser.getIntOrDefault.
    */
   public int adPage1;
   public int adPage2;
   public int adPage3;
   @NotNull
   public ArrayList<MoreAppItem> marketAds;
   @NotNull
   public ArrayList<MoreAppItem> sponsoredAds;
   @NotNull
   public ArrayList<MoreAppKeyValue> reviews;
   @NotNull
   public ArrayList<MoreAppItem> featuredAds;
   /**
    * False from construction until parse finishes, or until setLoaded changes it.
    */
   public boolean loaded;
   public int newVersion;
   public int pbType;

   @NotNull
   public final String getTag() {
      return this.tag;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final int getAdPage1() {
      return this.adPage1;
   }

   public final int getAdPage2() {
      return this.adPage2;
   }

   public final int getAdPage3() {
      return this.adPage3;
   }

   public final void setAdPage1(int adPage1) {
      this.adPage1 = adPage1;
   }

   public final void setAdPage2(int adPage2) {
      this.adPage2 = adPage2;
   }

   public final void setAdPage3(int adPage3) {
      this.adPage3 = adPage3;
   }

   @NotNull
   public final ArrayList<MoreAppItem> getMarketAds() {
      return this.marketAds;
   }

   @NotNull
   public final ArrayList<MoreAppItem> getSponsoredAds() {
      return this.sponsoredAds;
   }

   @NotNull
   public final ArrayList<MoreAppKeyValue> getReviews() {
      return this.reviews;
   }

   @NotNull
   public final ArrayList<MoreAppItem> getFeaturedAds() {
      return this.featuredAds;
   }

   public final void setMarketAds(@NotNull ArrayList<MoreAppItem> marketAds) {
      Intrinsics.checkNotNullParameter(marketAds, "<set-?>");
      this.marketAds = marketAds;
   }

   public final void setSponsoredAds(@NotNull ArrayList<MoreAppItem> sponsoredAds) {
      Intrinsics.checkNotNullParameter(sponsoredAds, "<set-?>");
      this.sponsoredAds = sponsoredAds;
   }

   public final void setReviews(@NotNull ArrayList<MoreAppKeyValue> reviews) {
      Intrinsics.checkNotNullParameter(reviews, "<set-?>");
      this.reviews = reviews;
   }

   public final void setFeaturedAds(@NotNull ArrayList<MoreAppItem> featuredAds) {
      Intrinsics.checkNotNullParameter(featuredAds, "<set-?>");
      this.featuredAds = featuredAds;
   }

   public final boolean isLoaded() {
      return this.loaded;
   }

   public final void setLoaded(boolean loaded) {
      this.loaded = loaded;
   }

   public final int getNewVersion() {
      return this.newVersion;
   }

   public final void setNewVersion(int newVersion) {
      this.newVersion = newVersion;
   }

   public final int getPbType() {
      return this.pbType;
   }

   public final void setPbType(int pbType) {
      this.pbType = pbType;
   }

   /**
    * Stores only the three page numbers, under keys adpage1 to adpage3. loadData does not read
    * these keys back; it re-parses the intro_data string instead.
    */
   public final void saveData(@NotNull Context appContext) {
      Intrinsics.checkNotNullParameter(appContext, "appContext");
      Prefs prefs = new Prefs(appContext);
      prefs.saveIntPref("adpage1", this.adPage1);
      prefs.saveIntPref("adpage2", this.adPage2);
      prefs.saveIntPref("adpage3", this.adPage3);
   }

   /**
    * loadDefaultData passes the inner data object, while loadData passes the stored string's
    * top-level object as it is. The integer fields take their fallbacks from the third argument:
    * 12 for pages, 0 for pb_type and 1 for n_version. marketAds and featuredAds are replaced by
    * lists the parser returns. sponsoredAds is handed to parsePopupApps as the existing list, so
    * other holders of that reference see what the parser does to it. reviews is not touched here.
    */
   public final void parse(@NotNull JSONObject json) {
      Intrinsics.checkNotNullParameter(json, "json");
      this.adPage1 = PromoParser.getIntOrDefault(json, "adpage_1", 12);
      this.adPage2 = PromoParser.getIntOrDefault(json, "adpage_2", 12);
      this.adPage3 = PromoParser.getIntOrDefault(json, "adpage_3", 12);
      this.pbType = PromoParser.getIntOrDefault(json, "pb_type", 0);
      this.newVersion = PromoParser.getIntOrDefault(json, "n_version", 1);
      PromoParser parser = PromoParser.INSTANCE;
      this.marketAds = parser.parseMoreApps(json);
      parser.parsePopupApps(json, this.sponsoredAds);
      this.featuredAds = PromoParser.parseSpecialPopupApps(json);
      // Set last, so loaded turns true only after every field above has been assigned.
      this.loaded = true;
   }

   /**
    * The built-in reply gives pages 12, 11 and 12 and pb_type 0. Its count keys declare six market
    * entries, five sponsored entries and one review. Because the literal is fixed, a JSONException
    * can only come from the literal itself or from a missing data key, and it is rethrown
    * unchecked.
    */
   public final void loadDefaultData() {
      try {
         this.parse(new JSONObject("{\"result\":\"0\",\"result_string\":\"suceess\",\"data\":{\"adpage_1\":12,\"adpage_2\":11,\"adpage_3\":12,\"ma_icon0\":\"http:\\/\\/assets1.example\\/common\\/icon96_beautyselfie.jpg\",\"ma_title0\":\"Beauty Selfie\",\"ma_uri0\":\"market:\\/\\/details?id=com.example.photo.selfie\",\"ma_icon1\":\"http:\\/\\/assets1.example\\/common\\/icon96_facepaste.jpg\",\"ma_title1\":\"Face Paste\",\"ma_uri1\":\"market:\\/\\/details?id=com.example.face.paste\",\"ma_icon2\":\"http:\\/\\/assets2.example\\/common\\/icon96_photosurgery.jpg\",\"ma_title2\":\"Body Plastic Surgery\",\"ma_uri2\":\"market:\\/\\/details?id=com.example.photo.surgery\",\"ma_icon3\":\"http:\\/\\/assets2.example\\/common\\/icon96_faceblender.jpg\",\"ma_title3\":\"Multi Face Blender\",\"ma_uri3\":\"market:\\/\\/details?id=com.example.face.blender\",\"ma_icon4\":\"http:\\/\\/assets3.example\\/common\\/icon96_animalmorph.jpg\",\"ma_title4\":\"Zooface - GIF Animal Morph\",\"ma_uri4\":\"market:\\/\\/details?id=com.example.animal.morph\",\"ma_icon5\":\"http:\\/\\/assets2.example\\/common\\/icon96_facewarp.jpg\",\"ma_title5\":\"Face Warp - Plastic Surgery\",\"ma_uri5\":\"market:\\/\\/details?id=com.example.face.follow\",\"ma_count\":6,\"spbicon_0\":\"http:\\/\\/assets1.example\\/common\\/icon96_beautyselfie.jpg\",\"spbtitle_0\":\"Beauty Selfie\",\"spburi_0\":\"market:\\/\\/details?id=com.example.photo.selfie\",\"spbicon_1\":\"http:\\/\\/assets1.example\\/common\\/icon96_facepaste.jpg\",\"spbtitle_1\":\"Face Paste\",\"spburi_1\":\"market:\\/\\/details?id=com.example.face.paste\",\"spbicon_2\":\"http:\\/\\/assets2.example\\/common\\/icon96_faceblender.jpg\",\"spbtitle_2\":\"Multi Face Blender\",\"spburi_2\":\"market:\\/\\/details?id=com.example.face.blender\",\"spbicon_3\":\"http:\\/\\/assets3.example\\/common\\/icon96_animalmorph.jpg\",\"spbtitle_3\":\"Zooface - GIF Animal Morph\",\"spburi_3\":\"market:\\/\\/details?id=com.example.animal.morph\",\"spbicon_4\":\"http:\\/\\/assets2.example\\/common\\/icon96_facewarp.jpg\",\"spbtitle_4\":\"Face Warp - Plastic Surgery\",\"spburi_4\":\"market:\\/\\/details?id=com.example.face.follow\",\"spb_count\":5,\"reviewtitle_0\":\"ilovefreesoftware.com(English)\",\"reviewurl_0\":\"http:\\/\\/www.ilovefreesoftware.com\\/08\\/android-2\\/face-morphing-app-android.html\",\"review_count\":1,\"pb_type\":0}}").getJSONObject("data"));
      } catch (JSONException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * parse declares no JSONException, so this catch covers only the JSONObject constructor. Only a
    * stored string that fails to parse as JSON switches the config to the defaults.
    */
   public final void loadData(@NotNull Context appContext) {
      Intrinsics.checkNotNullParameter(appContext, "appContext");
      Prefs prefs = new Prefs(appContext);
      String introData = prefs.getStringPref("intro_data");

      try {
         this.parse(new JSONObject(introData));
      } catch (JSONException e) {
         this.loadDefaultData();
      }
   }

   /**
    * tag is built by AppUtil from this class, and enabled is fixed at true. pbType keeps the Java
    * default 0 and loaded keeps false until parse sets it.
    */
   public AdConfig() {
      this.tag = AppUtil.INSTANCE.tagFor(AdConfig.class);
      this.enabled = true;
      this.adPage1 = 12;
      this.adPage2 = 12;
      this.adPage3 = 12;
      this.marketAds = new ArrayList();
      this.sponsoredAds = new ArrayList();
      this.reviews = new ArrayList();
      this.featuredAds = new ArrayList();
      this.newVersion = 1;
   }
}
