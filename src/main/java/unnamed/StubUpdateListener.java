package unnamed;

/**
 * Outcome of a store update request (HttpRequest2), one callback per result: for an update check
 * 0 = no matching application, 1 = no update needed, 2 = update available, 3 = the check failed
 * (any other code, or no reply); for a download request 4 = download URL got, 5 = download not
 * available.
 */
public interface StubUpdateListener {
    void onStatusZero(StubUpdateResponse responseData);

    void onStatusOne(StubUpdateResponse responseData);

    void onStatusTwo(StubUpdateResponse responseData);

    void onStatusThree(StubUpdateResponse responseData);

    void onStatusFour(StubUpdateResponse responseData);

    void onStatusFive(StubUpdateResponse responseData);
}
