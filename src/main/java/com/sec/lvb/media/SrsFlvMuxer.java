/*
 * Turns MediaCodec H.264 and AAC output into FLV tags and publishes them over RTMP, and can also
 * write them to a local FLV file. Encoder samples enter through writeSampleData. There
 * FlvTagWriter splits Annex B video into NAL units with NaluParser and AnnexBScanner, builds AVC
 * and AAC sequence headers and data tags, rebases timestamps and puts FlvPacket objects on
 * packetQueue. A worker thread started by start drains that queue in batches or one tag at a time.
 * It caches the latest sequence headers, sends each tag through the static RtmpPublisher and
 * reports transfer sizes and times to a BandwidthEstimator, which a second thread polls on a fixed
 * interval. stop hands the network shutdown to a background thread, and the constructor and start
 * join that thread before connecting again; much of the state is static or kept in RtmpState, so
 * every instance shares it.
 */
package com.sec.lvb.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;

import com.sec.lvb.media.bandwidth.BandwidthEstimator;
import com.sec.lvb.media.rtmp.RtmpPublisher;
import com.sec.lvb.media.rtmp.state.RtmpState;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class SrsFlvMuxer extends ILVBMuxer {

	private static final String LOG_TAG = MediaUtils.getLogTag(SrsFlvMuxer.class);

    /**
     * Static, so every instance shares one publisher; the constructor replaces it and disconnect
     * shuts it down.
     */
    private static RtmpPublisher publisher;
    /**
     * Worker that drains packetQueue; stop interrupts it and sets it to null.
     */
    private static Thread workerThread;
    /**
     * Thread that calls the bandwidth estimator periodically; stop interrupts it and sets it to
     * null.
     */
    private static Thread uploadThread;
    /**
     * Monitor the worker waits on for up to 500 ms when the queue is empty; enqueue notifies it so
     * new tags are sent without waiting out the timeout.
     */
    private final Object queueLock = new Object();
    /**
     * Set false by both start methods and true by stop.
     */
    public static boolean stopped = false;
    public static int pendingCount = 0;
    private String url;
    /**
     * Becomes true when a video sample containing an IDR slice (NAL type 5) is parsed. While it is
     * false, audio samples, non-IDR slices and tags after a reconnect are dropped. It is reset by
     * a successful connect and whenever an SPS or PPS is parsed.
     */
    private static boolean firstIdrSeen = false;
    /**
     * Local FLV copy, opened only when LVBMuxer.mFLVFileDump is set; writeBytes does nothing while
     * it is null.
     */
    private static FileOutputStream dumpStream;
    /**
     * Volatile so awaitDisconnect, called from the constructor or start, sees the thread most
     * recently started by stop.
     */
    private static volatile Thread disconnectThread;

    /**
     * Created anew by each startWorker call; the worker reports every send pass to it, and the
     * upload thread asks it for estimates.
     */
    public static BandwidthEstimator bandwidthEstimator = null;
    /**
     * Base values subtracted from the pts of audio and video tags in queueTag; set to the pts seen
     * while a reconnect flag is raised, and reset to zero by stop.
     */
    public int audioTimestamp = 0;
    public int videoTimestamp = 0;
    /**
     * Copies of the video format's csd-0 and csd-1 and of the audio format's csd-0, made by
     * setVideoFormat and setAudioFormat.
     */
    private ByteBuffer videoSpsBuffer;
	private ByteBuffer videoPpsBuffer;
	private ByteBuffer audioConfigBuffer;

    /**
     * Microseconds between estimates; the first estimate waits twice this long, 10 seconds with
     * the default.
     */
    private long bandwidthIntervalUs = 5000000L; //Default is 5 seconds
    private FlvTagWriter tagWriter = new FlvTagWriter();
    /**
     * True until the first keyframe video tag reaches queueTag; video tags before it are dropped.
     * stop sets it back to true.
     */
    private boolean awaitingKeyframe = true;
    /**
     * Filled by the encoder thread through enqueue and drained only by the worker thread; stop
     * clears it.
     */
    private ConcurrentLinkedQueue<FlvPacket> packetQueue = new ConcurrentLinkedQueue<FlvPacket>();
    /**
     * Set when the worker pauses for 2.5 s; the next pass clears it and restarts the 2 s idle
     * window.
     */
    private boolean paused = false;
    /**
     * Time in ms from which the worker measures its 2 s idle window; refreshed when the worker
     * resumes and when a backlog builds up.
     */
    private long lastFlushTime = 0L;
    /**
     * Latest video and audio sequence header tags seen by the worker. Data tags of a type are sent
     * only once the header for that type is cached, and both headers are resent after an RTMP
     * restart. disconnect clears them.
     */
    private static FlvPacket videoHeader;
    private static FlvPacket audioHeader;
    /**
     * True while the worker sends batches of up to 10 tags; false while it sends one tag per pass
     * after a slow pass.
     */
    private Boolean normalMode = true;
    /**
     * Counts down the passes spent in one-at-a-time mode; the worker may return to batch mode only
     * once it reaches zero.
     */
    private int modeCounter = 10;
    /**
     * Holds the tags polled in one pass; its length matches the batch limit of 10 used by the
     * worker.
     */
    private FlvPacket[] packetBatch = new FlvPacket[10];
    /**
     * Their size fields hold the lengths of the copied codec config buffers; a zero video size
     * makes writeVideoSample look for SPS and PPS inside the first sample instead.
     */
    private MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
	private MediaCodec.BufferInfo spsBufferInfo = new MediaCodec.BufferInfo();
	private MediaCodec.BufferInfo ppsBufferInfo = new MediaCodec.BufferInfo();
	private Context context;

    /**
     * Joins any disconnect still running from a previous stop before replacing the static
     * publisher, because disconnect reads the static field when it runs and would otherwise shut
     * down the new publisher.
     */
    public SrsFlvMuxer(Context mContext) {
    	Log.i(LOG_TAG, "SrsFlvMuxer ");
    	context = mContext;
    	awaitDisconnect();
        publisher = new RtmpPublisher();
    	try {
			// A dump path that cannot be opened only prints the stack trace; streaming goes on
			// without a file.
			if (LVBMuxer.mFLVFileDump)
				dumpStream = new FileOutputStream(LVBMuxer.mFilePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    }

    /**
     * Exposes the publisher's pending-video counter, which enqueue increments once per queued
     * video tag; returns null when there is no publisher.
     */
    public AtomicInteger getPendingCounter() {
        if(publisher == null) return null; else return publisher.getPendingVideoCount();
    }

    @Override
    public int addTrack(MediaFormat format) {
    	Log.i(LOG_TAG, "Format addTrack" + format);
    	// Track index 100 for H.264 and 101 for every other format are the values writeSampleData
    	// checks. Any non-AVC format is handled as audio, so it is read for channel count, sample
    	// rate and csd-0.
    	if (format.getString("mime").contentEquals("video/avc")) {
    		tagWriter.setVideoFormat(format);
    		return 100;
    	}
    	else {
    		tagWriter.setAudioFormat(format);
    		return 101;
    	}
    }

    /**
     * Static so it can run on the disconnect thread. An IllegalStateException from closeStream is
     * ignored so that shutdown and the state reset still happen. Clearing the cached headers means
     * a later worker sends no data tags until new headers pass through it.
     */
    public static void disconnect() {
        try {
        	publisher.closeStream();
        }catch(IllegalStateException e) {
        }
    	publisher.shutdown();
        RtmpState.connected = false;
        videoHeader = null;
        audioHeader = null;
    }

    /**
     * Connects and publishes to the stream name live only when not already connected, and returns
     * RtmpState.connected, which publish sets. An IOException goes to the default uncaught
     * exception handler; an IllegalStateException is only logged, and the state stays unconnected.
     */
    private static boolean connectWithUrl(String url)
    {
        try {
            if(!RtmpState.connected) {
                Log.i(LOG_TAG, String.format("worker: connecting to RTMP server by url=%s\n", url));
                if (publisher.connect(url)) {
                    RtmpState.connected = publisher.publish("live");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
        catch(IllegalStateException e){
            e.printStackTrace();
            Log.d(LOG_TAG,"IllegalStateException publisher.publish()");
        }
		return RtmpState.connected;
	}

	/**
	 * Waits for the thread started by the latest stop. If the wait is interrupted, the interrupt
	 * flag is restored and the caller goes on without waiting.
	 */
	private static void awaitDisconnect() {
		Thread t = disconnectThread;
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Clearing firstIdrSeen after a successful connect makes the writer drop audio and non-IDR
	 * video until the next IDR frame, so the stream starts on a keyframe.
	 */
	public static boolean connect(String url)
    {
        boolean result = false;
		if (!connectWithUrl(url)) {
        	Log.i(LOG_TAG, "connect failed");
		}
		else {
			firstIdrSeen = false;
			result = true;
		}
		return result;
	}

    /**
     * Drops the tag silently while disconnected. Otherwise the whole backing array of data goes to
     * the publisher; that array is exactly the tag body, because queueTag allocates it to the
     * payload length.
     */
    private void sendPacket(FlvPacket flvTag) {
        if (!RtmpState.connected || flvTag == null) {
            return;
        }
        if (flvTag.isVideo()) {
			publisher.publishVideoData(flvTag.data.array(), flvTag.timestamp);
		} else if (flvTag.isAudio()) {
			publisher.publishAudioData(flvTag.data.array(), flvTag.timestamp);
		}
        Log.d(LOG_TAG, String.format("worker: send frame type=%d, dts=%d, size=%dB",
                flvTag.tagType, flvTag.timestamp, flvTag.data.array().length));
    }
    public void writeBytes(byte[] array) throws IOException {
    	if (dumpStream != null)
    		dumpStream.write(array);
    }
    /**
     * Delays the first estimate by two intervals, 10 s with the default.
     */
    private void scheduleBandwidthCheck() {
    	startBandwidthThread(bandwidthIntervalUs * 2L);
    }
    /**
     * initialDelayUs and bandwidthIntervalUs are in microseconds and are divided by 1000 for
     * SystemClock.sleep. SystemClock.sleep does not throw on interrupt, so an interrupt from stop
     * ends the loop only at the next check after the current sleep.
     */
    private void startBandwidthThread(final long initialDelayUs) {
    	Log.i(LOG_TAG, "checkUploadBW()" );
    	uploadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(initialDelayUs / 1000L);
				while(!Thread.interrupted())
	            {
					Log.i(LOG_TAG, "checkUploadBW() 1");
					if (bandwidthEstimator != null)
						bandwidthEstimator.estimateBandwidth();
					else
						Log.i(LOG_TAG, "estimateBandwidth failed");
					Log.i(LOG_TAG, "checkUploadBW() 2");
					SystemClock.sleep(bandwidthIntervalUs / 1000L);
					Log.i(LOG_TAG, "checkUploadBW() 3");
				}
			}
		});
		uploadThread.start();
	}
	@Override
	public void setOnInfoListener(LVBMuxer.OnInfoListener onInfoListener) {
		Log.i(LOG_TAG, "setOnInfoListener 1");
        super.setOnInfoListener(onInfoListener);
    }
	@Override
	public void setUrl(String url) {
		Log.i(LOG_TAG, "Url = "+ url);
		this.url = url;
	}
	/**
	 * The segment duration is ignored; both start variants join a pending disconnect, reset the
	 * retry count, connect and start the worker. The worker starts even when connect fails;
	 * sendPacket then drops tags until RtmpState.connected turns true.
	 */
	@Override
	public void start(int segmentDurationMs)
	{
		Log.i(LOG_TAG, "start segmentDurationSec");
		awaitDisconnect();
		stopped = false;
		RtmpState.retryCount = 0;
		connect(url);
		startWorker(url);
	}

    @Override
    public void start()
    {
		Log.i(LOG_TAG, "start");
		// Awaiting the disconnect first keeps an earlier stop from shutting down the connection
		// made here.
		awaitDisconnect();
    	stopped = false;
    	RtmpState.retryCount = 0;
		connect(url);
		startWorker(url);
    }

	/**
	 * Builds a new BandwidthEstimator from the current video format, which is null if no video
	 * track was added. It then starts the upload thread, writes the FLV file header and metadata
	 * to the dump, and starts the worker.
	 */
	public void startWorker(String url) {
		bandwidthEstimator = new BandwidthEstimator(new Socket(), tagWriter.getVideoFormat(), context, 0, 0);
		bandwidthEstimator.setOnInfoListener(mOnInfoListener);
		scheduleBandwidthCheck();
		try {
			// The header and metadata go ahead of every tag written to the dump, as the FLV file
			// layout requires.
			if (LVBMuxer.mFLVFileDump) {
				tagWriter.writeFlvHeader();
				tagWriter.writeMetaData();
			}
			// Starts the 2 s idle window used by the worker's pause logic.
			lastFlushTime = System.currentTimeMillis();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Sends queued FLV tags, either in batches of up to 10 (normal mode) or one at a time
		workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
            	// batchedPackets and timeTaken survive across passes, so a pass that ends in an
            	// exception leaves the mode switch using the timing of the last completed pass.
            	int batchedPackets = 0;
            	long timeTaken = 0L;
                while (!Thread.interrupted()) {
                    // Each run of this loop is one pass: poll, send, measure, then adjust the mode
                    // and the pause state.
                    while (!packetQueue.isEmpty()) {
                        long startTime = 0L;
                        startTime = System.nanoTime();
                        try {
                        	// Resuming after a pause restarts the idle window, so the worker does
                        	// not pause again at once.
                        	if (paused) {
                            	Log.i(LOG_TAG, "Resume Current TimeUS" + System.currentTimeMillis());
                    			lastFlushTime = System.currentTimeMillis();
                            	paused = false;
                        	}
                        	// After an RTMP restart the cached sequence headers are sent before
                        	// any data so the server can decode what follows; sendPacket skips a
                        	// null header.
                        	if (RtmpState.mRestartedRTMP) {
                        		Log.i(LOG_TAG, "mRestartedRTMP " + RtmpState.mRestartedRTMP);
	                            sendPacket(videoHeader);
	                            sendPacket(audioHeader);
	                            RtmpState.mRestartedRTMP = false;
                        	}
                        	long startTimeMs = System.currentTimeMillis();

                        	// Batch mode polls up to 10 tags, and batchedPackets ends as the
                        	// number actually polled, for example 4 when only 4 were queued.
                        	// Header tags are cached here but are sent by the send loop below like
                        	// any other tag.
                        	if (normalMode) {
                                for (int i = 0; i < 10; i++) {
                                	if((packetBatch[i] = packetQueue.poll()) != null) {
                                        batchedPackets = i + 1;
                                		if (packetBatch[i].isHeader()) {
                                			if (packetBatch[i].isVideo()) {
	                                			Log.i(LOG_TAG, "Saving Video Header");
	                                			videoHeader = packetBatch[i];
	                                		}
	                                		else if (packetBatch[i].isAudio()) {
	                                			Log.i(LOG_TAG, "Saving Audio Header");
	                                			audioHeader = packetBatch[i];
	                                		}
                                		}
	                                }
                                	else {
                                        batchedPackets = i;
                                        break;
                                	}
                                }
                        	}
                        	else {
                        		// One-at-a-time mode polls a single tag and sends a header at once
                        		// after caching it. The send loop below skips headers in this
                        		// mode, so each header is sent only once.
                        		packetBatch[0] = packetQueue.poll();
                        		batchedPackets = 1;
                        		if (packetBatch[0].isHeader()) {
                        			if (packetBatch[0].isVideo()) {
                            			Log.i(LOG_TAG, "sendFlvTag(send_packet) Video Header");
                            			videoHeader = packetBatch[0];
                    					sendPacket(videoHeader);
                            		}
                            		else if (packetBatch[0].isAudio()) {
                            			Log.i(LOG_TAG, "sendFlvTag(send_packet) Audio Header");
                            			audioHeader = packetBatch[0];
                    					sendPacket(audioHeader);
                            		}
                 				}
                        	}
                            // In batch mode each tag is sent only if the header of its own type is
                            // cached, so data that arrives before its header is dropped. In
                            // one-at-a-time mode the loop runs once and sends packetBatch[0]
                            // unless it is a header.
                            for (int j = 0; j < batchedPackets; j++) {
                                if(normalMode && (packetBatch[j].isVideo() && videoHeader != null)) {
                                    sendPacket(packetBatch[j]);
                                }
    	                        else if(normalMode && (packetBatch[j].isAudio() && audioHeader != null)) {
    	                        	sendPacket(packetBatch[j]);
                                }
                                else if (!normalMode && !packetBatch[0].isHeader() && (packetBatch[0].isVideo() && videoHeader != null)) {
                                    sendPacket(packetBatch[0]);
                                }
    	                        else if (!normalMode && !packetBatch[0].isHeader() && (packetBatch[0].isAudio() && audioHeader != null)) {
    	                        	sendPacket(packetBatch[0]);
                                }
                            }
                            // Bytes are summed over every packet of the pass while the time
                            // covers the whole pass. Example: 12,500 bytes in 100,000 us gives
                            // 12,500 * 8 * 1,000,000 / 100,000 = 1,000,000 bps, logged as about
                            // 977. A zero time gives Infinity, not an exception, because the
                            // division is in double.
                            long transferTimeUs = (System.nanoTime() - startTime) / 1000;
                            int bytesSent = 0;
                            for (int k = 0; k < batchedPackets; k++) {
                                bytesSent += packetBatch[k].data.array().length;
                            }
                            double bandwidth_bps = ((double)bytesSent * 8 * 1000000) / transferTimeUs;
                            // Per-tag logging happens only in one-at-a-time mode, where the
                            // measurement covers exactly one tag; the printed value is bps divided
                            // by 1024.
                            if(!normalMode) {
                            	if (packetBatch[0].isVideo()) {
                            		if (packetBatch[0].isKeyframe()) {
                            			Log.i(LOG_TAG, String.format("addBandwidthMeasurements() : Video(I) - bandwidth_bps = %9.0f Kbps, TransferBytes = %8d B, TransferTimeUs = %8d Us", 
                								bandwidth_bps/1024, packetBatch[0].data.array().length, transferTimeUs));
                            		}
                            		else {
                            			Log.i(LOG_TAG, String.format("addBandwidthMeasurements() : Video(B/P) - bandwidth_bps = %9.0f Kbps, TransferBytes = %8d B, TransferTimeUs = %8d Us", 
                    								bandwidth_bps/1024, packetBatch[0].data.array().length, transferTimeUs));
                            		}
                            	}
                            	else {
                            		Log.i(LOG_TAG, String.format("addBandwidthMeasurements() : Audio - bandwidth_bps = %9.0f Kbps, TransferBytes = %8d B, TransferTimeUs = %8d Us",
                    								bandwidth_bps/1024, packetBatch[0].data.array().length, transferTimeUs));
                            	}
                            }
                            // Every pass reports one measurement with the byte total and duration
                            // of that pass in microseconds.
                            bandwidthEstimator.addBandwidthMeasurement(bytesSent, transferTimeUs, 1);
                            timeTaken = (System.currentTimeMillis() - startTimeMs);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(workerThread, e);
                        } catch(NullPointerException e) {
                            Log.i(LOG_TAG, "" + e);
            			}
        				// Batch mode drops to one-at-a-time when a pass took more than 50 ms while
        				// fewer than 10 tags were waiting. One-at-a-time returns to batch mode
        				// only on a pass under 50 ms once modeCounter has counted down. The
        				// counter is checked before it is decremented, so after a switch sets it
        				// to 10 the earliest return comes on the eleventh one-at-a-time pass.
        				if (normalMode) {
        					if ((timeTaken > 50) && (10 > packetQueue.size())) {
        						normalMode = false;
        						modeCounter = 10;
        					}
        				}
        				else {
        					if ((timeTaken < 50) && (modeCounter <= 0)) {
        						normalMode = true;
        					}
        					modeCounter = modeCounter - 1;
        				}
						// When the queue is low (under 10 tags in batch mode, empty otherwise) and
						// more than 2000 ms have passed since lastFlushTime, the worker sleeps 2.5
						// s to let tags accumulate. An interrupt during that sleep, such as the
						// one from stop, ends the thread.
						if(normalMode ?(packetQueue.size() < 10):(packetQueue.size() <= 0)) {
							if ((System.currentTimeMillis() - lastFlushTime) > 2000) {
                            	Log.i(LOG_TAG, "Pause Current TimeUS" + System.currentTimeMillis()
                            					+ " bufferSize" + packetQueue.size());
                            	paused = true;
                            	try {
            						// Sleep 2.5s
                            		Log.i(LOG_TAG, "OnPause");
            						Thread.currentThread().sleep(2500);
            						Log.i(LOG_TAG, "OnPause End");
            					} catch (InterruptedException e) {
            						Log.i(LOG_TAG, "join() called when Thread is in sleep, perform interrupt()");
            						return;
            					}
                            }
                        }
        				else if(normalMode ?(packetQueue.size()/10 > 2):(packetQueue.size() > 5)) {
                        	lastFlushTime = System.currentTimeMillis();
                        }
                    }
                    // The wait is bounded at 500 ms, so a tag enqueued between the empty check and
                    // the wait is picked up after the timeout at the latest.
                    synchronized (queueLock) {
                        try {
                            queueLock.wait(500);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        });
		workerThread.start();
	}
	/**
	 * Runs closeStream and shutdown on a new thread so the caller does not wait for them; the
	 * constructor and start join that thread before connecting again. The queue is cleared after
	 * the worker is interrupted, and tagWriter.reset together with awaitingKeyframe makes the next
	 * session start again with sequence headers and a keyframe.
	 */
	@Override
	public void stop() {
		stopped = true;
		// Clearing the reconnect flags and the timestamp bases means tags in the next session
		// carry the raw encoder timestamps in ms.
		RtmpState.mReconnectedVideo = false;
		RtmpState.mReconnectedAudio = false;
		RtmpState.mRestartedRTMP = false;
		audioTimestamp = 0;
		videoTimestamp = 0;
        disconnectThread = new Thread(new Runnable() {
        	@Override
            public void run() {
                disconnect();
            }
	    });
        disconnectThread.start();
    	if (LVBMuxer.mFLVFileDump && dumpStream != null)
			try {
				dumpStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        if(null != workerThread) {
            workerThread.interrupt();
        	Log.i(LOG_TAG, "worker interrupted");
            packetQueue.clear();
            workerThread = null;
            Log.i(LOG_TAG, "worker: disconnect SRS ok.");
        }
        if (null != uploadThread) {
        	uploadThread.interrupt();
        	uploadThread = null;
        	Log.i(LOG_TAG, "workerToCheckUploadBW : end.");
        }
        // reset also sets RtmpState.connected to false.
        tagWriter.reset();
        awaitingKeyframe = true;
        Log.i(LOG_TAG, "SrsFlvMuxer closed" );
	}
	@Override
	public void release()
	{
		Log.i(LOG_TAG, "SrsFlvMuxer release()");
	}

    /**
     * Samples are dropped with a log line unless RTMP is connected and publishing is permitted.
     * Track index 100 from addTrack selects video, and every other index selects audio.
     */
    @Override
    public void writeSampleData(int track_index, ByteBuffer byteBuf, MediaCodec.BufferInfo bi) {
    	// A non-zero offset is only logged; both writers read from the buffer's position, not from
    	// bi.offset.
    	if (bi.offset > 0) {
    		Log.i(LOG_TAG, String.format("Index%d encoded frame %dB, offset=%d pts=%dms"
    				+ "byteBuf.position=%d byteBuf.limit=%d", track_index, bi.size, bi.offset, 
    				bi.presentationTimeUs / 1000, byteBuf.position(), byteBuf.limit()));
        }
        if(!RtmpState.connected)
        	Log.i(LOG_TAG, "writeSampleData disconnected!  " + RtmpState.connected);
    	else if(!RtmpState.publishPermitted)
    		Log.i(LOG_TAG, "writeSampleData publishPermitted!  " + RtmpState.publishPermitted);
        else {
            if (100 == track_index) {
                tagWriter.writeVideoSample(byteBuf, bi);
            } 
        	else {
        		tagWriter.writeAudioSample(byteBuf, bi);
            }
        }
    }

    @Override
	public void writeSampleData(int index, ByteBuffer encodedData,
			MediaCodec.BufferInfo bufferInfo, float[] inputFocus) {
	}

    /**
     * Logs the content of a ByteBuffer
     * @param tag the log tag
     * @param buffer the ByteBuffer
     * @param maxByteCount maximum bytes to display
     */
    public static void logBuffer(String tag, ByteBuffer buffer, int maxByteCount) {
        // Reads by absolute index starting at 0, so the buffer's position does not move. At most
        // maxByteCount bytes, and no more than remaining(), are printed 16 per line, each as 0x
        // followed by unpadded hex, so 10 prints as 0xa.
        final int rowSize = 16;
        StringBuilder logMessage = new StringBuilder();

        int idx;
        for (idx=0; (idx < maxByteCount && idx < buffer.remaining()); idx++) {
            byte data = buffer.get(idx);
            logMessage.append(String.format("0x%s ", Integer.toHexString(data & 0xff)));

            // A full row is logged with its first and last index, for example 000-015 for bytes 0
            // to 15.
            if ((idx + 1) % rowSize == 0) {
                Log.i(tag, String.format("%03d-%03d: %s", (idx / rowSize) * rowSize, idx, logMessage.toString()));
                logMessage = new StringBuilder();
            }
        }
        // The last, partial row ends at idx - 1: with 5 bytes idx stops at 5 and the line reads
        // 000-004.
        if (logMessage.length() > 0) {
            Log.i(tag, String.format("%03d-%03d: %s", (idx / rowSize) * rowSize, idx - 1, logMessage.toString()));
        }
    }

    /**
     * Converts encoder output into FLV tag bodies, namely AVC and AAC sequence headers and
     * per-sample data tags. Each body can be written to the dump with writeTag and is then passed
     * to queueTag, which rebases timestamps and gates tags before enqueue.
     */
    class FlvTagWriter {

        private MediaFormat videoFormat;
        private MediaFormat audioFormat;
        private int channelCount;
        private int sampleRate;
        private NaluParser naluParser = new NaluParser();
        /**
         * spsPending and ppsPending mark a parameter set that changed since the last video header;
         * headerSent records that the header step has run.
         */
        private boolean spsPending;
        private boolean ppsPending;
        private boolean headerSent;
        /**
         * Last SPS and PPS parsed from the stream, without start codes; reset leaves them set, so
         * writeVideoHeader can still build a header from them after a restart.
         */
        private ByteBuffer spsBuffer;
        private ByteBuffer ppsBuffer;
        /**
         * Non-null once an AAC sequence header has been built; writeAudioSample builds one only
         * while it is null.
         */
        private byte[] audioHeaderBytes;

        public FlvTagWriter() {
            reset();
        }

        /**
         * Clears the header state so the next session sends new sequence headers, and marks RTMP
         * as disconnected; the constructor calls it, so creating a FlvTagWriter also sets
         * RtmpState.connected to false.
         */
        public void reset()
        {
        	spsPending = false;
			ppsPending = false;
		    headerSent = false;
		    audioHeaderBytes = null;
		    RtmpState.connected = false;
        }
        public MediaFormat getVideoFormat() {
          return videoFormat;
      
        }
        /**
         * Copies the whole backing arrays of csd-0 and csd-1 into buffers flipped for reading, and
         * records their lengths in the BufferInfo objects that writeVideoSample checks. Both
         * buffers are later parsed by writeAnnexBHeaders, which throws unless they begin with an
         * Annex B start code.
         */
        public void setVideoFormat(MediaFormat format) {
            videoFormat = format;
            videoSpsBuffer = ByteBuffer.allocate(videoFormat.getByteBuffer("csd-0").array().length);
            videoSpsBuffer.put(videoFormat.getByteBuffer("csd-0").array());
            videoSpsBuffer.flip();
            spsBufferInfo.size = videoSpsBuffer.limit();
            videoPpsBuffer = ByteBuffer.allocate(videoFormat.getByteBuffer("csd-1").array().length);
            videoPpsBuffer.put(videoFormat.getByteBuffer("csd-1").array());
            videoPpsBuffer.flip();
            ppsBufferInfo.size = videoPpsBuffer.limit();
        }
        public MediaFormat getAudioFormat() {
            return audioFormat;
        }
        /**
         * Reads the channel count, which the fallback header uses, and copies csd-0 into
         * audioConfigBuffer; its length in audioBufferInfo.size decides how writeAudioHeader
         * builds the header.
         */
        public void setAudioFormat(MediaFormat format) {
        	Log.i(LOG_TAG, "setAudioTrack format" + format );
            audioFormat = format;
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            audioConfigBuffer = ByteBuffer.allocate(audioFormat.getByteBuffer("csd-0").array().length);
            audioConfigBuffer.put(audioFormat.getByteBuffer("csd-0").array());
            audioConfigBuffer.flip();
            audioBufferInfo.size = audioConfigBuffer.limit();
    }

        /**
         * Builds the AAC sequence header tag, from the format's csd-0 when present and otherwise
         * as a fixed 4-byte header based on the channel count. The tag goes to the dump at time 0
         * and to queueTag with packet type 0, which marks it as a header for the worker.
         */
        public void writeAudioHeader() {
            Payload audioHeader= new Payload();

            Log.i(LOG_TAG, "mAudioCSDBufferInfo.size" + audioBufferInfo.size);
            if(audioBufferInfo.size != 0) {
            	ByteBuffer frame = ByteBuffer.allocate(audioBufferInfo.size + 2);

            Log.i(LOG_TAG, "getAudioFormat");
            int samplingRate = getAudioFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
            // Sound rate index for the first byte: 5500, 11000 and 22000 Hz map to 0, 1 and 2, and
            // any other rate, such as 44100 or 48000, maps to 3.
            int samplingSize = 3;
            if (samplingRate == 5500) {
            	samplingSize = 0;
            }
            else if (samplingRate == 11000) {
            	samplingSize = 1;
            }
            else if (samplingRate == 22000) {
            	samplingSize = 2;
            }

        	Log.i(LOG_TAG, "samplingSize");
        	// The first byte combines AAC (0xa0), the rate index in bits 2-3, 16-bit samples
        	// (0x02) and stereo (0x01); with index 3 it is 0xaf.
        	byte audioParam = (byte)0x00;
        	audioParam = (byte) (audioParam | (byte) (samplingSize << 2));
        	audioParam = (byte) (audioParam | (byte) 0x02);
        	audioParam = (byte) (audioParam | (byte) 0x01);
        	audioParam = (byte) (audioParam | (byte) 0xa0);
        	frame.put(audioParam);
            frame.put((byte)0x00);  //Constant
            // put advances audioConfigBuffer's position to its limit.
            frame.put(audioConfigBuffer);

            // Storing the array marks the header as built, so writeAudioSample does not call this
            // method again.
            audioHeaderBytes = frame.array();
            Log.i(LOG_TAG, "AudioHeader will be written1");
            // frame is full after the puts; rewind lets the copy below read it from the start, and
            // its limit equals the csd-0 length plus 2.
            frame.rewind();

            audioHeader.data =  ByteBuffer.allocate(frame.limit());
            audioHeader.data.put(frame);
            audioHeader.data.rewind();
            audioHeader.length = frame.limit();
            }
            else if(audioHeaderBytes == null) {
                // Fallback when the format has no csd-0: bytes 2 and 3 hold the configuration,
                // with the channel count in bits 3-6 of byte 3, so stereo gives 0x90 and any other
                // count gives 0x88.
                audioHeaderBytes = new byte[4];
                audioHeaderBytes[2] = (byte)0x11;

                byte audioParam = (byte) 0x00;
                if(channelCount == 2) {
                    audioParam = (byte) (2 << 3); // Bits 3-6: Configuration (2=Stereo)
                } else {
                    audioParam = (byte) (1 << 3); // Bits 3-6: Configuration (1=Mono)
                }
                audioParam = (byte) (audioParam & (byte) 0x78);
                audioParam = (byte) (audioParam | 0x80);
                audioHeaderBytes[3] = audioParam;

        	Log.i(LOG_TAG, "AudioHeader will be written2");

                // Byte 0 is 0xaf as in the csd branch, and byte 1 is 0 for a sequence header.
                audioHeaderBytes[0] = (byte) (0x02 | 0x0c | 0x01 | 0xa0);
                audioHeaderBytes[1] = 0x00;

                audioHeader.data = ByteBuffer.wrap(audioHeaderBytes);
                audioHeader.length = audioHeaderBytes.length;
            }
            if(LVBMuxer.mFLVFileDump) {
            	try {
            		writeTag(audioHeader, 8, 0);
            		}
            	catch (IOException e) {
            		e.printStackTrace();
            	}
            }
            // pts 0, frame type 0 and packet type 0.
            queueTag(8, 0, 0, 0, audioHeader);
        }
        // Generate an audio tag with one AAC frame, and send it to the FLV muxer
        public void writeAudioSample(ByteBuffer byteBuf, MediaCodec.BufferInfo bi) {
            // Transform presentationTimeUs (resolution in microseconds) into milliseconds
            int presentationTimeMs = (int)(bi.presentationTimeUs/1000);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            ByteBuffer bb = byteBuf.duplicate();
            bufferInfo.size = byteBuf.limit();
            // The tag body is the raw AAC frame plus the 2 header bytes written below, for example
            // 300 bytes for a 298-byte frame.
            int aacFrameLenWithADTS = bi.size + 2;
            ByteBuffer audioFrame = ByteBuffer.allocate(aacFrameLenWithADTS);

            // FLV tag type 8 is an audio tag.
            // AUDIO HEADER BYTE
            // Byte 0
            // Bit 7-4 SoundFormat = 10 (AAC)
            // Bit 3-2 SoundRate = 3
            // Bit 1 SoundSize = 1
            // Bit 0 SoundType = 1
            // Byte 1
            // 0x01
            
            if (!firstIdrSeen) {
            	// Audio before the first IDR frame is discarded, so the stream begins with video.
            	Log.i(LOG_TAG, "skip audio size" + bi.size);
            	return;
            }
	        // The AAC sequence header is queued ahead of the first audio data tag.
	        if (audioHeaderBytes == null) {
	        	writeAudioHeader();
            }
            // These ORs give 0xaf; unlike writeAudioHeader, the rate bits here do not depend on
            // the format's sample rate.
            byte audioParam = (byte)0;
             audioParam = (byte) (audioParam | (byte) 0xa0);
             audioParam = (byte) (audioParam | (byte) 0x0c);
             audioParam = (byte) (audioParam | (byte) 0x02);
             audioParam = (byte) (audioParam | (byte) 0x01);
            audioFrame.put(audioParam);
            audioFrame.put((byte)0x01); // 1 = AAC raw
            // If the position already sits at bi.size, reading restarts from index 0 so the
            // bi.size bytes can still be copied; otherwise they are taken from the current
            // position.
            if (bb.position() == bi.size) bb.position(0);
            // Copies bi.size bytes into the body after the two header bytes.
            bb.get(audioFrame.array(), 2, bi.size);
            Payload payload = new Payload();
            payload.data = audioFrame.duplicate();
            payload.length = payload.data.limit();
            payload.data.rewind();
            if(LVBMuxer.mFLVFileDump) {
            	try {
            		writeTag(payload, 8, presentationTimeMs);
         		}
            	catch (IOException e) {
            		e.printStackTrace();
            	}
            }
            // Frame type 1 has no effect on audio, since isKeyframe checks for video; packet type
            // 1 marks data rather than a header.
            queueTag(8, presentationTimeMs, 1, 1, payload);
        }

        /**
         * 13 bytes: the FLV signature and version 1, flags 0x05 for audio plus video, the 9-byte
         * header length, and a zero PreviousTagSize0.
         */
        public void writeFlvHeader() throws IOException {
            TagBuffer tag= new TagBuffer();
    
            tag.size = 13;
            tag.buffer = ByteBuffer.allocate(tag.size);

            tag.buffer.put((byte)'F');
            tag.buffer.put((byte)'L');
            tag.buffer.put((byte)'V');
            tag.buffer.put((byte)0x01);
            tag.buffer.put((byte)0x05);
            tag.buffer.putInt(9);
            tag.buffer.putInt(0x0);
            SrsFlvMuxer.this.writeBytes(tag.buffer.array());
        }

        /**
         * Writes an AMF0 onMetaData script tag (type 18) to the dump only; the values are fixed
         * constants, not read from the track formats. metaData is sized to 500 bytes and then
         * flipped, so its limit is the number of bytes written.
         */
        public void writeMetaData() throws IOException {
            TagBuffer flvTag = new TagBuffer();

            TagBuffer metaData = new TagBuffer();
            metaData.size = 500;
            metaData.buffer = ByteBuffer.allocate(metaData.size);

            metaData.buffer.put((byte)2);
            putAmfString(metaData.buffer, "@setDataFrame");
            metaData.buffer.put((byte)2);
            putAmfString(metaData.buffer, "onMetaData");
            // AMF type 8 is an ECMA array, preceded by a 4-byte count; each entry is a key string
            // followed by AMF type 0, a number stored as an 8-byte double.
            metaData.buffer.put((byte)8);
            metaData.buffer.putInt(13);
            putAmfString(metaData.buffer, "duration");
            metaData.buffer.put((byte)0);
            metaData.buffer.putDouble(0);
            putAmfString(metaData.buffer, "width");
            metaData.buffer.put((byte)0);
            metaData.buffer.putDouble(1920);
            putAmfString(metaData.buffer, "height");
            metaData.buffer.put((byte)0);
            metaData.buffer.putDouble(960);
            putAmfString(metaData.buffer, "videodatarate");
            metaData.buffer.put((byte)0);
            metaData.buffer.putDouble(2000000);
            putAmfString(metaData.buffer, "framerate");
            metaData.buffer.put((byte)0);
            metaData.buffer.putDouble(30);
            putAmfString(metaData.buffer, "videocodecid");
            metaData.buffer.put((byte)0);
            metaData.buffer.putDouble(7);
            putAmfString(metaData.buffer, "audiodatarate");
            metaData.buffer.put((byte)0);
            metaData.buffer.putDouble(128000);
            putAmfString(metaData.buffer, "audiosamplerate");
            metaData.buffer.put((byte)0);
            metaData.buffer.putDouble(44100);
            putAmfString(metaData.buffer, "audiosamplesize");
            metaData.buffer.put((byte)0);
            metaData.buffer.putDouble(0x10);
            putAmfString(metaData.buffer, "stereo");
            metaData.buffer.put((byte)0);
            metaData.buffer.putDouble(0x1);
            putAmfString(metaData.buffer, "audiocodecid");
            metaData.buffer.put((byte)0);
            metaData.buffer.putDouble(0xA);
            putAmfString(metaData.buffer, "filesize");
            metaData.buffer.put((byte)0);
            metaData.buffer.putDouble(0);
            // An empty key (length 0) followed by type 9 ends the object.
            metaData.buffer.putShort((short)0);
            metaData.buffer.put((byte)9);
            metaData.buffer.flip();

            // The extra 15 bytes are the 11-byte tag header before the data and the 4-byte
            // PreviousTagSize after it.
            flvTag.buffer = ByteBuffer.allocate(metaData.buffer.limit() + 15);
            flvTag.buffer.put((byte)18);
            // Data size as 24 bits: the top byte, then the low 16 bits.
            flvTag.buffer.put((byte)(metaData.buffer.limit()>>16));
            flvTag.buffer.putShort((short)(metaData.buffer.limit() & 0xFFFF));
            // Four zero bytes cover the 3-byte timestamp and the extended timestamp byte; the next
            // three bytes are the stream id.
            flvTag.buffer.putInt(0); //PTS
            flvTag.buffer.put((byte)0x0);
            flvTag.buffer.putShort((short)0x0); // STREAM ID
            for(int idx = 0; idx < metaData.buffer.limit(); idx++) { // DATA Area
                flvTag.buffer.put(metaData.buffer.get(idx));
            }
            // PreviousTagSize is the data size plus the 11-byte header.
            flvTag.buffer.putInt(metaData.buffer.limit() + 11); // Size of the packet!
            SrsFlvMuxer.this.writeBytes(flvTag.buffer.array());
        }
        /**
         * AMF0 string without its type marker: a two-byte length, then the bytes from getBytes in
         * the platform charset; for duration that is 0x00 0x08 followed by 8 bytes.
         */
        public void putAmfString(ByteBuffer buffer,String dataLiteral) {
            byte[] dataArray = dataLiteral.getBytes();
            buffer.put((byte)(dataArray.length>>4));
            buffer.put((byte)(dataArray.length));
            buffer.put(dataArray);
        }
        /**
         * Writes one complete FLV tag record to the dump: an 11-byte header, the body copied by
         * absolute index up to data.data's limit, and a 4-byte PreviousTagSize. pts is stored in
         * the low 24 bits, and the extended byte is always 0. For example, a 300-byte body gives a
         * 315-byte record ending with 311.
         */
        public void writeTag(Payload data, int tagType, int pts) throws IOException {
            TagBuffer flvTag = new TagBuffer();
            flvTag.size = 15;
            flvTag.buffer = ByteBuffer.allocate(flvTag.size + data.length);
            flvTag.buffer.put((byte)tagType);
            flvTag.buffer.put((byte)(data.length>>16));
            flvTag.buffer.putShort((short)(data.length & 0xFFFF));
            flvTag.buffer.put((byte)(pts>>16));
            flvTag.buffer.putShort((short)(pts & 0xFFFF));
            flvTag.buffer.put((byte)0);
            flvTag.buffer.put((byte)0);
            flvTag.buffer.putShort((short)0); // STREAM ID
            for(int idx = 0; idx < data.data.limit(); idx++) {
                flvTag.buffer.put(data.data.get(idx));
            }
            flvTag.buffer.putInt(data.length + 11); // Size of the packet!
            SrsFlvMuxer.this.writeBytes(flvTag.buffer.array());
        }

        /**
         * Walks each start-code-delimited NAL unit from the buffer's position to bi.size, storing
         * changed SPS and PPS units and queuing a video header when a PPS is reached; other NAL
         * types are stepped over without being sent. Any SPS or PPS resets firstIdrSeen, so audio
         * and non-IDR video wait for the next IDR frame. The header is built when the PPS is
         * reached, so an SPS placed after its PPS in the buffer is not in that header.
         */
        public void writeAnnexBHeaders(ByteBuffer byteBuf, MediaCodec.BufferInfo bi)
        {
        	int presentationTimeMs = (int)(bi.presentationTimeUs/1000);
        	while(byteBuf.position() < bi.size) {
                Payload payload = naluParser.nextNalu(byteBuf, bi);
                int nal_unit_type = payload.data.get(0) & 0x1f;
                if (nal_unit_type == 7 || nal_unit_type == 8) {
                	Log.i(LOG_TAG,
                            String.format("annexb demux %dB, pts=%d, frame=%dB, nalu=%d",
                                    bi.size, presentationTimeMs, payload.length, nal_unit_type));
                	firstIdrSeen = false;
                }
                if (naluParser.isSps(payload)) {
                	if (!payload.data.equals(spsBuffer)) { // Ignore duplicate SPS
                		Log.i(LOG_TAG, "sps" + nal_unit_type);
                		// Copies exactly payload.length bytes, because payload.data is a slice
                		// that can run past the NAL unit to the end of the buffer.
                		byte[] array = new byte[payload.length];
                		payload.data.get(array);
                		spsPending = true;
                		spsBuffer = ByteBuffer.wrap(array);
                	}
                	continue;
            	}
                if (naluParser.isPps(payload)) {
            		if (!payload.data.equals(ppsBuffer)) { // Ignore duplicate PPS
            			Log.i(LOG_TAG, "pps" + nal_unit_type);
            			byte[] array = new byte[payload.length];
                		payload.data.get(array);
            			ppsPending = true;
                		ppsBuffer = ByteBuffer.wrap(array);
                	}
                	// Called for every PPS, new or not; writeVideoHeader returns early when a
                	// header was sent and nothing is pending.
                	try {
	                	Log.i(LOG_TAG, "VideoHeader will be written");
	               		writeVideoHeader(0, 0);
	            	} catch (IOException e) {
	            		e.printStackTrace();
	            	}
            	}
            }
		}

        // Generate a video tag with length-prefixed NALUs, and send it to the FLV muxer
        public void writeVideoSample(final ByteBuffer byteBuf, MediaCodec.BufferInfo bi) {
            // Video timestamps are also in ms, and the same value is used as both pts and dts
            // below.
            int presentationTimeMs = (int)(bi.presentationTimeUs/1000);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            ByteBuffer bb = byteBuf.duplicate();
            // Parsing runs from the buffer's position up to its limit, through a duplicate, so the
            // caller's buffer position does not move.
            bufferInfo.size = byteBuf.limit();
            // Before the first header there are two cases. With no csd in the format, the first
            // sample is parsed only for in-band SPS and PPS and is not sent as video. Otherwise
            // the format's SPS and PPS build the header and this sample is then sent. headerSent
            // is true after either branch, even if no PPS was found.
            if (!headerSent) {
                if(spsBufferInfo.size == 0 || ppsBufferInfo.size == 0)
                {
                    writeAnnexBHeaders(bb, bufferInfo);
                	headerSent = true;
                	return;
                }
    			else
    			{
            		// These calls advance videoSpsBuffer and videoPpsBuffer to their ends.
            		writeAnnexBHeaders(videoSpsBuffer, spsBufferInfo);
        			writeAnnexBHeaders(videoPpsBuffer, ppsBufferInfo);
	        		headerSent = true;
    			}
        	}
        	ArrayList<Payload> payloads = new ArrayList<Payload>();
            // FLV frame type 2 (inter frame) unless an IDR slice is found, which makes the whole
            // tag a keyframe with type 1.
            int frameTypeId = 2;
    		Log.i(LOG_TAG, "VIDEO bb.position()" + byteBuf.position() + " bb.limit" + byteBuf.limit()
    				+ " bi.offset" + bi.offset + " bi.size" + bi.size);
        	while(bb.position() < bufferInfo.size) {
                Payload naluPayload = naluParser.nextNalu(bb, bufferInfo);
                int nal_unit_type = naluPayload.data.get(0) & 0x1f;
            	
            	// Once the header step has run, a sample containing SPS or PPS is dropped
            	// entirely.
            	if (nal_unit_type == 7 || nal_unit_type == 8)
            	{
        			if (!headerSent) {
        				Log.e("TAG", "CSD (SPS/PPS) sening twice, should check bi.size" + bi.size);
        			}
            		else {
            			Log.i("TAG", "CSD (SPS/PPS) sent already, return current frame bi.size" + bi.size);
            			return;
            		}
            	}
            	// An IDR slice opens the gate for audio and for later non-IDR slices.
            	if (nal_unit_type == 5) {
            		if (headerSent == true) {
            			firstIdrSeen = true;
            			frameTypeId = 1;
            		}
            		else
            			frameTypeId = 1;
            	}
            	else if (nal_unit_type == 1 && !firstIdrSeen) {
            		Log.i(LOG_TAG, "skip video size" + bi.size);
            		continue;
            	}
                // Access unit delimiters are not sent
            	if (nal_unit_type != 9) {
                    // Each NAL unit is written length-prefixed, as a 4-byte big-endian size
                    // followed by the unit, matching the 4-byte length size declared in the AVC
                    // configuration.
                    Payload lengthPrefix = naluParser.lengthPrefix(naluPayload);
                    payloads.add(lengthPrefix);
                    payloads.add(naluPayload);
            	}
        	}
        	// A sample whose units were all skipped queues nothing.
        	if (!payloads.isEmpty()) {
                try {
                    writeVideoNalus(payloads,frameTypeId , presentationTimeMs, presentationTimeMs);
                } catch (IOException e) {
                    e.printStackTrace();
                }
        	}
        }
        
        /**
         * Builds the AVC sequence header tag from the stored SPS and PPS and queues it with time
         * currentSize, frame type 1 and packet type 0. Because its frame type is 1, queueTag
         * treats it as a keyframe, so it also clears awaitingKeyframe.
         */
        private void writeVideoHeader(int currentSize, int tagSize) throws IOException {
            if (headerSent &&  !spsPending && !ppsPending) {
                Log.i(LOG_TAG, "Video header sent");
            	return; // Do not send sps/pps if they are already sent
            }

            if(ppsBuffer == null || spsBuffer == null) {
                Log.i(LOG_TAG, "Video header not exist");
                return;
            }

            ArrayList<Payload> header = new ArrayList<Payload>();

            naluParser.writeAvcConfig(spsBuffer, ppsBuffer, currentSize, tagSize, header);
            Payload videoHeader = naluParser.assembleVideoTag(header, 1, 0, currentSize, tagSize);
            if(LVBMuxer.mFLVFileDump) {
            	writeTag(videoHeader, 9, 0);
            }
            queueTag(9, currentSize, 1, 0, videoHeader);
            // Clearing both flags and setting headerSent lets the next call return early until a
            // changed SPS or PPS arrives.
            spsPending = false;
            ppsPending = false;
            headerSent = true;           
            Log.i(LOG_TAG, String.format("flv: h264 sps/pps sent, sps=%dB, pps=%dB flv_tag=%dB",
                    spsBuffer.array().length, ppsBuffer.array().length, videoHeader.length));
        }

        /**
         * Wraps the length-prefixed units in one video data tag (packet type 1) and queues it;
         * nothing is queued before the header step has run. currentSize and tagSize carry the
         * sample's pts in ms.
         */
        private void writeVideoNalus(ArrayList<Payload> payloads, int frameTypeId, int currentSize, int tagSize) throws IOException
        {
            if(headerSent) {
                Payload videoTagPayload;
                for(int idx = 0; idx < (payloads.size()); idx++) {
                	Payload data = payloads.get(idx);
                }
                
            	videoTagPayload = naluParser.assembleVideoTag(payloads,frameTypeId , 1, currentSize, tagSize);
            	if(LVBMuxer.mFLVFileDump) {
                	writeTag(videoTagPayload, 9, currentSize);
                }
                queueTag(9, currentSize, frameTypeId, 1, videoTagPayload);
            }
        }
        /**
         * Copies the payload into a new FlvPacket, rebases its timestamp and applies two gates
         * before enqueue. While a reconnect flag for the tag's type is set, each tag's pts becomes
         * the new base, and the tag is dropped until the first IDR has been seen. The first tag
         * after that gets timestamp 0 and clears the flag; for example, if it has pts 95000, it
         * goes out at 0 and a later tag with pts 95033 goes out at 33.
         */
        private void queueTag(int tagType, int pts, int frameType, int packetType, Payload payload) {
            FlvPacket flvTag = new FlvPacket();
        	flvTag.data = ByteBuffer.allocate(payload.length);
            // Copies the whole backing array of payload.data, which holds exactly payload.length
            // bytes for every payload this writer builds.
            flvTag.data.put(payload.data.array());
            flvTag.tagType = tagType;
            flvTag.frameType = frameType;
            flvTag.packetType = packetType;
            if(tagType == 9 && RtmpState.mReconnectedVideo) {
                videoTimestamp = pts;
                Log.i(LOG_TAG, "mReconnected Video timestamp " + pts + "mFirstIDR " + firstIdrSeen);
            	if(!firstIdrSeen) {
            		return;
            	} else {
                    RtmpState.mReconnectedVideo = false;
                }
            } else if(tagType == 8 && RtmpState.mReconnectedAudio) {
            	audioTimestamp = pts;
                Log.i(LOG_TAG, "mReconnected Audio timestamp " + pts + "mFirstIDR " + firstIdrSeen);
                if(!firstIdrSeen) {
                    return;
                } else {
                    RtmpState.mReconnectedAudio = false;
                }
            }

            if (tagType == 8) {
            	flvTag.timestamp = pts - audioTimestamp;
    		} else if (tagType == 9) {
            	flvTag.timestamp = pts - videoTimestamp;
    		}
            else {
            	Log.e(LOG_TAG, "shouldn't happen");
            }
            // Video is held back until a keyframe tag arrives after construction or stop; audio is
            // never gated here.
            if (flvTag.isVideo()) {
                if (awaitingKeyframe) {
                    if (flvTag.isKeyframe()) {
                        awaitingKeyframe = false;
                        enqueue(flvTag);
                    }
                } else {
                    enqueue(flvTag);
                }
            }
            else if (flvTag.isAudio()) {
                enqueue(flvTag);
            }
        }
        /**
         * Adds the tag, counts video tags in the publisher's pending counter, then wakes the
         * worker waiting on queueLock; notifyAll needs the monitor, hence the synchronized block.
         */
        private void enqueue(FlvPacket flvTag) {
            packetQueue.add(flvTag);
            if(flvTag.isVideo()) {
            	getPendingCounter().incrementAndGet();
            }
            synchronized (queueLock) {
                queueLock.notifyAll();
            }
        }
    }

    /**
     * Splits Annex B byte streams into NAL units, and builds the AVC configuration record and
     * video tag bodies from them.
     */
    class NaluParser {
        private AnnexBScanner scanner = new AnnexBScanner();

        /**
         * The NAL unit type is the low 5 bits of the first byte, where 7 is SPS and 8 is PPS; an
         * empty payload is neither.
         */
        public boolean isSps(Payload data) {
            if(data.length >= 1) {
                int nal_type = data.data.get(0) & 0x1f;
                if (nal_type == 7) {
                    return true;
                }
            }
            return false;
        }

        public boolean isPps(Payload data) {
            if(data.length >= 1) {
                int nal_type = data.data.get(0) & 0x1f;
                if (nal_type == 8) {
                    return true;
                }
            }
            return false;
        }

        /**
         * For example, a 1234-byte unit gets the prefix 00 00 04 D2.
         */
        public Payload lengthPrefix(Payload payload) {
            Payload lengthPrefix = new Payload();
            lengthPrefix.length=4;

            lengthPrefix.data = ByteBuffer.allocate(lengthPrefix.length);
            int naluLen = payload.length;
            lengthPrefix.data.putInt(naluLen);
            lengthPrefix.data.rewind();
            return lengthPrefix;
        }
        
        /**
         * Appends the parts of an AVCDecoderConfigurationRecord to header in this order: 5 fixed
         * bytes, SPS count and length, SPS, PPS count and length, PPS. Each part is rewound
         * because assembleVideoTag reads each one from its position. Only one SPS and one PPS are
         * written.
         */
        public void writeAvcConfig(ByteBuffer mSPS, ByteBuffer mPPS, int currentSize, int tagSize, ArrayList<Payload> header) {
            Payload avcHeader = new Payload();
            avcHeader.length=5;
            avcHeader.data = ByteBuffer.allocate(avcHeader.length);
            Payload spsSize = new Payload();
            spsSize.length=3;
            spsSize.data = ByteBuffer.allocate(spsSize.length);
            Payload ppsSize = new Payload();
            ppsSize.length=3;
            ppsSize.data = ByteBuffer.allocate(ppsSize.length);
            
            Payload spsHeader = new Payload();
            spsHeader.data = mSPS.duplicate();
            spsHeader.length = mSPS.array().length;

            Payload ppsHeader = new Payload();
            ppsHeader.data = mPPS.duplicate();
            ppsHeader.length = mPPS.array().length;

    		int spsStart = 0;
            int spsLength = spsHeader.length;
            // Profile, compatibility flags and level come from SPS bytes 1 to 3, right after the
            // NAL header byte.
            byte profileIdc = spsHeader.data.get(spsStart + 1);
            byte profileCompat = spsHeader.data.get(spsStart + 2);
            byte levelIdc = spsHeader.data.get(spsStart + 3);
            int spsCount = 1; //0xE0 We assume there will be only one SPS NALU;
            int ppsCount = 1; //0x01 We assume there will be only one PPS NALU;
            
            avcHeader.data.put((byte)0x01);
            avcHeader.data.put(profileIdc);
            avcHeader.data.put(profileCompat);
            avcHeader.data.put(levelIdc);
            // 0xFF sets the reserved bits and a NAL length size of 4 bytes (value 3), matching
            // lengthPrefix.
            avcHeader.data.put((byte)0xFF);
            avcHeader.data.rewind();
            header.add(avcHeader);

            // 0xE0 | 1 gives 0xE1: the reserved bits and one SPS, followed by its length as 16
            // bits.
            spsSize.data.put((byte)(spsCount | 0xE0));
            spsSize.data.putShort((short)spsLength); // SPS size
            spsSize.data.rewind();
            header.add(spsSize);
                
            spsHeader.data.rewind();
            header.add(spsHeader);

            ppsSize.data.put((byte)ppsCount);
            ppsSize.data.putShort((short)ppsHeader.length); // PPS size
            ppsSize.data.rewind();
            header.add(ppsSize);
                
            ppsHeader.data.rewind();
            header.add(ppsHeader);
        }
        /**
         * Builds an FLV video tag body (codec id 7) from the given payloads.
         */
        public Payload assembleVideoTag(ArrayList<Payload> payloads, int frameId, int type, int pts, int dts) {
            // Body length is 5 header bytes plus each payload's length; a 4-byte prefix and a
            // 1000-byte unit give 1009. The first byte holds frameId in the high nibble and codec
            // 7 in the low one, 0x17 for a keyframe and 0x27 otherwise. It is followed by the
            // packet type and three zero composition-time bytes.
            Payload tag = new Payload();
            tag.length = 5;
            for(int i = 0; i < payloads.size(); i++) {
            	Payload payload = payloads.get(i);
                tag.length += payload.length;
            }
            tag.data = ByteBuffer.allocate(tag.length);
            tag.data.put((byte)(frameId << 4 | 7));
            tag.data.put((byte)type);
            tag.data.put((byte)0x0);
            tag.data.put((byte)0x0);
            tag.data.put((byte)0x0);
            for(int idx = 0; idx < payloads.size(); idx++) {
            	Payload payload = payloads.get(idx);
            	
                // Reads payload.length bytes from each payload's current position and advances it,
                // so a payload list can be assembled only once unless it is rewound.
                byte[] array = new byte[payload.length];
                payload.data.get(array);
                tag.data.put(array);
            }
            tag.data.rewind();
            return tag;
        }

        /**
         * Expects a start code at the buffer's position and throws IllegalArgumentException, after
         * logging the first bytes, when there is none. It skips the start code and slices from the
         * NAL header. It then steps forward one byte at a time until another start code begins or
         * bufferInfo.size is reached; the distance covered becomes the length, and the buffer is
         * left at the next start code. For 00 00 00 01, 9 bytes, then 00 00 01, it returns length
         * 9 and leaves the position at 13.
         */
        public Payload nextNalu(ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
            Payload nalu = new Payload();
            if(byteBuf.position() < bufferInfo.size) {
                NaluScanResult result = scanner.scanStartCode(byteBuf, bufferInfo);

                if (!result.found || result.startCodeLength < 3) {
                	Log.e("SrsFlvMuxer", "annexb not match.");
                    SrsFlvMuxer.logBuffer("SrsFlvMuxer", byteBuf, 16);
                    throw new IllegalArgumentException(
                            String.format("annexb not match for %dB, pos=%d", bufferInfo.size, byteBuf.position()));
                } else {
                	byteBuf.slice();

                	// Skip the N byte prefix
                	for(int idx = 0; idx < result.startCodeLength; idx++) {
                		byteBuf.get();
                	}
	                nalu.data = byteBuf.slice();
	
	                int startPos = byteBuf.position();
	                while (byteBuf.position() < bufferInfo.size && !scanner.scanStartCode(byteBuf, bufferInfo).found) {
	                    byteBuf.get();
	                }
	                nalu.length = byteBuf.position() - startPos;
                }
            }
            return nalu;
        }
    }

    /**
     * Stateless helper; the scan reads by absolute index and never moves the buffer's position.
     */
    public class AnnexBScanner {
        // Looks for a 00 00 01 or 00 00 00 01 start code at the buffer's current position
        public NaluScanResult scanStartCode(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            // Scans forward while the current and next bytes are both zero; a 01 two bytes after
            // such a pair ends the start code, and startCodeLength counts every byte from the
            // position through that 01. For example, 00 00 01 gives 3 and 00 00 00 01 gives 4,
            // while a non-zero first byte returns not found at once. offset must stay below
            // bufferInfo.size - 3, so a start code ending at the last byte is not found.
            NaluScanResult naluScanResult = new NaluScanResult();
            naluScanResult.found = false;
            for (int offset = buffer.position(); offset < bufferInfo.size - 3
                    && buffer.get(offset) == 0x00 && buffer.get(offset + 1) == 0x00; offset++) {
                if (buffer.get(offset + 2) == 0x01) {
                    naluScanResult.found = true;
                    offset += 3;
                    naluScanResult.startCodeLength = offset - buffer.position();
                    break;
                }
            }
            return naluScanResult;
        }
    }

    /**
     * found stays false and the length 0 unless scanStartCode matched.
     */
    class NaluScanResult {
        public int startCodeLength = 0;
        public boolean found = false;
    }

    /**
     * length is the meaningful byte count and can be smaller than what data holds, as with the
     * slices from nextNalu.
     */
    class Payload {
        public ByteBuffer data;
        public int length;
    }

    class TagBuffer {
        public int size;
        public ByteBuffer buffer;
    } 
    /**
     * A queued tag body with its FLV tag type (8 audio, 9 video), packet type (0 for a sequence
     * header, 1 for data), frame type (1 for a video keyframe) and timestamp in ms relative to the
     * reconnect base.
     */
    class FlvPacket {
        public ByteBuffer data;
        public int packetType;
        public int frameType;
        public int tagType;
        public int timestamp;

        public boolean isKeyframe() {
            return isVideo() && frameType==1;
        }
        public boolean isHeader() {
        	return packetType==0;
        }
        public boolean isVideo() {
            return tagType == 9;
        }

        public boolean isAudio() {
            return tagType == 8;
        }
    }
}
