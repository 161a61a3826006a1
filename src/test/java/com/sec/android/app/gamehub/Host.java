/*
 * Base class for the app's Robolectric tests that supplies what a device would: a stub server
 * built from stubs/www and a PKCS#12 keystore, free space on the data directory, the content
 * service bound through the shadow application, installed games with launcher activities, a Wi-Fi
 * connection and the hand-off of activity results. Setup starts the server before each test. The
 * helpers build on each other in a fixed order: installGame and bindContentService come before
 * launchHub, launchAgreed adds the disclaimer, and openHub waits on top of that. waitFor drives
 * the main looper while background threads answer. Teardown waits briefly, stops the server,
 * unbinds and destroys the service, and resets the program's static singletons and widget lists so
 * they don't carry into the next test.
 */
package com.sec.android.app.gamehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sec.android.app.gamehub.common.Disclaimer;
import com.sec.android.app.gamehub.constant.Constant;
import com.sec.android.app.gamehub.contentprovider.ContentProviderHelper;
import com.sec.android.app.gamehub.contentprovider.ContentProviderService;
import com.sec.android.app.gamehub.contentprovider.RequestMessage;
import com.sec.android.app.gamehub.widget.GameHubWidgetProvider;
import com.sec.msc.android.common.cache.ImageFileCacheProcessor;
import com.sec.msc.android.common.http.HttpClientPoolManager;
import com.sec.msc.android.common.util.WebImage;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/**
 * The host side that a device gives and Robolectric leaves to its caller: the stand-in server,
 * the device's free space, the content service bound as the system binds it, installed games,
 * Wi-Fi and activity results. The program keeps state in statics, which outlive a test in
 * Robolectric, so it is reset here.
 */
@RunWith(Host.Runner.class)
public abstract class Host {
	/**
	 * The Robolectric application, taken afresh in setUpHost; every shadow and receiver in these
	 * helpers hangs off it.
	 */
	protected Application app;
	protected StubServer server;
	/**
	 * Null until bindContentService runs; teardown uses the null to skip both the settling wait
	 * and the destroy.
	 */
	protected ServiceController<ContentProviderService> service;

	@Before
	public void setUpHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Registers the data directory as 4,000,000 blocks, 2,000,000 of them free and available,
		// so code that asks StatFs about it sees room to write.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4000000, 2000000, 2000000);
		// A test that needs the server down stops it and sets this field to null, which
		// tearDownHost checks before stopping it.
		server = new StubServer(new File("stubs/www"), new File("stubs/stub.p12"), "stubpass".toCharArray());
	}

	@After
	public void tearDownHost() throws Exception {
		// Twelve steps of 25 ms run the looper for about 300 ms; the condition is always false, so
		// every step is taken.
		if (service != null) {
			// Lets answers still on their way arrive before the service drops their data.
			waitFor(() -> false, 12);
		}
		if (server != null) {
			server.stop();
		}
		// ContentProviderHelper is a per-application singleton, so its connection would outlast
		// the test; it is dropped before the service it talks to is destroyed.
		ContentProviderHelper.getInstance(app).disconnect();
		if (service != null) {
			service.destroy();
		}
		// These program singletons live in statics; shutting them down keeps one test's image and
		// HTTP state from reaching the next.
		WebImage.getInstance().shutDown();
		ImageFileCacheProcessor.getInstance().shutDown();
		HttpClientPoolManager.getInstance().shutdown();
		// Runs the widget provider's disable hook with no context, then empties its static game
		// lists and sets its static state back to DONE, so every widget test starts from the same
		// point.
		new GameHubWidgetProvider().onDisabled(null);
		GameHubWidgetProvider.mPopularNgmocoGames.clear();
		GameHubWidgetProvider.mPopularPremiumGames.clear();
		GameHubWidgetProvider.mInstalledGs.clear();
		GameHubWidgetProvider.mState = GameHubWidgetProvider.WidgetState.DONE;
	}

	/**
	 * android-all carries a few older org.apache.http classes; the sandbox takes the program's
	 * httpclient instead.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Keeps Robolectric's default configuration for every package except org.apache.http.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http").build();
		}
	}

	/** Creates the content service and answers its binding intent with the service's binder. */
	protected void bindContentService() {
		// create() runs onCreate only; the binder from onBind is then registered so that a
		// bindService with an equal intent (this action plus the app's package) receives it, as
		// the system would deliver it.
		service = Robolectric.buildService(ContentProviderService.class).create();
		Intent intent = new Intent(Constant.CONTENT_PROVIDER_SERVICE).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, ContentProviderService.class), service.get().onBind(intent));
	}

	/** Installs a game with a launcher activity, as a device would have it. */
	protected void installGame(String packageName, String title, long installTime) {
		// Setting nonLocalizedLabel makes the package manager return the title as the label
		// without looking up any resource.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.firstInstallTime = installTime;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = title;
		shadowOf(app.getPackageManager()).installPackage(info);
		// The launcher activity is always named packageName + ".Main", and removeGame relies on
		// that name. The MAIN/LAUNCHER filter lets getLaunchIntentForPackage resolve the game.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** Removes a game that installGame installed, with its launcher activity. */
	protected void removeGame(String packageName) {
		// Undoes installGame in reverse: the activity is removed first, then the package.
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName(packageName, packageName + ".Main"));
		shadowOf(app.getPackageManager()).removePackage(packageName);
	}

	/** Starts the hub from its launcher intent, as a launcher does. */
	protected ActivityController<GameHub> launchHub(Intent extras) {
		// Uses the app's own launcher entry; putExtras copies only the given intent's extras, so
		// new Intent() adds none. setup() drives the activity through create, start and resume and
		// makes it visible.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtras(extras);
		return Robolectric.buildActivity(GameHub.class, launch).setup();
	}

	/**
	 * Installs three games, puts the device on Wi-Fi, launches the hub, agrees to the disclaimer
	 * and waits until the lists and their icons have loaded.
	 */
	protected ActivityController<GameHub> openHub() throws Exception {
		useWifi();
		// A one-element array so the anonymous receiver can set the flag. The receiver stays
		// registered on the application until the test ends.
		final boolean[] iconsDone = { false };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a finished image update whose request id equals
				// GameHub.mRequestIdPopularImg sets the flag, and |= keeps it true once set.
				iconsDone[0] |= intent.getBooleanExtra(RequestMessage.GH_RSP_EXTRA_FINISHED, false)
						&& intent.getLongExtra(RequestMessage.GH_RSP_MSG_REQUEST_ID, -1) == GameHub.mRequestIdPopularImg;
			}
		}, new IntentFilter(Constant.CONTENT_PROVIDER_RESPONSE_IMAGE_UPDATE));
		ActivityController<GameHub> hub = launchAgreed(new Intent());
		// The placeholder drawable is captured before loading ends, so the wait can recognise the
		// loaded icon because the drawable is a different object.
		final ImageView premium = (ImageView) hub.get().findViewById(R.id.premium_3);
		final Drawable placeholder = premium.getDrawable();
		// Both conditions must hold within waitFor's 20 seconds, or the assertion fails.
		assertTrue(waitFor(() -> iconsDone[0] && premium.getDrawable() != placeholder));
		return hub;
	}

	/** Called with the disclaimer that a first launch shows, before it is agreed to. */
	protected void disclaimerShown(Disclaimer disclaimer) throws Exception {
	}

	/** Installs three games, binds the content service, launches the hub and agrees to the disclaimer. */
	protected ActivityController<GameHub> launchAgreed(Intent extras) throws Exception {
		// Ascending install times fix the order the tests expect: Harvest Night at index 0, Street
		// Racer at 1, Home Run Star at 2. The games and the service binding are in place before
		// the hub starts.
		installGame("com.ralnevan.ww.a465.zombiefarm_android", "Harvest Night", 1300000000000L);
		installGame("com.gameloft.android.GAND.GloftRACE", "Street Racer", 1310000000000L);
		installGame("com.com2us.homerun", "Home Run Star", 1320000000000L);
		bindContentService();
		ActivityController<GameHub> hub = launchHub(extras);
		// The hub asks for the disclaimer with startActivityForResult on launch. openStarted only
		// peeks at that request, so returnResult can still take it below.
		ActivityController<Disclaimer> disclaimer = openStarted(hub.get(), Disclaimer.class);
		disclaimerShown(disclaimer.get());
		((CheckBox) disclaimer.get().findViewById(R.id.cb_selection)).performClick();
		disclaimer.get().findViewById(R.id.btn_agree).performClick();
		// Delivers the disclaimer's result code and intent to the hub. Without the ticked checkbox
		// the result is RESULT_RETRY instead, as HubTest shows.
		returnResult(hub.get(), disclaimer.get());
		return hub;
	}

	/**
	 * After the hub has loaded and saved its lists, with a fourth game installed, places the widget
	 * on the home screen and presses its refresh. Returns the widget's id.
	 */
	protected int placeWidgetAndRefresh() throws Exception {
		// The hub loads its lists and is then destroyed, and only then is the fourth game
		// installed, so the widget sees one game more than the hub did.
		openHub().destroy();
		installGame("com.glu.android.castle", "Castle Guard", 1330000000000L);
		// The counter is registered before createWidget so the widget's first image broadcast
		// can't be missed.
		final int[] imagesDone = count(Constant.CONTENT_PROVIDER_RESPONSE_WIDGET_IMAGE_UPDATE);
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(GameHubWidgetProvider.class, R.layout.widget_main);
		assertTrue(waitFor(() -> imagesDone[0] > 0));
		// Resetting to zero makes the second wait need a broadcast sent after the refresh click.
		imagesDone[0] = 0;
		shadowOf(manager).getViewFor(id).findViewById(R.id.iv_refresh).performClick();
		assertTrue(waitFor(() -> imagesDone[0] > 0));
		return id;
	}

	/** Counts the broadcasts of an action from now on. */
	protected int[] count(String action) {
		// The caller and the receiver share this array: the receiver adds one per broadcast, and
		// the caller reads it or resets it to zero.
		final int[] count = { 0 };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				count[0]++;
			}
		}, new IntentFilter(action));
		return count;
	}

	/** Puts the device on Wi-Fi. */
	protected void useWifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are detailed state, type, subtype, availability and state. getTypeName
		// reads mTypeName, so that field is set directly to "WIFI".
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Opens the screen that the caller started for a result. */
	protected static <T extends Activity> ActivityController<T> openStarted(Activity caller, Class<T> screen) {
		// Peeking leaves the request queued; the assertion checks that the started component is
		// the expected screen class.
		Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	protected static void returnResult(Activity caller, Activity finished) {
		// "get" removes the request from the queue, so each call must match exactly one activity
		// started for a result.
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** True once a row has its views and none of them still shows a progress spinner. */
	protected static boolean loaded(View row) {
		// The row must be a ViewGroup; one with no children counts as not yet loaded.
		return ((ViewGroup) row).getChildCount() > 0 && !spins(row);
	}

	/**
	 * Searches the subtree depth-first and ignores visibility, so a hidden ProgressBar still
	 * counts as spinning.
	 */
	private static boolean spins(View view) {
		if (view instanceof ProgressBar) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (spins(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** Lays a view tree out at a size, as its window would. */
	protected static void layout(View root, int width, int height) {
		// EXACTLY specs force the given pixel size on the root, whatever its layout params say.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
	}

	/** Runs the main looper while background work goes on, until done or 20 seconds pass. */
	protected static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// 800 steps of 25 ms give the 20 seconds.
		return waitFor(done, 800);
	}

	/** The same for at most steps of 25 ms. */
	protected static boolean waitFor(BooleanSupplier done, int steps) throws InterruptedException {
		// The condition is checked before each step and once more at the end, so with zero steps
		// it is checked once. Each step sleeps 25 ms of real time for background threads, then
		// advances the main looper 25 ms so posted and delayed tasks run.
		for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		return done.getAsBoolean();
	}
}
