/*
 * Shows the user's saved streams in a sortable list backed by a stream repository, with a
 * multi-select mode for deleting entries. On resume, a background loader reads the stream list
 * from the repository on a lazily created five-thread pool, then fills the list adapter or shows
 * the empty view, and starts a database updater whose completion callback re-sorts and redraws the
 * rows without reloading them. The sort mode is a static field that the adapter's comparator
 * reads, so changing it and then notifying the adapter reorders the rows; the settings store saves
 * it on pause. Select mode starts with a long press and is tracked both as the ListView's checked
 * positions and as a list of stable item ids, so selections survive reloads and state restoration.
 * The toolbar, select-all box and delete button are updated from that state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.collect.Ordering;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.SvgImageViewWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the click listener for the per-row share icons and for the delete button and select-all
 * row in the host activity, and as the updater's completion callback through onFinished.
 */
public class MyStreamsFragment extends ConsentFragment implements View.OnClickListener, StreamDatabaseUpdater.UpdateCallback {
    /**
     * Static, so it is shared by every instance of this fragment and outlives recreation within
     * the process. The comparator and getView read it directly, and onResume overwrites it with
     * the stored value when one exists.
     */
    private static Constants.SortMode sortMode = Constants.SortMode.RECENT;
    private View rootView;
    private ListView listView;
    private BookmarkRepository streamDatabase;
    private Spinner sortSpinner;
    private StreamDatabaseUpdater updateTask;
    /**
     * Created on demand by ensureExecutor and set back to null by shutdownExecutor in onDestroy.
     * The list loader, the thumbnail loads and the database updater all run on this pool.
     */
    private ExecutorService executor = null; // lazy init

    private boolean mIsRtlLayout = false;
    /**
     * True while the list is in multi-select mode. getView shows each row's checkbox from this
     * flag, item clicks toggle selection instead of opening the stream, and canProceed uses a back
     * press to leave the mode.
     */
    private boolean showCheckboxes = false;
    /**
     * Set only by a real touch on the spinner. Programmatic setSelection calls from
     * syncSpinnerSelection leave it false, so they are not taken as a user choice and do not start
     * a reload.
     */
    private boolean spinnerTouched = false;
    /**
     * First visible row, captured in refreshStreams and restored from the saved state key in
     * onCreateView.
     */
    private int scrollPosition = 0;

    private com.samsung.android.game.gamelive.utility.SettingsManager settingsStore;
    private android.support.v7.app.AlertDialog alertDialog;
    private boolean onShareTouched = false;
    /**
     * Copy of the last list passed to showListView; StreamListLoader hands it to the database
     * updater.
     */
    private List<VideoInfo> streamList = null;
    private ArrayAdapter<VideoInfo> listAdapter = null;
    /**
     * Type of the dialog now open, or null. showAlertDialog uses it to avoid opening the same
     * dialog twice, and onSaveInstanceState stores its name so onCreateView can reopen it.
     */
    private Constants.ALERT_DIALOGS activeDialog = null;
    private boolean isFragmentFocused = false;

    private SortModeAdapter sortModeAdapter = null;
    /**
     * Stable ids (see getItemId) of the checked rows. Unlike ListView positions, these ids stay
     * valid across re-sorts and reloads, so restoreCheckedItems can map them onto the rows' new
     * positions.
     */
    private List<Long> selectedStreamIds = new ArrayList<>();
    /**
     * Ids restored from the saved state and held until the list has loaded. restoreCheckedItems
     * merges them into selectedStreamIds and sets this back to null once they are applied.
     */
    private long[] savedCheckedIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "onCreate");
        // The repository and the settings manager are obtained as singletons from the application
        // context, not from the activity.
        streamDatabase = BookmarkRepository.getInstance(getHostActivity().getApplicationContext());
        settingsStore = com.samsung.android.game.gamelive.utility.SettingsManager.getInstance(getHostActivity().getApplicationContext());
        // Read once at creation; shareTouchListener uses it to mirror its hit test for
        // right-to-left layouts.
        mIsRtlLayout = getContext().getApplicationContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_mystreams_dream, container, false);
        sortSpinner = (Spinner) rootView.findViewById(R.id.mystream_spinner);
        // The pool must exist before any loader or thumbnail task is submitted. onDestroy shuts it
        // down and a later onResume creates it again.
        ensureExecutor();
        // Each key is optional because onSaveInstanceState writes it only when its condition held:
        // a list exists, at least one row is checked, or a dialog is open.
        if (savedInstanceState != null) {
            com.samsung.android.game.gamelive.utility.AppLog.info("GameLive-MyStreamsFragment", "Contains savedInstanceState");
            if (savedInstanceState.containsKey("SAVED_STATE_SCROLL_POS")) {
                scrollPosition = savedInstanceState.getInt("SAVED_STATE_SCROLL_POS");
            }
            if (savedInstanceState.containsKey("SAVED_STATE_CHECKED_ITEM_IDS")) {
                // The ids are held rather than applied now because no rows are loaded yet;
                // restoreCheckedItems applies them after showListView fills the adapter.
                savedCheckedIds = savedInstanceState.getLongArray("SAVED_STATE_CHECKED_ITEM_IDS");
            }
            if (savedInstanceState.containsKey("SAVED_STATE_ACTIVE_ALERT_DIALOG")) {
                // The stored name goes back through Enum.valueOf, so it must match a constant
                // exactly or valueOf throws.
                showAlertDialog(Constants.ALERT_DIALOGS.valueOf(savedInstanceState.getString("SAVED_STATE_ACTIVE_ALERT_DIALOG")));
            }
        }
        // Listeners go on before the adapter is set. Any selection event that no touch preceded is
        // ignored, because spinnerTouched starts false.
        initSortSpinner();
        setupSortSpinner();

        return rootView;
    }

    /**
     * Idempotent, and called from onCreateView, onResume and getExecutor, so work can still be
     * submitted after onDestroy has set the pool to null.
     */
    private void ensureExecutor() {
        if (executor == null) {
            // Create a max-5 thread pool.
            executor = Executors.newFixedThreadPool(5);
        }
    }

    private void shutdownExecutor() {
        if (executor != null) {
            // shutdownNow interrupts running tasks and drops queued ones. Setting the field to
            // null lets ensureExecutor build a fresh pool later.
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Never returns null: a missing pool is created first.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            ensureExecutor();
        }
        return executor;
    }

    /**
     * Swaps the list container for the progress bar, and hideProgress does the reverse. Both look
     * views up in rootView, so onCreateView must have run first.
     */
    private void showProgress() {
        com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "showProgressBar");
        rootView.findViewById(com.sec.lvb.R.id.progress_bar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.mystream_listview_rl).setVisibility(View.GONE);
    }

    private void hideProgress() {
        com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "dismissProgressBar");
        rootView.findViewById(R.id.mystream_listview_rl).setVisibility(View.VISIBLE);
        rootView.findViewById(com.sec.lvb.R.id.progress_bar).setVisibility(View.GONE);
    }


    @Override
    public synchronized void onResume() {
        com.samsung.android.game.gamelive.utility.AppLog.info("GameLive-MyStreamsFragment", "onResume");
        super.onResume();
        ensureExecutor();
        // The stored mode replaces the static one before loading, so the adapter built by the
        // loader sorts in it. If no mode is stored, the current static value stays.
        Constants.SortMode savedSortMode = settingsStore.getMystreamsSortMode();
        if (savedSortMode != null) {
            sortMode = savedSortMode;
        }
        // The spinner appears only when no list or adapter exists yet, which is the first load;
        // later resumes reload behind the rows already shown.
        if (listAdapter == null || listView == null) {
            showProgress();
        }
        // false forces a full reload from the repository rather than a re-sort of the rows in
        // memory.
        refreshStreams(false);
    }

    @Override
    public void onPause() {
        com.samsung.android.game.gamelive.utility.AppLog.info("GameLive-MyStreamsFragment", "onPause");
        // Saved here so that the next onResume, even in a new instance, starts with the last
        // chosen mode.
        settingsStore.setMystreamsSortMode(sortMode);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        com.samsung.android.game.gamelive.utility.AppLog.info("GameLive-MyStreamsFragment", "onSaveInstanceState");

        // These keys are the ones onCreateView reads back.
        if (listView != null) {
            outState.putInt("SAVED_STATE_SCROLL_POS", listView.getFirstVisiblePosition());
        }
        if (listView != null && listView.getCheckedItemCount() > 0) {
            // getCheckedItemIds works because the adapter reports stable ids; positions alone
            // would not survive the re-sort on reload.
            outState.putLongArray("SAVED_STATE_CHECKED_ITEM_IDS", listView.getCheckedItemIds());
        }
        // The dialog must be on screen and its type known, or nothing is saved and no dialog
        // reopens.
        if (alertDialog != null && alertDialog.isShowing() && activeDialog != null) {
            outState.putString("SAVED_STATE_ACTIVE_ALERT_DIALOG", activeDialog.name());
        }
    }

    @Override
    public void onDestroy() {
        com.samsung.android.game.gamelive.utility.AppLog.info("GameLive-MyStreamsFragment", "onDestroy");
        super.onDestroy();
        // An open dialog is dismissed before the fragment goes away; its dismiss listener sets
        // activeDialog back to null.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        shutdownExecutor();
        // hideCheckBoxes also restores the toolbar title and shortcut through refreshToolbar and
        // removes the listeners this fragment set on the host activity's views.
        hideProgress();
        hideCheckBoxes();
    }

    public void initSortSpinner() {
        // Looks the spinner up again in rootView, so it depends on the layout inflated in
        // onCreateView.
        sortSpinner = (Spinner) rootView.findViewById(R.id.mystream_spinner);
        sortSpinner.setOnTouchListener(spinnerTouchListener);
        sortSpinner.setOnItemSelectedListener(spinnerSelectedListener);
    }

    /**
     * Maps each sort mode the spinner offers to its analytics event; any other mode logs nothing.
     */
    private void trackSortMode(Constants.SortMode sortMode) {
        switch (sortMode) {
            case RECENT:
                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1018);
                break;
            case CHANNEL:
                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1020);
                break;
            case GAMES:
                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1019);
                break;
            case LIKES:
                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1021);
                break;
            default:
                break;
        }
    }

    private void setupSortSpinner() {
        // Only these four modes appear in the spinner. syncSpinnerSelection finds the current
        // mode's position in this list through getPosition.
        List<Constants.SortMode> sortOptions = Arrays.asList(Constants.SortMode.RECENT, Constants.SortMode.GAMES, Constants.SortMode.CHANNEL, Constants.SortMode.LIKES);
        ((TextView) rootView.findViewById(R.id.sortBy)).setText(R.string.DREAM_GLS_BODY_SORT_BY);
        sortModeAdapter = new SortModeAdapter(getContext(), R.layout.sortspinner_dropdown_item, sortOptions);
        sortSpinner.setAdapter(sortModeAdapter);
        sortSpinner.setVerticalScrollBarEnabled(true);
    }

    /**
     * With false, a StreamListLoader re-reads the repository and rebuilds the rows. With true, the
     * data has already changed in place, so the adapter is only re-sorted and redrawn through its
     * notifyDataSetChanged override, the toolbar and spinner are synced and the progress bar is
     * hidden.
     */
    private void refreshStreams(boolean isUpdatedCase) {
        com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "refreshMyStreams, mScrollPosition=" + scrollPosition + ", isUpdatedCase=" + isUpdatedCase);
        // Saves the current scroll position before the rows are replaced.
        if (listView != null) {
            scrollPosition = listView.getFirstVisiblePosition();
        }
        if (isUpdatedCase == false) {
            new StreamListLoader().executeOnExecutor(getExecutor());
        } else {
            refreshToolbar();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            syncSpinnerSelection();
            hideProgress();
        }
    }

    /**
     * Setting the selection here fires onItemSelected, but spinnerTouched is false at that moment,
     * so no reload loop follows. It returns early when only the footer is present: a count of 1
     * with 1 footer gives 0 real rows.
     */
    private void syncSpinnerSelection() {
        if (sortSpinner != null && sortModeAdapter != null && listView != null) {
            if (listView.getAdapter() == null || ((listView.getAdapter().getCount() - listView.getFooterViewsCount()) <= 0)) {
                return;
            }
            com.samsung.android.game.gamelive.utility.AppLog.info("GameLive-MyStreamsFragment", " Sort Mode : " + sortMode);
            sortSpinner.setSelection(sortModeAdapter.getPosition(sortMode));
        }
    }

    private void showEmptyView() {
        com.samsung.android.game.gamelive.utility.AppLog.info("GameLive-MyStreamsFragment", "loadEmptyView ");
        rootView.findViewById(R.id.mystream_emptylist).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.mystream_nonemptylist).setVisibility(View.GONE);

        // Syncing the spinner here does nothing on an empty list, because syncSpinnerSelection
        // returns early when no real rows exist.
        syncSpinnerSelection();
    }

    private void showListView(List<VideoInfo> streamItems) {
        com.samsung.android.game.gamelive.utility.AppLog.info("GameLive-MyStreamsFragment", "loadListView ");

        rootView.findViewById(R.id.mystream_emptylist).setVisibility(View.GONE);
        rootView.findViewById(R.id.mystream_nonemptylist).setVisibility(View.VISIBLE);

        // The ListView and its adapter are created once and reused; later loads only replace the
        // adapter's contents.
        if (listView == null) {
            listView = (ListView) rootView.findViewById(R.id.mystream_listview);
        }
        listView.setOnScrollListener(scrollListener);
        com.samsung.android.game.gamelive.utility.BitmapUtil.init();

        if (listAdapter == null) {
            com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "loadListView  mMystreamadapter initialize");
            listAdapter = new StreamListAdapter(getContext());
            listView.setAdapter(listAdapter);
            listView.setNestedScrollingEnabled(true);
            // Adds an invisible copy of the row layout as a footer that cannot be selected. Every
            // count of real rows elsewhere subtracts getFooterViewsCount for this footer.
            View footer_view = View.inflate(getContext(), R.layout.listitem_each_mystreams_dream_whitebg, null);
            footer_view.setVisibility(View.INVISIBLE);
            listView.addFooterView(footer_view, null, false);
            // Choices and ids are cleared only when the adapter is first built. Later loads keep
            // them so restoreCheckedItems can apply them again to the new rows.
            listView.clearChoices();
            selectedStreamIds.clear();
        }
        // With notifyOnChange on, clear and addAll each call the overridden notifyDataSetChanged,
        // so the rows come out sorted in the current mode.
        listAdapter.clear();
        listAdapter.addAll(streamItems);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        // new ArrayList copies the items, so the list handed to the updater is separate from the
        // adapter's own storage.
        streamList = new ArrayList<>(streamItems);

        // Posted so that it runs after the ListView has handled the new adapter data; only then
        // are checked positions set from the ids and select mode entered or left.
        listView.post(new Runnable() {
            @Override
            public void run() {
                restoreCheckedItems();
                if (listView.getCheckedItemCount() > 0) {
                    showCheckBoxes();
                } else {
                    hideCheckBoxes();
                }
            }
        });
        syncSpinnerSelection();
    }

    /**
     * Merges any saved ids into selectedStreamIds without duplicates, then checks or unchecks
     * every adapter position by whether its id is in that list. Selections therefore follow items
     * to their new positions: with ids {A} and A now at position 3, only position 3 ends up
     * checked. savedCheckedIds is cleared only when at least one id was present.
     */
    private void restoreCheckedItems() {
        if (savedCheckedIds != null) {
            for (long savedId : savedCheckedIds) {
                if (!selectedStreamIds.contains(savedId)) {
                    selectedStreamIds.add(savedId);
                }
            }
        }
        if (selectedStreamIds != null && selectedStreamIds.size() >= 1) {
            // Walks the ListView's adapter, whose count includes the footer, so the footer
            // position is also set unchecked.
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                if (selectedStreamIds.contains(listView.getAdapter().getItemId(i))) {
                    listView.setItemChecked(i, true);
                } else {
                    listView.setItemChecked(i, false);
                }
            }
            savedCheckedIds = null;
        }
    }

    @Override
    public void onFinished() {
        com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "onDatabaseUpdated");
        refreshStreams(true);
    }

    /**
     * Starts an asynchronous thumbnail load on the shared pool and returns the task, so getView
     * can tag the row with it and cancel it if the row is reused. If a NullPointerException is
     * caught, the return is null or a task that never started.
     */
    private ThumbnailLoader loadThumbnail(ImageView imageView, VideoInfo item) {

        ThumbnailLoader thumbnailLoader = null;
        try {
            thumbnailLoader = new ThumbnailLoader(imageView, getContext());
            thumbnailLoader.executeOnExecutor(getExecutor(), item);
        } catch (NullPointerException e) {
            com.samsung.android.game.gamelive.utility.AppLog.error("GameLive-MyStreamsFragment", "NullPointerException while loading thumbnail" + e);
        }
        return thumbnailLoader;
    }

    /**
     * Gathers the checked items by position first and deletes them afterward, because removing
     * from the adapter while scanning positions would shift the rows still to be read. Each item
     * is then removed from the repository, the adapter and local storage, and a toast reports the
     * count.
     */
    private void deleteCheckedItems() {
        com.samsung.android.game.gamelive.utility.AppLog.info("GameLive-MyStreamsFragment", "deleteCheckedItems");
        if (listView == null || listView.getCheckedItemCount() < 1) {
            return;
        }
        List<VideoInfo> selectedItems = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // getCheckedItemPositions returns a SparseBooleanArray, whose get returns false for
            // positions never set.
            if (listView.getCheckedItemPositions().get(i)) {
                VideoInfo item = (VideoInfo) listView.getAdapter().getItem(i);
                selectedItems.add(item);
            }
        }
        for (VideoInfo item : selectedItems) {
            com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "deleteCheckedItems deleting2 :" + item.toString());
            // The running updater is cancelled before each removal; StreamListLoader creates a new
            // one after the reload below.
            updateTask.cancel(true);
            streamDatabase.removeStreamingData(item);
            listAdapter.remove(item);

            com.samsung.android.game.gamelive.utility.FileSystemUtil.deleteLocalFiles(getContext(), item);
        }
        com.samsung.android.game.gamelive.utility.GameLiveUtil.showToast(getContext(), getString(R.string.DREAM_GLS_ITEMS_DELETED, selectedItems.size()));
        logDeleteClick(selectedItems.size());
        // hideCheckBoxes clears the choices and ids, then refreshStreams(false) reloads the
        // remaining rows from the repository.
        hideCheckBoxes();
        refreshStreams(false);
    }

    /**
     * Enters select mode. Long click is turned off while the mode lasts, the rows redraw with
     * checkboxes, and the host activity's select-all box, delete button and select-all row get
     * listeners that point at this fragment. Those views are looked up in the activity, not in
     * rootView.
     */
    private void showCheckBoxes() {
        com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "showCheckboxes");
        listView.setLongClickable(false);
        showCheckboxes = true;
        refreshToolbar();
        listAdapter.notifyDataSetChanged();
        CheckBox selectAllCheckBox = getHostActivity().findViewById(R.id.mystream_cb_select_all);
        selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);
        getHostActivity().findViewById(R.id.mystreams_delete_button).setOnClickListener(this);
        getHostActivity().findViewById(R.id.mystream_cb_select_all_ll).setOnClickListener(this);
    }

    /**
     * The reverse of showCheckBoxes. It returns early before the list or adapter exists, so
     * onDestroy can call it even if nothing was loaded.
     */
    private void hideCheckBoxes() {
        com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "hideCheckBoxes");
        if (listView == null || listAdapter == null) {
            return;
        }
        listView.setLongClickable(true);
        showCheckboxes = false;
        listView.clearChoices();
        selectedStreamIds.clear();
        refreshToolbar();
        listAdapter.notifyDataSetChanged();
        Activity activity = getHostActivity();
        if (activity != null) {
            CheckBox selectAllCheckBox = activity.findViewById(R.id.mystream_cb_select_all);
            selectAllCheckBox.setOnCheckedChangeListener(null);
            activity.findViewById(R.id.mystreams_delete_button).setOnClickListener(null);
            activity.findViewById(R.id.mystream_cb_select_all_ll).setOnClickListener(null);
        }

    }

    /**
     * In select mode with focus, it hides the activity shortcut and shows the select-all bar with
     * an empty title; otherwise it restores the shortcut, hides the bar and sets the app title. If
     * the list has an adapter, it then syncs the select-all box, the delete button and the
     * subtitle with the number of checked rows.
     */
    private void refreshToolbar() {
        if (showCheckboxes && isFragmentFocused && (getHostActivity() != null)) {
            if (consentListener != null) {
                consentListener.onShortcutChanged(false);
            }
            getHostActivity().findViewById(R.id.mystreams_rl_select_all).setVisibility(View.VISIBLE);
            getActivity().setTitle(null);
        } else {
            if (getHostActivity() != null) {
                if (consentListener != null) {
                    consentListener.onShortcutChanged(true);
                }
                getHostActivity().findViewById(R.id.mystreams_rl_select_all).setVisibility(View.GONE);
                getHostActivity().setTitle(R.string.DREAM_GLS_HEADER_GAME_LIVE);
            } else {
                if (getHostActivity() == null) {
                    return;
                }
            }
        }
        if (listView != null && listView.getAdapter() != null) {
            com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "refreshToolbar mListView.getCheckedItemCount()=" + listView.getCheckedItemCount() + ", checkeditems=" + listView.getCheckedItemPositions() + ", getAdapter().getCount()=" + listView.getAdapter().getCount());
            CheckBox selectAllCheckBox = getHostActivity().findViewById(R.id.mystream_cb_select_all);
            // The listener is removed while setChecked runs, so this programmatic change does not
            // start selectAllListener and check or uncheck every row; it is attached again at the
            // end.
            selectAllCheckBox.setOnCheckedChangeListener(null);
            if (listView != null && listView.getAdapter() != null) {
                // Checked only when every real row is checked: with 4 rows and 1 footer, 4 checked
                // gives 4 == 5 - 1, which is true.
                selectAllCheckBox.setChecked((listView.getCheckedItemCount()) == (listView.getAdapter().getCount() - listView.getFooterViewsCount()));
            }
            // The delete button is visible only while at least one row is checked, and the
            // subtitle shows that count.
            if (listView != null && listView.getCheckedItemCount() > 0) {
                com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "refreshToolbar showDeleteButton");
                getHostActivity().findViewById(R.id.mystreams_delete_button).setVisibility(View.VISIBLE);
                ((TextView) getHostActivity().findViewById(R.id.mystreams_subtitle)).setText(getString(R.string.MIDS_GLS_X_ITEMS_SELECTED, Integer.toString(listView.getCheckedItemCount())));
            } else {
                com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "refreshToolbar hideDeleteButton");
                getHostActivity().findViewById(R.id.mystreams_delete_button).setVisibility(View.GONE);
                ((TextView) getHostActivity().findViewById(R.id.mystreams_subtitle)).setText(getString(R.string.MIDS_GLS_SELECT_ITEMS));
            }
            selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);
        } else if (consentListener != null) {
            consentListener.onAgreeChanged(true);
        }
    }

    @Override
    public void onClick(View view) {
        com.samsung.android.game.gamelive.utility.AppLog.info("GameLive-MyStreamsFragment", "onClick " + view);
        switch (view.getId()) {
            case R.id.mystreams_share:
                VideoInfo stream = (VideoInfo) view.getTag();
                logShareClick(stream.getServer());
                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1017);
                // The shared text is the description, a space, then the URL.
                com.samsung.android.game.gamelive.utility.GameLiveUtil.shareStream(getContext(), stream.getTitle(), stream.getDescription() + " " + stream.getUrl());
                break;
            case R.id.mystreams_delete_button:
                // Deletion waits for the user to confirm in the dialog.
                showAlertDialog(Constants.ALERT_DIALOGS.DELETE_ITEMS);
                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1024);
                break;
            case R.id.mystream_cb_select_all_ll:
                CheckBox selectAllCheckBox = getHostActivity().findViewById(R.id.mystream_cb_select_all);
                selectAllCheckBox.toggle();
                break;
        }
    }

    /**
     * Does nothing if a dialog of the same type is already active, so a restored dialog plus
     * another tap does not open two. Any other open dialog is dismissed first.
     */
    private void showAlertDialog(Constants.ALERT_DIALOGS type) {
        if (activeDialog != null && activeDialog == type) {
            return; //return if same dialog exists
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "showAlertDialog type=" + type);
        // Cancel and dismiss both set activeDialog back to null, so it ends up null however the
        // dialog closes.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext(),R.style.gamelive_dialog);

        builder.setNegativeButton(getString(R.string.DREAM_GLS_BUTTON_CANCEL_10), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "AlertDialog cancelled");
                dialog.cancel();
                activeDialog = null;
                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1025);
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "AlertDialog dimissed");
                // Also runs after the cancel() calls in both buttons, because cancelling a dialog
                // dismisses it.
                activeDialog = null;
            }
        });
        switch (type) {
            case DELETE_ITEMS:
                builder.setTitle(getString(R.string.DREAM_GLS_BUTTON_DELETE_10))
                        .setMessage(getString(R.string.DREAM_GLS_POP_THESE_VIDEOS_WILL_BE_DELETED_ONLY_FROM_YOUR_STREAM_LIST_AND_FROM_GALLERY_HFOR_SAVED_VIDEOS_THEYLL_STILL_BE_AVAILABLE_ON_THE_ORIGINAL_CHANNELS))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.DREAM_GLS_BUTTON_OK_10), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The checked rows are deleted before the dialog closes.
                                deleteCheckedItems();
                                dialog.cancel();
                                activeDialog = null;
                                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1026);
                            }
                        });
                break;
            default:
                // An unknown type still opens a dialog, with only the Cancel button.
                com.samsung.android.game.gamelive.utility.AppLog.error("GameLive-MyStreamsFragment", "Invalid info!!!");
                break;
        }

        alertDialog = builder.create();
        // Set before show, so a state save while the dialog is on screen records this type.
        activeDialog = type;
        // The background and the width are applied to the window, and the width is set after
        // show(). It is fixed at 280 dp, converted to pixels through UiUtil.
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.drawable_rounded_dialog);
        alertDialog.show();
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(alertDialog.getWindow().getAttributes());
        params.width = com.samsung.android.game.gamelive.utility.UiUtil.dpToPx(getContext(), 280.0);
        alertDialog.getWindow().setAttributes(params);
    }

    /**
     * An ArrayAdapter that keeps itself sorted by the static sortMode and, in GAMES mode, marks
     * the rows that begin a new game group.
     */
    private class StreamListAdapter extends ArrayAdapter<VideoInfo> {

        /**
         * Reads the static sortMode at compare time, so changing the mode and then notifying the
         * adapter reorders the rows with the same comparator. Most modes put s2 first to sort
         * descending; GAMES sorts ascending by app name.
         */
        private Comparator<VideoInfo> comparator = new Comparator<VideoInfo>() {
            @Override
            public int compare(VideoInfo s1, VideoInfo s2) {
                int result = 0;
                switch (sortMode) {
                    case RECENT:
                        // Compares the start-time strings lexically with s2 first, so the larger
                        // string sorts first.
                        result = Ordering.natural().compare(s2.getStartTime(), s1.getStartTime());
                        break;
                    case CHANNEL:
                        // Sorts by enum declaration position, highest first: with s1 at ordinal 1
                        // and s2 at ordinal 3, the result is 2, so s2 comes before s1.
                        result = s2.getServer().ordinal() - s1.getServer().ordinal();
                        break;
                    case GAMES:
                        // App names are looked up on every comparison. Equal names compare as 0,
                        // which keeps each game's rows together; updateGroupHeaders relies on
                        // that.
                        String game1 = com.samsung.android.game.gamelive.utility.PackageUtil.getApplicationName(getContext(), s1.getPkgName());
                        String game2 = com.samsung.android.game.gamelive.utility.PackageUtil.getApplicationName(getContext(), s2.getPkgName());
                        result = game1.compareTo(game2);
                        break;
                    case LIKES:
                        // Larger counts come first: with s1 = 10 and s2 = 25 the result is 15, so
                        // s2 sorts ahead of s1.
                        result = (int) (s2.getLikeCount() - s1.getLikeCount());
                        break;
                    case VIEWS:
                        result = (int) (s2.getViewCount() - s1.getViewCount());
                        break;
                    case COMMENTS:
                        result = (int) (s2.getCommentsCount() - s1.getCommentsCount());
                        break;
                    case STREAM_DURATION:
                        result = (int) (s2.getDuration() - s1.getDuration());
                        break;
                    default:
                        result = Ordering.natural().compare(s2.getStartTime(), s1.getStartTime());
                        break;
                }
                return result;
            }
        };

        /**
         * Positions that begin a new game group. Only updateGroupHeaders fills it, and getView
         * reads it only in GAMES mode.
         */
        private SparseBooleanArray headerFlags;

        public StreamListAdapter(Context context) {
            // Passing -1 as the resource works because getView is overridden and inflates its own
            // layout.
            super(context, -1);

            com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamListAdapter", "MyStreamListAdapter");
            headerFlags = new SparseBooleanArray();
            // Sorting while the adapter is still empty also clears the header flags in GAMES mode.
            sort(comparator);
        }

        @Override
        public void notifyDataSetChanged() {
            com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamListAdapter", "notifyDataSetChanged");
            setNotifyOnChange(false); // Disable notifications here so we don't get an endless notification loop.
            sort(comparator); // This call will trigger sort() that re-sorts and does NOT call super.notifyDataSetChanged().
            super.notifyDataSetChanged(); // Propagate the notification to registered views explicitly.
            setNotifyOnChange(true); // Re-enable notifications for external clients.
        }

        @Override
        public void sort(Comparator<? super VideoInfo> comparator) {
            // Group headers are rebuilt only in GAMES mode; in other modes headerFlags keeps its
            // old contents, which getView does not read there.
            super.sort(comparator);
            if (sortMode == Constants.SortMode.GAMES) {
                updateGroupHeaders();
            }
        }

        /**
         * Marks position 0 and each position whose app name differs from the row before it. Names
         * [A, A, B] give flags {0: true, 1: false, 2: true}. An empty adapter leaves the flags
         * cleared.
         */
        private void updateGroupHeaders() {
            headerFlags.clear();
            if (getCount() < 1) {
                return; // Nothing to do
            }
            VideoInfo entry = getItem(0);
            String prevGame = com.samsung.android.game.gamelive.utility.PackageUtil.getApplicationName(getContext(), entry.getPkgName());

            headerFlags.put(0, true);
            for (int i = 1; i < getCount(); i++) {
                entry = getItem(i);
                String groupName = com.samsung.android.game.gamelive.utility.PackageUtil.getApplicationName(getContext(), entry.getPkgName());
                headerFlags.put(i, groupName.compareTo(prevGame) != 0);
                prevGame = groupName;
            }
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            // The id is made of the digits of the stream's start time.
            VideoInfo item = getItem(position);
            // Keeps only digits and dots, then removes the dots: "t=12:34.56" becomes "1234.56",
            // then 123456.
            String objectId = item.getStartTime().replaceAll("[^\\d.]", "");
            return Long.parseLong(objectId.replace(".", ""));
        }

        /**
         * A reused row carries its previous ThumbnailLoader as its view tag. An unfinished loader
         * is cancelled and reloadThumbnail forces a new load for this row's item.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ThumbnailLoader holdAsyncTask = null;
            boolean reloadThumbnail = false;
            if (view == null) {
                view = View.inflate(getContext(), R.layout.listitem_each_mystreams_dream_whitebg, null);
                reloadThumbnail = false;
            } else {
                ThumbnailLoader tplTask = (ThumbnailLoader) view.getTag();
                if (tplTask != null && tplTask.getStatus() != AsyncTask.Status.FINISHED) {
                    tplTask.cancel(true);

                    reloadThumbnail = true;
                }
            }
            com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamListAdapter", "getView pos=" + position + ", mSortingMode=" + sortMode.name());
            SvgImageViewWrapper channelIcon = (SvgImageViewWrapper) view.findViewById(R.id.mystreams_streamserver_icon);

            VideoInfo item = super.getItem(position);

            LinearLayout header = (LinearLayout) view.findViewById(R.id.header_game);
            // A group header shows only at flagged positions in GAMES mode; every other row hides
            // it, since rows are reused.
            if (sortMode == Constants.SortMode.GAMES && headerFlags.get(position)) {
                String game = com.samsung.android.game.gamelive.utility.PackageUtil.getApplicationName(getContext(), item.getPkgName());
                TextView headerText = view.findViewById(R.id.tv_title);
                header.setVisibility(View.VISIBLE);
                headerText.setText(game);
            } else {
                header.setVisibility(View.GONE);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.mystreams_thumbnail);
            ImageView syncIcon = (ImageView) view.findViewById(R.id.mystreams_device_icon);
            ImageView shareIcon = (ImageView) view.findViewById(R.id.mystreams_share);

            TextView duration = (TextView) view.findViewById(R.id.mystream_thumbnail_duration);
            TextView title = (TextView) view.findViewById(R.id.mystream_title);
            TextView startTime = (TextView) view.findViewById(R.id.mystream_start_time);
            TextView viewCount = (TextView) view.findViewById(R.id.mystream_viewcount);
            View likesLayout = view.findViewById(R.id.mystream_rl_likes);
            TextView likeCount = (TextView) view.findViewById(R.id.mystream_likecount);
            TextView commentCount = (TextView) view.findViewById(R.id.mystream_commentcount);
            if (item != null) {
                // The likes block is made visible for every row first, because Twitch rows hide it
                // and rows are reused.
                likesLayout.setVisibility(View.VISIBLE);
                switch (item.getServer()) {
                    case YOUTUBE:
                        channelIcon.setResourceId(R.raw.gaming_channel_youtube);
                        break;
                    case TWITCH:
                        channelIcon.setResourceId(R.raw.gaming_channel_twitch);
                        likesLayout.setVisibility(View.GONE);
                        break;
                    case IQIYI:
                        channelIcon.setResourceId(R.raw.gaming_channel_iqiy);
                        break;
                    case FACEBOOK:
                        channelIcon.setResourceId(R.raw.gaming_channel_facebook);
                        break;
                    default:
                        com.samsung.android.game.gamelive.utility.AppLog.error("GameLive-MyStreamListAdapter", "Invalid stream server!!!");
                        break;
                }
                channelIcon.invalidate();
                // A new load starts when the start-time tag on the image view differs from this
                // item's, which means the row held another item, or when the old load was
                // cancelled above.
                if ((item.getStartTime() != null && !item.getStartTime().equals(imageView.getTag(R.id.TAG_ID_START_TIME))) || reloadThumbnail) {
                    holdAsyncTask = loadThumbnail(imageView, item);
                    view.setTag(holdAsyncTask);
                }
                // The image view carries the item's URL, local file, server, liveness and start
                // time as tags. itemClickListener passes this view to openStreamFromThumbnail, and
                // the start-time tag is the one compared above to skip reloads.
                imageView.setTag(R.id.TAG_STREAM_URL, item.getUrl());
                imageView.setTag(R.id.TAG_STREAM_LOCAL_VIDEO, item.getLocalFileLocation());
                imageView.setTag(R.id.TAG_STREAM_SERVER, item.getServer().toString());
                imageView.setTag(R.id.TAG_IS_URL_ALIVE, item.getIsUrlAlive());
                imageView.setTag(R.id.TAG_ID_START_TIME, item.getStartTime());


                // The device icon shows only when a local file path is set and that file exists on
                // disk.
                if (item.getLocalFileLocation() != null && new File(item.getLocalFileLocation()).exists()) {
                    syncIcon.setVisibility(View.VISIBLE);
                    syncIcon.setImageResource(R.raw.settings_icon_device);
                } else {
                    syncIcon.setVisibility(View.GONE);
                }
                shareIcon.setTag(item);
                shareIcon.setOnClickListener(MyStreamsFragment.this);
                if (showCheckboxes) {
                    view.findViewById(R.id.mystreams_checkbox).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.mystreams_checkbox).setVisibility(View.GONE);
                }
                CheckBox cb = view.findViewById(R.id.mystreams_checkbox);
                // The checkbox mirrors the ListView's checked positions, so calling
                // notifyDataSetChanged after setItemChecked redraws them.
                boolean checked = ((ListView) parent).isItemChecked(position);
                cb.setChecked(checked);

                duration.setText(com.samsung.android.game.gamelive.utility.TimeUtil.formatDuration(item.getDuration()));
                title.setText(item.getTitle());
                String formattedStartTime = com.samsung.android.game.gamelive.utility.TimeUtil.formatRelativeTime(getContext(), item.getStartTime());
                startTime.setText(formattedStartTime);
                viewCount.setText(com.samsung.android.game.gamelive.utility.CountFormat.formatCount(item.getViewCount()));
                likeCount.setText(com.samsung.android.game.gamelive.utility.CountFormat.formatCount(item.getLikeCount()));
                commentCount.setText(com.samsung.android.game.gamelive.utility.CountFormat.formatCount(item.getCommentsCount()));
            }
            return view;
        }
    }

    /**
     * Reads the repository on a pool thread; onPostExecute then applies the result on the UI
     * thread.
     */
    private class StreamListLoader extends AsyncTask<Void, Void, List<VideoInfo>> {

        private int itemCount = 0;

        @Override
        protected List<VideoInfo> doInBackground(Void... params) {
            if (streamDatabase == null) {
                // Falls back to fetching the repository if it was not set in onCreate.
                streamDatabase = BookmarkRepository.getInstance(getContext());
            }
            List<VideoInfo> mystreamdatas = streamDatabase.getStreamingDataList(-1);
            com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "ListViewLoader mMystreamadapter=" + listAdapter + ", mystreamdatas=" + mystreamdatas);
            // The size is kept so onPostExecute can choose between the empty view and the list.
            itemCount = mystreamdatas.size();
            return mystreamdatas;
        }

        @Override
        protected void onPostExecute(List<VideoInfo> streamList) {
            if (itemCount < 1) {
                showEmptyView();
            } else {
                showListView(streamList);
            }
            hideProgress();
            // Any earlier updater still running is cancelled before a new one starts over the list
            // just loaded; it reports back through onFinished.
            if (updateTask != null && updateTask.getStatus() != Status.FINISHED) {
                updateTask.cancel(true);
            }
            // Built over the copy that showListView stores in the fragment's streamList field.
            updateTask = new StreamDatabaseUpdater(getContext(), MyStreamsFragment.this.streamList, MyStreamsFragment.this);
            // Started only if the pool still exists. After onDestroy the field is null, and this
            // check keeps a late loader from creating a pool again through getExecutor.
            if (MyStreamsFragment.this.executor != null) {
                updateTask.executeOnExecutor(getExecutor());
            }
        }
    }

    /**
     * Spinner adapter that shows each sort mode's display name, with different layouts for the
     * closed view and the dropdown rows.
     */
    private class SortModeAdapter extends ArrayAdapter<Constants.SortMode> {

        public SortModeAdapter(Context context, int resource, List<Constants.SortMode> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = View.inflate(getContext(), R.layout.sortspinner_dropdown_item, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.spinner_text);
            Constants.SortMode mode = super.getItem(position);
            String name = mode.getDisplayName(getContext());
            textView.setText(name);
            return view;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = View.inflate(getContext(), R.layout.spinner_dropdown_item, null);
            }
            // The root of the dropdown layout is cast straight to CheckedTextView.
            CheckedTextView textView = (CheckedTextView) view;
            Constants.SortMode mode = super.getItem(position);
            String name = mode.getDisplayName(getContext());
            textView.setText(name);
            return view;
        }
    }

    @Override
    public boolean canProceed() {
        com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "onBackPressed mShowCheckboxes=" + showCheckboxes);
        boolean result = false;
        if (showCheckboxes) {
            hideCheckBoxes();
            result = true;
        }
        return result;
    }

    @Override
    public void onViewReady() {
        com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "onFragmentFocusOut");
        isFragmentFocused = false;
        refreshToolbar();
    }

    private void logViewTab() {
        Bundle bundle = new Bundle();
        bundle.putInt("orientation",
                com.samsung.android.game.gamelive.utility.GameLiveUtil.getDeviceOrientation(getContext()).ordinal());
        AnalyticsTracker.logEvent("view_tab_mystreams", bundle);
    }

    private void logShareClick(Constants.STREAM_SERVER streamServer) {
        Bundle bundle = new Bundle();
        bundle.putInt("orientation",
                com.samsung.android.game.gamelive.utility.GameLiveUtil.getDeviceOrientation(getContext()).ordinal());
        AnalyticsTracker.logEvent("mystreams_share_click_" + com.samsung.android.game.gamelive.utility.CountFormat.toSnakeCase(streamServer.name()), bundle);
    }

    private void logDeleteClick(int itemCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("orientation",
                com.samsung.android.game.gamelive.utility.GameLiveUtil.getDeviceOrientation(getContext()).ordinal());
        bundle.putInt("num_items", itemCount);
        AnalyticsTracker.logEvent("mystreams_del_click", bundle);
    }

    @Override
    public void onViewClosed() {
        com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "onFragmentFocusIn");
        isFragmentFocused = true;
        refreshToolbar();
        logViewTab();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "setMenuVisibility menuVisible=" + menuVisible);
        isFragmentFocused = menuVisible;
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Returns false so the spinner still receives the touch and opens normally.
     */
    private View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            spinnerTouched = true;
            return false;
        }
    };

    private AdapterView.OnItemSelectedListener spinnerSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public synchronized void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (spinnerTouched) {
                sortMode = (Constants.SortMode) parent.getItemAtPosition(position);
                spinnerTouched = false;
                refreshStreams(false);
                trackSortMode(sortMode);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnTouchListener shareTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            final View share = v.findViewById(R.id.mystreams_share);
            if (share != null && event.getAction() == MotionEvent.ACTION_UP) {
                final int offset = com.samsung.android.game.gamelive.utility.UiUtil.dpToPx(getContext(), 2.0);
                share.post(new Runnable() {
                    @Override
                    public void run() {
                        int leftPadding = rootView.findViewById(R.id.ll_content_mystream).getPaddingLeft();
                        final int x = (int) (event.getX() - v.getPaddingLeft() - leftPadding + offset);
                        if (mIsRtlLayout) {
                            onShareTouched = (share.getLeft() > x);
                        } else {
                            onShareTouched = (x > share.getLeft());
                        }
                    }
                });
            }
            return false;
        }
    };

    /**
     * In normal mode a tap opens the stream using the thumbnail's tags and clears any choices. In
     * select mode the row's current checked state is applied again and copied into
     * selectedStreamIds, then the rows and toolbar redraw.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            com.samsung.android.game.gamelive.utility.AppLog.info("GameLive-MyStreamsFragment", "onItemClick, position=" + position + ", mShowCheckboxes=" + showCheckboxes);
            if (!showCheckboxes) {
                com.samsung.android.game.gamelive.utility.AppLog.info("GameLive-MyStreamsFragment", "video-click");
                final ImageView imageView = view.findViewById(R.id.mystreams_thumbnail);
                com.samsung.android.game.gamelive.utility.GameLiveUtil.openStreamFromThumbnail(getContext(), imageView);
                listView.clearChoices();
                selectedStreamIds.clear();
            } else {
                com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "onItemClick, position=" + position + ", checkeditems=" + listView.getCheckedItemPositions());
                if (position <= (listView.getAdapter().getCount() - listView.getFooterViewsCount())) {
                    listView.setItemChecked(position, listView.isItemChecked(position));
                    if (listView.isItemChecked(position)) {
                        selectedStreamIds.add(listView.getAdapter().getItemId(position));
                    } else {
                        // getItemId returns a primitive long, which boxes to Long, so this calls
                        // remove(Object) and removes the id, not an index.
                        selectedStreamIds.remove(listView.getAdapter().getItemId(position));
                    }
                    listAdapter.notifyDataSetChanged();
                    refreshToolbar();
                }
            }
        }
    };

    /**
     * A long press enters select mode with the pressed row checked and reports the event as
     * handled. Positions beyond the real rows are ignored and return false.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            boolean result = false;
            com.samsung.android.game.gamelive.utility.AppLog.info("GameLive-MyStreamsFragment", "onItemLongClick, position=" + position + ", adapter count=" + listView.getAdapter().getCount() + ", footer count=" + listView.getFooterViewsCount());
            if (position > (listView.getAdapter().getCount() - listView.getFooterViewsCount())) {
                return result;
            }
            result = true;
            listView.setItemChecked(position, true);
            selectedStreamIds.add(listView.getAdapter().getItemId(position));
            listAdapter.notifyDataSetChanged();
            showCheckBoxes();
            AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1023);
            return result;
        }
    };
    /**
     * Applies the select-all state to every real row. Each id is removed before it is added back,
     * so checking adds no duplicates: with 3 rows and isChecked true, each of the 3 ids appears
     * exactly once.
     */
    private CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "onCheckedChanged, position=" + isChecked + ", Adapter Count=" + listView.getAdapter().getCount() + ", mCheckedItems=" + listView.getCheckedItemPositions());
            com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "onCheckedChanged,2 before setItemChecked=" + listView.getCheckedItemPositions());
            for (int i = 0; i < (listView.getAdapter().getCount() - listView.getFooterViewsCount()); i++) {
                listView.setItemChecked(i, isChecked);
                Long itemId = listView.getAdapter().getItemId(i);
                // itemId is a boxed Long, so remove matches by value rather than treating the id
                // as an index.
                selectedStreamIds.remove(itemId);
                if (isChecked) {
                    selectedStreamIds.add(itemId);
                }
            }
            refreshToolbar();
            com.samsung.android.game.gamelive.utility.AppLog.debug("GameLive-MyStreamsFragment", "onCheckedChanged,3 after setItemChecked=" + listView.getCheckedItemPositions());
            listAdapter.notifyDataSetChanged();
            AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1027);
        }
    };

    /**
     * Only the start of a fling is logged; scroll positions are not tracked here.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            switch (i) {
                case SCROLL_STATE_FLING:
                    AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1022);
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        }
    };
}
