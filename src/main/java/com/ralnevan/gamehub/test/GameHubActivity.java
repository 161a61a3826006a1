/*
 * Builds a full-screen game hub from views created in code on top of an inflated layout: a row of
 * installed games, a scrolling row of popular game icons paired with a row of full-width promotion
 * pages, and a row of premium banners. onCreate logs device details and calls createGameHubScreen.
 * That method scales the size fields to the display, fills the installed row, and starts
 * AsyncTasks that load data in the background and add their views in onPostExecute on the UI
 * thread. Each added view then gets its own DownloadImageTask, which swaps its spinner for the
 * fetched image. Touch listeners and a 20 ms timer share the flag and scroll fields to keep the
 * icon row and the promotion row in step and to snap both to whole items once scrolling ends.
 */
package com.ralnevan.gamehub.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevan.partner.Game;
import com.ralnevan.partner.Ralnevan;
import com.sec.android.app.gamehub.R;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHubActivity extends Activity {
	String TAG = "GameHub";
	/**
	 * Pixel sizes for a 480-pixel-wide display. createGameHubScreen rescales them once to the real
	 * width, and every tile and banner reads them afterwards.
	 */
	private int ICON_SIZE = 72;
	private int ICON_MARGIN = 10;
	private int ICON_BUTTON_SIZE = 88;
	private static final String GAME_HUB_URL = "http://hub-config.example/app/1.0s/android/configuration.json";
	private static final int GET_POPULAR_GAME = 0;
	private static final int GET_INSTALLED_GAME = 1;
	private static final int LAUNCHE_RALNEVAN = 2;
	private static final int LAUNCHE_GAME = 3;
	private static final int INSTALL_GAME = 4;
	private static final int BASE_WIDTH = 480;
	/**
	 * Set in createGameHubScreen. Every view class below sizes itself from it, so those views may
	 * only be built after that call.
	 */
	private int DISPLAY_WIDTH;
	private ImageView iconBack;
	private HorizontalScrollView popularGamesScroll;
	private HorizontalScrollView promoScroll;
	/**
	 * State shared by the two touch listeners and the timer task, all running on the UI thread.
	 * touchFlg is true while a finger is down on either row, and popularFlg picks the leading row
	 * (true for icons, false for promotions). stop pauses syncing until the next touch, and next
	 * records whether the leader last moved toward larger x.
	 */
	private boolean touchFlg = false;
	private boolean popularFlg = false;
	private boolean stop = true;
	private boolean next = true;
	private int previousScrollX;
	private Timer popularGamesTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, which happens later in
		// createGameHubScreen; the framework rejects it once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// ログ
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The SIM and network country codes, operator names and, below, every installed package
		// name are only written to the debug log; none of these values is used anywhere else.
		String simcountry =  tm.getSimCountryIso();
		String country    = tm.getNetworkCountryIso();
		String simoperator  = tm.getSimOperatorName();
		String operator     = tm.getNetworkOperatorName();
		Log.d(TAG, "simcountry: " + simcountry);
		Log.d(TAG, "country: " + country);
		Log.d(TAG, "simoperator: " + simoperator);
		Log.d(TAG, "operator: " + operator);
		PackageManager pm=getPackageManager();
		 List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for(int i=0; i < applicationInfos.size(); i++) {
			ApplicationInfo applicationInfo = applicationInfos.get(i);
			String packageName = applicationInfo.packageName;
			Log.d(TAG, "packageName:" + packageName);
		}

		createGameHubScreen();
	}

	/**
	 * Order matters here: the size fields are scaled before any tile is built, and DISPLAY_WIDTH
	 * is set before starting the background tasks whose views read it.
	 */
	private void createGameHubScreen() {
		// ルートレイアウト
		setContentView(R.layout.disclaimer_title_bar);

		// ディスプレイの横幅を取得
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.DISPLAY_WIDTH = dm.widthPixels;
		// Each size scales linearly with integer division. At 800 pixels, ICON_SIZE 72 becomes
		// 120, ICON_MARGIN 10 becomes 16 (16.67 truncated) and ICON_BUTTON_SIZE 88 becomes 146; at
		// 480 they stay 72, 10 and 88.
		this.ICON_SIZE = this.ICON_SIZE * this.DISPLAY_WIDTH / BASE_WIDTH;
		this.ICON_MARGIN = this.ICON_MARGIN * this.DISPLAY_WIDTH / BASE_WIDTH;
		this.ICON_BUTTON_SIZE = this.ICON_BUTTON_SIZE * this.DISPLAY_WIDTH / BASE_WIDTH;

		// ヘッダー
		final ImageView promoImage = (ImageView) findViewById(R.color.transparent);
		// ImageView.setAlpha takes 0 to 255, so this image is fully transparent while still taking
		// its place in the layout.
		promoImage.setAlpha(0);

		// サービス名クリックで、モバゲーアプリ起動
		final Activity hubActivity = this;
		findViewById(R.color.actionbar_text).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v){
				Ralnevan.launch(hubActivity, LAUNCHE_RALNEVAN);
			}
		});

		// インストール済みゲーム
		List<Game> installedGames = Game.getInstalledGames(this, GET_INSTALLED_GAME);
		LinearLayout installedGamesLayout = (LinearLayout) findViewById(R.color.red);
		for (int i = 0; i < installedGames.size(); i++) {
			GameIconView gameIconView = new GameIconView(this, installedGames.get(i));
			// marginNormal is half the room left in one slot after the button: at 480 it is (20 -
			// 16) / 2 = 2. So each interior tile takes 2 + 88 + 2 = 92 pixels, the same step the
			// timer snaps to.
			int marginNormal = ((ICON_MARGIN * 2) - (ICON_BUTTON_SIZE - ICON_SIZE)) / 2;
			int marginTop = 14 * DISPLAY_WIDTH / BASE_WIDTH;
			// The first tile gets six normal margins on its left (12 at 480), and the last gets
			// two on its right (4). With a single game, only the first case applies.
			if (i == 0) {
				gameIconView.setMargin(marginNormal * 6, marginTop, marginNormal, 0); //6マス
			} else if (i == (installedGames.size() - 1)) {
				gameIconView.setMargin(marginNormal, marginTop, marginNormal * 2, 0);
			} else {
				gameIconView.setMargin(marginNormal, marginTop, marginNormal, 0);
			}
			// Installed games already carry their icons, so setImage runs at once and removes the
			// spinner the constructor added.
			gameIconView.setImage(installedGames.get(i).getIcon());
			installedGamesLayout.addView(gameIconView);
		}
		// With no installed games, one placeholder with a null game is shown. It has no spinner
		// and opens Ralnevan when clicked.
		if (installedGames.size() == 0) {
			GameIconView gameIconView = new GameIconView(this, null);
			int marginNormal = ((ICON_MARGIN * 2) - (ICON_BUTTON_SIZE - ICON_SIZE)) / 2;
			int marginTop = 14 * DISPLAY_WIDTH / BASE_WIDTH;
			gameIconView.setMargin(marginNormal * 6, marginTop, marginNormal, 0); //6マス
			installedGamesLayout.addView(gameIconView);
		}

		// 人気の無料ゲーム
		DownloadPopularGamesTask downloadPopularGamesTask = new DownloadPopularGamesTask(this);
		// Its onPostExecute is posted to the UI thread, so it cannot run before this method
		// returns. The scroll fields assigned below are therefore in place when the icons arrive.
		downloadPopularGamesTask.execute();
		this.iconBack = (ImageView) findViewById(R.color.detail_text_color);
		// Starts hidden; the timer shows it when the rows have settled and hides it while they
		// move.
		iconBack.setVisibility(View.INVISIBLE);
		this.popularGamesScroll = (HorizontalScrollView) findViewById(R.color.black);
		// Any action other than UP or OUTSIDE makes the icon row the leader, marks a finger as
		// down and wakes the timer. Returning false leaves the event to the scroll view, so it
		// still scrolls.
		this.popularGamesScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					touchFlg = false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					touchFlg = false;
				} else {
					popularFlg = true;
					touchFlg = true;
					stop = false;
				}
				return false;
			}
		});
		this.previousScrollX = popularGamesScroll.getScrollX();
		this.promoScroll = (HorizontalScrollView) findViewById(R.color.social_color);
		// Same as the icon row's listener, except that it makes the promotion row the leader.
		this.promoScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					touchFlg = false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					touchFlg = false;
				} else {
					popularFlg = false;
					touchFlg = true;
					stop = false;
				}
				return false;
			}
		});
		// The Handler created here binds to the UI thread's looper, because onCreate runs there.
		// This lets the timer task's posted Runnables touch views.
		popularGamesTimer = new Timer();
		// The first tick comes after 20 ms, and ticks repeat every 20 ms until onDestroy cancels
		// the timer.
		popularGamesTimer.schedule(new PopularGamesTimerTask(new Handler()), 20, 20);

		// Loads the premium configuration; its views go into their own row and do not depend on
		// the popular games task.
		DownloadPremiumGamesTask downloadPremiumGamesTask = new DownloadPremiumGamesTask(this);
		downloadPremiumGamesTask.execute();


	}

	@Override
	protected void onDestroy() {
		// Without this, the timer thread would keep posting Runnables that touch this activity's
		// views after it is destroyed.
		popularGamesTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the Timer's own thread each tick and only posts work to the handler, so every read
	 * and write of the shared scroll state happens on the UI thread.
	 */
	private class PopularGamesTimerTask extends TimerTask {
		Handler handler;
		public PopularGamesTimerTask(Handler handler) {
			this.handler = handler;
		}
		@Override
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					// Idle until a touch clears stop. A snap sets it again, so nothing is synced
					// between gestures.
					if(stop) {
						return;
					}
					if( popularFlg ) {
						iconBack.setVisibility(View.VISIBLE);
						int x = popularGamesScroll.getScrollX();
						// The row counts as settled when its x has not changed since the last tick
						// and no finger is down.
						if (x == previousScrollX && touchFlg == false) {
							stop = true;
							// Snapping uses the icon step ICON_SIZE + 2 * ICON_MARGIN, which is 92
							// at 480. For x = 130, div is 38: after a move toward larger x it
							// rounds up to 184, otherwise down to 92. An exact multiple stays put.
							int div = x % (ICON_SIZE + ICON_MARGIN * 2);
							if(div != 0) {
								if(next != true) {
									x -= div;
								} else {
									x += (ICON_SIZE + ICON_MARGIN * 2) - div;
								}
							}
							popularGamesScroll.smoothScrollTo(x, popularGamesScroll.getScrollY());
							// One icon step maps to one full-width promotion page. At 480, x = 184
							// sends the promotions to 480 * 184 / 92 = 960, the third page, so the
							// centred icon and its page match.
							promoScroll.smoothScrollTo(DISPLAY_WIDTH * x / (ICON_SIZE + ICON_MARGIN * 2), promoScroll.getScrollY());
							iconBack.setVisibility(View.VISIBLE);
						} else {
							// While moving, the direction of the last change is kept for the next
							// snap; an unchanged x keeps the old direction. The follower uses
							// scrollTo rather than smoothScrollTo, so it tracks the leader each
							// tick.
							if(x > previousScrollX) {
								next = true;
							} else if(x < previousScrollX) {
								next = false;
							}
							iconBack.setVisibility(View.INVISIBLE);
							promoScroll.scrollTo(DISPLAY_WIDTH * x / (ICON_SIZE + ICON_MARGIN * 2), promoScroll.getScrollY());
						}
						// previousScrollX always holds the leader's x: icon-row pixels in this
						// branch, promotion-row pixels in the other.
						previousScrollX = x;

					} else {
						// Roles are swapped here: the promotion row leads and snaps to whole
						// display widths, and the icon row follows at step * x / DISPLAY_WIDTH.
						iconBack.setVisibility(View.VISIBLE);
						int x = promoScroll.getScrollX();
						if (x == previousScrollX && touchFlg == false) {
							stop = true;
							// At 480 wide, x = 700 gives div 220. Rounding up lands on 960, the
							// third page, and the icons follow to 92 * 960 / 480 = 184.
							int div = x % DISPLAY_WIDTH;
							if(div != 0) {
								if(next != true) {
									x -= div;
								} else {
									x += DISPLAY_WIDTH - div;
								}
							}
							promoScroll.smoothScrollTo(x, promoScroll.getScrollY());
							popularGamesScroll.smoothScrollTo( (ICON_SIZE + ICON_MARGIN * 2) * x / DISPLAY_WIDTH, popularGamesScroll.getScrollY());
							iconBack.setVisibility(View.VISIBLE);
						} else {
							if(x > previousScrollX) {
								next = true;
							} else if(x < previousScrollX) {
								next = false;
							}
							iconBack.setVisibility(View.INVISIBLE);
							popularGamesScroll.scrollTo( (ICON_SIZE + ICON_MARGIN * 2) * x / DISPLAY_WIDTH, popularGamesScroll.getScrollY());
						}
						previousScrollX = x;
					}

				}
			});
		}
	}


	/**
	 * One square tile: a background button of ICON_BUTTON_SIZE that forwards its clicks to this
	 * view. For a real game, a centred spinner shows until setImage lays the icon over the button.
	 */
	private class GameIconView extends RelativeLayout implements OnClickListener {
		private Context context;
		private Game game;
		private ProgressBar progressBar;

		public GameIconView(Context context, Game game) {
			super(context);
			this.context = context;
			this.game = game;

			ImageButton iconButton = new ImageButton(context);
			iconButton.setBackgroundResource(R.drawable.bg_socialgames);
			iconButton.setClickable(true);
			RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(ICON_BUTTON_SIZE, ICON_BUTTON_SIZE);
			iconButton.setLayoutParams(iconLayout);
			iconButton.setOnClickListener(this);
			addView(iconButton);

			if (game != null) {
				progressBar = new ProgressBar(context);
				RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams(ICON_SIZE / 2, ICON_SIZE / 2);
				// Centres the half-size spinner in the button: at 480, the spinner is 36 and (88 -
				// 36) / 2 = 26 on the top and left.
				int margin = (ICON_BUTTON_SIZE - (ICON_SIZE / 2)) / 2;
				progressLayout.setMargins(margin, margin, 0, 0);
				progressBar.setLayoutParams(progressLayout);
				addView(progressBar);
			}
		}

		/**
		 * Builds LinearLayout params because every tile is added to a LinearLayout row. The tile
		 * stays ICON_BUTTON_SIZE square, and the margins space it within that row.
		 */
		public void setMargin(int left, int top, int right, int bottom) {
			LinearLayout.LayoutParams baseLayout = new LinearLayout.LayoutParams(ICON_BUTTON_SIZE, ICON_BUTTON_SIZE);
			baseLayout.setMargins(left, top, right, bottom);
			setLayoutParams(baseLayout);
		}
		public void setImage(Drawable image) {
			// Drops the spinner and lays the icon over the button. It is inset by (88 - 72) / 2 =
			// 8 on top and left at 480 so it sits centred; FIT_XY stretches any image to ICON_SIZE
			// square.
			removeView(progressBar);
			ImageView icon = new ImageView(context);
			RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
			int margin = (ICON_BUTTON_SIZE - ICON_SIZE) / 2;
			iconLayout.setMargins(margin, margin, 0, 0);
			icon.setLayoutParams(iconLayout);
			icon.setImageDrawable(image);
			icon.setScaleType(ScaleType.FIT_XY);
			addView(icon);
		}
		@Override
		public void onClick(View v) {
			if (game == null) {
				Ralnevan.launch((Activity) context, LAUNCHE_RALNEVAN);
			} else {
				try {
					game.launch((Activity) context, LAUNCHE_GAME);
				} catch (NameNotFoundException e) {
					try {
						game.install((Activity) context, INSTALL_GAME);
					} catch (NameNotFoundException ex) {
						Log.d(TAG, "install error");
					}
				}
			}
		}
	}

	/**
	 * A page one display width wide and half as tall. A loading image in the top-right corner and
	 * a centred spinner show until setImage swaps both for the promotion picture.
	 */
	private class PromotionView extends RelativeLayout implements OnClickListener {
		private Context context;
		private Game game;

		public PromotionView(Context context, Game game) {
			super(context);
			this.context = context;
			this.game = game;
			RelativeLayout.LayoutParams baseLayout = new RelativeLayout.LayoutParams(DISPLAY_WIDTH, DISPLAY_WIDTH / 2);
			setLayoutParams(baseLayout);
			setBackgroundColor(Color.rgb(64, 64, 64));

			ImageView loadingImage = new ImageView(context);
			loadingImage.setImageResource(R.drawable.disclaimer_text_bg);
			// At 480 the loading image is 115 by 50, and a left margin of 480 - 115 = 365 pins it
			// to the right edge.
			int width = DISPLAY_WIDTH * 115 / BASE_WIDTH;
			int height = DISPLAY_WIDTH * 50 / BASE_WIDTH;
			RelativeLayout.LayoutParams loadingLayout = new RelativeLayout.LayoutParams(width, height);
			int xMargin = DISPLAY_WIDTH - width;
			loadingLayout.setMargins(xMargin, 0, 0 , 0);
			loadingImage.setLayoutParams(loadingLayout);
			addView(loadingImage);

			ProgressBar progressBar = new ProgressBar(context);
			RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
			// Centres the spinner in the page: at 480, (480 - 72) / 2 = 204 across and (240 - 72)
			// / 2 = 84 down.
			int marginX = (DISPLAY_WIDTH - ICON_SIZE) / 2;
			int marginY = (DISPLAY_WIDTH / 2 - ICON_SIZE) / 2;
			progressLayout.setMargins(marginX, marginY, 0, 0);
			progressBar.setLayoutParams(progressLayout);
			addView(progressBar);
		}
		public void setImage(Drawable image) {
			ImageView imageView = new ImageView(context);
			imageView.setImageDrawable(image);
			LinearLayout.LayoutParams baseLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(baseLayout);
			imageView.setScaleType(ScaleType.FIT_XY);
			// The click listener is attached only here, so a page cannot be clicked until its
			// image has arrived.
			imageView.setClickable(true);
			imageView.setOnClickListener(this);		
			// Clears both the loading image and the spinner before the full-size picture is added.
			removeAllViews();
			addView(imageView);
		}
		@Override
		public void onClick(View v) {
			// Same launch-then-install fallback as GameIconView.onClick.
			if (game == null) {
				Ralnevan.launch((Activity) context, LAUNCHE_RALNEVAN);
			} else {
				try {
					game.launch((Activity) context, LAUNCHE_GAME);
				} catch (NameNotFoundException e) {
					try {
						game.install((Activity) context, INSTALL_GAME);
					} catch (NameNotFoundException ex) {
						Log.d(TAG, "install error");
					}
				}
			}
		}
	}

	/**
	 * A banner button that opens PremiumGameActivity with its url. It shows a spinner until
	 * setImage adds the banner image, and the premium task adds a title text as an extra child.
	 */
	private class PremiumBannerView extends RelativeLayout implements OnClickListener {
		private Context context;
		private String url;
		private ProgressBar progressBar;
		/**
		 * These initialisers run during construction, so DISPLAY_WIDTH must already be set. At
		 * 480, banner and inner box are both 243 by 76, which makes the centring margins in
		 * setImage zero.
		 */
		int bannerWidth = DISPLAY_WIDTH * 243 / BASE_WIDTH;
		int bannerHeight = DISPLAY_WIDTH * 76 / BASE_WIDTH;
		int innerWidth = DISPLAY_WIDTH * 243 / BASE_WIDTH;
		int innerHeight = DISPLAY_WIDTH * 76 / BASE_WIDTH;

		public PremiumBannerView(Context context, String url) {
			super(context);

			this.context = context;
			this.url = url;

			ImageButton premiumButton = new ImageButton(context);
			premiumButton.setBackgroundResource(R.drawable.gamehub_bottom_bg);
			premiumButton.setClickable(true);
			RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
			premiumButton.setLayoutParams(iconLayout);
			premiumButton.setOnClickListener(this);
			addView(premiumButton);

			progressBar = new ProgressBar(context);
			// The spinner is two thirds of ICON_SIZE, 48 at 480, centred with margins (243 - 48) /
			// 2 = 97 and (76 - 48) / 2 = 14.
			RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams(ICON_SIZE * 2 / 3, ICON_SIZE * 2 / 3);
			int marginX = (bannerWidth - progressLayout.width) / 2;
			int marginY = (bannerHeight - progressLayout.height) / 2;
			progressLayout.setMargins(marginX, marginY, 0, 0);
			progressBar.setLayoutParams(progressLayout);
			addView(progressBar);
		}

		public void setMargin(int left, int top, int right, int bottom) {
			LinearLayout.LayoutParams baseLayout = new LinearLayout.LayoutParams(bannerWidth, bannerHeight);
			baseLayout.setMargins(left, top, right, bottom);
			setLayoutParams(baseLayout);
		}
		public void setImage(Drawable image) {
			removeView(progressBar);
			ImageView icon = new ImageView(context);
			RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(innerWidth, innerHeight);
			int xMargin = (bannerWidth - innerWidth) / 2;
			int yMargin = (bannerHeight - innerHeight) / 2;
			iconLayout.setMargins(xMargin, yMargin, xMargin, yMargin);
			icon.setLayoutParams(iconLayout);
			icon.setImageDrawable(image);
			// FIT_START keeps the image's aspect ratio and aligns it to the top left of the inner
			// box instead of stretching it.
			icon.setScaleType(ScaleType.FIT_START);
			addView(icon);
		}
		@Override
		public void onClick(View v) {
			// The url given at construction reaches the new activity as its "url" extra.
			Intent intent = new Intent(context, PremiumGameActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	/**
	 * Fetches one image with a plain GET in the background, then hands the decoded Drawable to the
	 * owning view's setImage on the UI thread.
	 */
	private class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {
		private RelativeLayout view;
		private String url;
		private Drawable loadImage;
		
		
		public DownloadImageTask(RelativeLayout view, String url) {
			super();
			this.view = view;
			this.url = url;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A null or empty url skips the request and reports success, with loadImage still
				// null.
				if(url == null || "".equals(url)) {
					return true;
				}
				Log.d(TAG, "url: " + url);
	
				HttpGet method = new HttpGet(url);
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(method);
	
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 leaves loadImage null without raising an error. The
				// body is decoded only for 200, with the url as the drawable's source name.
				if (statusCode == HttpStatus.SC_OK) {
					loadImage = Drawable.createFromStream(response.getEntity().getContent(), url);
				}
				client.getConnectionManager().shutdown();

			} catch(ClientProtocolException e) {
				Log.e(TAG, "image error: " + url, e);
				return false;
			} catch (IOException e) {
				Log.e(TAG, "image error: " + url, e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// result is not checked: after a failure, a non-200 status or an empty url, setImage
			// still runs with a null image, which removes the spinner. The three view classes
			// share no common type, hence the instanceof chain; any other view is ignored.
			if (view instanceof GameIconView) {
				((GameIconView)view).setImage(loadImage);
			} else if (view instanceof PromotionView) {
				((PromotionView)view).setImage(loadImage);
			} else if( view instanceof PremiumBannerView) {
				((PremiumBannerView)view).setImage(loadImage);
			} 
		}
	}
	
	/**
	 * Loads the popular game list off the UI thread, then builds one icon tile and one promotion
	 * page per game in the same order. Icon i and page i therefore line up with the timer's scroll
	 * mapping.
	 */
	private class DownloadPopularGamesTask extends AsyncTask<Void, Void, Boolean> {
		private Activity activity;
		private List<Game> popularGames;
		
		public DownloadPopularGamesTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				popularGames = Game.getPopularGames(activity, GET_POPULAR_GAME);
			} catch (ParseException e) {
				Log.e(TAG, "Error getting popular games", e);
				return false;
			} catch (IOException e) {
				Log.e(TAG, "Error getting popular games", e);
				return false;
			} catch (JSONException e) {
				Log.e(TAG, "Error getting popular games", e);
				return false;
			} catch (Exception e) {
				Log.e(TAG, "Error getting popular games", e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// After any failure nothing is built, and the views hidden below stay visible.
			if (!result) {
				return;
			}
			activity.findViewById(R.color.sub_title_color).setVisibility(View.INVISIBLE);
			activity.findViewById(R.color.white).setVisibility(View.INVISIBLE);

			LinearLayout popularGamesLayout = (LinearLayout) activity.findViewById(R.color.white_1);
			for (int i = 0; i < popularGames.size(); i++) {
				GameIconView gameIconView = new GameIconView(activity, popularGames.get(i));
				int marginNormal = ((ICON_MARGIN * 2) - (ICON_BUTTON_SIZE - ICON_SIZE)) / 2;
				// marginEnd centres the first and last tiles on screen. At 480 it is 92 * 2 + 10 +
				// 2 = 196, and 196 plus half the 88-pixel tile is 240, half the display width.
				int marginEnd = (ICON_SIZE + ICON_MARGIN * 2) * 2 + ICON_MARGIN + marginNormal;
				int marginTop = 14 * DISPLAY_WIDTH / BASE_WIDTH;
				
				// With one game, only the first case runs, so its right side keeps the normal
				// margin.
				if (i == 0) {
					gameIconView.setMargin(marginEnd, marginTop, marginNormal, 0);
				} else if (i == (popularGames.size() - 1)) {
					gameIconView.setMargin(marginNormal, marginTop, marginEnd, 0);
				} else {
					gameIconView.setMargin(marginNormal, marginTop, marginNormal, 0);
				}
				popularGamesLayout.addView(gameIconView);
				DownloadImageTask downloadImageTask = new DownloadImageTask(gameIconView, popularGames.get(i).getSmallIconUrl());
				downloadImageTask.execute();
			}
			LinearLayout promoLayout = (LinearLayout) activity.findViewById(R.color.premium_color);
			for (int i = 0; i < popularGames.size(); i++) {
				PromotionView promoView = new PromotionView(activity, popularGames.get(i));
				// Each page is wrapped with its title in a RelativeLayout so the title can sit
				// below the half-height page.
				final RelativeLayout innerLayout = new RelativeLayout(activity);
				
				innerLayout.addView(promoView);

				final TextView titleView = new TextView(activity);
				titleView.setText( popularGames.get(i).getName());
				titleView.setTextSize(22);
				titleView.setGravity(Gravity.CENTER_HORIZONTAL);
				final RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams( DISPLAY_WIDTH, LayoutParams.MATCH_PARENT);
				// At 480 this is 242, just below the 240-pixel-high page.
				textLayout.topMargin = DISPLAY_WIDTH * 242 / BASE_WIDTH;
				titleView.setLayoutParams(textLayout);
				innerLayout.addView(titleView);
				
				promoLayout.addView(innerLayout);
				DownloadImageTask downloadImageTask = new DownloadImageTask(promoView, popularGames.get(i).getPromotionImageUrl());
				downloadImageTask.execute();
			}
		}
	}

	/**
	 * Fetches the hub configuration only to learn the content base url. The premium entries
	 * themselves come from the fixed JSON string below, and each entry needs title, banner and url
	 * keys.
	 */
	private class DownloadPremiumGamesTask extends AsyncTask<Void, Void, Boolean> {
		private Activity activity;
		private JSONObject premiumsData;
		private String baseUrl;

		public DownloadPremiumGamesTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpResponse response;
				// The request is retried once a second until it returns 200. A third non-200
				// status ends the task with an IOException.
				for (int tries = 1; ; tries++) {
					HttpGet method = new HttpGet(GAME_HUB_URL);
					DefaultHttpClient client = new DefaultHttpClient();
					response = client.execute(method);
	
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						break;
					}
					client.getConnectionManager().shutdown();
					if (tries == 3) {
						throw new IOException("status code is " + statusCode);
					}
					Thread.sleep(1000);
				}
				// Only contentUrl is read from the configuration; if that key is missing, a
				// JSONException ends the task with false.
				JSONObject reqResponse = new JSONObject(EntityUtils.toString(response.getEntity()));	
				baseUrl = reqResponse.getString("contentUrl");
				String data = "{\"GAME LOFT\" : {\"title\" : \"Gameloft\",\"banner\" : \"brands/gamehub_premium_gameloft.png\",\"url\" : \"http://shop-one.example/premium/?t=\"},\"EA\" : {\"title\" : \"EA Games\",\"banner\" : \"brands/gamehub_premium_eagames.png\",\"url\" : \"http://shop-two.example/\"}}";
				premiumsData = new JSONObject(data);
			} catch (InterruptedException e) {
				Log.e(TAG, "DownloadPremiumGamesTask error: ", e);
				return false;
			} catch (ParseException e) {
				Log.e(TAG, "DownloadPremiumGamesTask error: ", e);
				return false;
			} catch (JSONException e) {
				Log.e(TAG, "DownloadPremiumGamesTask error: ", e);
				return false;
			} catch (ClientProtocolException e) {
				Log.e(TAG, "DownloadPremiumGamesTask error: ", e);
				return false;
			} catch (IOException e) {
				Log.e(TAG, "DownloadPremiumGamesTask error: ", e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// This loading view is hidden whatever the result.
			activity.findViewById(R.color.gray).setVisibility(View.INVISIBLE);
			// nothing to show when the configuration could not be loaded
			if (!result) {
				return;
			}
			LinearLayout premiumGamesLayout = (LinearLayout) findViewById(R.color.darkgray);
			try {
				Iterator<?> keys = premiumsData.keys();
				while( keys.hasNext() ) {
					// A missing key in any entry throws and stops the loop, leaving the banners
					// already added in place.
					String data = (String) keys.next();
					JSONObject premiumGame = premiumsData.getJSONObject(data);
					String bannerUrl = premiumGame.getString("banner");
					String linkUrl = premiumGame.getString("url");
					PremiumBannerView premiumBannerView = new PremiumBannerView(activity, linkUrl);
					premiumGamesLayout.addView(premiumBannerView);
					// Calling setMargin after addView replaces the params on the attached view. At
					// 480, the row then lays it out with margins of 15, 5 and 15 pixels.
					premiumBannerView.setMargin(15 * DISPLAY_WIDTH / BASE_WIDTH, 5 * DISPLAY_WIDTH / BASE_WIDTH, 15 * DISPLAY_WIDTH / BASE_WIDTH, 0);
					// Banner images are fetched from baseUrl + "/Content/" + the entry's banner
					// path.
					DownloadImageTask downloadImageTask = new DownloadImageTask(premiumBannerView, baseUrl + "/Content/" + bannerUrl);
					downloadImageTask.execute();

					final TextView titleView = new TextView(activity);
					titleView.setText("Powered by\n" + premiumGame.getString("title"));
					titleView.setTextSize(12);
					titleView.setGravity(Gravity.LEFT);
					final RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(DISPLAY_WIDTH, LayoutParams.MATCH_PARENT);
					// The text starts 110 pixels from the left at 480, beside the banner image,
					// and it is added as a child of the banner itself.
					textLayout.setMargins(110 * DISPLAY_WIDTH / BASE_WIDTH, 14 * DISPLAY_WIDTH / BASE_WIDTH, 10 * DISPLAY_WIDTH / BASE_WIDTH, 10 * DISPLAY_WIDTH / BASE_WIDTH);
					titleView.setLayoutParams(textLayout);
					premiumBannerView.addView(titleView);
				}
			} catch (ParseException e) {
				Log.e(TAG, "DownloadPremiumGamesTask error: ", e);
			} catch (JSONException e) {
				Log.e(TAG, "DownloadPremiumGamesTask error: ", e);
			}
		}
	}
	
}
