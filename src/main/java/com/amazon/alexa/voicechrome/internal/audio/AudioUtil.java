package com.amazon.alexa.voicechrome.internal.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the microphone while started and reports the relative volume (0..1) of each block of
 * samples to the OnRecordListener, from the recording thread.
 */
public class AudioUtil {
    private static final String TAG = AudioUtil.class.getSimpleName();

    /**
     * 16 kHz mono 16-bit PCM: two bytes per sample, so 32000 bytes of audio per second.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Levels at or below this many dB under full scale count as silence (0); full scale is 1.
     */
    private static final double SILENCE_DB = -50.0;

    public interface OnRecordListener {
        void onRelativeVolumeChanged(float volume);
    }

    /**
     * Volatile: read on the recording thread, set from any thread.
     */
    private volatile OnRecordListener onRecordListener;
    /**
     * Volatile so the recording thread sees stop() clear it and leaves its loop.
     */
    private volatile boolean recording;
    private boolean loggingEnabled;
    private AudioRecord audioRecord;
    private Thread recordThread;

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    /**
     * Starts recording on its own thread; does nothing while already recording.
     */
    public synchronized void start() {
        // A recorder exists only between a successful start and stop.
        if (audioRecord != null) {
            return;
        }
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                CHANNEL, ENCODING, bufferSize);
        // Released at once when the microphone cannot be opened; the object stays idle and start
        // may be tried again.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            if (loggingEnabled) {
                Log.e(TAG, "microphone not available");
            }
            record.release();
            return;
        }
        record.startRecording();
        audioRecord = record;
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The buffer size is in bytes; each 16-bit sample takes two.
                short[] samples = new short[bufferSize / 2];
                while (recording) {
                    int read = record.read(samples, 0, samples.length);
                    // A read of zero just tries again; an error code ends the thread, but the
                    // recorder stays held until stop().
                    if (read > 0) {
                        // Read once into a local so a listener cleared in between is never called
                        // as null.
                        OnRecordListener listener = onRecordListener;
                        if (listener != null) {
                            listener.onRelativeVolumeChanged(relativeVolume(samples, read));
                        }
                    } else if (read < 0) {
                        if (loggingEnabled) {
                            Log.e(TAG, "read failed: " + read);
                        }
                        break;
                    }
                }
            }
        }, TAG);
        recordThread.start();
        if (loggingEnabled) {
            Log.d(TAG, "start()");
        }
    }

    /**
     * Stops and releases the recorder; safe to call while idle.
     */
    public synchronized void stop() {
        if (audioRecord == null) {
            return;
        }
        // Cleared first so the loop ends; the join then waits for the thread before release, so no
        // read runs on a released recorder.
        recording = false;
        audioRecord.stop();
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
        audioRecord = null;
        recordThread = null;
        if (loggingEnabled) {
            Log.d(TAG, "stop()");
        }
    }

    /**
     * Level of the samples (root mean square, in dB under full scale) mapped linearly from
     * SILENCE_DB..0 to 0..1.
     */
    static float relativeVolume(short[] samples, int count) {
        // Only called with count > 0; zero would make the mean 0/0.
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        // Example: every sample at ±328 gives rms about 0.01, which is -40 dB, and a volume of 1 -
        // 40/50 = 0.2; full scale gives 1.
        double rms = Math.sqrt(sum / count) / Short.MAX_VALUE;
        // An all-zero block returns 0 here rather than taking the log of 0.
        if (rms <= 0) {
            return 0f;
        }
        double db = 20 * Math.log10(rms);
        // Levels under -50 dB clamp to 0; samples of -32768 can push rms past 1, which clamps to
        // 1.
        return (float) Math.max(0.0, Math.min(1.0, 1.0 - db / SILENCE_DB));
    }
}
