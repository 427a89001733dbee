/*
 * Extends ItemParser with its two outcomes. onParsed stores the fetch time and the JSON as text,
 * hands the object to AppConfig and moves on. onFailed only moves on. Both end in
 * openMainActivity.
 */
package com.velvitia.face.morph;

import app.ads.Prefs;
import network.ItemParser;
import com.velvitia.face.morph.util.AppConfig;

import org.json.JSONObject;

/**
 * IntroActivity's answer to the config fetch: keeps the data for 24 hours under intro_date and
 * intro_data, parses it into AppConfig and opens MainActivity. A failed fetch opens MainActivity
 * too, so the intro never stays on screen.
 */
public class IntroCallback extends ItemParser {
	private final IntroActivity activity;

	public IntroCallback(IntroActivity activity, JSONObject data) {
		super(data);
		this.activity = activity;
	}

	@Override
	public void onParsed(JSONObject jsobj) {
		Prefs prefStore = new Prefs(activity.getApplicationContext());
		// Wall-clock milliseconds, so the age of the data can be checked against
		// System.currentTimeMillis.
		prefStore.saveLongPref("intro_date", System.currentTimeMillis());
		// Stored as JSON text, to be parsed again when it is read back.
		prefStore.saveStringPref("intro_data", jsobj.toString());
		AppConfig.parseIntroData(jsobj);
		activity.openMainActivity();
	}

	@Override
	public void onFailed() {
		activity.openMainActivity();
	}
}
