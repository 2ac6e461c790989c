/*
 * Robolectric tests of the home screen's second tab, which lists streams saved in the bookmark
 * repository. Each test writes VideoInfo rows straight into the repository, relaunches the
 * program, selects tab 1 and waits until the ListView reports four entries for three streams; the
 * helpers read items only up to getCount() minus the footer views. The tests then drive the sort
 * spinner, long press, taps, the select-all row and the delete dialog, and check titles, checked
 * items and the repository. The @After closes the repository singleton so each test's fresh files
 * get a new one.
 */
package com.samsung.android.game.gamelive.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BookmarkRepository;
import unnamed.VideoInfo;

@RunWith(RobolectricTestRunner.class)
public class MyStreamsTabTest {

    @After
    public void closeDatabase() {
        HomeTestSupport.closeDatabase();
    }

    @Test
    public void myStreamsListsSavedStreamsSortsThemAndDeletesTheSelectedOnes() throws Exception {
        // three streams the user made; the YouTube one is a broadcast on the server, liked once since
        String broadcast = youTube("POST", "/youtube/v3/liveBroadcasts?part=snippet", "{\"snippet\":{\"title\":\"Ranked run\"}}");
        // Likes the server's broadcast once, so the server holds one like for it.
        youTube("POST", "/youtube/v3/videos/rate?id=" + broadcast + "&rating=like", "");
        BookmarkRepository db = BookmarkRepository.getInstance(RuntimeEnvironment.getApplication());
        // The YouTube row's URL ends in the broadcast id, which ties it to the server's broadcast;
        // locally it has 0 likes.
        db.addStreamingData(stream(Constants.STREAM_SERVER.YOUTUBE, "Ranked run", "https://youtu.be/" + broadcast, "2026-01-01T10:00:00.000Z", 0));
        db.addStreamingData(stream(Constants.STREAM_SERVER.TWITCH, "Castle build", "https://www.twitch.tv/videos/1", "2026-03-01T10:00:00.000Z", 0));
        // The Facebook row carries 3 likes, the most of the three.
        db.addStreamingData(stream(Constants.STREAM_SERVER.FACEBOOK, "Boss fight", "https://www.facebook.com/1/videos/2/", "2026-02-01T10:00:00.000Z", 3));

        MyStreamsActivity home = HomeTestSupport.relaunch();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_layout);
        // Tab index 1 shows the saved streams.
        tabs.getTabAt(1).select();
        ListView list = (ListView) home.findViewById(R.id.mystream_listview);
        HomeTestSupport.waitFor("the saved streams", () -> list.getAdapter() != null && list.getCount() == 4);
        // The default order is by start time, latest first, which the three start strings give as
        // Castle build, Boss fight, Ranked run.
        assertEquals(Arrays.asList("Castle build", "Boss fight", "Ranked run"), titles(list));
        // the database refresh reads the broadcast's likes from YouTube
        HomeTestSupport.waitFor("the YouTube refresh", () -> stream(list, "Ranked run").getLikeCount() == 1);

        // An ACTION_UP touch at (1, 1) reaches the spinner before setSelection, so the change
        // follows a touch as a user's choice would.
        Spinner sort = (Spinner) home.findViewById(R.id.mystream_spinner);
        long now = SystemClock.uptimeMillis();
        sort.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        sort.setSelection(3); // LIKES
        // By likes: Boss fight 3, Ranked run 1 after the refresh, Castle build 0.
        HomeTestSupport.waitFor("the sort by likes",
                () -> titles(list).equals(Arrays.asList("Boss fight", "Ranked run", "Castle build")));

        // long press selects, a tap adds to the selection, delete asks and removes them
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // The long press on position 0, Boss fight, starts selection; the tap on position 2,
        // Castle build, adds it; the positive button confirms the delete.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        home.findViewById(R.id.mystreams_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Count 2 is Ranked run plus the extra entry.
        HomeTestSupport.waitFor("the deletion", () -> list.getCount() == 2);
        assertEquals(Arrays.asList("Ranked run"), titles(list));
        // getStreamingDataList(-1) returns one row, so the delete reached the database and not
        // just the list.
        assertEquals(1, db.getStreamingDataList(-1).size());

        // with the last one gone the tab shows its empty view
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // The one stream left is selected and deleted the same way.
        home.findViewById(R.id.mystreams_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View empty = home.findViewById(R.id.mystream_emptylist);
        // The list is then empty, and the tab's empty view must become visible.
        HomeTestSupport.waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void checkedStreamsStayCheckedAfterASortAndWhenThePhoneTurns() {
        BookmarkRepository db = BookmarkRepository.getInstance(RuntimeEnvironment.getApplication());
        db.addStreamingData(stream(Constants.STREAM_SERVER.TWITCH, "Castle build", "https://www.twitch.tv/videos/1", "2026-03-01T10:00:00.000Z", 0));
        db.addStreamingData(stream(Constants.STREAM_SERVER.FACEBOOK, "Boss fight", "https://www.facebook.com/1/videos/2/", "2026-02-01T10:00:00.000Z", 3));
        // Speed run has 1 like, between the other two.
        db.addStreamingData(stream(Constants.STREAM_SERVER.TWITCH, "Speed run", "https://www.twitch.tv/videos/3", "2026-01-01T10:00:00.000Z", 1));
        ActivityController<MyStreamsActivity> controller = HomeTestSupport.relaunching();
        MyStreamsActivity home = controller.get();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ListView list = (ListView) home.findViewById(R.id.mystream_listview);
        HomeTestSupport.waitFor("the saved streams", () -> list.getAdapter() != null && list.getCount() == 4);

        // a long press, then select all, then a sort by likes
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // After the long press starts selection, the select-all row checks all three streams.
        home.findViewById(R.id.mystream_cb_select_all_ll).performClick();
        Spinner sort = (Spinner) home.findViewById(R.id.mystream_spinner);
        long now = SystemClock.uptimeMillis();
        sort.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        sort.setSelection(3);
        HomeTestSupport.waitFor("the sort by likes",
                () -> titles(list).equals(Arrays.asList("Boss fight", "Speed run", "Castle build")));
        HomeTestSupport.idle();
        // After the idle all three stay checked.
        assertEquals(3, list.getCheckedItemCount());

        // recreate() rebuilds the activity as a rotation does; the new list must restore the three
        // checks.
        controller.recreate();
        ListView turned = (ListView) controller.get().findViewById(R.id.mystream_listview);
        HomeTestSupport.waitFor("the checks back", () -> turned.getAdapter() != null && turned.getCheckedItemCount() == 3);
    }

    /**
     * A saved stream with the given server, title, URL, start time and likes; the other arguments
     * are fixed as passed.
     */
    private static VideoInfo stream(Constants.STREAM_SERVER server, String title, String url, String start, long likes) {
        return new VideoInfo(server, title, "", "", url, 1, "com.mojang.minecraftpe", 60, start, 0, likes, 0, null);
    }

    private static VideoInfo stream(ListView list, String title) {
        // Stops before the footers and fails with the title when no item matches.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            VideoInfo item = (VideoInfo) list.getItemAtPosition(i);
            if (title.equals(item.getTitle())) {
                return item;
            }
        }
        throw new AssertionError(title);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Titles of the list items in order, footers left out.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((VideoInfo) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /** A call to the YouTube API as the signed-in user; gives the id of what it made. */
    private static String youTube(String method, String path, String body) throws Exception {
        // Calls the stub server directly at its base URL plus path, not through the program.
        HttpURLConnection http = (HttpURLConnection) new URL(HomeTestSupport.SERVER.baseUrl() + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("Authorization", "Bearer test");
        // Output is always opened, so even an empty body is written as zero bytes.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The body is read only for a status below 300 other than 204; any other status gives an
        // empty answer.
        String answer = new String(http.getResponseCode() < 300 && http.getResponseCode() != 204
                ? http.getInputStream().readAllBytes() : new byte[0], StandardCharsets.UTF_8);
        // An empty answer gives null; otherwise the answer's JSON id field is returned.
        return answer.isEmpty() ? null : new org.json.JSONObject(answer).getString("id");
    }
}
