/*
 * Keeps process-wide static settings: social link strings, an AdConfig filled from JSON by
 * parseIntroData, and a HamProcessing detector made lazily by init.
 */
package com.velvitia.face.morph.util;

import app.render.AdConfig;
import com.velvitia.face.morph.HamProcessing;

import org.json.JSONObject;

/**
 * The older screens' settings, kept statically: the social links, the promo config read by
 * IntroActivity, and the face landmark detector of FacePointActivity.
 */
public class AppConfig {
	public static String facebookUrl = "";
	public static String twitterUrl = "";
	public static final AdConfig introData = new AdConfig();
	public static HamProcessing faceProcessing = null;

	public static void parseIntroData(JSONObject json) {
		introData.parse(json);
	}

	/**
	 * Makes the landmark detector on first use.
	 */
	public static void init() {
		// Later calls keep the existing detector rather than making a new one.
		if (faceProcessing == null) {
			faceProcessing = new HamProcessing();
		}
	}
}
