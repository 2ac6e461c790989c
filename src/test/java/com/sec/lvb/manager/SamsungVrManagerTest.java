/*
 * Runs two SERVICE_SAMSUNGVR events in a row over the SEGMENTED_TS protocol, with the muxer
 * writing MPEG-TS over HTTP to the stub, then checks that a stored segment decodes. Each round
 * waits for the manager's statuses in turn and checks the stub store: the event is marked finished
 * on stop and removed on delete, while its uploaded segments remain. The final check writes the
 * first stored segment to a file and runs ffmpeg on it, so ffmpeg must be on the PATH.
 */
package com.sec.lvb.manager;

import static com.sec.lvb.manager.LvbTestSupport.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sec.lvb.media.LVBMuxer;
import com.sec.lvb.media.MediaFixtures;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamsungVrManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ILVBManager manager;

    @After
    public void release() {
        manager.release();
    }

    @Test
    public void segmentedTsEventsGoLiveWithSegmentsThatDecode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This service's URL property must be set before the factory call, as the shared helper
        // does not set it.
        System.setProperty("gamelive.url.samsungvr", SERVER.baseUrl() + "/samsungvr");
        LvbTestSupport.Recorder listener = new LvbTestSupport.Recorder();
        manager = LvbTestSupport.manager(ILVBManager.SERVICE_SAMSUNGVR, activity.getApplicationContext(), "vr-app");
        manager.setListener(listener);
        // No web dialog is driven here; selectAccount alone must lead to the account status.
        manager.selectAccount(null, activity);
        assertEquals("tester@example.com", listener.await(20013, 30000).getString("accountName"));

        // Two rounds show that a second event can be run after the first has been deleted.
        for (String title : new String[]{"Lap one", "Lap two"}) {
            Map<Integer, Object> request = new HashMap<>();
            request.put(ILVBManager.PARAM_BROADCAST_TITLE, title);
            request.put(ILVBManager.PARAM_BROADCAST_PROTOCOL, "SEGMENTED_TS");
            manager.createBroadcastEvent(request);
            listener.await(20000, 30000);
            // The event is found by title, which is why the two rounds use different titles.
            Map<String, Object> event = SERVER.store.find("samsungvr.events", "title", title);

            // the encoder's output goes up in 1 s MPEG-TS segments; they make the event live
            LVBMuxer muxer = new LVBMuxer("", LVBMuxer.OutputFormat.MUXER_OUTPUT_MPEG2TS_HTTP, activity, manager);
            MediaFixtures.addTracks(muxer);
            muxer.start(1);
            manager.startBroadcastEvent();
            MediaFixtures.feed(muxer, 3, 1000000);
            listener.await(20002, 30000);
            muxer.release();
            manager.stopBroadcastEvent();
            listener.await(20003, 30000);
            // The event map was fetched before stop, so the stub must update that same map for
            // this to pass.
            assertEquals(true, event.get("finished"));
            manager.deleteBroadcastEvent();
            listener.await(20008, 30000);
            assertNull(SERVER.store.find("samsungvr.events", "title", title));
            // Segments stay in the store after their event is deleted, which the decode check
            // below relies on.
            assertNotNull(SERVER.store.find("samsungvr.segments", "event", event.get("id")));
        }

        File segment = tmp.newFile("segment.ts");
        Files.write(segment.toPath(), (byte[]) SERVER.store.list("samsungvr.segments").get(0).get("bytes"));
        // The probe output must contain 32,32 as the stream's width,height.
        assertTrue(MediaFixtures.probe(segment, "mpegts", "stream=width,height").contains("32,32"));
        // With -v error and the null output format, ffmpeg prints only decoding errors; stderr is
        // merged into stdout, so any error text fails the assertion.
        Process decode = new ProcessBuilder("ffmpeg", "-v", "error", "-i", segment.getPath(), "-f", "null", "-")
                .redirectErrorStream(true).start();
        assertEquals("", new String(decode.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
