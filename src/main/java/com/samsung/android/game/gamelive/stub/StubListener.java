package com.samsung.android.game.gamelive.stub;

import unnamed.StubUpdateResponse;

/**
 * Listener for app update checks.
 * <p>
 *    According to how the calling process goes, the callback methods will be invoked according to following scenario and order.
 * </p>
 *
 * <pre>
 * 1. Check if the app is a matching application.
 *     -  In case that it is not a matching application:
 *           {@link #onNoMatchingApplication(StubUpdateResponse)} is invoked and the calling process is finished
 * 2. Check if the update check can be done
 *     - In case that the update check fails:
 *           {@link #onUpdateCheckFail(StubUpdateResponse)} is invoked and the calling process is finished
 * 3. Check if the update of the app is available
 *     - In case that the update is available:
 *           {@link #onUpdateAvailable(StubUpdateResponse)} is invoked.
 *       In case that the update is not available:
 *           {@link #onUpdateNotNecessary(StubUpdateResponse)} is invoked.
 * 4. Get the APK file download url.
 *     - In case that getting the download url is failed:
 *           {@link #onGetDownloadUrlFail(StubUpdateResponse)} is invoked and the calling process is finished
 *</pre>
 */
public interface StubListener {
    /**
     * No matching application.
     *
     * @param   stubData the {@link StubUpdateResponse} instance which contains the error information.
     * @see     StubUpdateResponse
     */
    void onNoMatchingApplication(StubUpdateResponse stubData);

    /**
     * The update check failed.
     * @param   stubData the {@link StubUpdateResponse} instance which contains the error information.
     * @see     StubUpdateResponse
     */
    void onUpdateCheckFail(StubUpdateResponse stubData);

    /**
     * The update of the app is available.
     * @param   stubData the {@link StubUpdateResponse} instance which contains the information about the update.
     * @see     StubUpdateResponse
     */
    void onUpdateAvailable(StubUpdateResponse stubData);

    /**
     * The update of the app is not available.
     * @param   stubData the {@link StubUpdateResponse} instance which contains the information about the update.
     * @see         StubUpdateResponse
     */
    void onUpdateNotNecessary(StubUpdateResponse stubData);

    /**
     * The APK file downloading url is got.
     * @param   stubData the {@link StubUpdateResponse} instance which contains the information about the APK file.
     * @see     StubUpdateResponse
     */
    void onGetDownloadUrlSuccess(StubUpdateResponse stubData);

    /**
     * Failed to get the APK file downloading url.
     * @param   stubData the {@link StubUpdateResponse} instance which contains the information about the error.
     * @see         StubUpdateResponse
     */
    void onGetDownloadUrlFail(StubUpdateResponse stubData);

    /**
     * Success to download the APK file.
     * @param   path the path of downloaded APK file
     */
    void onDownloadApkSuccess(String path);

    /**
     * Failed to download the APK file.
     */
    void onDownloadApkFail();
}
