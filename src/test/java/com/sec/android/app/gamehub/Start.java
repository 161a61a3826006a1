/*
 * Renders parts of the program for the README's start commands, each test building on Host's
 * helpers. Each view tree is laid out at a pixel size, drawn into a bitmap and written to
 * target/<name>.png, and its visible text and content descriptions are then printed depth-first.
 * The qualifier w360dp-h640dp-xhdpi has a density factor of 2, so screens are 720 by 1280 pixels.
 */
package com.sec.android.app.gamehub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ralnevan.gamehub.test.GameHubActivity;
import com.sec.android.app.gamehub.common.Disclaimer;
import com.sec.android.app.gamehub.widget.InstalledGamesWidgetService;
import com.sec.android.app.gamehub.widget.PremiumGamesWidgetService;
import com.sec.android.app.gamehub.widget.SocialGamesWidgetService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The start commands of the README: each runs one part of the program under Robolectric, with the
 * stand-in server running, as a user would meet it, then saves a PNG under target/ and prints
 * what is shown.
 */
public class Start extends Host {

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void hub() throws Exception {
		show(openHub().get(), "hub");
	}

	@Override
	protected void disclaimerShown(Disclaimer disclaimer) throws Exception {
		show(disclaimer, "disclaimer");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void widget() throws Exception {
		int id = placeWidgetAndRefresh();
		// Each grid gets an adapter from its service before the widget is drawn at 720 by 800
		// pixels, so the collections have rows in the image.
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		fill(widget, R.id.social_grid, SocialGamesWidgetService.class, id);
		fill(widget, R.id.premium_grid, PremiumGamesWidgetService.class, id);
		fill(widget, R.id.installed_grid, InstalledGamesWidgetService.class, id);
		save(widget, 720, 800, "widget");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void oldHub() throws Exception {
		installGame("com.ralnevan.ww.a465.zombiefarm_android", "Harvest Night", 1300000000000L);
		final Activity screen = Robolectric.buildActivity(GameHubActivity.class, new Intent(app, GameHubActivity.class)).setup().get();
		// The three rows are looked up by those R.color ids as written. The result of the wait is
		// ignored, so the screen is saved even if it times out after 20 seconds.
		waitFor(() -> loaded(screen.findViewById(R.color.white_1)) && loaded(screen.findViewById(R.color.premium_color))
				&& loaded(screen.findViewById(R.color.darkgray)));
		show(screen, "old-hub");
	}

	/** Fills a collection view of the widget from its RemoteViewsService, as a launcher does. */
	private void fill(View widget, int gridId, Class<? extends RemoteViewsService> serviceClass, int widgetId) {
		Intent intent = new Intent(app, serviceClass).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// The factory must get onCreate before getCount or getViewAt, as a launcher would call it.
		final RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(serviceClass).onGetViewFactory(intent);
		factory.onCreate();
		((GridView) widget.findViewById(gridId)).setAdapter(new BaseAdapter() {
			public int getCount() {
				return factory.getCount();
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return factory.getViewAt(position).apply(app, parent);
			}
		});
	}

	private static void show(Activity activity, String name) throws Exception {
		// Under the xhdpi qualifier these metrics give 720 by 1280 pixels.
		DisplayMetrics display = activity.getResources().getDisplayMetrics();
		save(activity.getWindow().getDecorView(), display.widthPixels, display.heightPixels, name);
	}

	private static void save(View root, int width, int height, String name) throws Exception {
		layout(root, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws. PNG is lossless, so
		// the quality value 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + " (target/" + name + ".png)");
		print(root);
	}

	private static void print(View view) {
		// Invisible and gone views are skipped with their whole subtree. A TextView with no text
		// falls through to its content description.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println("  [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
