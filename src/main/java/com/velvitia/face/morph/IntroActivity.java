/*
 * First screen of the app: it copies social links from preferences into AppConfig, then reuses
 * intro data cached less than a day ago or fetches it again. Cached data that parses goes to
 * AppConfig.parseIntroData, and the app moves on to MainActivity. Otherwise fetchIntroData starts
 * a network request whose response IntroCallback receives.
 */
package com.velvitia.face.morph;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;

import app.ads.Prefs;
import network.ItemParser;
import network.NetworkLifecycleScope;
import network.RequestHeaders;
import com.velvitia.face.morph.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends AppCompatActivity {
	
	private void loadSocialLinks(){
		Prefs prefStore = new Prefs(getApplicationContext());
		AppConfig.facebookUrl = prefStore.getStringPref("s_facebook");
		AppConfig.twitterUrl = prefStore.getStringPref("s_twitter");
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// After the normal back handling the whole process is killed, so nothing stays in memory.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		loadSocialLinks();
		loadIntroData();
	}
	
	final void openMainActivity(){
		startActivity(new Intent(IntroActivity.this, MainActivity.class));
		// finish() removes the intro screen from the back stack, so back from MainActivity does
		// not return here.
		finish();
	}
	
	private void fetchIntroData(){
		ItemParser callback = new IntroCallback(this, null);
		callback.setHeader(RequestHeaders.INSTANCE.create(RequestHeaders.Type.GET_HEADER));
		// The request carries a GET header and is tied to this activity's lifecycle scope; the app
		// name string is passed along as well.
		new NetworkLifecycleScope(LifecycleOwnerKt.getLifecycleScope(this), this, callback, getString(R.string.app_name)).execute();
	}
	
	private void loadIntroData(){
		Prefs prefStore = new Prefs(getApplicationContext());
		
		long introDate = prefStore.getLongPref("intro_date");
		long now = System.currentTimeMillis();
		long elapsed = now - introDate;
		
		// DAY_IN_MILLIS is 24 hours. Because the difference is taken as an absolute value, a clock
		// set backwards by more than a day also forces a refetch.
		if(Math.abs(elapsed) > DateUtils.DAY_IN_MILLIS){
			fetchIntroData();
		}else{
			// 24시간 안에 로딩된 데이터를 불러와서 파싱한다. 
			String introStringData = prefStore.getStringPref("intro_data");
			try {
				JSONObject json = new JSONObject(introStringData);
				AppConfig.parseIntroData(json);
				openMainActivity();
			} catch (JSONException e) {
				// Cached text that is not valid JSON leads to a new fetch instead of opening the
				// main screen.
				fetchIntroData();
			}
		}
	}
	
}
