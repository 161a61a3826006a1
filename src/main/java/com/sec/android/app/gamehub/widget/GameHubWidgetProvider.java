/*
 * Drives a home-screen widget that shows popular social games, popular premium games and installed
 * games, with refresh and navigation buttons. onEnabled and onUpdate start WidgetService and run a
 * one-time setup that broadcasts UPDATE_WIDGET with id -100, which redraws every instance. A
 * refresh click sets the state to LOADING and asks ContentProviderHelper for popular games. The
 * matching CONTENT_PROVIDER_RESPONSE saves the list to a private file, reloads it and requests
 * images for the first two entries; the image reply triggers the final redraw. All state is
 * static, so it outlives the single broadcast each receiver instance handles, and request ids tie
 * asynchronous replies to their requests.
 */
package com.sec.android.app.gamehub.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ralnevan.partner.Game;
import com.sec.android.app.gamehub.CommonStructure.GameInfo;
import com.sec.android.app.gamehub.CommonStructure.IWebImage;
import com.sec.android.app.gamehub.GameHub;
import com.sec.android.app.gamehub.R;
import com.sec.android.app.gamehub.constant.Constant;
import com.sec.android.app.gamehub.contentprovider.ContentProviderHelper;
import com.sec.android.app.gamehub.contentprovider.ContentRepository;
import com.sec.android.app.gamehub.contentprovider.RequestMessage;
import com.sec.msc.android.common.cache.ImageFileCacheProcessor;
import com.sec.msc.android.common.http.HttpClientPoolManager;
import com.sec.msc.android.common.util.Utils;
import com.sec.msc.android.common.util.WebImage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class GameHubWidgetProvider extends AppWidgetProvider {
    public static final String APPWIDGET_RESIZE = "com.sec.android.widgetapp.APPWIDGET_RESIZE";
    public static final String EXTRA_ITEM = "com.samsung.music.widget.EXTRA_ITEM";
    public static final String EXTRA_ITEM_TYPE = "com.samsung.music.widget.EXTRA_ITEM_TYPE";
    /**
     * The actions below are carried by this widget's own PendingIntents, so clicks come back as
     * broadcasts to onReceive, which picks what to start.
     */
    public static final String GO_ANDROID_MARKET = "com.sec.android.app.gamehub.widget.go_android_market";
    public static final String GO_GAMEHUB = "com.sec.android.app.gamehub.widget.go_gamehub";
    public static final String GO_INSTALLED = "com.sec.android.app.gamehub.widget.go_gamehub_installed";
    public static final String GO_RALNEVAN = "com.sec.android.app.gamehub.widget.go_ralnevan";
    public static final String GO_SAMSUNGAPPS = "com.sec.android.app.gamehub.widget.go_samsungapps";
    public static final String LAUNCH_GAME = "com.sec.android.app.gamehub.widget.launch_game";
    public static final String REFRESH_CLICKED = "com.sec.android.app.gamehub.widget.refresh";
    /**
     * Ids of the latest image and list requests. Replies carrying any other id are ignored. Both
     * stay 0 until the first request is sent.
     */
    private static long mRequestIdSocialGamesImages = 0;
    private static long mRequestIdSocialGamesList = 0;
    /**
     * Set by initialize and cleared by release. It decides whether onUpdate just redraws the given
     * ids or runs the full setup first.
     */
    private static boolean mbInitialized = false;
    private static boolean mIsFirstLoading = true;
    /**
     * Lists that the grids display. loadCachedData and loadInstalledGames assign new list objects
     * to these fields rather than filling the existing lists in place.
     */
    public static ArrayList<GameInfo> mPopularNgmocoGames = new ArrayList<GameInfo>();
    public static ArrayList<GameInfo> mPopularPremiumGames = new ArrayList<GameInfo>();
    public static ArrayList<GameInfo> mInstalledGs = new ArrayList<GameInfo>();
    /**
     * LOADING from a refresh click until its list reply arrives. setSelectedView shows the
     * progress bar for LOADING and the refresh icon with the update date for DONE.
     */
    public static WidgetState mState = WidgetState.DONE;
    public static int mLoadedDataCount = 0;
    /**
     * Set when an image request could not be sent because the content provider service was not
     * ready. The request is replayed on CONTENT_PROVIDER_READY.
     */
    private static boolean mIsRequest = false;
    /**
     * Set when a refresh click found the service not ready. The popular-games request is sent
     * later, on CONTENT_PROVIDER_READY.
     */
    private static boolean mIsRefresh = false;
    /**
     * True while a popular-games list request is outstanding. CONTENT_PROVIDER_RESPONSE is handled
     * only while this is set.
     */
    private static boolean mIsUpdating = false;

    public enum WidgetState {
        LOADING,
        DONE
    }

    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d("lifecycle", "onDeleted!!!");
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Called when the last instance is removed. It stops the service and clears the flags, so the
     * next onEnabled or onUpdate runs initialize again. The cached lists stay in memory.
     */
    public void onDisabled(Context context) {
        Log.d("lifecycle", "onDisabled!!!");
        super.onDisabled(context);
        if (context != null) {
            context.stopService(new Intent(context, WidgetService.class));
        }
        release(context);
    }

    /**
     * Called for the first instance placed. initialize does nothing if setup already ran, so a
     * repeated call does not broadcast again.
     */
    public void onEnabled(Context context) {
        Log.d("lifecycle", "onEnabled!!!");
        super.onEnabled(context);
        context.startService(new Intent(context, WidgetService.class));
        initialize(context);
    }

    /**
     * Opens the main GameHub activity as a launcher entry and forwards any extras given. Within
     * this provider it is called only with null extras.
     */
    private void goGameHub(Context context, Bundle extras) {
        Log.d("widget", "goGameHub()!!!");
        Intent intent = new Intent(context, GameHub.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context.
        // FLAG_ACTIVITY_SINGLE_TOP reuses a GameHub already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Builds the store detail page URI by appending the package name to the constant prefix; no
     * action is set, so the data alone selects the activity. Any exception from starting it is
     * caught and reported with a toast.
     */
    private void goSamsungApps(Context context, String packageName) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(Constant.SAMSUNG_APPS_REQUEST_DETAIL_PAGE + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Samsung apps is NOT ready!!! " + packageName, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from startActivity are not caught here. The GO_ANDROID_MARKET handler catches
     * them and falls back to launching the game.
     */
    private void goMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The Ralnevan publisher search is passed in place of a package name and is used as the URI
        // unchanged.
        if (Constant.GOOGLE_MARKET_NGMOCO.equals(packageName)) {
            intent.setData(Uri.parse(Constant.GOOGLE_MARKET_NGMOCO));
        } else {
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * A package whose name contains RALNEVAN_PACKGE_NAME is started through an explicit class
     * name. Any other package uses its package manager launch intent. Callers catch what
     * startActivity throws.
     */
    private void launchGame(Context context, String packageName) {
        if (packageName.contains(Constant.RALNEVAN_PACKGE_NAME)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.setClassName(packageName, "com.ngmoco.marketingapp.PackageApplication");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
    }

    /**
     * Same launch as goGameHub, plus WIDGET_MODE set to true. It is reached from the "more"
     * button, which setSelectedView shows only when more than three installed games exist.
     */
    private void goInstalledMoreGames(Context context) {
        Intent intent = new Intent(context, GameHub.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Constant.WIDGET_MODE, true);
        context.startActivity(intent);
    }

    /**
     * super.onReceive runs first, so the standard widget broadcasts still reach onUpdate,
     * onEnabled, onDisabled and onDeleted; the custom actions are then matched one by one. The
     * widget id defaults to -1 when the extra is absent.
     */
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (action == null) {
            Log.d("receiver", "No action!!!");
        } else if (APPWIDGET_RESIZE.equals(action)) {
            Log.d("receiver", "APPWIDGET_RESIZE!!!");
        } else if (GO_INSTALLED.equals(action)) {
            Log.d("receiver", "GO_GAMEHUB!!!");
            goInstalledMoreGames(context);
        } else if (GO_GAMEHUB.equals(action)) {
            Log.d("receiver", "GO_GAMEHUB!!!");
            goGameHub(context, null);
        } else if (Constant.ACTION_DATE_FORMAT_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
            refreshAllWidgets(context, false);
        } else if (REFRESH_CLICKED.equals(action)) {
            // LOADING must be set before the redraw, so the progress bar replaces the refresh
            // icon. isRefreshing=true notifies only the refresh view, not the grids.
            mState = WidgetState.LOADING;
            refreshAllWidgets(context, true);
            // Set even when the request is deferred, so that the reply to the later request is
            // accepted.
            mIsUpdating = true;
            ContentProviderHelper contentProviderHelper = ContentProviderHelper.getInstance(context.getApplicationContext());
            if (contentProviderHelper.isContentProvideSeviceReady()) {
                mRequestIdSocialGamesList = contentProviderHelper.sendMessage(RequestMessage.GH_REQ_POPULAR_GAMES, null);
            } else {
                mIsRefresh = true;
            }
        } else if (Constant.UPDATE_WIDGET.equals(action)) {
            Log.d("receiver", "UPDATE WIDGET !!!");
            // -100 marks an update request for all widget instances
            if (appWidgetId == -100) {
                refreshAllWidgets(context, false);
                // Images are requested only for up to the first two social games. A list of 5
                // yields subList(0, 2), a list of 1 yields subList(0, 1), and an empty list
                // requests nothing.
                if (mPopularNgmocoGames.size() > 0) {
                    ContentProviderHelper contentProviderHelper = ContentProviderHelper.getInstance(context.getApplicationContext());
                    if (contentProviderHelper.isContentProvideSeviceReady()) {
                        ArrayList<IWebImage> iwebImages = new ArrayList<IWebImage>();
                        iwebImages.addAll(mPopularNgmocoGames.subList(0, Math.min(2, mPopularNgmocoGames.size())));
                        mRequestIdSocialGamesImages = contentProviderHelper.requestWidgetImage(iwebImages);
                    } else {
                        mIsRequest = true;
                    }
                }
            }
        } else if (Constant.CONTENT_PROVIDER_READY.equals(action)) {
            // Replays the image request deferred by UPDATE_WIDGET, clearing the flag first so it
            // is sent at most once.
            if (mIsRequest) {
                Log.d("receiver", "Request images of social games!!!2");
                mIsRequest = false;
                if (mPopularNgmocoGames.size() > 0) {
                    ContentProviderHelper contentProviderHelper = ContentProviderHelper.getInstance(context.getApplicationContext());
                    if (contentProviderHelper.isContentProvideSeviceReady()) {
                        ArrayList<IWebImage> iwebImages = new ArrayList<IWebImage>();
                        iwebImages.addAll(mPopularNgmocoGames.subList(0, Math.min(2, mPopularNgmocoGames.size())));
                        mRequestIdSocialGamesImages = contentProviderHelper.requestWidgetImage(iwebImages);
                    }
                }
            }
            // Sends the list request deferred by a refresh click. The new id replaces the old one,
            // so only this request's reply is accepted.
            if (mIsRefresh) {
                mIsRefresh = false;
                ContentProviderHelper contentProviderHelper = ContentProviderHelper.getInstance(context.getApplicationContext());
                mRequestIdSocialGamesList = contentProviderHelper.sendMessage(RequestMessage.GH_REQ_POPULAR_GAMES, null);
            }
        } else if (Constant.CONTENT_PROVIDER_RESPONSE.equals(action)) {
            // Only the reply to the latest list request ends the refresh. Replies to other
            // requests leave it waiting for its own.
            Bundle response = intent.getExtras();
            if (mIsUpdating && response != null && ContentProviderHelper.getInstance(context.getApplicationContext())
                    .getRequestMessage(response).reqId == mRequestIdSocialGamesList) {
                Log.d("receiver", "GOT RESPONSE!!!");
                mIsUpdating = false;
                mState = WidgetState.DONE;
                ContentProviderHelper contentProviderHelper = ContentProviderHelper.getInstance(context.getApplicationContext());
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    RequestMessage reqMessage = contentProviderHelper.getRequestMessage(extras);
                    // On success nothing is redrawn here. The progress bar stays until the image
                    // reply with the matching id reaches
                    // CONTENT_PROVIDER_RESPONSE_WIDGET_IMAGE_UPDATE, which redraws with state
                    // DONE.
                    if (extras.getBoolean(RequestMessage.GH_RSP_MSG_RESULT)) {
                        if (contentProviderHelper.checkReqestId(reqMessage, mRequestIdSocialGamesList)) {
                            // ContentRepository holds the reply data keyed by request id; the cast
                            // assumes it is a list of Game.
                            ArrayList<Game> listOfPopGames = (ArrayList<Game>) ContentRepository.getData(reqMessage.reqId);
                            if (listOfPopGames != null && listOfPopGames.size() > 0) {
                                // The file is rewritten only when the reply has games. An empty
                                // reply keeps the previous file, which loadCachedData then reads
                                // back.
                                savePopularGames(GameHub.getPopularSNG(listOfPopGames, true), "social", context);
                            }
                            // The last-update time is stored whenever the reply succeeds, even if
                            // no games came back.
                            new Utils(context).writePreference(Constant.KEY_LAST_UPDATE, System.currentTimeMillis(), Context.MODE_PRIVATE);
                            loadCachedData(context);
                            ArrayList<IWebImage> iwebImages = new ArrayList<IWebImage>();
                            // After loadCachedData the social list may be empty, in which case
                            // subList(0, 0) sends an image request with no entries.
                            iwebImages.addAll(mPopularNgmocoGames.subList(0, Math.min(2, mPopularNgmocoGames.size())));
                            mRequestIdSocialGamesImages = contentProviderHelper.requestWidgetImage(iwebImages);
                        }
                        return;
                    }
                    // Reached only for a response flagged as failed. The redraw shows the refresh
                    // icon again.
                    mState = WidgetState.DONE;
                    Log.d("widget", "Failed to update the widget!");
                    refreshAllWidgets(context, false);
                }
            }
        } else if (Constant.CONTENT_PROVIDER_RESPONSE_WIDGET_IMAGE_UPDATE.equals(action)) {
            Log.d("receiver", "CONTENT_PROVIDER_RESPONSE_WIDGET_IMAGE_UPDATE!!!");
            // The -1 default never matches a real request id, and image replies from older
            // requests are dropped, so only the latest one redraws.
            if (intent.getLongExtra(RequestMessage.GH_RSP_MSG_REQUEST_ID, -1) == mRequestIdSocialGamesImages) {
                refreshAllWidgets(context, false);
                mIsFirstLoading = false;
            }
        } else if (GO_SAMSUNGAPPS.equals(action)) {
            // The packageName extra is expected from the grid item's fill-in intent, merged into
            // the template that setSelectedView sets on premium_grid.
            goSamsungApps(context, intent.getStringExtra("packageName"));
        } else if (GO_ANDROID_MARKET.equals(action)) {
            String packageName = intent.getStringExtra("packageName");
            try {
                // The same packageName is used by both goMarket and the fallback launch, so a game
                // without a market page can still be opened.
                goMarket(context, packageName);
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to launching the game when the market cannot be opened
                try {
                    launchGame(context, packageName);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (LAUNCH_GAME.equals(action)) {
            // A game removed since the list was drawn has no launch intent.
            try {
                launchGame(context, intent.getStringExtra("packageName"));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (GO_RALNEVAN.equals(action)) {
            goMarket(context, Constant.GOOGLE_MARKET_NGMOCO);
        }
    }

    /**
     * The service is stopped and started again on every update. Once setup has run, only the given
     * ids are redrawn. Otherwise initialize broadcasts UPDATE_WIDGET with -100, which redraws
     * every instance instead.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("lifecycle", "onUpdate!!!");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        context.stopService(new Intent(context, WidgetService.class));
        context.startService(new Intent(context, WidgetService.class));
        if (mbInitialized) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                updateWidgetAtId(context, appWidgetManager, appWidgetIds[i], false);
            }
            return;
        }
        initialize(context);
    }

    /**
     * One-time setup. The HTTP pool, the image file cache in getCacheDir() and WebImage are
     * initialized before the broadcast, so they are ready when the redraw and image request that
     * follow it run.
     */
    private void initialize(Context context) {
        if (!mbInitialized) {
            Log.d("widget", "initialize!!!");
            mLoadedDataCount = 0;
            mIsRequest = false;
            mbInitialized = true;
            HttpClientPoolManager.getInstance().initialize();
            ImageFileCacheProcessor.getInstance().initialize(context.getCacheDir());
            WebImage.getInstance().initialize();
            Log.d("widget", "sendbroadcast!!!");
            Intent widgetIntent = new Intent(Constant.UPDATE_WIDGET);
            widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -100);
            context.sendBroadcast(widgetIntent);
        }
    }

    /**
     * Resets only the flags; the lists and request ids keep their values.
     */
    private void release(Context context) {
        mIsRequest = false;
        mbInitialized = false;
        mIsFirstLoading = true;
    }

    /**
     * The old list is cleared and then replaced by the list GameHub returns.
     */
    public void loadInstalledGames(Context context) {
        mInstalledGs.clear();
        mInstalledGs = GameHub.getInstalledGames(context);
    }

    /**
     * The file holds an int count followed by that many GameInfo objects. loadCachedGames reads
     * the same layout, so the two must change together. MODE_PRIVATE overwrites the previous file.
     */
    public void savePopularGames(ArrayList<GameInfo> gameLists, String type, Context context) {
        Log.d("widget", "Storing " + type + " featured games' list in the .dat file !!!");
        String FILE_NAME_SOCIAL_GAMES = "sng_popular_games.dat";
        String FILE_NAME_PREMIUM_GAMES = "pg_popular_games.dat";
        FileOutputStream fos = null;
        int i = 0;
        try {
            ObjectOutputStream out;
            // The type selects the file: social games go to sng_popular_games.dat and premium
            // games to pg_popular_games.dat.
            if (type.equals("social")) {
                fos = context.openFileOutput(FILE_NAME_SOCIAL_GAMES, Context.MODE_PRIVATE);
            } else if (type.equals("premium")) {
                fos = context.openFileOutput(FILE_NAME_PREMIUM_GAMES, Context.MODE_PRIVATE);
            }
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            out = new ObjectOutputStream(bos);
            out.writeInt(gameLists.size());
            while (i < gameLists.size()) {
                // Each entry is passed through the GameInfo copy constructor before it is written.
                // For 3 games the stream holds 3, followed by three objects.
                GameInfo sGI = new GameInfo(gameLists.get(i));
                out.writeObject(sGI);
                i++;
            }
            out.close();
        } catch (FileNotFoundException e) {
            Log.d("GameHub", "Coudn't make file. ");
        } catch (Exception e) {
            Log.d("GameHub", "Coudn't write to file. " + e.getMessage());
        }
    }

    /**
     * Returns an empty list, never null, when the file is missing or cannot be read; entries read
     * before an error are kept. A file that begins with 3 yields up to three copied GameInfo
     * objects.
     */
    public ArrayList<GameInfo> loadCachedGames(String type, Context context) {
        Log.d("widget", "Loading the  " + type + " featured games' list from the .dat file !!!");
        String FILE_NAME_SOCIAL_GAMES = "sng_popular_games.dat";
        String FILE_NAME_PREMIUM_GAMES = "pg_popular_games.dat";
        ArrayList<GameInfo> mSNGLists = new ArrayList<GameInfo>();
        FileInputStream fis = null;
        try {
            ObjectInputStream in;
            int mSize;
            int i;
            GameInfo sGI;
            GameInfo gI;
            if (type.equals("social")) {
                fis = context.openFileInput(FILE_NAME_SOCIAL_GAMES);
            } else if (type.equals("premium")) {
                fis = context.openFileInput(FILE_NAME_PREMIUM_GAMES);
            }
            BufferedInputStream bis = new BufferedInputStream(fis);
            in = new ObjectInputStream(bis);
            mSize = in.readInt();
            for (i = 0; i < mSize; i++) {
                sGI = (GameInfo) in.readObject();
                gI = new GameInfo(sGI);
                mSNGLists.add(gI);
            }
            in.close();
        } catch (Exception e) {
            // A missing file lands here too, which is expected before the first successful
            // refresh.
            Log.d("widget", type + "- THE WIDGET HAS NO CACHE FILES");
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                }
            }
        }
        return mSNGLists;
    }

    /**
     * Both popular lists are replaced with what the two files hold, so the widget shows the last
     * saved lists even after the process restarts.
     */
    private void loadCachedData(Context context) {
        mPopularNgmocoGames.clear();
        mPopularNgmocoGames = loadCachedGames("social", context);
        mPopularPremiumGames.clear();
        mPopularPremiumGames = loadCachedGames("premium", context);
        if (mPopularNgmocoGames != null) {
            Log.d("widget", "mPopularNgmocoGames : " + mPopularNgmocoGames.size());
        }
        if (mPopularPremiumGames != null) {
            Log.d("widget", "mPopularPremiumGames : " + mPopularPremiumGames.size());
        }
    }

    private void refreshData(Context context, int requestMsg, long requestId, Bundle b) {
    }

    /**
     * Redraws every instance that belongs to this provider's component.
     */
    private void refreshAllWidgets(Context context, boolean isRefreshing) {
        AppWidgetManager appManager = AppWidgetManager.getInstance(context);
        for (int id : appManager.getAppWidgetIds(new ComponentName(context, GameHubWidgetProvider.class))) {
            updateWidgetAtId(context, appManager, id, isRefreshing);
        }
    }

    /**
     * A fresh RemoteViews is built from widget_main on each call, so any visibility not set by
     * setSelectedView falls back to the layout default. While refreshing, only the refresh view is
     * notified; otherwise the three grids are notified so their factories reload.
     */
    public void updateWidgetAtId(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isRefreshing) {
        if (context != null) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_main);
            setSelectedView(context, appWidgetId, remoteViews);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            if (isRefreshing) {
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_refresh);
                return;
            }
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.social_grid);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.premium_grid);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.installed_grid);
        }
    }

    private void setSelectedView(Context context, int appWidgetId, RemoteViews remoteViews) {
        // Reloads from the files when either list is empty. For example, with 5 social and 0
        // premium games, the files are re-read on every redraw.
        if (mPopularNgmocoGames.size() == 0 || mPopularPremiumGames.size() == 0) {
            loadCachedData(context);
        }
        // The disclaimer with the connect button appears only when both popular lists are empty.
        // With one empty list the data view is shown.
        boolean showDisclaimer = mPopularNgmocoGames.size() <= 0 && mPopularPremiumGames.size() <= 0;
        if (showDisclaimer) {
            remoteViews.setViewVisibility(R.id.widget_with_data, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_disclaimer_view, View.VISIBLE);
            setPendingIntent(context, appWidgetId, remoteViews, R.id.btn_connect, GO_GAMEHUB);
            return;
        }
        int pivot;
        String premiumGamesText;
        String socialGamesText;
        Log.d("widget", "No Showing Disclaimer!!!");
        setPendingIntent(context, appWidgetId, remoteViews, R.id.tv_header_title, GO_GAMEHUB);
        remoteViews.setViewVisibility(R.id.widget_disclaimer_view, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_with_data, View.VISIBLE);
        setPendingIntent(context, appWidgetId, remoteViews, R.id.widget_ralnevan_btn, GO_RALNEVAN);
        // The installed-games list is rebuilt on every redraw, so newly installed or removed games
        // appear the next time the widget is drawn.
        loadInstalledGames(context);
        premiumGamesText = context.getString(R.string.premiumgame);
        socialGamesText = context.getString(R.string.socialgame);
        // Split each title over two lines at the last space, or else at the last hyphen
        pivot = socialGamesText.lastIndexOf(" ");
        // The space split drops the space, so "Social Games" becomes "Social" and "Games".
        if (pivot != -1) {
            remoteViews.setTextViewText(R.id.widget_social_title_1, socialGamesText.substring(0, pivot));
            remoteViews.setTextViewText(R.id.widget_social_title_2, socialGamesText.substring(pivot + 1));
        } else {
            pivot = socialGamesText.lastIndexOf("-");
            if (pivot == -1) {
                remoteViews.setTextViewText(R.id.widget_social_title_1, socialGamesText);
            } else {
                remoteViews.setTextViewText(R.id.widget_social_title_1, socialGamesText.substring(0, pivot));
                // substring(pivot) keeps the hyphen on the second line, so "Ab-Cd" becomes "Ab"
                // and "-Cd". A title with neither space nor hyphen stays on one line.
                remoteViews.setTextViewText(R.id.widget_social_title_2, socialGamesText.substring(pivot));
            }
        }
        pivot = premiumGamesText.lastIndexOf(" ");
        if (pivot != -1) {
            remoteViews.setTextViewText(R.id.widget_premium_title_1, premiumGamesText.substring(0, pivot));
            remoteViews.setTextViewText(R.id.widget_premium_title_2, premiumGamesText.substring(pivot + 1));
        } else {
            pivot = premiumGamesText.lastIndexOf("-");
            if (pivot == -1) {
                remoteViews.setTextViewText(R.id.widget_premium_title_1, premiumGamesText);
            } else {
                remoteViews.setTextViewText(R.id.widget_premium_title_1, premiumGamesText.substring(0, pivot));
                remoteViews.setTextViewText(R.id.widget_premium_title_2, premiumGamesText.substring(pivot));
            }
        }
        Intent centerIntent;
        PendingIntent pendingChooseIntent;
        Intent intent;
        if (mPopularNgmocoGames.size() > 0) {
            Log.d("widget", "Show social gridview!!!");
            intent = new Intent(context, SocialGamesWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Setting the data to the intent's own URI makes intents for different widget ids
            // compare unequal, so the platform keeps a separate RemoteViewsFactory for each
            // widget.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(R.id.social_grid, intent);
            centerIntent = new Intent(context, GameHubWidgetProvider.class);
            centerIntent.setAction(GO_ANDROID_MARKET);
            centerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The request code is the widget id, so each widget keeps its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
            pendingChooseIntent = PendingIntent.getBroadcast(context, appWidgetId, centerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.social_grid, pendingChooseIntent);
        }
        if (mPopularPremiumGames.size() > 0) {
            intent = new Intent(context, PremiumGamesWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(R.id.premium_grid, intent);
            centerIntent = new Intent(context, GameHubWidgetProvider.class);
            centerIntent.setAction(GO_SAMSUNGAPPS);
            centerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingChooseIntent = PendingIntent.getBroadcast(context, appWidgetId, centerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.premium_grid, pendingChooseIntent);
            // With fewer than four premium games the coming-soon view shows beside the grid, for
            // example with 3 games. With none it shows without the grid.
            if (mPopularPremiumGames.size() < 4) {
                remoteViews.setViewVisibility(R.id.widget_coming_soon, View.VISIBLE);
            }
        } else {
            Log.d("widget", "Show coming soon view!!!");
            remoteViews.setViewVisibility(R.id.widget_coming_soon, View.VISIBLE);
        }
        // With no installed games the installed grid gets no adapter and no click template.
        if (mInstalledGs.size() > 0) {
            // The "more" button appears only from four installed games up; with exactly three it
            // is hidden.
            if (mInstalledGs.size() > 3) {
                remoteViews.setViewVisibility(R.id.installed_more_button, View.VISIBLE);
                setPendingIntent(context, appWidgetId, remoteViews, R.id.installed_more_button, GO_INSTALLED);
            } else {
                remoteViews.setViewVisibility(R.id.installed_more_button, View.GONE);
            }
            Log.d("widget", "Show installed view!!!");
            intent = new Intent(context, InstalledGamesWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(R.id.installed_grid, intent);
            centerIntent = new Intent(context, GameHubWidgetProvider.class);
            centerIntent.setAction(LAUNCH_GAME);
            centerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingChooseIntent = PendingIntent.getBroadcast(context, appWidgetId, centerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.installed_grid, pendingChooseIntent);
        }
        // DONE resets mLoadedDataCount and shows the refresh icon with the update date. Request
        // code -200 is also the widget id extra, so every widget's refresh button shares one
        // PendingIntent.
        if (mState == WidgetState.DONE) {
            mLoadedDataCount = 0;
            remoteViews.setViewVisibility(R.id.progress_bar, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            setPendingIntent(context, -200, remoteViews, R.id.iv_refresh, REFRESH_CLICKED);
            Utils utils = new Utils(context);
            String updateDate = utils.readPreference(context, Constant.KEY_LAST_UPDATE, Context.MODE_PRIVATE);
            // When no update time is stored yet, the current time is written and read back, so the
            // first draw shows a date instead of a blank.
            if (updateDate.equals("")) {
                utils.writePreference(Constant.KEY_LAST_UPDATE, System.currentTimeMillis(), Context.MODE_PRIVATE);
                updateDate = utils.readPreference(context, Constant.KEY_LAST_UPDATE, Context.MODE_PRIVATE);
            }
            remoteViews.setTextViewText(R.id.tv_update_date, context.getString(R.string.updated) + " " + updateDate);
            return;
        }
        // In LOADING, the refresh icon is hidden behind the progress bar until a later redraw runs
        // with state DONE.
        remoteViews.setViewVisibility(R.id.progress_bar, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.iv_refresh, View.GONE);
    }

    private void setPendingIntent(Context context, int appWidgetId, RemoteViews remoteViews, int resourceId, String action) {
        setPendingIntent(context, appWidgetId, remoteViews, resourceId, action, null);
    }

    /**
     * The request code is the widget id, and PendingIntents also differ by action, so buttons with
     * different actions on one widget stay separate. FLAG_UPDATE_CURRENT replaces the extras of an
     * existing PendingIntent with the same action and id.
     */
    private void setPendingIntent(Context context, int appWidgetId, RemoteViews remoteViews, int resourceId, String action, Bundle item) {
        Intent intent = new Intent(context, GameHubWidgetProvider.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        if (item != null) {
            intent.putExtras(item);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(resourceId, pendingIntent);
    }
}
