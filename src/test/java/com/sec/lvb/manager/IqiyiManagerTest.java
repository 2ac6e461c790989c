/*
 * Drives the SERVICE_IQIYI manager end to end against the shared stub server and a local RTMP
 * receiver: it signs in through an activity result, creates a broadcast, streams FLV to the
 * returned ingest URL, then stops and releases. The receiver's URL without its last path segment
 * is published as the stubserver.rtmp property. The test then checks three things: the ingest URL
 * sits under that base, the receiver saw the key that follows it, and both an AAC and an H.264
 * track arrived.
 */
package com.sec.lvb.manager;

import static com.sec.lvb.manager.LvbTestSupport.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sec.lvb.media.LVBMuxer;
import com.sec.lvb.media.MediaFixtures;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IqiyiManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anchorStreamsToTheReceiver() throws Exception {
        // Each of the five iqiyi service URL properties is pointed at the stub server's base URL,
        // with a trailing slash added.
        for (String service : new String[] {"iqiyipassport", "iqiyiiface", "iqiyiaccount", "iqiyilive", "iqiyidata"}) {
            System.setProperty("gamelive.url." + service, SERVER.baseUrl() + "/");
        }
        try (MediaFixtures.Receiver receiver = new MediaFixtures.Receiver(tmp.getRoot())) {
            // Keeps the receiver URL up to its last slash; for a URL ending in /app/name this
            // leaves everything up to /app.
            String rtmp = receiver.url().substring(0, receiver.url().lastIndexOf('/'));
            System.setProperty("stubserver.rtmp", rtmp);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LvbTestSupport.Recorder listener = new LvbTestSupport.Recorder();
            ILVBManager manager = LvbTestSupport.manager(ILVBManager.SERVICE_IQIYI, activity, "iqiyi-app");
            manager.setListener(listener);
            // the account screen hands back what the user typed
            manager.onActivityResult(50002, Activity.RESULT_OK,
                    new Intent().putExtra("authAccount", "anchor").putExtra("LVB_PWD", "secret"));
            // The awaited status must carry, as accountName, the name put into the intent above.
            assertEquals("anchor", listener.await(20013, 30000).getString("accountName"));

            manager.createBroadcastEvent(Collections.singletonMap(ILVBManager.PARAM_BROADCAST_TITLE, "Night raid"));
            String ingest = listener.await(20000, 30000).getString("ingestionurl");
            // The assertion message is the ingest URL itself, so a failure shows what came back.
            assertTrue(ingest, ingest.startsWith(rtmp + "/"));
            LVBMuxer muxer = new LVBMuxer("", LVBMuxer.OutputFormat.MUXER_OUTPUT_FLV_RTMP, activity, null);
            muxer.setUrl(ingest);
            MediaFixtures.streamFlv(muxer);
            muxer.release();
            manager.stopBroadcastEvent();
            listener.await(20003, 30000);
            manager.release();
            System.clearProperty("stubserver.rtmp");

            // The key the receiver saw published must be exactly the part of the ingest URL after
            // the rtmp base and its slash.
            assertEquals(ingest.substring(rtmp.length() + 1), receiver.publishedKey());
            assertEquals(Arrays.asList("aac", "h264"), receiver.codecs());
        }
    }
}
