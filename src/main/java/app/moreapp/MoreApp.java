/*
 * builds clickable app cards into a caller's LinearLayout from a list of MoreAppItem, either as a
 * three-column grid of tinted tiles or as a vertical list of full-width banners. Every card loads
 * its image through loadUrl, which runs Glide with the shape, border width and border color held
 * on this object; shape is read when each request starts and the border values when each bitmap
 * arrives. A click reports SOURCE, the title and the url to the optional listener and then hands
 * the url to openUrl, which needs an activity. The static *Defaults methods fill skipped arguments
 * from a bit mask.
 */
package app.moreapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.velvitia.face.morph.R;

import app.ads.DimensionUtils;
import app.ads.MarketUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import kotlin.text.StringsKt;

import android.view.ContextThemeWrapper;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class MoreApp {
	/**
	 * used to build every view and for dp conversions; applyStateBackground skips the tile
	 * background if it is null.
	 */
	@NonNull
	public Context context;
	/**
	 * openUrl does nothing while this is null, and populateList reads display metrics from it, so
	 * it must be set before that call.
	 */
	@Nullable
	public Activity activity;
	/**
	 * one of SHAPE_NONE, SHAPE_CIRCLE or SHAPE_ROUNDED; it picks the Glide crop in loadImage and
	 * the mask in roundBitmapWithBorder, and the two-argument constructor leaves it at SHAPE_NONE.
	 */
	public int shape;
	@Nullable
	public MoreApp.OnItemClickListener listener;
	/**
	 * packed ARGB int used for the circle border stroke; -1 is opaque white.
	 */
	public int borderColor;
	/**
	 * any value above zero makes loadImage redraw each bitmap through roundBitmapWithBorder; zero
	 * or less skips that step.
	 */
	public float borderWidth;
	public static final int SHAPE_NONE = 0;
	public static final int SHAPE_CIRCLE = 1;
	public static final int SHAPE_ROUNDED = 2;
	public static final @NonNull String SOURCE = "moreapp";
	@NonNull
	public static final MoreApp.Companion Companion = new MoreApp.Companion();

	public final int getBorderColor() {
		return this.borderColor;
	}

	public final float getBorderWidth() {
		return this.borderWidth;
	}

	/**
	 * defaults are shape SHAPE_NONE, a white border and a border width of 1.
	 */
	public MoreApp(@Nullable Activity activity, @NonNull Context context) {
		this.borderColor = -1;
		this.borderWidth = 1.0F;
		this.context = context;
		this.activity = activity;
	}

	public MoreApp(@Nullable Activity activity, @NonNull Context context, int shape, int borderColor, float borderWidth) {
		this.context = context;
		this.activity = activity;
		this.shape = shape;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
	}

	/**
	 * fills arguments the caller skipped: bit 4 resets textSize to -1 so the theme size is kept,
	 * bit 8 turns isTextColor off, and bit 16 resets textColor to -1. The two-argument
	 * populateGrid passes 28 = 4 + 8 + 16, resetting all three, and the three-argument form passes
	 * 24, keeping textSize; marker is ignored.
	 */
	public static void populateGridWithDefaults(MoreApp moreApp, LinearLayout linRoot, List listMore, int textSize, boolean isTextColor, int textColor, int mask, Object marker) {
		if ((mask & 4) != 0) {
			textSize = -1;
		}

		if ((mask & 8) != 0) {
			isTextColor = false;
		}

		if ((mask & 16) != 0) {
			textColor = -1;
		}

		moreApp.populateGrid(linRoot, listMore, textSize, isTextColor, textColor);
	}

	public final void populateGrid(@NonNull LinearLayout lin_root, @NonNull List<MoreAppItem> list_more) {
		populateGridWithDefaults(this, lin_root, list_more, 0, false, 0, 28, null);
	}

	public final void populateGrid(@NonNull LinearLayout lin_root, @NonNull List<MoreAppItem> list_more, int textSize) {
		populateGridWithDefaults(this, lin_root, list_more, textSize, false, 0, 24, null);
	}

	public final void populateGrid(@NonNull LinearLayout lin_root, @NonNull List<MoreAppItem> list_more, int textSize, boolean isTextColor) {
		populateGridWithDefaults(this, lin_root, list_more, textSize, isTextColor, 0, 16, null);
	}

	/**
	 * appends rows to lin_root without clearing it, so calling twice shows the items twice; each
	 * cell has weight 1 and width 0, so three cells always split the row width evenly.
	 */
	public final void populateGrid(@NonNull LinearLayout lin_root, @NonNull List<MoreAppItem> list_more, int textSize, boolean isTextColor, int textColor) {
		// three items per row; the last row is padded with empty cells
		int linRow = (list_more.size() + 2) / 3;
		int margin = DimensionUtils.INSTANCE.dpToPx(this.context, 7);
		ArrayList<Integer> colorList = new ArrayList<>();
		colorList.add(Integer.valueOf(Color.parseColor("#ddf0647b")));
		colorList.add(Integer.valueOf(Color.parseColor("#dd87ddfe")));
		colorList.add(Integer.valueOf(Color.parseColor("#ddfdd385")));
		colorList.add(Integer.valueOf(Color.parseColor("#dd4b46a6")));
		colorList.add(Integer.valueOf(Color.parseColor("#dd4ed0c0")));
		colorList.add(Integer.valueOf(Color.parseColor("#dd3162a2")));

		for (int row = 0; row < linRow; ++row) {
			LinearLayout rowLayout = new LinearLayout(new ContextThemeWrapper(this.context, R.style.AppTheme));
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rowLayout.setLayoutParams(rowParams);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);

			for (int column = 0; column < 3; ++column) {
				// position of this cell's item in list_more; row 1, column 2 is item 5.
				int linItem = column + row * 3;
				if (linItem < list_more.size()) {
					final MoreAppItem item = list_more.get(linItem);
					LinearLayout linearLayout = new LinearLayout(new ContextThemeWrapper(this.context, R.style.AppTheme));
					LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
					cellParams.setMargins(margin, margin, margin, margin);
					linearLayout.setLayoutParams(cellParams);
					linearLayout.setPadding(15, 10, 10, 10);
					linearLayout.setGravity(Gravity.LEFT);
					linearLayout.setOrientation(LinearLayout.VERTICAL);

					// colors cycle through the six entries, so item 6 gets the first color again
					// since 6 % 6 = 0.
					int color = colorList.get(linItem % colorList.size()).intValue();
					this.applyStateBackground(linearLayout, color);

					linearLayout.setClickable(true);
					linearLayout.setOnClickListener(new View.OnClickListener() {
						public final void onClick(View it) {
							// the listener field is read at click time, so one set after
							// populating still receives clicks; the url is opened whether or not a
							// listener exists.
							if (listener != null) {
								listener.onItemClick(SOURCE, item.getTitle(), item.getUrl());
							}

							openUrl(item.getUrl());
						}
					});
					ImageView imageView = new ImageView(this.context);
					int iconSize = DimensionUtils.INSTANCE.dpToPx(this.context, 64);
					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(iconSize, iconSize);
					imageParams.setMargins(0, margin, 0, margin);
					imageView.setLayoutParams(imageParams);
					this.loadUrl(item.getImageUrl(), imageView);
					TextView textView = new TextView(new ContextThemeWrapper(this.context, R.style.AppTheme));
					LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					textParams.setMargins(0, (int)((float)margin * 1.5F), 0, (int)((float)margin * 1.2F));
					textView.setLayoutParams(textParams);
					textView.setGravity(Gravity.LEFT);
					// a negative textSize leaves the theme's text size in place.
					if (textSize >= 0) {
						textView.setTextSize((float)textSize);
					}

					if (isTextColor) {
						textView.setTextColor(textColor);
					}

					textView.setPadding(5, 5, 5, 5);
					// min and max of two lines give every tile the same text height, so tiles in a
					// row stay level.
					textView.setMaxLines(2);
					textView.setMinLines(2);
					String title = item.getTitle();
					// each "- " becomes a line break, so "Photo - Editor" shows "Photo " and
					// "Editor" on two lines; a null title shows no text.
					textView.setText(title != null ? StringsKt.replace(title, "- ", "\n", false) : null);
					textView.setShadowLayer(1.6F, 2.0F, 2.0F, Color.parseColor("#66444444"));
					linearLayout.addView(imageView);
					linearLayout.addView(textView);
					rowLayout.addView(linearLayout);
				} else {
					// the filler has the same weight as a real cell, so items in a short last row
					// stay one third wide.
					LinearLayout linearLayout = new LinearLayout(new ContextThemeWrapper(this.context, R.style.AppTheme));
					linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
					linearLayout.setPadding(7, 7, 7, 7);
					linearLayout.setGravity(Gravity.CENTER);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					rowLayout.addView(linearLayout);
				}
			}

			lin_root.addView(rowLayout);
		}

	}

	/**
	 * adds one full-width card per item, title above image on a dark translucent background, with
	 * no pressed state and no text options.
	 */
	public final void populateList(@NonNull LinearLayout lin_root, @NonNull List<MoreAppItem> list_more) {
		float density = this.activity.getResources().getDisplayMetrics().density;
		// with density 2.0 this is 160 * 2.0 * 0.225 = 72, which is then passed to dpToPx as a dp
		// value.
		float portScreenHeight = 160.0F * density * 0.225F;
		int imageHeight = (int)portScreenHeight;
		imageHeight = DimensionUtils.INSTANCE.dpToPx(this.context, imageHeight);
		int margin = DimensionUtils.INSTANCE.dpToPx(this.context, 5);
		int size = list_more.size();

		for (int index = 0; index < size; ++index) {
			final MoreAppItem item = list_more.get(index);
			final LinearLayout linearLayout = new LinearLayout(this.context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, margin, 0, margin);
			linearLayout.setLayoutParams(lp);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setBackgroundColor(Color.argb(180, 30, 30, 30));
			linearLayout.setClickable(true);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View it) {
					if (listener != null) {
						listener.onItemClick(SOURCE, item.getTitle(), item.getUrl());
					}

					openUrl(item.getUrl());
				}
			});
			TextView textView = new TextView(this.context);
			textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setText(item.getTitle());
			int textPadding = (int)((float)margin * 0.5F);
			textView.setPadding(textPadding, textPadding, textPadding, textPadding);
			textView.setTextSize(16.0F);
			ImageView ivOpt = new ImageView(this.context);
			ivOpt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
			// FIT_XY stretches the image to full width and the fixed height without keeping its
			// aspect ratio.
			ivOpt.setScaleType(ImageView.ScaleType.FIT_XY);
			this.loadUrl(item.getImageUrl(), ivOpt);
			linearLayout.addView(textView);
			linearLayout.addView(ivOpt);
			lin_root.addView(linearLayout);
		}

	}

	@NonNull
	public final Bitmap roundBitmapWithBorder(@NonNull Bitmap bitmap, float borderWidth, int borderColor) {
		int newWidth = (int)(borderWidth * 2.0F);
		int newHeight = (int)(borderWidth * 2.0F);
		int circleRadius = Math.min(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + newWidth, bitmap.getHeight() + newHeight, Bitmap.Config.ARGB_8888);
		float cx = borderWidth + (float)(bitmap.getWidth() / 2);
		float cy = borderWidth + (float)(bitmap.getHeight() / 2);
		Paint paint  = new Paint();
		Canvas canvas = new Canvas(result);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// this filled shape is the mask; only its pixels survive the SRC_IN draw below.
		if (SHAPE_CIRCLE == this.shape) {
			canvas.drawCircle(cx, cy, (float)circleRadius, paint);
		} else {
			RectF oval = new RectF();
			oval.set(0.0F, 0.0F, (float)result.getWidth(), (float)result.getHeight());
			canvas.drawRoundRect(oval, borderWidth, borderWidth, paint);
		}
		
		// SRC_IN keeps the bitmap only where the mask has alpha, and drawing at (borderWidth,
		// borderWidth) centres it in the enlarged canvas.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, borderWidth, borderWidth, paint);
		// cleared so the ring paints normally over the image instead of being masked.
		paint.setXfermode(null);
		if ((shape == SHAPE_CIRCLE) && (borderWidth > 0.0F)) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(borderColor);
			paint.setStrokeWidth(borderWidth);
			canvas.drawCircle(cx, cy, (float)circleRadius, paint);
		}
		

		return result;
	}
	
	/**
	 * with both an activity and a url, the parsed Uri is passed with the activity to
	 * MarketUtil.openInMarket; otherwise nothing happens.
	 */
	public final void openUrl(String url) {
		Activity currentActivity = this.activity;
		if (currentActivity != null) {
			if (url == null) return;
			Uri uri = Uri.parse(url);
			MarketUtil.INSTANCE.openInMarket(currentActivity, uri);
		}
	}

	/**
	 * the card shows the given color normally and the same color at 70% alpha while pressed, both
	 * with 6 dp corners.
	 */
	public final void applyStateBackground(LinearLayout linCard, int color) {
		Context currentContext = this.context;
		if (currentContext == null) {
			return;
		} else {
			GradientDrawable normal = new GradientDrawable();
			normal.setColor(color);
			normal.setCornerRadius((float)DimensionUtils.INSTANCE.dpToPx(currentContext, 6));
			GradientDrawable pressed = new GradientDrawable();
			// for the grid color #ddf0647b the alpha is 0xdd = 221, so the pressed alpha is
			// (int)(221 * 0.7) = 154.
			int a = color >> 24 & 255;
			int r = color >> 16 & 255;
			int g = color >> 8 & 255;
			int b = color & 255;
			int pa = (int)((float)a * 0.7F);
			pressed.setColor(Color.argb(pa, r, g, b));
			pressed.setCornerRadius((float)DimensionUtils.INSTANCE.dpToPx(currentContext, 6));
			StateListDrawable sld = new StateListDrawable();
			// the pressed entry must come first because a StateListDrawable uses the first
			// matching entry and WILD_CARD matches every state.
			sld.addState(new int[]{android.R.attr.state_pressed}, pressed);
			sld.addState(StateSet.WILD_CARD, normal);
			linCard.setBackground(sld);
		}
		
	}
	
	/**
	 * bit 2 of mask resets borderColor to -1, opaque white; marker is ignored.
	 */
	public static Bitmap roundBitmapWithBorderDefaults(MoreApp moreApp, Bitmap bitmap, float borderWidth, int borderColor, int mask, Object marker) {
		if ((mask & 2) != 0) {
			borderColor = -1;
		}

		return moreApp.roundBitmapWithBorder(bitmap, borderWidth, borderColor);
	}
	
	/**
	 * starts an asynchronous Glide bitmap load into thiz: circle crop for SHAPE_CIRCLE, center
	 * crop with 6 px corners for SHAPE_ROUNDED, no transform otherwise; T is any model Glide
	 * accepts, and loadUrl passes a String.
	 */
	public final <T> void loadImage(@NonNull final ImageView thiz, T url) {
		RequestBuilder<Bitmap> loaded = Glide.with(thiz.getContext()).asBitmap().load(url);
		if (this.shape == SHAPE_CIRCLE) {
			loaded = loaded.apply(RequestOptions.circleCropTransform());
		} else
		if (this.shape == SHAPE_ROUNDED) {
			loaded = loaded.apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(6)));
		}
		
		// the date key refreshes cached images once a day
		String signature = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(new Date());
		if (signature == null) {
			// 86400000 ms is one day, so this key is the count of whole days since the epoch.
			signature = String.valueOf(System.currentTimeMillis() / 86400000L);
		}
		
		loaded.signature(new ObjectKey(signature)).into(new BitmapImageViewTarget(thiz) {
			
			@Override
			public void setResource(@Nullable Bitmap bitmap) {
				RoundedBitmapDrawable dr;
				if (bitmap != null) {
					dr = RoundedBitmapDrawableFactory.create(thiz.getResources(), MoreApp.this.getBorderWidth() > 0.0F ? MoreApp.this.roundBitmapWithBorder(bitmap, MoreApp.this.getBorderWidth(), MoreApp.this.getBorderColor()) : bitmap);
					if (MoreApp.this.getShape() == SHAPE_CIRCLE) {
						dr.setCircular(true);
					}
				} else {
					dr = null;
				}

				thiz.setImageDrawable(dr);
				
			}
			
		});
	}

	/**
	 * same as loadImage with the arguments in the order populateGrid and populateList use.
	 */
	public final void loadUrl(String url, ImageView imageView) {
		this.loadImage(imageView, url);
	}

	public final int getShape() {
		return this.shape;
	}

	@Nullable
	public final Activity getActivity() {
		return this.activity;
	}

	@Nullable
	public final MoreApp.OnItemClickListener getListener() {
		return this.listener;
	}

	public final void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public final void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}

	public final void setShape(int shape) {
		this.shape = shape;
	}

	public final void setListener(@Nullable MoreApp.OnItemClickListener listener) {
		this.listener = listener;
	}

	public final void setActivity(@Nullable Activity activity) {
		this.activity = activity;
	}

	/**
	 * same as setListener.
	 */
	public final void setOnItemClickListener(@Nullable MoreApp.OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * source is SOURCE for clicks made here; title and url come from the clicked item and may be
	 * null.
	 */
	public interface OnItemClickListener {
		void onItemClick(@Nullable String source, @Nullable String title, @Nullable String url);
	}

	public static final class Companion {
		public Companion() {
		}
	}
}
