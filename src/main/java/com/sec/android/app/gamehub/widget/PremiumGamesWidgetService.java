/*
 * Feeds a widget that shows up to four popular premium games in one row of fixed slots. The
 * factory copies a prefix of GameHubWidgetProvider.mPopularPremiumGames in onCreate and
 * onDataSetChanged. getCount reports a single row whenever that prefix is non-empty. getViewAt
 * then fills slot i for each game using the slot ids in Constant.widget_featured_image and
 * Constant.widget_featured_title. Each thumbnail gets a fill-in intent with the widget id, the
 * slot index and the package name.
 */
package com.sec.android.app.gamehub.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sec.android.app.gamehub.CommonStructure;
import com.sec.android.app.gamehub.R;
import com.sec.android.app.gamehub.constant.Constant;
import com.sec.msc.android.common.util.WebImage;

import java.util.List;

public class PremiumGamesWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new PremiumGamesRemoteViewsFactory(getApplicationContext(), intent);
	}

	class PremiumGamesRemoteViewsFactory implements RemoteViewsFactory {

		private List<CommonStructure.GameInfo> premiumGamesList;
		private int mAppWidgetId;
		private Context mContext;
		/**
		 * Caps how many slots are filled; the Constant slot arrays are indexed up to this count
		 * minus one, so they need at least this many entries.
		 */
		final private int NUM_GAMES = 4;

		public PremiumGamesRemoteViewsFactory(Context context, Intent intent) {
			this.mContext = context;
			this.mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		@Override
		public void onCreate() {
			// More than 4 games keeps the first 4, otherwise all are kept: 7 games give 4 slots, 3
			// games give 3.
			if (GameHubWidgetProvider.mPopularPremiumGames.size() > NUM_GAMES) {
				List<CommonStructure.GameInfo> clonedList = (List<CommonStructure.GameInfo>) GameHubWidgetProvider.mPopularPremiumGames
						.clone();
				premiumGamesList = clonedList.subList(0, NUM_GAMES);
			} else {

				List<CommonStructure.GameInfo> clonedList = (List<CommonStructure.GameInfo>) GameHubWidgetProvider.mPopularPremiumGames
						.clone();
				premiumGamesList = clonedList.subList(0, GameHubWidgetProvider.mPopularPremiumGames.size());
			}
		}

		@Override
		public void onDestroy() {
		}

		@Override
		public int getCount() {
			// Stays null until onCreate runs, so the count is 0 until then. One row holds all
			// the games, each in its own slot.
			if (premiumGamesList == null) {
				return 0;
			} else {
				return premiumGamesList.isEmpty() ? 0 : 1;
			}
		}

		@Override
		public RemoteViews getViewAt(int position) {
			// position is not used, since the single row holds every game.
			RemoteViews rv = new RemoteViews(mContext.getPackageName(),
					R.layout.widget_premium_lines);
			if (getCount() > 0) {

				// The one row fills every slot by index i.
				for (int i = 0; i < premiumGamesList.size(); ++i) {
					CommonStructure.GameInfo game = premiumGamesList
							.get(i);
					// Each slot image is 92 by 95 pixels.
					setImageView(rv, Constant.widget_featured_image[i], 92, 95, game);
					setTextView(rv, Constant.widget_featured_title[i], game.m_GameTitle);

					Bundle extras = new Bundle();
					extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
					// The item extra carries the slot index i, not the row position, which is
					// always 0 here.
					extras.putInt(GameHubWidgetProvider.EXTRA_ITEM, i);
					extras.putString("packageName", game.m_PackageName);
					Intent fillInIntent = new Intent();
					fillInIntent.putExtras(extras);
					rv.setOnClickFillInIntent(Constant.widget_featured_image[i],
							fillInIntent);
				}

			}
			return rv;
		}

		@Override
		public RemoteViews getLoadingView() {
			// You can create a custom loading view (for instance when
			// getViewAt() is slow.) If you return null here, you will get the
			// default loading view.
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			// Only position 0 is ever requested, because getCount never exceeds 1.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void onDataSetChanged() {
			// Same selection as onCreate, so a refresh keeps the 4-game cap.
			if (GameHubWidgetProvider.mPopularPremiumGames.size() > NUM_GAMES) {
				List<CommonStructure.GameInfo> clonedList = (List<CommonStructure.GameInfo>) GameHubWidgetProvider.mPopularPremiumGames
						.clone();
				premiumGamesList = clonedList.subList(0, NUM_GAMES);
			} else {
				List<CommonStructure.GameInfo> clonedList = (List<CommonStructure.GameInfo>) GameHubWidgetProvider.mPopularPremiumGames
						.clone();
				premiumGamesList = clonedList.subList(0, GameHubWidgetProvider.mPopularPremiumGames.size());
			}
		}

	}

	/**
	 * Fetches and caches the icon on the game as the installed-games version does, but with no
	 * icon the slot is left as the layout draws it. m_Image must be a BitmapDrawable for the cast
	 * below. Its bitmap is drawn unscaled, masked by the large mask through SRC_IN.
	 */
	private void setImageView(RemoteViews remoteViews, int imageId, int imgW, int imgH, CommonStructure.GameInfo game) {
		Bitmap bmp = null;
		Bitmap mask = null;
		Bitmap src = null;

		if (game.m_Image == null) {
			game.m_Image = WebImage.getInstance().getCachedwebImage(game.m_IconURL);
		}

		if (game.m_Image != null) {
			bmp = Bitmap.createBitmap(imgW, imgH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			mask = BitmapFactory.decodeResource(getResources(), R.drawable.widget_large_mask);
			// The bitmap keeps its own size, so only the part inside the 92 by 95 canvas and the
			// mask survives.
			src = ((BitmapDrawable) game.m_Image).getBitmap();

			Paint paint = new Paint();
			paint.setFilterBitmap(false);
			canvas.translate(0, 0);
			paint.setStyle(Paint.Style.STROKE);
			paint.setShader(null);
			paint.setStyle(Paint.Style.FILL);
			int x = 0;
			int y = 0;
			canvas.drawBitmap(mask, x, y, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			int x1 = -15;
			int y1 = -15;
			// Shifts the icon 15 pixels up and left: source pixel (15,15) lands at (0,0), trimming
			// a 15-pixel band from the top and left edges.
			canvas.drawBitmap(src, x1, y1, paint);

			if (bmp != null) {
				remoteViews.setImageViewBitmap(imageId, bmp);
			}
		}
	}

	private void setTextView(RemoteViews remoteViews, int textViewId, String text) {
		// A null or empty title keeps the layout's default text.
		if (!TextUtils.isEmpty(text)) {
			remoteViews.setTextViewText(textViewId, text);
		}
	}

}
