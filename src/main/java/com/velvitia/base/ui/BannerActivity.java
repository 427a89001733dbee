/*
 * Shows a full-screen ad for another app, built from three intent extras: an image path, a store
 * URI and a title. onCreate reads and checks the extras before initViews builds the views, so the
 * views are never set up when the image path or store URI is missing. Tapping the image opens the
 * store page and closes the screen, and tapping the close text only closes it.
 */
package com.velvitia.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;
import app.ads.MarketUtil;
import com.velvitia.face.morph.R;

public class BannerActivity extends Activity implements View.OnClickListener {
	public static final String EXTRA_ICON_PATH = "icon_path";
	public static final String EXTRA_MARKET_URI = "market_uri";
	public static final String EXTRA_MARKET_TITLE = "market_title";
	 
	String iconPath = null;
	String marketUri = null;
	String marketTitle = null;
	
	WidthImageView bannerImage = null;
	protected RequestManager imageLoader;
	
	private void initViews(){
		findViewById(R.id.banner_tv_close).setOnClickListener(this);
		bannerImage = findViewById(R.id.banner_iv_base);
		bannerImage.setOnClickListener(this);
		imageLoader = Glide.with(getApplicationContext() );
		// Glide is asked for a 700-pixel-wide image, and Target.SIZE_ORIGINAL leaves the height
		// unconstrained.
		imageLoader.load(iconPath).override(700, Target.SIZE_ORIGINAL).into(bannerImage);
		TextView tvTitle = findViewById(R.id.banner_tv_title);
		tvTitle.setText(marketTitle);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.banner_tv_close){
			finish();
		}else if(v.getId() == R.id.banner_iv_base){
			MarketUtil.INSTANCE.openInMarket(BannerActivity.this, Uri.parse(marketUri));
			finish();
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_banner);
		
		Intent intent = getIntent();
		iconPath = intent.getStringExtra(EXTRA_ICON_PATH);
		marketUri = intent.getStringExtra(EXTRA_MARKET_URI);
		marketTitle = intent.getStringExtra(EXTRA_MARKET_TITLE);
		// The default title is applied before the required extras are checked, so a missing title
		// never closes the screen.
		if(marketTitle==null || marketTitle.length()==0){
			marketTitle = "New best app";
		}
		
		if(iconPath==null || marketUri ==null){
			finish();
			return;
		}
	
		// The prefix is added after the default, so a missing or empty title shows as "(AD) New
		// best app" and "Foo" shows as "(AD) Foo".
		marketTitle = "(AD) "+marketTitle;
		
		initViews();
	}
	
}
