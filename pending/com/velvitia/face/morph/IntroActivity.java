package com.velvitia.face.morph;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import shared.common.core.net.ResponseCallback;
import com.velvitia.face.morph.server.ApiUrls;
import com.velvitia.face.morph.server.HeaderFetchTask;
import com.velvitia.face.morph.util.AppConfig;
import com.velvitia.face.morph.util.PrefStore;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends Activity {
	
	private void loadSocialLinks(){
		PrefStore prefStore = new PrefStore(getApplicationContext());
		AppConfig.facebookUrl = prefStore.getString("s_facebook");
		AppConfig.twitterUrl = prefStore.getString("s_twitter");
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// After the back press, the whole process is ended instead of only this activity.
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
		finish();
	}
	
	private void fetchIntroData(){
		ResponseCallback callback = new IntroCallback(this, null);
		callback.setUrl(ApiUrls.getUrl(ApiUrls.ApiRequestType.GET_HEADER));
		new HeaderFetchTask(this, callback, AppConfig.getApiUrl()).execute();
	}
	
	private void loadIntroData(){
		PrefStore prefStore = new PrefStore(getApplicationContext());
		
		long introDate = prefStore.getLong("intro_date");
		long now = System.currentTimeMillis();
		long elapsed = now - introDate;
		
		// 86400000 ms is 24 hours. Because the difference is taken as an absolute value, a clock
		// set backwards by more than a day also forces a refetch.
		if(Math.abs(elapsed) > 86400000L){
			fetchIntroData();
		}else{
			// 24시간 안에 로딩된 데이터를 불러와서 파싱한다. 
			String introStringData = prefStore.getStoredString("intro_data");
			try {
				JSONObject json = new JSONObject(introStringData);
				AppConfig.parseIntroData(json);
				openMainActivity();
			} catch (JSONException e) {
				// Cached data that cannot be parsed falls back to a network fetch.
				fetchIntroData();
			}
		}
	}
	
}
