/*
 * Supplies a home-screen collection widget with one row per installed game. The factory takes a
 * short prefix of the shared GameHubWidgetProvider.mInstalledGs list in both onCreate and
 * onDataSetChanged. getViewAt turns each entry into a row with a masked thumbnail, a title and a
 * click fill-in intent. The intent carries the widget id, the row position and the package name.
 * The image and text helpers sit on the outer service because setImageView needs the service's
 * resources.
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
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sec.android.app.gamehub.CommonStructure;
import com.sec.android.app.gamehub.R;
import com.sec.msc.android.common.util.WebImage;

import java.util.List;

public class InstalledGamesWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new InstalledGamesRemoteViewsFactory(getApplicationContext(), intent);
	}

	class InstalledGamesRemoteViewsFactory implements RemoteViewsFactory {

		/**
		 * Sublist view over a clone of mInstalledGs, replaced on each data refresh.
		 */
		private List<CommonStructure.GameInfo> installedGamesList;
		private int mAppWidgetId;
		private Context mContext;

		public InstalledGamesRemoteViewsFactory(Context context, Intent intent) {
			this.mContext = context;
			// Falls back to INVALID_APPWIDGET_ID when the extra is missing.
			this.mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		@Override
		public void onCreate() {
			int length;
			// Up to 5 games are all shown, but from 6 upward only 4 are shown: size 5 gives 5
			// rows, size 6 gives 4.
			length = GameHubWidgetProvider.mInstalledGs.size() > 5 ? 4
					: GameHubWidgetProvider.mInstalledGs.size();

			List<CommonStructure.GameInfo> clonedList = (List<CommonStructure.GameInfo>) GameHubWidgetProvider.mInstalledGs
					.clone();
			// The sublist is a view of the cloned list, not of mInstalledGs itself.
			installedGamesList = clonedList.subList(0, length);
		}

		@Override
		public void onDestroy() {
		}

		@Override
		public int getCount() {
			return installedGamesList.size();
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_installed_single);

			// With no games the bare layout is returned unfilled.
			if (getCount() > 0) {
				CommonStructure.GameInfo game = installedGamesList.get(position);
				// Thumbnails are rendered at 140 by 160 pixels.
				setImageView(rv, R.id.widget_installed_thumbnail, 140, 160, game);
				setTextView(rv, R.id.widget_installed_title, game.m_GameTitle);

				Bundle extras = new Bundle();
				extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				extras.putInt(GameHubWidgetProvider.EXTRA_ITEM, position);
				extras.putString("packageName", game.m_PackageName);
				Intent fillInIntent = new Intent();
				fillInIntent.putExtras(extras);
				// Only the thumbnail gets the fill-in intent, so clicking the title sends nothing.
				rv.setOnClickFillInIntent(R.id.widget_installed_thumbnail, fillInIntent);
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
			// The id is the position, which hasStableIds below declares stable across refreshes.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void onDataSetChanged() {
			// Must stay in step with onCreate so a refresh applies the same row limit.
			int length;
			length = GameHubWidgetProvider.mInstalledGs.size() > 5 ? 4
					: GameHubWidgetProvider.mInstalledGs.size();

			List<CommonStructure.GameInfo> clonedList = (List<CommonStructure.GameInfo>) GameHubWidgetProvider.mInstalledGs
					.clone();
			installedGamesList = clonedList.subList(0, length);
		}
	}

	/**
	 * Looks up the icon in the web image cache only when the game has none yet, and stores the
	 * result on the game so later calls reuse it. Without an icon the default box drawable is
	 * shown. Otherwise the icon is scaled into an imgW by imgH bitmap, the mask is drawn first,
	 * and the icon is drawn over it with SRC_IN. That keeps icon pixels only where the mask is
	 * opaque.
	 */
	private void setImageView(RemoteViews remoteViews, int imageId, int imgW, int imgH, CommonStructure.GameInfo game) {
		Bitmap bmp = null;
		Bitmap mask = null;
		Bitmap src = null;

		if (game.m_Image == null) {
			game.m_Image = WebImage.getInstance().getCachedwebImage(game.m_IconURL);
		}

		if (game.m_Image == null) {
			remoteViews.setImageViewResource(imageId, R.drawable.icon_box_default);
		} else {
			bmp = Bitmap.createBitmap(imgW, imgH, Bitmap.Config.ARGB_8888);
			src = Bitmap.createBitmap(imgW, imgH, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bmp);
			Canvas srcCanvas = new Canvas(src);

			game.m_Image.setBounds(0, 0, imgW, imgH);
			game.m_Image.draw(srcCanvas);

			mask = BitmapFactory.decodeResource(getResources(), R.drawable.widget_small_mask);
			Paint paint = new Paint();
			paint.setFilterBitmap(false);

			canvas.translate(0, 0);
			paint.setStyle(Paint.Style.STROKE);
			paint.setShader(null);
			paint.setStyle(Paint.Style.FILL);

			int x = 0;
			int y = 0;
			// The mask must be drawn before the SRC_IN pass, because SRC_IN takes its shape from
			// what is already on the canvas.
			canvas.drawBitmap(mask, x, y, paint);
			
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			int x1 = 0;
			// Shifts the icon up 5 pixels: with imgH 160, source rows 5 to 159 land at rows 0 to
			// 154, and the top 5 rows are cut off.
			int y1 = -5;
			canvas.drawBitmap(src, x1, y1, paint);

			if (bmp != null) {
				remoteViews.setImageViewBitmap(imageId, bmp);
			}
		}
	}
	
	private void setTextView(RemoteViews remoteViews, int textViewId, String text) {
		// A null or empty title leaves the layout's own text in place.
		if (!TextUtils.isEmpty(text)) {
			remoteViews.setTextViewText(textViewId, text);
		}
	}
}
