/*
 * Muxes encoded H.264/HEVC video and AAC audio from MediaCodec into MPEG-TS segments and uploads
 * each one through the LVB manager. writeVideoSample2 and writeAudioSample2 wrap each sample, with
 * an access unit delimiter plus codec config or a 7-byte ADTS header. enqueueFrame then queues it
 * and wakes the worker thread started by startUpload. The worker drains the queue into a buffer of
 * PSI and 188-byte TS packets, and sends the buffer at a key frame once enough key frames or
 * segmentDuration seconds have passed. A timer estimates bandwidth from figures the upload
 * callback publishes to EventRegistry, and stop ends both.
 */
package com.sec.lvb.media.segment;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.samsung.msca.samsungvr.sdk.UserLiveEvent;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.media.LVBMuxer;
import com.sec.lvb.media.MediaUtils;
import com.sec.lvb.media.bandwidth.BandwidthEstimator;
import com.sec.lvb.media.segment.pes.TsPacketizer;
import com.sec.lvb.media.segment.psi.PsiGenerator;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SegmentSender {
    private static final String TAG = MediaUtils.getLogTag(SegmentSender.class);

     /**
      * Static, so it applies to every instance; when true, the constructor opens
      * LVBMuxer.mFilePath and each sent segment is also appended to fileOutput.
      */
     private static boolean dumpToFile = false;
     private FileOutputStream fileOutput;
     /**
      * Static and overwritten by each constructor from LVBMuxer.mFLVFileDump; when true, every
      * sent segment is also saved to its own numbered file.
      */
     private static boolean saveSegments = false;

    private int audioChannels = 0;

    private long packetCount = 42L;
    private byte audioContinuity = 0;
    private byte videoContinuity = 0;
    /**
     * 4-bit MPEG-TS continuity counters, kept apart for video and audio and advanced only by
     * nextContinuity.
     */
    private byte videoCounter = 0;
    private byte audioCounter = 0;
    private int videoFrameCount = 0;
    /**
     * Static, as are both locks, so the worker reference and the lock objects are shared by all
     * instances.
     */
    private static Thread worker;
    private static final Object frameLock = new Object();
    private static final Object uploadLock = new Object();
    /**
     * Created on the worker thread and cancelled by stop, both while holding frameLock.
     */
    private Timer bwTimer;
    private TimerTask bwCheckTask;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private ByteBuffer codecConfig;//h.264 SPS&PPS 데이터 저장
    /**
     * Seconds per segment, kept in 1..5 by setSegmentDuration; multiplied by 1,000,000 to compare
     * with microsecond pts and by 1000 for the timer's milliseconds.
     */
    private int segmentDuration = 3;
    /**
     * Stays -1 until the worker sees its first key frame; after that it counts key frames in the
     * current segment, and reaching 2 * segmentDuration triggers a send.
     */
    private int iFrameCount = -1;
    /**
     * Pts in microseconds of the key frame that opened the current segment; 0 means none yet.
     */
    private long lastSegmentTime = 0;
    private long timeGap = 0;
    /**
     * Filled from encoder callbacks through enqueueFrame and drained only by the worker thread.
     */
    private ConcurrentLinkedQueue<FrameData> frameQueue =
            new ConcurrentLinkedQueue<FrameData>();
    private ILVBManager lvbManager;
    private Context context = null;
    private LVBMuxer.OnInfoListener infoListener = null;
    /**
     * Created by startUpload; used by the bandwidth timer task and by the upload callback's
     * exception path.
     */
    private BandwidthEstimator uploader = null;
    /**
     * Access unit delimiter for AVC elementary stream
     */
    private static final byte[] avcAccessUnitDelimiter = new byte[]{
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01,
            (byte) 0x09, (byte) 0xf0
    };
    /**
     * HEVC counterpart of the AVC delimiter, written before each HEVC access unit.
     */
    private static final byte[] hevcAccessUnitDelimiter = new byte[]{
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01,
            (byte) 0x46, (byte) 0x01, (byte) 0x50
    };
    /**
     * Publishes each upload's byte count and response time to EventRegistry with the update flag
     * set, where the bandwidth timer reads them.
     */
    private UserLiveEvent.Result.UploadSegmentAsBytes uploadCallback = new UserLiveEvent.Result.UploadSegmentAsBytes() {
        // Shared across uploads. onSuccess resets it to 0, so the size published by
        // onSegmentUploadComplete depends on which of those two callbacks runs first.
        long dataSize = 0;
        @Override
        public void onSuccess(Object o) {
            Log.d(TAG, "UploadSegmentAsBytes success");
            dataSize = 0;
        }

        @Override
        public void onFailure(Object o, int i) {
            Log.d(TAG, "UploadSegmentAsBytes onfailure : "+i);
        }

        @Override
        public void onCancelled(Object o) {
            Log.d(TAG, "UploadSegmentAsBytes onCancelled");
        }

        @Override
        public void onException(Object o, Exception e) {
            // Only exceptions that carry a message are reported to the bandwidth estimator.
            if (null != e.getMessage()) {
                Log.d(TAG, "UploadSegmentAsBytes onException :"+e.getMessage().toString());
                uploader.reportError(910, 0);
            }
        }

        @Override
        public void onProgress(Object o, float v, long l, long l1) {
            Log.d(TAG, "UploadSegmentAsBytes onProgress " + v + " "+l+" "+l1);
            // Only a progress value of exactly 100.0 records l1 as the data size.
            if (v == 100.0){
                dataSize = l1;
            }
        }

        @Override
        public void onProgress(Object o, long l) {
            Log.d(TAG, "UploadSegmentAsBytes onProgress : "+l);
        }

        @Override
        public void onSegmentUploadComplete(Object o, long l) {
            Log.d(TAG, "UploadSegmentAsBytes onSegmentUploadComplete :"+l);
            EventRegistry.getInstance().setResponseTime(l);
            EventRegistry.getInstance().setDataSize(dataSize);
            EventRegistry.getInstance().setUpdate(true);
            Log.d(TAG, "callback 1 : response_time : "+l+", data_size : "+dataSize+", current time : "+System.currentTimeMillis()+", isUpdate : "+true);
        }

    };

    /**
     * Copies the static dump flag from LVBMuxer when the sender is built. If the dump file cannot
     * be opened, the error is only printed and fileOutput stays null.
     */
    public SegmentSender(Context _context, ILVBManager _lvbManager){
        if(LVBMuxer.mFLVFileDump){
            saveSegments = true;
            Log.d(TAG,"Save a segment");
        }else{
            saveSegments = false;
            Log.d(TAG,"Don't save a segment");
        }
        context = _context;
        lvbManager = _lvbManager;

        try{
            if(dumpToFile)
                fileOutput = new FileOutputStream(LVBMuxer.mFilePath);
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }
        Log.d(TAG, "LVBTs");
    }

    public void start(){
    }

    /**
     * Must run before any video sample or startUpload; writeVideoSample2 and writePsi read
     * videoFormat, and key frames copy codecConfig.
     */
    public void setVideoTrack(MediaFormat format){
        videoFormat = format;
        // AVC keeps the SPS in csd-0 and the PPS in csd-1; HEVC has all in csd-0.
        byte[] pps = videoFormat.containsKey("csd-1") ? videoFormat.getByteBuffer("csd-1").array() : new byte[0];
        codecConfig = ByteBuffer.allocate(videoFormat.getByteBuffer("csd-0").array().length + pps.length);
        // Relies on csd-0 and csd-1 having a backing array. This copy is prepended to every key
        // frame in writeVideoSample2.
        codecConfig.put(videoFormat.getByteBuffer("csd-0").array());
        codecConfig.put(pps);
    }

    /**
     * Also needed before the worker writes PSI, which reads the audio mime type from audioFormat.
     */
    public void setAudioTrack(MediaFormat format){
        Log.i(TAG, "setAudioTrack format" + format);
        audioFormat = format;
        audioChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    /**
     * Appends to the single dump stream opened by the constructor; a write error is logged and
     * that data dropped.
     */
    private void writeFile2(byte[] data){
        try{
             fileOutput.write(data);
        } catch(IOException e){
            Log.d(TAG, "IOException in writeFile()");
        }
    }

    private void writeFile3(FileOutputStream file, byte[] data){
        try{
             file.write(data);
        } catch(IOException e){
            Log.d(TAG, "IOException in writeFile()");
        }
    }

    /**
     * Copies bi.size bytes from the start of bb's backing array, regardless of bi.offset, behind a
     * 7-byte ADTS header, then queues the result with the sample's pts. For example, a 300-byte
     * AAC frame becomes a 307-byte frame.
     */
    public void writeAudioSample2(ByteBuffer bb, MediaCodec.BufferInfo bi, int streamId) {
        Log.d(TAG, String.format("writeAudioSample() - bb : %d, bi.size : %d", bb.array().length, bi.size) );
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ByteBuffer temp = ByteBuffer.allocate(bi.size + 7);
            writeAdtsHeader(temp.array(), 0);
            bb.position(0);
            bb.get(temp.array(), 7, bi.size);

            output.write(temp.array());

            byte[] result = output.toByteArray();

            FrameData frame = new FrameData();
            frame.data = ByteBuffer.allocate(result.length);
            frame.data.put(result);
            frame.data.rewind();
            frame.pts = bi.presentationTimeUs;
            frame.streamId = streamId;

            enqueueFrame(frame);
        } catch(IOException e) {
            Log.d(TAG, "IOException in writeAudioSample()");
        }
    }

    //Writes a 7-byte ADTS header for an AAC frame
    private void writeAdtsHeader(byte[] output, int offset) {
        // The length field counts the header too, because output is the whole header-plus-payload
        // array. For example, 307 = 0x133 gives 0 in byte 3's low bits, 0x26 in byte 4 and 0x60 in
        // byte 5 before the fullness bits.
        int pkt_size = output.length;
        //header
        //syncword
        output[offset+0] = (byte)0xFF;
        // Byte 1 ends as 0xF1: the rest of the 12-bit sync word, MPEG-4, layer 0 and protection
        // absent, so no CRC follows and the header stays 7 bytes.
        output[offset+1] = (byte)0xF0;
        //ID : MPEG_4
        output[offset+1] |= (0<<3);
        //Layer
        output[offset+1] |= (0<<1);
        //Protection_absent
        output[offset+1] |= (1<<0);
        //Profile
        output[offset+2] = (1<<6);
        //Sampling_frequency_index
        output[offset+2] |= (3<<2);//48KHz
        //Private_bit
        output[offset+2] |= (0<<1);
        //Channel_configuration
        output[offset+3] = (byte)(0x80);
        output[offset+3] |= (0<<5);
        //Original_copy
        output[offset+3] |= (0<<4);
        //Home
        output[offset+3] |= (0<<3);
        //Copyrighted_id
        output[offset+3] |= (0<<2);
        //Copyright_id_start
        output[offset+3] |= (0<<1);
        //AAC_frame_length
        output[offset+3] |= (byte)((pkt_size&0x1800)>>11);
        output[offset+4] = (byte)((pkt_size&0x7F8)>>3);
        output[offset+5] = (byte)((pkt_size&0x7)<<5);
        //Adts_buffer_fullness
        output[offset+5] |= (0x1F);
        // Buffer fullness is all ones (0x7FF), split as five bits at the end of byte 5 and six at
        // the top of byte 6; ADTS uses this value for variable bit rate.
        output[offset+6] = (byte)(0xFC);
        //Number_of_raw_data_blocks_in_frame, number_blocks = frames-1 = 0
        output[offset+6] |= (0<<0);
    }

    /**
     * Builds one access unit: the delimiter, then codecConfig for key frames, then the encoder's
     * bytes. temp is sized for bi.size sample bytes, so bb's remaining bytes must not exceed
     * bi.size. A mime type containing neither avc nor hevc returns without queueing anything. For
     * example, a 5000-byte AVC key frame with 30 config bytes becomes 6 + 30 + 5000 = 5036 bytes.
     */
    public void writeVideoSample2(ByteBuffer bb, MediaCodec.BufferInfo bi, int streamId, float[] transform) {
        Log.d(TAG, String.format("writeVideoSample() - bi.size : %d", bi.size) );
        ByteBuffer temp;
        if((bi.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0){
            Log.d("frame", "received a i-frame");
            if(videoFormat.getString(MediaFormat.KEY_MIME).contains("avc")) {
                temp = ByteBuffer.allocate(avcAccessUnitDelimiter.length + codecConfig.array().length + bi.size);
                //add access unit delimiter
                temp.put(avcAccessUnitDelimiter);
                //add SPS/PPS before I-frame
            } else if(videoFormat.getString(MediaFormat.KEY_MIME).contains("hevc")) {
                temp = ByteBuffer.allocate(hevcAccessUnitDelimiter.length + codecConfig.array().length + bi.size);
                //add access unit delimiter
                temp.put(hevcAccessUnitDelimiter);
                //add SPS/PPS before I-frame
            } else {
                Log.d(TAG, "LVBMuxer don't assist this format : " + videoFormat.getString(MediaFormat.KEY_MIME) + "\n" + "LVBMuxer can assist H.264/h.265 " );
                return;
            }

            // Placed right after the delimiter, so every key frame, including the one opening each
            // segment, carries the parameter sets.
            temp.put(codecConfig.array());
        } else{
            Log.d("frame", "received a B-frame");
            if(videoFormat.getString(MediaFormat.KEY_MIME).contains("avc")) {
                temp = ByteBuffer.allocate(avcAccessUnitDelimiter.length + bi.size);
                //add access unit delimiter
                temp.put(avcAccessUnitDelimiter);
            } else if(videoFormat.getString(MediaFormat.KEY_MIME).contains("hevc")) {
                temp = ByteBuffer.allocate(hevcAccessUnitDelimiter.length + bi.size);
                //add access unit delimiter
                temp.put(hevcAccessUnitDelimiter);
            } else {
                Log.d(TAG, "LVBMuxer don't assist this format : " + videoFormat.getString(MediaFormat.KEY_MIME) + "\n" + "LVBMuxer can assist H.264/h.265 " );
                return;
            }
        }
        //add sample bytebuffer
        temp.put(bb);
        FrameData frame = new FrameData();
        // The whole allocated array is copied, so the frame is exactly as long as temp was sized.
        frame.data = ByteBuffer.allocate(temp.array().length);
        frame.data.put(temp.array());
        frame.data.rewind();
        frame.pts = bi.presentationTimeUs;
        frame.streamId = streamId;
        // Video frames keep bi.flags; audio frames never set flags.
        frame.flags = bi.flags;

        //for transform value
        if(transform != null)
            frame.transform = transform;

        enqueueFrame(frame);
    }

    /**
     * Stream id 100 selects the video counter and any other id the audio counter. The counter is
     * advanced before it is returned, so a stream's first packet gets 1 and 15 is followed by 0.
     */
    private byte nextContinuity(int streamId) {
        byte continuity;
        if(100 == streamId) {
            videoCounter++;
            if(videoCounter == 16)
                videoCounter = 0;
            continuity = videoCounter;
        } else {
            audioCounter++;
            if(audioCounter == 16)
                audioCounter = 0;
            continuity = audioCounter;
        }

        return continuity;
    }

    /**
     * Splits one frame into 188-byte TS packets. Each pass fills temp through TsPacketizer from
     * offset, advances offset by the packetizer's reported size and writes all 188 bytes, until
     * offset reaches data.length. A zero-length frame writes nothing.
     */
    private void writePesPackets(ByteArrayOutputStream output,
                                 int streamId, byte[] data, long pts, float[] transform) throws IOException {
        int offset = 0;
        byte continuity = 0;
        byte[] temp = new byte[188];

        if(100 == streamId)
            videoFrameCount++;
        while(offset < data.length) {
            continuity = nextContinuity(streamId);

            TsPacketizer.getInstance().packetize(temp, data, streamId, continuity, offset, pts, transform);

            offset = offset + TsPacketizer.getInstance().getPacketSize();

            output.write(temp);
            packetCount = packetCount + 1;
        }

    }

    /**
     * Writes three 188-byte packets, PAT, PMT and PCR, built from both tracks' mime types; only
     * the first 188 bytes of each generated array are written.
     */
    private void writePsi(ByteArrayOutputStream output) {
        //PAT
        byte[] data = PsiGenerator.getInstance().generate(
                1,
                videoFormat.getString(MediaFormat.KEY_MIME),
                audioFormat.getString(MediaFormat.KEY_MIME),
                -1
        );

        output.write(data, 0, 188);

        //PMT
        data = PsiGenerator.getInstance().generate(
                2,
                videoFormat.getString(MediaFormat.KEY_MIME),
                audioFormat.getString(MediaFormat.KEY_MIME),
                audioContinuity
        );
        output.write(data, 0, 188);

        //PCR
        data = PsiGenerator.getInstance().generate(
                3,
                videoFormat.getString(MediaFormat.KEY_MIME),
                audioFormat.getString(MediaFormat.KEY_MIME),
                videoContinuity
        );
        output.write(data, 0, 188);

        Log.d(TAG, "TS payload have PAT/PMT data");
    }

    /**
     * Steps run in this order: close the dump file, interrupt the worker and empty its queue,
     * cancel pending HTTP uploads through uploadLock, then cancel the bandwidth timer.
     */
    public void stop(){
        try {
            if(dumpToFile)
                fileOutput.close();
        }catch(IOException ioexception){
            ioexception.printStackTrace();
        }

        if(null != worker) {
            worker.interrupt();
            Log.i(TAG, "worker interrupted");
            frameQueue.clear();
            worker = null;
            lvbManager.cancelBroadcastDataToHttp(uploadLock);
            Log.i(TAG, "worker: disconnect http ok.");
        }

        // Takes the same lock that checkUploadBandwidth holds while creating the timer. A timer
        // made by the worker is therefore either cancelled here or never created, because the
        // worker was already interrupted.
        synchronized (frameLock) {
            if( null != bwTimer ) {
                Log.i(TAG, "workerToCheckUploadBW interrupted");
                bwTimer.cancel();
                bwTimer.purge();
                bwTimer = null;
                Log.i(TAG, "workerToCheckUploadBW : end.");
            }
        }
    }

    public void setInfoListener(LVBMuxer.OnInfoListener listener){
        infoListener = listener;
    }

    /**
     * Clamps to 1..5 seconds, so 0 or a negative value becomes 1 and 8 becomes 5. startUpload
     * passes the value to the estimator and the timer periods, so set it before that.
     */
    public void setSegmentDuration(int segment_duration){
        if(segment_duration <= 5 && segment_duration>=1)
            segmentDuration = segment_duration;
        else if (segment_duration > 5)
            segmentDuration = 5;
        else
            segmentDuration = 1;
    }

    /**
     * Call after both track setters; the estimator receives an unconnected Socket, the video
     * format and the segment duration.
     */
    public void startUpload() {
        uploader = new BandwidthEstimator( new Socket(), videoFormat, context, 1, segmentDuration);
        uploader.setOnInfoListener(infoListener);

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sendPacketUsingHttp() thread start");
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                FrameData frame = new FrameData();
                // Runs on the worker thread, so the interrupt check inside it sees stop's
                // interrupt.
                checkUploadBandwidth();
                int x = 0;
                boolean start = true;
                int num = 0;
                long end = 0;
                // Thread.interrupted() clears the flag as it tests it. The timed wait below means
                // an interrupt is noticed within about 500 ms even when no frames arrive.
                while(!Thread.interrupted()) {// enqueueFrame() notifies frameLock
                    while(!frameQueue.isEmpty()) {
                        if(start){
                            end = System.currentTimeMillis();
                            start = false;
                        }
                        num = num + 1;

                        frame = frameQueue.poll();
                        if (frame == null)
                            break;
                        // The first key frame moves iFrameCount from -1 to 0 and starts the first
                        // segment's clock.
                        if (frame.isKeyFrame()) {
                            Log.d("count", "plus : " + iFrameCount);
                            if (iFrameCount == -1)
                                lastSegmentTime = frame.pts;
                            iFrameCount++;
                        }

                        // Only a key frame's increment can make this equal, so the buffer is sent
                        // just before that key frame, which then opens the next segment. With
                        // segmentDuration 3, the sixth key frame after a segment's opening one
                        // triggers the send.
                        if (iFrameCount == 2 * segmentDuration) {
                            iFrameCount = 0;
                            Log.d("time", "sending data : " + output.size());
                            // toByteArray hands over a copy, so resetting output below does not
                            // affect the upload.
                            lvbManager.sendBroadcastDataToHttp(output.toByteArray(), uploadCallback, uploadLock);
                            if(saveSegments){
                                FileOutputStream myfileOutput = null;
                                try{
                                    // Drops the first character of mFilePath and numbers each
                                    // saved segment, so /x/out.ts gives x/out_0.ts, then
                                    // x/out_1.ts. mFilePath must contain .ts or substring throws.
                                    String temp = LVBMuxer.mFilePath.substring(1, LVBMuxer.mFilePath.indexOf(".ts")) + "_" + x + ".ts";
                                    Log.d(TAG,"saved : "+temp);
                                    myfileOutput = new FileOutputStream(temp);
                                    x++;
                                } catch(FileNotFoundException e){
                                 e.printStackTrace();
                                }
                                if(myfileOutput != null) {
                                    writeFile3(myfileOutput, output.toByteArray());
                                    try {
                                        myfileOutput.close();
                                    }catch(IOException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if(dumpToFile){
                                writeFile2(output.toByteArray());
                            }
                            output.reset();
                            start = true;
                            num = 0;
                            // The cutting key frame's pts starts the new segment's clock.
                            lastSegmentTime = frame.pts;
                        }
                        // Frames are muxed only while lastSegmentTime is nonzero, so anything
                        // polled before the first key frame is dropped.
                        if (lastSegmentTime != 0) {
                            timeGap = frame.pts - lastSegmentTime;
                            Log.d("time", "Time Gap = " + timeGap + " , Frame Number = " + num);
                            // After segmentDuration seconds of media, iFrameCount is set one short
                            // of the threshold so the next key frame cuts the segment. With 3 s, a
                            // gap of 3,000,000 µs or more sets it to 5, and the next key frame
                            // makes 6.
                            if (timeGap >= (long)segmentDuration*1000000) {
                                Log.d("time", " When next I-frame, We will send data.( iframe count = " + iFrameCount + " )");
                                iFrameCount = segmentDuration*2-1;
                            }
                            // iFrameCount stays 0 from a segment's opening key frame until the
                            // next key frame, so PAT, PMT and PCR are written before each frame in
                            // that span.
                            if (iFrameCount == 0) {
                                writePsi(output);
                            }
                            try {
                                writePesPackets(output, frame.streamId, frame.data.array(), frame.pts, frame.transform);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    synchronized (frameLock) {
                        try {
                            Log.i(TAG, "txFrameLock wait");
                            // Returns early when enqueueFrame notifies; an InterruptedException
                            // here ends the worker.
                            frameLock.wait(500);
                            Log.i(TAG, "txFrameLock wait end");
                        } catch(InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        });

        worker.start();
    }

    /**
     * A null frame is logged and not queued, but the worker is still woken.
     */
    private void enqueueFrame(FrameData frame) {
        if(frame != null) {
            frameQueue.add(frame);
        }
        else
            Log.d(TAG, "frame data is null");

        synchronized(frameLock) {
            frameLock.notifyAll();
            Log.d(TAG, "txFrameLock notify");
        }
    }

    private void checkUploadBandwidth() {
        Log.i(TAG, "checkUploadBW() in http");
        // With segmentDuration 3, the first estimate runs after 9000 ms and then every 3000 ms.
        final long start_delay_time=segmentDuration*3*1000;
        final long interval_time=segmentDuration*1000;// milliseconds

        bwCheckTask = new TimerTask(){
            public void run() {
                // Runs on the Timer's own thread, so this tests that thread's interrupt flag, not
                // the worker's.
                if( !Thread.interrupted()){
                    if(uploader != null) {
                        // The estimator reads what the upload callback published, and its result
                        // replaces the update flag.
                        boolean isUpdate = uploader.estimate(EventRegistry.getInstance());
                        EventRegistry.getInstance().setUpdate(isUpdate);
                    }else
                        Log.i(TAG, "estimateBandwidth failed");
                }
            }
        };

        try {
            Log.d(TAG, "start_delay_time : "+start_delay_time+" interval_time : "+interval_time+" segment duration : "+segmentDuration);
            synchronized (frameLock) {
                // A stop() that has already interrupted the worker makes this return, so no timer
                // is created.
                if (Thread.currentThread().isInterrupted())
                    return;
                bwTimer = new Timer();
                bwTimer.scheduleAtFixedRate(bwCheckTask, start_delay_time, interval_time);
            }
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
            Log.d(TAG, "checkUploadBW() IllegalArgumentException : Please,check");
        }
    }


}
