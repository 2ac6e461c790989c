/*
 * Checks how ApiRequest turns a response body into its result. RoomRequest skips the network by
 * emitting a fixed body from executeRequest. run subscribes an Outcome and pumps the main looper
 * until onCompleted or onError arrives. The first test leaves the result type to the subclass's
 * type argument and expects a Room. The second passes an explicit ResultType with a body whose
 * reads throw, and expects an error.
 */
package com.iqiyi.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.sdk.type.ResultType;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;
import rx.Subscriber;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private static final MediaType JSON = MediaType.parse("application/json");

    /**
     * Filled from the JSON body by field name; only title is checked.
     */
    static class Room {
        String title;
    }

    /** A request class of its own that names its result type, answered with the given body. */
    static class RoomRequest extends ApiRequest<Room> {
        private final ResponseBody body;

        /**
         * No ResultType is passed, so the test expects ApiRequest to work out Room from this
         * subclass.
         */
        RoomRequest(ResponseBody body) {
            super("livetool/room.action");
            this.body = body;
        }

        RoomRequest(ResponseBody body, ResultType<Room> type) {
            super("livetool/room.action", type);
            this.body = body;
        }

        @Override
        protected Observable<ResponseBody> executeRequest(String url, Map<String, Object> headerMap, Map<String, Object> paramsMap) {
            // Emits the fixed body whatever url, headers and params are given.
            return Observable.just(body);
        }
    }

    /** What the request hands its subscriber; the result arrives on the main thread. */
    private static class Outcome extends Subscriber<Room> {
        Object result;
        Throwable error;
        /**
         * Volatile, so the polling loop in await sees a change made by a callback.
         */
        volatile boolean done;

        @Override
        public void onNext(Room room) {
            result = room;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
        }

        @Override
        public void onCompleted() {
            done = true;
        }

        Outcome await() throws InterruptedException {
            // Up to 500 rounds of 10 ms, about five seconds. Each round runs the tasks queued on
            // the main looper, where the result is delivered.
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Fails the test rather than returning an Outcome that never got a callback.
            assertTrue("no outcome", done);
            return this;
        }
    }

    private static Outcome run(ApiRequest<Room> request) throws InterruptedException {
        Outcome outcome = new Outcome();
        request.execute().subscribe(outcome);
        return outcome.await();
    }

    @Test
    public void aRequestClassOfItsOwnGetsItsResultType() throws Exception {
        Outcome outcome = run(new RoomRequest(ResponseBody.create(JSON, "{\"title\":\"Night raid\"}")));
        assertNull(outcome.error);
        // If the result is not a Room, the message shows what came back instead.
        assertTrue(String.valueOf(outcome.result), outcome.result instanceof Room);
        assertEquals("Night raid", ((Room) outcome.result).title);
    }

    @Test
    public void aBodyThatCannotBeReadFailsTheRequest() throws Exception {
        // the connection drops while the body is read
        ResponseBody broken = ResponseBody.create(JSON, 100, Okio.buffer(new ForwardingSource(new Buffer()) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                throw new IOException("connection reset");
            }
        }));
        // The empty braces make an anonymous subclass, which keeps Room as its type argument.
        Outcome outcome = run(new RoomRequest(broken, new ResultType<Room>() {
        }));
        // The read failure must reach onError with no result delivered first.
        assertNull(outcome.result);
        assertNotNull(outcome.error);
    }
}
