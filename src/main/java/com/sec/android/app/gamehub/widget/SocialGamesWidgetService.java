/*
 * Feeds a widget that shows up to two games from GameHubWidgetProvider.mPopularNgmocoGames in a
 * single row of fixed slots. The factory takes the prefix of that list in onCreate and again in
 * onDataSetChanged. getViewAt writes each game into slot i using the
 * Constant.widget_featured_image and widget_featured_title id arrays. It adds a masked 92 by 95
 * icon, the title and a fill-in intent. The intent carries the widget id, the slot index and the
 * package name.
 */
package com.sec.android.app.gamehub.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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

public class SocialGamesWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new SocialGamesRemoteViewsFactory(getApplicationContext(), intent);
	}

	class SocialGamesRemoteViewsFactory implements RemoteViewsFactory {

		/**
		 * Sublist view over a clone of the shared list, replaced on each refresh.
		 */
		private List<CommonStructure.GameInfo> socialGamesList;
		private int mAppWidgetId;
		private Context mContext;
		/**
		 * Number of slots in the social layout; the slot id arrays are indexed from 0 up to one
		 * less than this.
		 */
		final private int NUM_GAMES = 2;

		public SocialGamesRemoteViewsFactory(Context context, Intent intent) {
			this.mContext = context;
			this.mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		@Override
		public void onCreate() {
			List<CommonStructure.GameInfo> clonedList = (List<CommonStructure.GameInfo>) GameHubWidgetProvider.mPopularNgmocoGames
					.clone();
			// The list holds the first NUM_GAMES (2) games, or all of them when there are fewer.
			socialGamesList = clonedList.subList(0, Math.min(NUM_GAMES, clonedList.size()));
		}

		@Override
		public void onDestroy() {
		}

		@Override
		public int getCount() {
			// Stays null until onCreate runs, so the count is 0 until then. One row holds all
			// the games, each in its own slot.
			if (socialGamesList == null) {
				return 0;
			} else {
				return socialGamesList.isEmpty() ? 0 : 1;
			}
		}

		@Override
		public RemoteViews getViewAt(int position) {
			Configuration config = mContext.getResources().getConfiguration();
			RemoteViews rv = new RemoteViews(mContext.getPackageName(),
					R.layout.widget_social_lines);
			if (getCount() > 0) {
				
				// All slots are filled in the one row by index i.
				for (int i = 0; i < socialGamesList.size(); ++i) {
					CommonStructure.GameInfo game = socialGamesList
							.get(i);
					// Uses the same slot id arrays as the premium widget, so only their first two
					// entries are touched here.
					setImageView(rv, Constant.widget_featured_image[i], 92, 95, game);
					setTextView(rv, Constant.widget_featured_title[i], game.m_GameTitle);

					Bundle extras = new Bundle();
					extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
					// The item extra is the slot index, so a click tells which of the two games
					// was chosen.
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
			// Only position 0 exists, since getCount returns at most 1.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void onDataSetChanged() {
			List<CommonStructure.GameInfo> clonedList = (List<CommonStructure.GameInfo>) GameHubWidgetProvider.mPopularNgmocoGames
					.clone();
			// An empty source list gives an empty sublist, so getCount falls to 0.
			socialGamesList = clonedList.subList(0, Math.min(NUM_GAMES, clonedList.size()));
		}

	}

	/**
	 * Reuses an icon already on the game or pulls it from the web image cache, storing it on the
	 * game. A missing icon shows the default hub image. Otherwise m_Image must be a
	 * BitmapDrawable, whose bitmap is clipped to the large mask by drawing it with SRC_IN over the
	 * mask.
	 */
	private void setImageView(RemoteViews remoteViews, int imageId, int imgW, int imgH, CommonStructure.GameInfo game) {
		Bitmap bmp = null;
		Bitmap mask = null;
		Bitmap src = null;

		if (game.m_Image == null) {
			game.m_Image = WebImage.getInstance().getCachedwebImage(game.m_IconURL);
		}

		if (game.m_Image == null) {
			remoteViews.setImageViewResource(imageId, R.drawable.gamehub_image_default);
		} else {
			bmp = Bitmap.createBitmap(imgW, imgH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			mask = BitmapFactory.decodeResource(getResources(), R.drawable.widget_large_mask);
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
			// The offset of -15, -15 puts source pixel (15,15) at the canvas origin, so the icon's
			// outer 15-pixel top and left band is dropped.
			canvas.drawBitmap(src, x1, y1, paint);

			if (bmp != null) {
				remoteViews.setImageViewBitmap(imageId, bmp);
			}
		}
	}

	private void setTextView(RemoteViews remoteViews, int textViewId, String text) {
		// Empty or null titles leave the slot's layout text untouched.
		if (!TextUtils.isEmpty(text)) {
			remoteViews.setTextViewText(textViewId, text);
		}
	}

}
