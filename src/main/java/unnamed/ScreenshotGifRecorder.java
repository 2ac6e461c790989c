package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quramsoft.agifEncoder.QuramAGIFEncoder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

/**
 * Captures config.getFps() screenshots on one thread and encodes them into a GIF on another. The
 * threads talk only through Handler messages whose Bundle carries a command under "COMMAND_GIF".
 */
public class ScreenshotGifRecorder {

    private static String LOG_TAG = "GameLive-LSSThread";
    ScreenshotThread screenshotThread;
    GifEncodeThread gifThread;
    Handler mainHandler;
    Context context;
    private int frameCount = 0;
    private int frameIndex = 0;
    private int encodedFrames = 0;
    private int skippedFrames = 0;
    private GifManager appHelper;
    private GifMetaData config;

    /**
     * Metadata 0 is read once here. Both threads take frame count, GIF size and delays from this
     * object.
     */
    ScreenshotGifRecorder(Handler mainHandler) {
        GifManager old = appHelper;
        appHelper = GifManager.getInstance(null, null);
        config = GifManager.getMetaData(0);
        this.mainHandler = mainHandler;
        context = GifManager.getAppContext();

    }

    /**
     * Creates a {@link GifEncodeThread} writing to the given path (or to the
     * default result.gif when the path is null) and starts it.
     *
     * @param outputGifPath
     */
    public void startGifEncoding(String outputGifPath) {
        /** Starting handler and sharing it to encoding thread */
        gifThread = new GifEncodeThread(mainHandler, outputGifPath);
        gifThread.start();
    }

    /**
     * Starts a {@link ScreenshotThread} that captures the configured number of
     * frames, with the configured delay between them, and sends them to the
     * handler of the started {@link #gifThread} for encoding.
     */
    public void startScreenshots() {
        Log.i(LOG_TAG, " Startimg screenshot thread");

        /** Passing GifEncodeThread internal handler so that encoding message
         * will be processed in encoder thread */
        screenshotThread = new ScreenshotThread(mainHandler, gifThread.handler);
        screenshotThread.start();


    }

    /**
     *  Shuts down the {@link GifEncodeThread} by quitting its looper.
     */
    public void stopGifEncoder() {
        Log.i(LOG_TAG, " Stopping gif Encoder thread");
        // The handler stays null until the encoder thread has reached run().
        if (gifThread.handler != null) {
            // Quitting the looper makes Looper.loop() return, which ends the encoder thread.
            // Messages still queued are discarded.
            gifThread.handler.getLooper().quit();
        } else {
            Log.i(LOG_TAG, " gifEncodeThread Handle is null");
        }


    }

    /**
     *  <p>
     *      This thread captures screenshots of the screen.
     *  </p>
     *
     *  <p>
     *      Each bitmap is sent as a message to {@link ScreenshotThread#replyHandler},
     *      the encoder thread's handler passed in {@link #startScreenshots()}.
     *  </p>
     */
    class ScreenshotThread extends Thread {

        private Handler gifHandler, replyHandler;

        /**
         *
         * @param gifHandler handler of the recorder's caller; kept but not used
         * @param replyHandler handler of the encoder thread that receives the captured bitmaps
         */
        ScreenshotThread(Handler gifHandler, Handler replyHandler) {

            this.gifHandler = gifHandler;
            this.replyHandler = replyHandler;
        }

        private void sendFrameWithoutBitmap(int count) {
            Bundle messageBundle = new Bundle();
            messageBundle.putInt("COMMAND_GIF_BITMAP_COUNT", count);
            messageBundle.putSerializable("COMMAND_GIF", GifConstants.GifStage.GIF_BITMAP);
            Message msg = replyHandler.obtainMessage();
            msg.setData(messageBundle);
            replyHandler.sendMessage(msg);
        }

        @Override
        public void run() {


            Log.i(LOG_TAG, " Screenshot thread started ");


            // frames counts attempts, not delivered bitmaps. A capture that throws a caught
            // exception still advances it, so the encoder may receive fewer than maxFrames
            // bitmaps.
            int frames = 0;

            /** Number of frames to capture */
            int maxFrames = config.getFps();

            while (frames < maxFrames) {

                if (GifConstants.debugEnabled) Log.i(LOG_TAG, " Frame : " + (frames + 1));


                try {
                    /** Taking screens shot */
                    Bitmap bitmap = Bitmap.createScaledBitmap(ScreenshotUtil.captureScreen(context, 0, 0, 0),
                            config.getGifWidth(), config.getGifHeight(), false);

                    /** Creating a bundle so that various kind of events
                     can be posted along with capturede bitmaps*/

                    Bundle messageBundle = new Bundle();

                    //Bundle will share the bitmap count
                    messageBundle.putInt("COMMAND_GIF_BITMAP_COUNT", frames + 1);

                    /** Setting the command to the encoder thread to encode the
                     * gif bitmap */
                    messageBundle.putSerializable("COMMAND_GIF", GifConstants.GifStage.GIF_BITMAP);

                    /** Setting the bitmap screenshot taken to encode as part of
                     * gif frame */
                    messageBundle.putParcelable("COMMAND_GIF_BITMAP", bitmap);

                    Message msg = replyHandler.obtainMessage();
                    msg.setData(messageBundle);
                    replyHandler.sendMessage(msg);
                    if (GifConstants.debugEnabled)
                        Log.i(LOG_TAG, " Taken screen shot now Sleeping for " + config.getFrameDelay());
                    // The sleep comes after the send, so the gap between captures is the capture
                    // time plus getFrameDelay() milliseconds.
                    Thread.sleep(config.getFrameDelay());


                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    sendFrameWithoutBitmap(frames + 1);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    sendFrameWithoutBitmap(frames + 1);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    sendFrameWithoutBitmap(frames + 1);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the current sleep short. The loop then continues with
                    // the next frame.
                    e.printStackTrace();
                }

                /** Incremmting the frame count */
                frames++;
            }

            // Debug builds append one timestamped line per run to the debug file and create the
            // file first if it does not exist.
            if (GifConstants.debugEnabled) {
                String dataToAppend = "LIVE_SCREENSHOT -> " + new Date().toString() + "\t";
                dataToAppend += " FRAMES : 30\n";
                if (!new File(GifConstants.debugFilePath).exists()) {
                    try {
                        new File(GifConstants.debugFilePath).createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                ScreenshotUtil.appendToFile(GifConstants.debugFilePath, dataToAppend);
            }
        }
    }

    /**
     * The below thread will be responsible for encoding.
     *
     * @see Thread
     * <p>
     * It will be started from {@link #startGifEncoding(String)} method
     * <p>
     * responsible events :
     * <p>
     * 1. Encoding gif
     */

    class GifEncodeThread extends Thread {

        /**
         * Created on the encoder thread inside run() and read by other threads. It is null before
         * run() starts.
         */
        public Handler handler;
        GifConstants.GifMessage state;
        QuramAGIFEncoder encoder;
        private Handler mainHandler;
        private String outputPath;

        /**
         * The encoder size is fixed here from config, and the capture thread scales frames to the
         * same width and height.
         */
        GifEncodeThread(Handler mainHandler, String gifPath) {

            this.mainHandler = mainHandler;
            this.outputPath = gifPath;
            if (outputPath == null) {

                this.outputPath = GifConstants.gifDataDir + File.separator + "result.gif";
            }
            encoder = new QuramAGIFEncoder();
            encoder.setDelay(config.getFrameInterval());
            encoder.setDispose(0);
            encoder.setRepeat(0);
            encoder.setGlobalSize(config.getGifWidth(), config.getGifHeight());
            encoder.setSize(config.getGifWidth(), config.getGifHeight());
            encoder.setDither(1);


        }

        @Override
        public void run() {

            Log.i(LOG_TAG, " GifEncodeThread started ");

            /**Preparing the message queue handler for this thread
             * so that it can handler messages coming from screenshotThread
             */
            Looper.prepare();

            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    /** Taking out the bundle and reading the command,
                     * the frame count and the bitmap from it
                     */
                    Bundle bundle = msg.getData();
                    // Every message on this handler must carry a GifStage under "COMMAND_GIF". The
                    // debug log and the switch both dereference it.
                    GifConstants.GifStage currentState = (GifConstants.GifStage) bundle.getSerializable("COMMAND_GIF");
                    // A missing count reads as 0, so such a message never triggers finishing
                    // unless getFps() is 0.
                    int count = bundle.getInt("COMMAND_GIF_BITMAP_COUNT");

                    if (GifConstants.debugEnabled) {
                        Log.i(LOG_TAG, " Command from screenshot thread : " + currentState.toString());
                    }

                    /** Based on the command received we will take the action for now
                     * we have single task i.e to encode the gif */
                    switch (currentState) {

                        case GIF_BITMAP:

                            Bitmap incomingBitmap = bundle.getParcelable("COMMAND_GIF_BITMAP");

                            /** Adding incoming bitmap for encoding into the addFrametTP */
                            if (incomingBitmap != null) {

                                // The encoder receives a mutable ARGB_8888 copy, not the bitmap
                                // unparcelled from the message.
                                Bitmap copyBitmap = incomingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                if (GifConstants.debugEnabled) {
                                    Log.i(LOG_TAG, " Passing bitmap to Gif Encoder : " +
                                            copyBitmap.getWidth() + " X " + copyBitmap.getHeight());
                                }

                                // Every frame is placed at the origin and covers the whole GIF.
                                encoder.setPosition(0, 0);

                                /** Adding bitmap to encoder */
                                encoder.addFrameTP(copyBitmap);
                            } else {
                                Log.i(LOG_TAG, " Screenshotthread bitmap is null");
                            }
                            break;
                        default:
                            Log.i(LOG_TAG, " Default option in GIF Encoder therad");
                    }

                    /** Based on the target count we will stop consuming the message and
                     * finish encoding and share it to main thread */

                    if (count == config.getFps()) {

                        if (GifConstants.debugEnabled) {
                            Log.i(LOG_TAG, " GIF Encoding completed for required" +
                                    " frames :  " + count + " , notifiying Main Thread to shout down encoding thread");
                        }

                        /** Done encoding */
                        encoder.finish();

                        /** Notifying the main thread that encoding is done */

                        Bundle threadShutdownBundle = new Bundle();
                        // mainHandler gets two kinds of value under the same key: a GifMessage
                        // state (READY or FAILED) from run(), and GIF_ENCODER_JOB_DONE here.
                        threadShutdownBundle.putSerializable("COMMAND_GIF", GifConstants.GifMessage.GIF_ENCODER_JOB_DONE);

                        /** Creating a new message to be shared to main thread for notifiying */
                        Message shutDownMessage = mainHandler.obtainMessage();
                        shutDownMessage.setData(threadShutdownBundle);
                        mainHandler.sendMessage(shutDownMessage);
                    }

                }
            };

            //Done creating handler to consume events

            /** Starting the quram encoder by providing it the output gif path */
            if (encoder.start(outputPath)) {

                Log.e(LOG_TAG, "quram encoder start sucess");
                state = GifConstants.GifMessage.GIF_ENCODER_THREAD_READY;
            } else {
                //failed to start the encoder
                if (GifConstants.debugEnabled) {
                    Log.d(LOG_TAG, " GIF ENCODINg failed byy QURAM : " + outputPath);
                }
                // On failure the looper still starts, so the main thread must act on the FAILED
                // state it receives.
                state = GifConstants.GifMessage.GIF_ENCODER_THREAD_FAILED;
            }

            /** Notifying the main thread whether the encoder is ready */
            if (GifConstants.debugEnabled) {
                Log.i(LOG_TAG, " Notifiying main thread that GifEncoder thread" +
                        " is ready for recieving  message queue for encoding GIF");
            }

            //making a bundle and passing the encoder state to main thread
            Bundle recieve = new Bundle();
            recieve.putSerializable("COMMAND_GIF", state);

            //making Message instance , passing bundle and sendig message
            Message msg = mainHandler.obtainMessage();
            msg.setData(recieve);
            mainHandler.sendMessage(msg);

            /** Processing messages until the looper is quit */
            Looper.loop();
        }


    }


}
