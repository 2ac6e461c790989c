/*
 * Fills a grid pager with the installed games that GameManagerUtil tracks, and keeps that list
 * current while the screen is open. The constructor builds a title-sorted adapter and registers
 * one receiver for in-app game-added broadcasts and for system package-removed broadcasts. It also
 * creates a ten-thread pool and starts GameListLoader, which posts title-only items to the adapter
 * and then loads their icons. Later additions load one package each through SingleGameLoader, and
 * removals drop the item whose package name matches. Tapping an item checks permissions, launches
 * the game and starts the live service a second later. release() shuts the pool and unregisters
 * the receiver.
 */
package com.samsung.android.game.gamelive.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.gamelistactivityUI.DraggableGridViewPager;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.GameManagerUtil;
import com.samsung.android.game.gamelive.utility.PackageUtil;
import com.samsung.android.game.gamelive.utility.PermissionUtil;
import com.samsung.android.game.gamelive.utility.UiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppIconCompat;

public class GameListManager {

  /**
   * Threads shared by GameListLoader and every SingleGameLoader.
   */
  private final int poolSize = 10;
  private Context context;
  private GameListAdapter adapter;
  private IntentFilter packageFilter;
  private IntentFilter gameAddedFilter;
  private AlertDialog dialog;
  private ExecutorService executor;

  /**
   * Every item view's tag is its package name, and the list is re-sorted by title whenever the
   * adapter notifies.
   */
  class GameListAdapter extends ArrayAdapter<ThumbnailItem> {
    private Context context;
    private int layoutId;

    GameListAdapter(Context context, int layoutID) {
      super(context, layoutID);
      this.context = context;
      this.layoutId = layoutID;
      // Field initializers run right after super(), so nameComparator is already set here.
      sort(nameComparator);
    }

    @Override public void notifyDataSetChanged() {
      AppLog.debug("GameListManager", "notifyDataSetChanged");
      // ArrayAdapter.sort() calls notifyDataSetChanged() while notify-on-change is on, which would
      // re-enter this override endlessly. It is switched off around the sort, so observers get a
      // single change event.
      setNotifyOnChange(false);
      sort(nameComparator);
      super.notifyDataSetChanged();
      setNotifyOnChange(true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      if (v == null) {
        v = View.inflate(context, layoutId, null);
      }
      // The tag is set on every call because convertView may be a recycled view that still holds
      // another game's package name. GameItemClickListener reads it back to launch the game.
      v.setTag(super.getItem(position).getId());
      ((ImageView) v.findViewById(R.id.gamelistelement_icon)).setImageDrawable(
          super.getItem(position).getIcon());
      ((TextView) v.findViewById(R.id.gamelistelement_appname)).setText(
          super.getItem(position).getTitle());
      return v;
    }

    /**
     * Uses plain String.compareTo, which is case-sensitive, so "Zebra" sorts before "apple"
     * because uppercase letters have lower code points.
     */
    private Comparator<ThumbnailItem> nameComparator = new Comparator() {
      @Override public int compare(Object a, Object b) {
        return compareByTitle((ThumbnailItem) a, (ThumbnailItem) b);
      }

      public int compareByTitle(ThumbnailItem a, ThumbnailItem b) {
        return a.getTitle().compareTo(b.getTitle());
      }
    };
  }

  /**
   * Loads the label and icon of one package off the UI thread, then adds the result to the adapter
   * on the UI thread.
   */
  private class SingleGameLoader extends AsyncTask<Void, Void, ThumbnailItem> {
    private Context context;
    private PackageManager packageManager;
    private String packageName;

    public SingleGameLoader(Context context, String packageName) {
      this.context = context;
      this.packageName = packageName;
      packageManager = this.context.getPackageManager();
    }

    @Override protected ThumbnailItem doInBackground(Void... params) {
      ThumbnailItem item = null;
      try {
        Drawable icon =
            AppIconCompat.getAppIconForTray(packageManager, packageName, AppIconCompat.iconTrayFlag);
        ApplicationInfo info =
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        String title = packageManager.getApplicationLabel(info).toString();
        // Both icon sizes come from the dp56 dimension passed through UiUtil.dpToPx.
        item = new ThumbnailItem(packageName, title, icon,
            UiUtil.dpToPx(context,
                context.getResources().getDimension(R.dimen.dp56)),
            UiUtil.dpToPx(context,
                context.getResources().getDimension(R.dimen.dp56)));
      } catch (PackageManager.NameNotFoundException e) {
        AppLog.error("GameListManager", " game " + packageName + " not found" + e);
      }
      // The result is null if the package lookup failed, and addToAdapter then skips it.
      return item;
    }

    @Override protected void onPostExecute(ThumbnailItem item) {
      addToAdapter(item);
    }

    protected void addToAdapter(ThumbnailItem item) {
      if (item != null && adapter != null) {
        // With notify-on-change on, add() goes through the overridden notifyDataSetChanged, so the
        // new game is sorted into title order.
        adapter.add(item);
      }
      // Runs even when nothing was added, so the dialog's empty or grid layout still matches the
      // count.
      updateEmptyView();
    }
  }

  /**
   * Loads in two phases: titles are published at once, and icons are then filled into the same
   * item objects in the background.
   */
  private class GameListLoader extends AsyncTask<Void, ThumbnailItem, List<ThumbnailItem>> {
    private Comparator<ThumbnailItem> nameComparator = new Comparator() {
      @Override public int compare(Object a, Object b) {
        return compareByTitle((ThumbnailItem) a, (ThumbnailItem) b);
      }

      public int compareByTitle(ThumbnailItem a, ThumbnailItem b) {
        return a.getTitle().compareTo(b.getTitle());
      }
    };
    private Context context;
    private PackageManager packageManager;
    private int iconWidth, iconHeight;

    GameListLoader(Context context) {
      this.context = context;
      packageManager = this.context.getPackageManager();
      iconWidth = UiUtil.dpToPx(this.context,
          this.context.getResources().getDimension(R.dimen.gamelist_item_icon_width));
      iconHeight = UiUtil.dpToPx(this.context,
          this.context.getResources().getDimension(R.dimen.gamelist_item_icon_height));
    }

    @Override protected List<ThumbnailItem> doInBackground(Void... params) {
      return loadGameList();
    }

    @Override protected void onPostExecute(List<ThumbnailItem> gameList) {
      finishLoading(gameList);
    }

    @Override protected void onProgressUpdate(ThumbnailItem... values) {
      publishGames(values);
    }

    protected List<ThumbnailItem> loadGameList() {
      List<ThumbnailItem> gamelist = new ArrayList<ThumbnailItem>();
      // If the list is null or empty, no items are built. An empty array is still published, so
      // the empty view is updated.
      List<String> names = GameManagerUtil.getInstance(context).getGamePackages();
      if (names != null && !names.isEmpty()) {
        for (String packageName : names) {
          try {
            ApplicationInfo info =
                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            String title = packageManager.getApplicationLabel(info).toString();

            // The icon is null and its size 0 for now; the second loop sets them.
            ThumbnailItem item = new ThumbnailItem(packageName, title, null, 0, 0);
            gamelist.add(item);
          } catch (PackageManager.NameNotFoundException e) {
            AppLog.error("GameListManager", "NameNotFoundException!!!" + e);
          }
        }
      }
      gamelist.sort(nameComparator);
      // onProgressUpdate passes these items to the UI thread, so the grid shows titles before any
      // icon has loaded.
      publishProgress(gamelist.toArray(new ThumbnailItem[gamelist.size()]));
      // The adapter holds these same item objects, so the icons set here show up once
      // finishLoading notifies the adapter.
      for (ThumbnailItem item : gamelist) {
        try {
          Drawable icon = AppIconCompat.getAppIconForTray(context.getPackageManager(), item.getId(),
              AppIconCompat.iconTrayFlag);
          item.setScaledIcon(icon, iconWidth, iconHeight);
        } catch (PackageManager.NameNotFoundException e) {
          AppLog.error("GameListManager", " game " + item.getId() + " not found" + e);
        } catch (OutOfMemoryError e) {
          AppLog.error("GameListManager", " out of memory, cannot load icon, " + e);
        }
      }

      return gamelist;
    }

    protected void publishGames(ThumbnailItem... values) {
      List<ThumbnailItem> items = Arrays.asList(values);
      // addAll() triggers the overriding notify and therefore a sort.
      adapter.addAll(items);
      updateEmptyView();
      super.onProgressUpdate(values);
    }

    protected void finishLoading(List<ThumbnailItem> gamelist) {
      // Redraws the grid so the icons loaded in the background appear.
      adapter.notifyDataSetChanged();
      updateEmptyView();
      super.onPostExecute(gamelist);
    }
  }

  /**
   * The activity is later cast to GameListActivity in checkRequirements, so it must be that type.
   * The adapter has to exist before setAdapter, which is why setupAdapter runs first.
   */
  public GameListManager(Activity activity, DraggableGridViewPager pager, int gridItemResChild) {
    context = activity;
    setupAdapter(gridItemResChild);
    pager.setAdapter(adapter);
    pager.setOnItemClickListener(new GameItemClickListener());
    loadGames();
  }

  private void setupAdapter(int gridItemResChild) {
    adapter = new GameListAdapter(context, gridItemResChild);

    packageFilter = new IntentFilter();
    packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    packageFilter.addAction("com.samsung.android.game.gamelive.GAME_ADDED");
    // With a data scheme, the system filter only matches intents that carry a package: URI.
    // gameAddedFilter has no scheme, so it matches local broadcasts that carry no data.
    packageFilter.addDataScheme("package");
    gameAddedFilter = new IntentFilter();
    gameAddedFilter.addAction("com.samsung.android.game.gamelive.GAME_ADDED");
    setReceiverRegistered(true);
    // loadGames and loadGame submit their work to this pool.
    executor = Executors.newFixedThreadPool(poolSize);
  }

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override public void onReceive(Context ctx, Intent intent) {
      AppLog.debug("GameListManager",
          "received broadcast, action=" + intent.getAction());
      if (intent.getAction().equals("com.samsung.android.game.gamelive.GAME_ADDED")) {
        // For the game-added action, the package name comes in the "pkgName" extra.
        String packageName = intent.getStringExtra("pkgName");
        onGameAdded(packageName);
      } else if (intent.getAction().compareTo(Intent.ACTION_PACKAGE_REMOVED) == 0
          && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
        // The removed package's name is the scheme-specific part of its package: URI.
        String packageName = intent.getData().getSchemeSpecificPart();
        removeGame(packageName);
      }
    }
  };

  public GameListAdapter getAdapter() {
    return adapter;
  }

  /**
   * Returns false, and registers nothing, when there is no adapter.
   */
  public boolean registerObserver(DataSetObserver observer) {
    boolean result = false;
    if (adapter != null) {
      adapter.registerDataSetObserver(observer);
      result = true;
    }
    return result;
  }

  public boolean unregisterObserver(DataSetObserver observer) {
    boolean result = false;
    if (adapter != null) {
      adapter.unregisterDataSetObserver(observer);
      result = true;
    }
    return result;
  }

  private void setReceiverRegistered(boolean value) {
    if (value == true) {
      // The same receiver is registered twice: with LocalBroadcastManager for in-app game-added
      // events and with the context for system broadcasts. The context registration only accepts
      // senders that hold the named permission. Passing false unregisters both, and that needs an
      // earlier call with true.
      LocalBroadcastManager.getInstance(context).registerReceiver(receiver, gameAddedFilter);
      String permission = "com.samsung.android.game.gamelive.permission.LIVE_BROADCAST";
      context.registerReceiver(receiver, packageFilter, permission, null);
    } else {
      LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
      context.unregisterReceiver(receiver);
    }
  }

  private void loadGames() {
    new GameListLoader(context).executeOnExecutor(executor);
  }

  private void loadGame(String packageName) {
    // After release() has shut the pool, an execute call would be rejected, so the load is
    // skipped.
    if (executor != null && !executor.isShutdown()) {
      new SingleGameLoader(context, packageName).executeOnExecutor(executor);
    }
  }

  /**
   * Returns true only when a showing dialog was actually dismissed.
   */
  public boolean dismissDialog() {
    boolean result = false;
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
      result = true;
    }
    return result;
  }

  private class GameItemClickListener implements AdapterView.OnItemClickListener {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // If a permission is missing, the activity is asked for it and this tap launches nothing.
      if (!checkRequirements()) {
        return;
      }
      dismissDialog();
      String packageName = (String) view.getTag();
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
      if (intent != null) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
        // Starts the live service one second after the game activity is launched. An interrupt
        // skips the start and restores the thread's interrupt flag.
        new Thread(new Runnable() {
          @Override public void run() {
            try {
              Thread.sleep(1000);
              GameLiveUtil.startGameLiveService(context, packageName, context.getPackageName());
            } catch (InterruptedException e) {
              AppLog.error("GameListManager", "InterruptedException at GameElementClick onItemClick " + e);
              Thread.currentThread().interrupt();
            }
          }
        }).start();
      } else {
        // There is no launch intent. If the package is also no longer installed, its item is
        // removed from the grid.
        GameLiveUtil.showToast(context, context.getString(R.string.MIDS_GLS_GAME_LAUNCH_FAIL));
        if (!PackageUtil.isPackageInstalled(context, packageName)) {
          removeGame(packageName);
        }
      }
    }
  }

  private void removeGame(String packageName) {
    if (adapter != null) {
      int gameIndex = indexOfGame(packageName);
      // indexOfGame returns -1 when the package is not listed, so nothing is removed.
      if ((gameIndex > -1) && (gameIndex < adapter.getCount())) {
        ThumbnailItem game = adapter.getItem(gameIndex);
        adapter.remove(game);
        adapter.notifyDataSetChanged();
        updateEmptyView();
      }
    }
  }

  /**
   * Linear search by exact package name. Returns the first matching index, or -1.
   */
  private int indexOfGame(String packageName) {
    int index = -1;
    for (int i = 0; i < adapter.getCount(); i++) {
      if (adapter.getItem(i).getId().compareTo(packageName) == 0) {
        index = i;
        break;
      }
    }
    return index;
  }

  private void onGameAdded(String packageName) {
    List<String> names = GameManagerUtil.getInstance(context).getGamePackages();
    // Loads the game only if the tracked list contains it (or no list is available) and it is not
    // already shown, so broadcasts never duplicate an item.
    if (((names == null) || (names.contains(packageName)))
          && (adapter != null) && (indexOfGame(packageName) == -1)) {
      loadGame(packageName);
    }
  }

  private boolean checkRequirements() {
    boolean result = false;
    // The overlay permission is checked first. Runtime permissions are requested only once the
    // overlay permission is granted.
    if (!PermissionUtil.hasOverlayPermission(context)) {
      ((GameListActivity) context).requestOverlayPermission();
    } else if (!PermissionUtil.hasAllPermissions(context,
        context.getPackageName(), Constants.REQUIRED_PERMISSIONS)) {
      ((GameListActivity) context).checkRuntimePermissions();
    } else {
      result = true;
    }
    return result;
  }

  /**
   * Clears the items and shuts down the pool, which rejects new loads but does not interrupt
   * running ones. Then both receiver registrations are removed.
   */
  public void release() {
    dismissDialog();
    adapter.clear();
    if (executor != null) {
      executor.shutdown();
    }
    setReceiverRegistered(false);
  }

  private void updateEmptyView() {
    // Does nothing unless a dialog is set and both of its views are found.
    if (dialog != null) {
      ViewGroup viewNoGame =
          (ViewGroup) dialog.getWindow().findViewById(R.id.gamelist_no_gamealert);
      ViewGroup viewMainGame =
          (ViewGroup) dialog.getWindow().findViewById(R.id.gamelist_main_gamelist);
      if (adapter != null && viewNoGame != null && viewMainGame != null) {
        // With no games, only the no-game view shows and the window width depends on the screen
        // orientation. Otherwise the grid shows at the fixed popup size.
        if (adapter.getCount() <= 0) {
          viewNoGame.setVisibility(View.VISIBLE);
          viewMainGame.setVisibility(View.GONE);
          if (context.getResources().getConfiguration().orientation
              == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow().setLayout(
                context.getResources().getDimensionPixelSize(R.dimen.gamelist_nogame_x_landscape),
                ViewGroup.LayoutParams.WRAP_CONTENT);
          } else {
            dialog.getWindow().setLayout(
                context.getResources().getDimensionPixelSize(R.dimen.gamelist_nogame_x_portrait),
                ViewGroup.LayoutParams.WRAP_CONTENT);
          }
        } else {
          viewNoGame.setVisibility(View.GONE);
          viewMainGame.setVisibility(View.VISIBLE);
          dialog.getWindow().setLayout(
              context.getResources().getDimensionPixelSize(R.dimen.gamelist_popup_x),
              context.getResources().getDimensionPixelSize(R.dimen.gamelist_popup_y));
        }
      }
    }
  }
}
