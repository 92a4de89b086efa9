package apache.rio.kluas_update.listener;

/**
 * Callbacks of AppHttpReq.doDownload, all on the main thread.
 */
public interface UpdateListener {
    /** Percent done, 0 to 100, each value once. */
    void inProgress(int progress);

    /** Full path of the downloaded file. */
    void onSuccess(String path);

    void onFailed(String message);

    /** The update flow is over and the caller may go on to its main screen. */
    void onGoMain();
}
