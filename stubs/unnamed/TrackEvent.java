/*
 * Stand-in for the analytics tracker SDK's log builders (the Samsung Analytics SDK, bundled under
 * renamed classes): each builds the map of fields that the tracker is sent.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class TrackEvent {

    public static class TrackEventBuilder {
        private final Map<String, String> log = new HashMap<>();

        public TrackEventBuilder setScreenView(String screen) {
            log.put("screen", screen);
            return this;
        }

        public TrackEventBuilder setEventName(String name) {
            log.put("event", name);
            return this;
        }

        public TrackEventBuilder setEventDetail(String detail) {
            log.put("detail", detail);
            return this;
        }

        public TrackEventBuilder setEventValue(long value) {
            log.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            log.put("type", "event");
            return new HashMap<>(log);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> log = new HashMap<>();

        public ScreenViewBuilder setScreenView(String screen) {
            log.put("screen", screen);
            return this;
        }

        public Map<String, String> build() {
            log.put("type", "screen");
            return new HashMap<>(log);
        }
    }
}
