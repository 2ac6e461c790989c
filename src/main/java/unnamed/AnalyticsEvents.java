/*
 * Forwards the app's usage events to a tracking SDK client and defines the string ids callers pass
 * as event names. init must run first, because every send path fetches the client through
 * SdkClient.getInstance(). The public logEvent variants are thin wrappers over three private
 * senders, which differ in which builder they use and how many fields they fill. The rest of the
 * class is id constants built in blocks: each block adds an offset to a base value and turns the
 * sum into a decimal string. A few named aliases at the end point back at ids from those blocks.
 */
package unnamed;

import android.app.Application;

public final class AnalyticsEvents {

    /**
     * Configures and starts the shared SDK client, which all the send methods below depend on; the
     * tracking id and region are passed to the config exactly as written here.
     */
    public static void init(Application application)
    {
        SdkClient.initialize(application,
                new ClientConfig()
                        .setAppId("YOUR_TRACKING_ID")
                        .setRegion("0.1")
                        .enable());
    }

    /**
     * Sends a screen view carrying only the given name, with no label or detail field.
     */
    public static void logEvent(String eventName) { sendEvent(eventName);}

    /**
     * Sends through sendEventWithValue, which is the only sender that first checks whether a
     * client instance exists.
     */
    public static void logEventWithValue(String eventName, String label)
    {
        sendEventWithValue(eventName, label);
    }

    /**
     * Two-part form used by the settings pages; the same as logEventWithValue.
     */
    public static void logEvent(String eventName, String label) { sendEventWithValue(eventName, label); }

    /**
     * Three-part form used by the settings pages; the same as logEventWithValues.
     */
    public static void logEventWithValue(String eventName, String label, String value)
    {
        sendEventWithValues(eventName, label, value);
    }

    /**
     * Builds a track event from two strings. The caller's eventName goes into the builder's
     * screen-view field and label goes into its event-name field, so the argument names do not
     * match the SDK fields they fill.
     */
    private static void sendEventWithValue(String eventName, String label) {
        try {
            // Returns quietly when there is no client instance. This keeps a call made before init
            // from reaching send on a null client.
            if (SdkClient.getInstance() == null)
                return;
        } catch (TrackerException e) {
            e.printStackTrace();
            return;
        }

        // getInstance is called again below rather than reusing the earlier result, so the send
        // goes to whatever instance the client returns at that moment.
        TrackEvent.TrackEventBuilder trackEvent = new TrackEvent.TrackEventBuilder();
        SdkClient.getInstance().send(trackEvent.setScreenView(eventName).setEventName(label).build());
    }

    /**
     * Uses ScreenViewBuilder instead of TrackEventBuilder, so no event-name or detail field is
     * set; callers needing a label must use one of the two-argument or three-argument methods.
     */
    private static void sendEvent(String eventName)
    {
        SdkClient.getInstance().send(
                new TrackEvent.ScreenViewBuilder()
                        .setScreenView(eventName)
                        .build());
    }

    /**
     * Fills all three builder fields: eventName becomes the screen view, label the event name and
     * value the event detail.
     */
    private static void sendEventWithValues(String eventName, String label, String value) {
            SdkClient.getInstance().send(
                    new TrackEvent.TrackEventBuilder()
                            .setScreenView(eventName)
                            .setEventName(label)
                            .setEventDetail(value)
                            .build());
    }

    /**
     * Same behaviour as the three-argument logEventWithValue; both end in sendEventWithValues.
     */
    public static void logEventWithValues(String eventName, String label, String value)
    {
        sendEventWithValues(eventName, label, value);
    }

    // Event ids are grouped in blocks, each offset from its block's base value.
    private static int idBase1000 = 1000;
    /**
     * Each value is the block base plus the offset, as a decimal string: for example 1000 + 1
     * gives "1001", and 1000 + 30 below gives "1030".
     */
    public static final String eventId1001 = Integer.toString(idBase1000 + 1);
    public static final String eventId1002 = Integer.toString(idBase1000 + 2);
    public static final String eventId1003 = Integer.toString(idBase1000 + 3);
    public static final String eventId1004 = Integer.toString(idBase1000 + 4);
    public static final String eventId1005 = Integer.toString(idBase1000 + 5);
    public static final String eventId1006 = Integer.toString(idBase1000 + 6);
    public static final String eventId1007 = Integer.toString(idBase1000 + 7);
    public static final String eventId1008 = Integer.toString(idBase1000 + 8);
    public static final String eventId1009 = Integer.toString(idBase1000 + 9);
    public static final String eventId1010 = Integer.toString(idBase1000 + 10);
    public static final String eventId1011 = Integer.toString(idBase1000 + 11);
    public static final String eventId1012 = Integer.toString(idBase1000 + 12);
    public static final String eventId1013 = Integer.toString(idBase1000 + 13);
    public static final String eventId1014 = Integer.toString(idBase1000 + 14);
    public static final String eventId1015 = Integer.toString(idBase1000 + 15);
    public static final String eventId1016 = Integer.toString(idBase1000 + 16);
    public static final String eventId1017 = Integer.toString(idBase1000 + 17);
    public static final String eventId1018 = Integer.toString(idBase1000 + 18);
    public static final String eventId1019 = Integer.toString(idBase1000 + 19);
    public static final String eventId1020 = Integer.toString(idBase1000 + 20);
    public static final String eventId1021 = Integer.toString(idBase1000 + 21);
    public static final String eventId1022 = Integer.toString(idBase1000 + 22);
    public static final String eventId1023 = Integer.toString(idBase1000 + 23);
    public static final String eventId1024 = Integer.toString(idBase1000 + 24);
    public static final String eventId1025 = Integer.toString(idBase1000 + 25);
    public static final String eventId1026 = Integer.toString(idBase1000 + 26);
    public static final String eventId1027 = Integer.toString(idBase1000 + 27);
    public static final String eventId1028 = Integer.toString(idBase1000 + 28);
    public static final String eventId1029 = Integer.toString(idBase1000 + 29);
    public static final String eventId1030 = Integer.toString(idBase1000 + 30);

    /**
     * Second block: offsets 1 to 12 give "2001" through "2012". The last of these is reused as
     * EVENT_START_STREAM.
     */
    private static int idBase2000 = 2000;
    public static final String eventId2001 = Integer.toString(idBase2000 + 1);
    public static final String eventId2002 = Integer.toString(idBase2000 + 2);
    public static final String eventId2003 = Integer.toString(idBase2000 + 3);
    public static final String eventId2004 = Integer.toString(idBase2000 + 4);
    public static final String eventId2005 = Integer.toString(idBase2000 + 5);
    public static final String eventId2006 = Integer.toString(idBase2000 + 6);
    public static final String eventId2007 = Integer.toString(idBase2000 + 7);
    public static final String eventId2008 = Integer.toString(idBase2000 + 8);
    public static final String eventId2009 = Integer.toString(idBase2000 + 9);
    public static final String eventId2010 = Integer.toString(idBase2000 + 10);
    public static final String eventId2011 = Integer.toString(idBase2000 + 11);
    public static final String eventId2012 = Integer.toString(idBase2000 + 12);

    /**
     * Third block: offsets 1 to 8 over 3000 give "3001" through "3008".
     */
    private static int idBase3000 = 3000;
    public static final String eventId3001 = Integer.toString(idBase3000 + 1);
    public static final String eventId3002 = Integer.toString(idBase3000 + 2);
    public static final String eventId3003 = Integer.toString(idBase3000 + 3);
    public static final String eventId3004 = Integer.toString(idBase3000 + 4);
    public static final String eventId3005 = Integer.toString(idBase3000 + 5);
    public static final String eventId3006 = Integer.toString(idBase3000 + 6);
    public static final String eventId3007 = Integer.toString(idBase3000 + 7);
    public static final String eventId3008 = Integer.toString(idBase3000 + 8);

    /**
     * Fourth block: "4001" through "4004".
     */
    private static int idBase4000 = 4000;
    public static final String eventId4001 = Integer.toString(idBase4000 + 1);
    public static final String eventId4002 = Integer.toString(idBase4000 + 2);
    public static final String eventId4003 = Integer.toString(idBase4000 + 3);
    public static final String eventId4004 = Integer.toString(idBase4000 + 4);

    /**
     * Fifth and largest block, with offsets 1 to 57 over 5000, giving "5001" through "5057".
     */
    private static int idBase5000 = 5000;
    public static final String eventId5001 = Integer.toString(idBase5000 + 1);
    public static final String eventId5002 = Integer.toString(idBase5000 + 2);
    public static final String eventId5003 = Integer.toString(idBase5000 + 3);
    public static final String eventId5004 = Integer.toString(idBase5000 + 4);
    public static final String eventId5005 = Integer.toString(idBase5000 + 5);
    public static final String eventId5006 = Integer.toString(idBase5000 + 6);
    public static final String eventId5007 = Integer.toString(idBase5000 + 7);
    public static final String eventId5008 = Integer.toString(idBase5000 + 8);
    public static final String eventId5009 = Integer.toString(idBase5000 + 9);
    public static final String eventId5010 = Integer.toString(idBase5000 + 10);
    public static final String eventId5011 = Integer.toString(idBase5000 + 11);
    public static final String eventId5012 = Integer.toString(idBase5000 + 12);
    public static final String eventId5013 = Integer.toString(idBase5000 + 13);
    /**
     * Declared between 5013 and 5014, out of numeric order. The string is still 5000 + 29 =
     * "5029", because every constant in the block reads the same base, which nothing reassigns.
     */
    public static final String eventId5029 = Integer.toString(idBase5000 + 29);
    public static final String eventId5014 = Integer.toString(idBase5000 + 14);
    public static final String eventId5015 = Integer.toString(idBase5000 + 15);
    /**
     * Also out of numeric order, and again harmless: 5000 + 30 gives "5030" wherever the line
     * sits.
     */
    public static final String eventId5030 = Integer.toString(idBase5000 + 30);
    public static final String eventId5016 = Integer.toString(idBase5000 + 16);
    public static final String eventId5017 = Integer.toString(idBase5000 + 17);
    public static final String eventId5018 = Integer.toString(idBase5000 + 18);
    public static final String eventId5019 = Integer.toString(idBase5000 + 19);
    public static final String eventId5020 = Integer.toString(idBase5000 + 20);
    public static final String eventId5021 = Integer.toString(idBase5000 + 21);
    public static final String eventId5022 = Integer.toString(idBase5000 + 22);
    public static final String eventId5023 = Integer.toString(idBase5000 + 23);
    public static final String eventId5024 = Integer.toString(idBase5000 + 24);
    public static final String eventId5025 = Integer.toString(idBase5000 + 25);
    public static final String eventId5026 = Integer.toString(idBase5000 + 26);
    public static final String eventId5027 = Integer.toString(idBase5000 + 27);
    public static final String eventId5028 = Integer.toString(idBase5000 + 28);
    public static final String eventId5031 = Integer.toString(idBase5000 + 31);
    public static final String eventId5032 = Integer.toString(idBase5000 + 32);
    public static final String eventId5033 = Integer.toString(idBase5000 + 33);
    public static final String eventId5034 = Integer.toString(idBase5000 + 34);
    public static final String eventId5035 = Integer.toString(idBase5000 + 35);
    public static final String eventId5036 = Integer.toString(idBase5000 + 36);
    public static final String eventId5037 = Integer.toString(idBase5000 + 37);
    public static final String eventId5038 = Integer.toString(idBase5000 + 38);
    public static final String eventId5039 = Integer.toString(idBase5000 + 39);
    public static final String eventId5040 = Integer.toString(idBase5000 + 40);
    public static final String eventId5041 = Integer.toString(idBase5000 + 41);
    public static final String eventId5042 = Integer.toString(idBase5000 + 42);
    public static final String eventId5043 = Integer.toString(idBase5000 + 43);
    public static final String eventId5044 = Integer.toString(idBase5000 + 44);
    public static final String eventId5045 = Integer.toString(idBase5000 + 45);
    public static final String eventId5046 = Integer.toString(idBase5000 + 46);
    public static final String eventId5047 = Integer.toString(idBase5000 + 47);
    public static final String eventId5048 = Integer.toString(idBase5000 + 48);
    public static final String eventId5049 = Integer.toString(idBase5000 + 49);
    public static final String eventId5050 = Integer.toString(idBase5000 + 50);
    public static final String eventId5051 = Integer.toString(idBase5000 + 51);
    public static final String eventId5052 = Integer.toString(idBase5000 + 52);
    public static final String eventId5053 = Integer.toString(idBase5000 + 53);
    public static final String eventId5054 = Integer.toString(idBase5000 + 54);
    public static final String eventId5055 = Integer.toString(idBase5000 + 55);
    public static final String eventId5056 = Integer.toString(idBase5000 + 56);
    public static final String eventId5057 = Integer.toString(idBase5000 + 57);

    /**
     * Sixth block: "6001" through "6008".
     */
    private static int idBase6000 = 6000;
    public static final String eventId6001 = Integer.toString(idBase6000 + 1);
    public static final String eventId6002 = Integer.toString(idBase6000 + 2);
    public static final String eventId6003 = Integer.toString(idBase6000 + 3);
    public static final String eventId6004 = Integer.toString(idBase6000 + 4);
    public static final String eventId6005 = Integer.toString(idBase6000 + 5);
    public static final String eventId6006 = Integer.toString(idBase6000 + 6);
    public static final String eventId6007 = Integer.toString(idBase6000 + 7);
    public static final String eventId6008 = Integer.toString(idBase6000 + 8);

    /**
     * Seventh block: "7001" through "7004".
     */
    private static int idBase7000 = 7000;
    public static final String eventId7001 = Integer.toString(idBase7000 + 1);
    public static final String eventId7002 = Integer.toString(idBase7000 + 2);
    public static final String eventId7003 = Integer.toString(idBase7000 + 3);
    public static final String eventId7004 = Integer.toString(idBase7000 + 4);

    /**
     * Eighth block: "8001" through "8012".
     */
    private static int idBase8000 = 8000;
    public static final String eventId8001 = Integer.toString(idBase8000 + 1);
    public static final String eventId8002 = Integer.toString(idBase8000 + 2);
    public static final String eventId8003 = Integer.toString(idBase8000 + 3);
    public static final String eventId8004 = Integer.toString(idBase8000 + 4);
    public static final String eventId8005 = Integer.toString(idBase8000 + 5);
    public static final String eventId8006 = Integer.toString(idBase8000 + 6);
    public static final String eventId8007 = Integer.toString(idBase8000 + 7);
    public static final String eventId8008 = Integer.toString(idBase8000 + 8);
    public static final String eventId8009 = Integer.toString(idBase8000 + 9);
    public static final String eventId8010 = Integer.toString(idBase8000 + 10);
    public static final String eventId8011 = Integer.toString(idBase8000 + 11);
    public static final String eventId8012 = Integer.toString(idBase8000 + 12);

    /**
     * Ninth block: "9001" through "9008". These are the last ids the aliases below can point at.
     */
    private static int idBase9000 = 9000;
    public static final String eventId9001 = Integer.toString(idBase9000 + 1);
    public static final String eventId9002 = Integer.toString(idBase9000 + 2);
    public static final String eventId9003 = Integer.toString(idBase9000 + 3);
    public static final String eventId9004 = Integer.toString(idBase9000 + 4);
    public static final String eventId9005 = Integer.toString(idBase9000 + 5);
    public static final String eventId9006 = Integer.toString(idBase9000 + 6);
    public static final String eventId9007 = Integer.toString(idBase9000 + 7);
    public static final String eventId9008 = Integer.toString(idBase9000 + 8);

    /**
     * Names some callers use for ids of the blocks above: starting a stream from outside the
     * panel logs the panel's start event, and scrolling a live-now row logs the same id wherever
     * the row is shown. Sharing a video card and the mic-and-game-audio choice take ids that no
     * other event uses.
     */
    public static final String EVENT_START_STREAM = eventId2012;
    /**
     * Each alias holds the same string as its source, here "1010". An alias must stay below the
     * constant it reads, or the source would be used before it is initialized.
     */
    public static final String LIVE_NOW_SCROLL = eventId1010;
    public static final String SHARE = eventId1012;
    /**
     * A second name for SHARE, so both hold "1012".
     */
    public static final String SHARE_EVENT = SHARE;
    /**
     * Resolves to "5014", which is eventId5014 from the fifth block.
     */
    public static final String eventIdMicGameAudio = eventId5014;
}
