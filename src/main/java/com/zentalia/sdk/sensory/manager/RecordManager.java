/*
 * Manages one shared microphone recorder for a singleton that serves two paths. A wake-word task
 * feeds 16 kHz, 16-bit mono PCM into a native recognizer, and while the mode is RECOGNIZE it
 * copies the same reads into an AlexaAudioSink stream. A separate recognize task owns the recorder
 * when no dock is connected and wake word is off. start() opens the recorder and submits the
 * wake-word task, stop() cancels that task and releases the recorder, and setMode opens or closes
 * the sink and the recognize request. Both tasks and the public methods share mAudioRecord, mMode,
 * the sink and its stream; opening, closing and rebuilding the recorder run under the instance
 * lock, which also notifies registered listeners.
 */
package com.zentalia.sdk.sensory.manager;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.amazon.alexa.api.AlexaAudioProvider;
import com.amazon.alexa.api.AlexaAudioSink;
import com.amazon.alexa.api.AlexaServices;
import com.lenovo.alexa.R;
import com.lenovo.alexa.global.AppConfig;
import com.lenovo.alexa.manager.AlexaManager;
import com.lenovo.alexa.manager.AvatarTrackerManager;
import com.lenovo.alexa.manager.DockManager;
import com.lenovo.alexa.utils.AppUtils;
import com.lenovo.alexa.utils.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Singleton obtained through getInstance; every task and caller works on the same recorder, sink
 * and native handle held in its fields.
 */
public class RecordManager {

    private static final String HOME_ASSIST_PACKAGE_NAME = "com.lenovo.alexa";
    private static final String HOME_ASSIST_MAIN_ACTIVITY = "com.lenovo.alexa.activity.MainActivity";

    static {
        System.loadLibrary("TrulyHandsfreeJNI");
    }

    /**
     * Prepares the native recognizer from the model directory and returns a handle; the wake-word
     * task treats 0 as failure.
     */
    public native long recogPipeInit(String dirPath);

    /**
     * Passes one buffer of samples to the recognizer identified by handle, along with the sample
     * rate and model directory.
     */
    public native long recogPipePipe(long handle, ByteBuffer buffer, long sampleRate, String dirPath);

    /**
     * Frees the recognizer handle; the wake-word task calls it from its finally block.
     */
    public native void recogPipeClose(long handle);

    private static Log.Tag TAG = new Log.Tag("RecordManager");
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    /**
     * 采样频率
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * readSize 期望的缓冲区长度
     */
    private static final int BUFFER_SIZE = 320;
    /**
     * 16-bit PCM takes 2 bytes per sample.
     */
    private static final int BYTES_PER_SAMPLE = 2;
    /**
     * 16000 samples per second times 2 bytes gives 32000 bytes per second of mono audio.
     */
    private static final int ONE_SECOND_OF_AUDIO = 32000;
    /**
     * Device-dependent minimum for this format; a negative error result loses to BUFFER_SIZE in
     * the max below, so the starting size is at least 320 bytes.
     */
    private static final int MIN_BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_ENCODING);
    private static final int ACTUAL_BUFFER_SIZE = Math.max(BUFFER_SIZE, MIN_BUFFER_SIZE);
    /**
     * Message code that makes the main-thread handler show the recorder-busy toast.
     */
    private static final int MSG_RECORD_INIT_FAIL = 0x1;
    /**
     * 录音模式,只做唤醒
     */
    private Mode mMode = Mode.WAKE_WORD;
    /**
     * Runs RecordingRunnable one at a time; setMode cancels the previous future before submitting
     * another.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Runs RecordingRunnableWakeWord; start() submits only when no earlier task is still running,
     * so at most one runs.
     */
    private final ExecutorService mExecutorServiceWakeWord = Executors.newSingleThreadExecutor();

    /**
     * The one recorder both tasks read from; it is replaced or nulled only inside the synchronized
     * start/stop paths, so readers copy it to a local first.
     */
    private AudioRecord mAudioRecord;
    private Future<?> mFuture;

    private Future<?> mFutureWakeWord;
    private OutputStream mOutputStream;
    private AlexaAudioSink mAlexaAudioSink;
    // 记录现在的录音有效大小
    private int mActualBufferSize = ACTUAL_BUFFER_SIZE;
    /**
     * Connection used for every AlexaServices.Recognize call; setMode refuses RECOGNIZE when it is
     * null or disconnected.
     */
    private AlexaManager mAlexaManager;
    /**
     * Provider id from registerAudioProvider, passed to each Recognize.start; null when no
     * provider is registered.
     */
    private String mAlexaAudioProviderId;
    private Context mContext;

    private List<RecordingStateChangeListener> mListeners;
    /**
     * Native recognizer handle set by the wake-word task; 0 means init failed and that task ends
     * on its first wake-word read.
     */
    private long mRecogHandle;

    /**
     * Bound to the main looper so a toast requested from a worker thread is shown on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_INIT_FAIL:
                    AppUtils.showShortToast(mContext, mContext.getResources().getString(R.string.recorder_occupied));
                    break;
                default:
                    break;
            }
        }
    };

    public interface RecordingStateChangeListener {
        void onRecordingStateChange();
    }

    public enum Mode {
        WAKE_WORD, RECOGNIZE
    }

    private static RecordManager mRecordManager;

    private RecordManager(Context context) {
        mContext = context.getApplicationContext();
        mAlexaManager = AlexaManager.getInstance(context);
    }

    /**
     * Stores the application context, so the singleton never keeps an activity alive; later calls
     * ignore their context argument.
     */
    public static RecordManager getInstance(Context context) {
        if (mRecordManager == null) {
            mRecordManager = new RecordManager(context.getApplicationContext());
        }
        return mRecordManager;
    }

    /**
     * 开始录音
     */
    private synchronized boolean startRecording() {
        Log.d(TAG, "[startRecording]");
        // An already-running recorder is kept and only the listeners are notified; any other state
        // is torn down and rebuilt.
        if (mAudioRecord == null || mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            // Releases a stopped or uninitialized recorder before building the replacement, so
            // only one native recorder exists.
            stopRecording();
            //加大录音缓存区
            while (mActualBufferSize < 4096) {
                mActualBufferSize *= 2;
            }
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_ENCODING, mActualBufferSize);

            try {
                // Without RECORD_AUDIO the recorder is never started, so the state check below
                // fails and the method returns false instead of throwing.
                if (checkPermissions(Manifest.permission.RECORD_AUDIO)) {
                    mAudioRecord.startRecording();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                Log.e(TAG, "Unable to start recording.");
                return false;
            }
        } else {
            Log.d(TAG, "[startRecording]record is running.");
        }
        // Listeners run under this instance lock, on whatever thread called in.
        if (mListeners != null) {
            for (RecordingStateChangeListener listener : mListeners) {
                listener.onRecordingStateChange();
            }
        }
        return true;
    }

    /**
     * 停止录音
     */
    private synchronized void stopRecording() {
        Log.d(TAG, "[stopRecording]");
        // Only an initialized instance is stopped and notifies listeners; one that failed to
        // initialize still holds native resources, so it is released without notifying.
        if (mAudioRecord != null && mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
            if (mListeners != null) {
                for (RecordingStateChangeListener listener : mListeners) {
                    listener.onRecordingStateChange();
                }
            }
        } else if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    /**
     * Rebuilds the recorder for the wake-word task. release() cancels that task under the same
     * lock; once cancelled, it leaves the recorder alone.
     */
    private synchronized void restartRecording() {
        // Checks the flag without clearing it; release() interrupts the task under the same lock,
        // so a cancelled task leaves the recorder released.
        if (!Thread.currentThread().isInterrupted()) {
            stopRecording();
            startRecording();
        }
    }

    /**
     * 开始录音
     */
    public synchronized void start(boolean isToast) {
        // With isToast false the recorder is not opened here; the wake-word task sees no recording
        // state and opens it through restartRecording.
        if (isToast) {
            if (!startRecording()) {
                showFailedToast();
            }
        }
        // A finished or cancelled future counts as done, so a new task is submitted only when none
        // is running.
        if (mFutureWakeWord == null || mFutureWakeWord.isDone()) {
            Log.d(TAG, "[start]Runnable");
            mFutureWakeWord = mExecutorServiceWakeWord.submit(new RecordingRunnableWakeWord());
        }
    }

    /**
     * 停止录音
     */
    public synchronized void stop() {
        release();
    }

    /**
     * 录音设置模式，启动对应模式的线程
     */
    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    public void setMode(Mode mode) {
        Log.d(TAG, "[setMode]" + mode);
        // Interrupting the previous recognize task ends its read loop; its finally block then
        // closes only its own sink.
        if (mFuture != null) {
            mFuture.cancel(true);
        }
        try {

            if (mode == Mode.RECOGNIZE) {

                // Returning here leaves mMode and any open sink unchanged.
                if (mAlexaManager == null || !mAlexaManager.isConnected()) {
                    Log.e(TAG, "[setMode]disconnected");
                    return;
                }

                mAlexaAudioSink = new AlexaAudioSink();
                mOutputStream = mAlexaAudioSink.openForWriting();

                // No dock and wake word off: a dedicated recognize task starts its own recorder
                // and streams into the sink. Otherwise the shared recorder is started and the
                // wake-word task writes into the sink once mMode becomes RECOGNIZE.
                if (!DockManager.getInstance().isConnected() && !AppConfig.getInstance(mContext).isTurnOnWakeWord()) {
                    AlexaServices.Recognize.start(mAlexaManager, mAlexaAudioProviderId, mAlexaAudioSink);
                    mFuture = mExecutorService.submit(new RecordingRunnable());
                } else {
                    AlexaServices.Recognize.start(mAlexaManager, mAlexaAudioProviderId, mAlexaAudioSink);
                    // On failure the sink is closed but mMode still becomes RECOGNIZE; the
                    // wake-word task then finds no sink and sleeps 100 ms after each read.
                    if (!startRecording()) {
                        closeAlexaAudioSink();
                        showFailedToast();
                    } else {
                        // Ensures the wake-word task is running; it is the one that copies audio
                        // into the sink in this branch.
                        start(false);
                    }

                }
            } else if (mode == Mode.WAKE_WORD) {
                // Leaving RECOGNIZE closes the sink and ends the recognize request but keeps the
                // recorder running for wake-word detection.
                closeAlexaAudioSink();
                AlexaServices.Recognize.stop(mAlexaManager);
            }

            // Set only after the branch succeeds, so an exception above leaves the previous mode
            // in place; the wake-word task reads this field on every buffer.
            mMode = mode;
        } catch (Exception e) {
            Log.e(TAG, "[setMode]" + mMode + ":" + e.getLocalizedMessage());
        }
    }

    /**
     * Closes the writer stream before the sink, and nulls each one so a second call does nothing.
     */
    private void closeAlexaAudioSink() {
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "[closeAlexaAudioSink]e:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        if (mAlexaAudioSink != null) {
            mAlexaAudioSink.close();
            mAlexaAudioSink = null;
        }
    }

    private void showFailedToast() {
        Log.d(TAG, "[showFailedToast]");
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_RECORD_INIT_FAIL);
        }
    }

    /**
     * cancel(true) interrupts the wake-word thread before the recorder is released;
     * restartRecording checks that interrupt under this lock, so the task does not reopen the
     * recorder afterwards.
     */
    private synchronized void release() {
        Log.d(TAG, "[release]");
        try {
            if (mFutureWakeWord != null) {
                mFutureWakeWord.cancel(true);
            }
            stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "[release]e:" + e.getLocalizedMessage());
        }
    }

    /**
     * Deregistering first keeps at most one provider id held at a time.
     */
    public void registerAudioProvider(AlexaAudioProvider provider) {
        Log.d(TAG, "[registerAudioProvider]");
        deregisterAudioProvider();
        mAlexaAudioProviderId = AlexaServices.Recognize.registerAudioProvider(mAlexaManager, provider);
    }

    public void deregisterAudioProvider() {
        Log.d(TAG, "[deregisterAudioProvider]");
        if (mAlexaAudioProviderId != null) {
            AlexaServices.Recognize.deregisterAudioProvider(mAlexaManager, mAlexaAudioProviderId);
            mAlexaAudioProviderId = null;
        }
    }

    public void asyncPrint(String text) {
        // Null or empty text is ignored; only text starting with the result prefix launches the
        // main activity with ACTION_ASSIST.
        if (!TextUtils.isEmpty(text) && text.startsWith("Result 1: alexa")) {
            Log.d(TAG, " Recognize Alexa and send intent for HomeAssist.ALEXA_WAKE_UP_ACTION");
            AvatarTrackerManager.traceEvent("Home Assistant", "WakewordSuccess");
            ComponentName componentName = new ComponentName(HOME_ASSIST_PACKAGE_NAME, HOME_ASSIST_MAIN_ACTIVITY);
            try {
                Intent intent = new Intent();
                intent.setComponent(componentName);
                // NEW_TASK is required because the activity is started from the application
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_ASSIST);
                intent.putExtra("used", true);

                mContext.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 录音线程(唤醒模式做唤醒检测，识别模式写入识别音频)
     */
    class RecordingRunnableWakeWord implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "[Runnable]" + this + ":begin");
            // Half the recorder buffer per read. Example: with a 5120-byte recorder buffer each
            // read asks for 2560 bytes, 1280 samples or 80 ms at 16 kHz.
            final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(mActualBufferSize / 2);
            final byte[] bytes = new byte[byteBuffer.capacity()];
            try {
                String dirPathString = mContext.getFilesDir().toString() + "/";
                AssetCache assetCache = new AssetCache(mContext, "");
                String[] resFiles = {
                        "thfft_alexa_jajp_v3b_1mb_am.raw",
                        "thfft_alexa_jajp_v3b_1mb_search_9.raw",
                        "amazon_alexa_en_US_sfs14_am.raw",
                        "amazon_alexa_en_US_sfs14_search_4.raw"
                };
                // Runs getPath for every model file before the native init reads the files
                // directory.
                for (String resFile : resFiles) {
                    assetCache.getPath(resFile);
                }
                mRecogHandle = recogPipeInit(dirPathString);
                // Thread.interrupted() clears the flag, so cancel(true) stops the loop at the next
                // check.
                while (!Thread.interrupted()) {
                    try {
                        // One read of the field: stop() on another thread may release and null it.
                        AudioRecord audioRecord = mAudioRecord;
                        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                            Log.i(TAG, "[Runnable]before read");
                            // A ByteBuffer read fills from the buffer start without moving its
                            // position, so the same buffer is reused each pass.
                            int readSize = audioRecord.read(byteBuffer, mActualBufferSize / 2);
                            if (readSize > 0) {
                                switch (mMode) {
                                    case WAKE_WORD:
                                        Log.i(TAG, "[Runnable]WAKE_WORD");
                                        if (mRecogHandle != 0) {
                                            // Wake-word results are handled inside the native
                                            // recognizer; this loop only feeds it samples.
                                            recogPipePipe(mRecogHandle, byteBuffer, SAMPLE_RATE, dirPathString);
                                        } else {
                                            Log.e(TAG, "[Runnable]return,result = " + mRecogHandle);
                                            return;
                                        }
                                        break;
                                    case RECOGNIZE:
                                        Log.i(TAG, "[Runnable]RECOGNIZE");
                                        if (mAlexaAudioSink != null && mOutputStream != null) {
                                            // duplicate() copies readSize bytes from the start
                                            // while leaving the shared buffer's position
                                            // untouched.
                                            byteBuffer.duplicate().get(bytes, 0, readSize);
                                            mOutputStream.write(bytes, 0, readSize);
                                        } else {
                                            Log.w(TAG, "[Runnable]AlexaAudioSink:" + mAlexaAudioSink + ",OutputStream:" + mOutputStream);
                                            // No sink yet, so the audio just read is dropped and
                                            // the loop waits 100 ms before reading again.
                                            SystemClock.sleep(100);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                Log.w(TAG, "[Runnable]1." + this + ":restart record");
                                // Zero or negative reads mean a broken recorder; it is rebuilt and
                                // the loop waits a second before retrying.
                                restartRecording();
                                SystemClock.sleep(1000);
                            }
                        } else {
                            Log.w(TAG, "[Runnable]2." + this + ":restart record");
                            restartRecording();
                            SystemClock.sleep(1000);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "[Runnable]1." + mMode + ":" + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "[Runnable]2." + mMode + ":" + e.getLocalizedMessage());
                e.printStackTrace();
            } finally {
                // Closes the shared sink and the native handle however the loop ends, including
                // the early return when init failed.
                closeAlexaAudioSink();
                if (mRecogHandle != 0) {
                    recogPipeClose(mRecogHandle);
                }
                Log.w(TAG, "[Runnable]" + this + ":end");
            }
        }
    }

    class RecordingRunnable implements Runnable {
        // The sink setMode opened for this task; a later setMode replaces the field with its own.
        private final AlexaAudioSink mSink = mAlexaAudioSink;

        @Override
        public void run() {
            try {
                // Takes the shared recorder under the lock; on failure the toast is shown and the
                // finally block still runs.
                if (startRecording()) {
                    final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(mActualBufferSize / 2);
                    final byte[] bytes = new byte[byteBuffer.capacity()];
                    // Ends on interrupt, when a dock connects, when the recorder is released
                    // elsewhere, or on the first non-positive read.
                    while (!Thread.interrupted() && !DockManager.getInstance().isConnected() && mAudioRecord != null) {
                        int readSize = mAudioRecord.read(byteBuffer, mActualBufferSize / 2);
                        if (readSize <= 0) {
                            break;
                        }
                        switch (readSize) {
                            case AudioRecord.ERROR:
                                Log.e(TAG, "Unknown error copying data to Attachment");
                                break;
                            case AudioRecord.ERROR_BAD_VALUE:
                                Log.e(TAG, "Invalid arguments to AudioRecord");
                                break;
                            case AudioRecord.ERROR_INVALID_OPERATION:
                                Log.e(TAG, "AudioRecord object not properly initialized");
                                break;
                            case AudioRecord.ERROR_DEAD_OBJECT:
                                Log.e(TAG, "AudioRecord object no longer valid. Needs to be recreated");
                                break;
                            default:
                                // Writes only while setMode's sink and stream are still open; an
                                // IOException from the write ends the task.
                                if (mAlexaAudioSink != null && mOutputStream != null) {
                                    byteBuffer.duplicate().get(bytes, 0, readSize);
                                    mOutputStream.write(bytes, 0, readSize);
                                }
                                break;
                        }
                    }
                } else {
                    showFailedToast();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                // When the dock is connected, the sink and recorder are left open for the
                // wake-word thread to keep using. Only this task's own sink is closed.
                if (!DockManager.getInstance().isConnected()) {
                    if (mSink == mAlexaAudioSink) {
                        closeAlexaAudioSink();
                    } else {
                        mSink.close();
                    }
                    // Also cancels the wake-word task and releases the recorder.
                    release();
                }
            }
        }
    }

    public synchronized boolean isRecording() {
        // True only when the recorder is capturing and the wake-word task is still running; either
        // alone counts as not recording.
        boolean isRecording = mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING && mFutureWakeWord != null && !mFutureWakeWord.isDone();
        if (!isRecording) {
            Log.i(TAG, "[isRecording]AudioRecord:" + mAudioRecord + ",Mode:" + mMode + ",isRecording:" + (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) + ",isThreadRunning:" + (mFutureWakeWord != null && !mFutureWakeWord.isDone()));
        }
        return isRecording;
    }


    /**
     * Every permission must be granted; an empty argument list returns true.
     */
    private boolean checkPermissions(final String... permissions) {
        for (final String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps at most one listener per concrete class: a new one replaces any earlier listener of
     * the same class.
     */
    public void registerRecordingStateChangeListener(RecordingStateChangeListener listener) {
        if (mListeners == null) {
            mListeners = new CopyOnWriteArrayList<>();
        }
        // The copy-on-write list iterates over a snapshot, so removing during the loop is allowed.
        for (RecordingStateChangeListener l : mListeners) {
            if (l.getClass() == listener.getClass()) {
                mListeners.remove(l);
            }
        }
        mListeners.add(listener);
    }

    /**
     * Removes by equality; a null list means none were ever registered.
     */
    public void deregisterRecordingStateChangeListener(RecordingStateChangeListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }
}
