/*
 * Voice recording screen for a thanks message or, when opened with className "DateRelease", for
 * attaching a voice clip to a date being published. Holding the LongPressedButton drives recording
 * through onStartPress, repeated onRepeat ticks and onCancelPress, and a finished take switches
 * the UI to play, preview and send. Send either returns the file path with result 3008 or streams
 * the file through ThanksPresenter. The reply comes back to RecordSoundHandler as message 11,
 * which showTypeOneTip parses, or as -1 on connection errors. The player, countdown text and
 * secondsLeft are shared with RecordSoundCountdown and the handler.
 */
package com.cyvaza.date.activity.date.thanks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.service.file.StorageUtils;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.LongPressedButton;
import com.cyvaza.date.widget.dialog.DialogWaiting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音
 */
public class RecordSound extends BaseActivity implements View.OnClickListener, EventListener, LongPressedButton.onLongPressListener {


    /**
     * Pushed in onCreate and removed in onDestroy, so the activity is on the shared stack for its
     * lifetime.
     */
    private ActivityStack activityStack = ActivityStack.getInstance((Context) this);
    /**
     * Error-reporting event bus. The listener is added in onResume and removed in onPause, so
     * connection errors are handled only while the screen is in front.
     */
    private EventBus serviceBinder;

    /**
     * Caller tag from the launching intent. "DateRelease" selects the date-publishing mode
     * throughout the class, and any other value, including null, selects thanks mode.
     */
    private String className;

    Context context;
    /**
     * Absolute path of the latest take. startRecording rebuilds it for each take, and play,
     * preview and send read it.
     */
    private String recordPath;
    /**
     * Non-null only between a successful start and stopRecording. startRecording nulls it on any
     * failure, and onRepeat uses that to tell whether recording began.
     */
    private MediaRecorder recorder;


    /**
     * True while the recorder runs during a press.
     */
    private boolean recording = false;
    /**
     * True once a take is kept, which turns the cancel button from leaving the screen into
     * discarding the take.
     */
    private boolean recordDone = false;
    /**
     * Set when the preview screen returns 3003. A previewed take cannot be previewed again until
     * it is discarded.
     */
    private boolean previewed = false;

    /**
     * Built in onCreate only in thanks mode and null in DateRelease mode, so the send path that
     * uses it runs only in thanks mode.
     */
    private ThanksRequest thanksRequest;
    private ThanksPresenter thanksSender;

    private String activeType;
    private String activeId;

    TextView countdownText;
    /**
     * Seconds left in playback, set from the player's duration and counted down by
     * RecordSoundCountdown.
     */
    int secondsLeft;
    private ImageView spectrumView;
    private ImageView previewPromptView;
    /**
     * Frame animation taken from spectrumView's background in onCreate. Every start and stop
     * checks isRunning first.
     */
    private AnimationDrawable spectrumAnimation;
    private LinearLayout promptLayout;
    private LongPressedButton recordButton;
    private Button cancelButton;
    private Button previewButton;
    private MediaPlayer player;
    private Button sendButton;
    private Button playButton;
    /**
     * Created anew for each playback, so it holds that playback's stream and duration.
     */
    private RecordSoundPlaybackCompletion playbackCompletion;


    /**
     * Result code 3002 carries thankSuccess back to the caller, and it is true only after the
     * server reports status 1.
     */
    private void finishWithResult(boolean thankSuccess) {

        Intent intent = new Intent();
        intent.putExtra("thankSuccess", thankSuccess);
        setResult(3002, intent);
        finish();
    }

    /**
     * 播放语音生效
     *
     * @param path
     */
    private void showTypeTwoTip(String path) {

        // One player is reused across plays; reset returns it to the idle state so a new data
        // source can be set.
        player = (player == null) ? new MediaPlayer() : player;
        FileInputStream fis = null;

        try {
            player.reset();
            fis = new FileInputStream(new File(path));
            // The file is handed to the player as a file descriptor taken from this stream.
            player.setDataSource(fis.getFD());
            player.prepare();

            // Whole seconds, rounded down. A 4600 ms clip gives 4, and the countdown text then
            // steps 3, 2, 1, 0, once per second.
            secondsLeft = player.getDuration() / 1000;
            playbackCompletion = new RecordSoundPlaybackCompletion();
            playbackCompletion.stream = fis;
            playbackCompletion.duration = secondsLeft;
            player.setOnCompletionListener(playbackCompletion);

            player.start();

            if (!spectrumAnimation.isRunning()) {
                spectrumAnimation.start();
            }
            // First countdown tick after one second; RecordSoundCountdown reposts itself until
            // secondsLeft reaches 0.
            handler.postDelayed(countdownTask, 1000);

        } catch (IOException ex) {
            // An I/O failure before start is only logged, so neither the animation nor the
            // countdown is started.
            logger.error("play audio error : ", ex);
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    logger.error("fis close ", ex);
                }
            }
        }
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {

        // Stops the player only if it is playing, so this can be called when nothing is playing.
        playButton.setVisibility(View.GONE);
        handler.removeCallbacks(countdownTask);

        if (spectrumAnimation.isRunning()) {
            spectrumAnimation.stop();
        }

        if ((player != null) && player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * 开始录音
     */
    private void startRecording() {

        // Creates the app directory on external storage before a file inside it is handed to the
        // recorder.
        ensureRecordDir();
        // Each take is named after the current time in milliseconds with an .amr suffix, so every
        // take gets a new path.
        recordPath = new File(Environment.getExternalStorageDirectory() + "/cyvazaQDate", System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setOutputFile(recordPath);
        // AMR narrowband encoder, set after the output format and file and before prepare, as
        // MediaRecorder requires.
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            recorder.prepare();
        } catch (IOException ex) {
            // On failure the recorder is released and nulled, which tells onRepeat that recording
            // did not start.
            logger.log("prepare() failed");
            recorder.release();
            recorder = null;
            return;
        }

        try {
            recorder.start();
        } catch (RuntimeException ex) {
            // A start failure is handled the same way, leaving recorder null.
            logger.log("start recroding failed");
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 停止录音
     */
    private void stopRecording() {

        // Does nothing when no recorder exists, so onDestroy and cancel paths can call it
        // unconditionally.
        if (null != recorder) {
            try {
                // MediaRecorder.stop throws a RuntimeException when stopped before any data was
                // captured; the finally block still releases and nulls the recorder.
                recorder.stop();
            } catch (IllegalStateException iex) {
                logger.error("stop Recording", iex);
            } catch (Exception ex) {
                logger.error("stop Recording", ex);
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * 放弃录制确认
     */
    private void confirmExit() {

        if ("DateRelease".equals(className)) {
            //如果是发布约会过来的，则不需要进行确认，直接退出
            finish();
        } else {
            // Dialog 226 asks for confirmation, and its positive button finishes with result 3002
            // and thankSuccess false.
            showDialog(226);
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so its messages run there and
     * may touch views.
     */
    Handler handler = new RecordSoundHandler(this);

    @Override
    public void onEvent(Object data, String event) {

        // Bus callbacks are turned into message -1 so the toast and dialog dismissal run on the
        // handler's thread.
        if (event.equals("com.cyvaza.date.http.ConnectionError")) {
            //网络异常,抛出通知
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Handles the raw server reply delivered as message 11.
     */
    protected void showTypeOneTip(String response) {

        try {
            // The request's audio stream is closed first, whatever the reply says.
            CommonUtils2.closeQuietly(thanksRequest.getStream());
            JSONObject data = new JSONObject(response);
            // Only status 1 counts as success and closes the screen with thankSuccess true.
            // Otherwise the screen stays open and statusDetail is toasted if present. A reply that
            // is not JSON is only printed.
            if (data.has("status") && data.getInt("status") == 1) {
                ToastUtils.showIconToast(context, R.drawable.icon_handle_ok, this.getString(R.string.thanks_send_success));
                finishWithResult(true);
            } else {
                if (data.has("statusDetail")) {
                    ToastUtils.showToast(this.context, data.getString("statusDetail"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {

        recordButton = (LongPressedButton) findViewById(R.id.record_sound);
        TextView timeTip = (TextView) findViewById(R.id.tv_record_time);
        recordButton.setLongClickable(true);

        // DateRelease allows 30 seconds per take. Otherwise the button keeps its own length and
        // the prompt states 10 seconds.
        if ("DateRelease".equals(className)) {
            recordButton.setTimeLength(30);
            timeTip.setText(String.format(getString(R.string.thanks_record_prompt_second), 30));
        } else {
            timeTip.setText(String.format(getString(R.string.thanks_record_prompt_second), 10));
        }

        countdownText = (TextView) findViewById(R.id.record_countdown);
        spectrumView = (ImageView) findViewById(R.id.record_spectrum);
        // The spectrum frames come from this background, and onCreate reads it back as an
        // AnimationDrawable.
        spectrumView.setBackgroundResource(R.anim.thanks_record_spectrum);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        previewButton = (Button) findViewById(R.id.btn_preview);
        sendButton = (Button) findViewById(R.id.btn_send);
        previewPromptView = (ImageView) findViewById(R.id.iv_preview_prompt);
        promptLayout = (LinearLayout) findViewById(R.id.record_prompt);
        playButton = (Button) findViewById(R.id.play_record);
    }

    @Override
    protected void initListener() {

        recordButton.setCancelPos(screenWidth, screenHeight);
        recordButton.setLongClickable(true);
        // Press callbacks from the button arrive in onPreExecute, onStartPress, onRepeat and
        // onCancelPress.
        recordButton.setLongPressListener(this);
        cancelButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    /**
     * Returns whether the directory exists after the attempt, so a failed mkdirs gives false.
     */
    public boolean ensureRecordDir() {

        File dir = new File(Environment.getExternalStorageDirectory() + "/cyvazaQDate");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir.exists();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 3003 comes back from ExpressThanksResult, which the preview button starts with request
        // code 3005. Only the result code is checked, and any other result leaves the take
        // previewable.
        if (resultCode == 3003) {
            previewed = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // Back goes through the same confirmation as the cancel button when no take is kept.
        confirmExit();
    }

    @Override
    public void onCancelPress() {

        // Acts only while a take is in progress. It stops the recorder and switches to the
        // finished-take layout like the finished branch of onRepeat, but without the one-second
        // check.
        if (recording) {
            stopRecording();
            recording = false;

            // Preview exists only in thanks mode, so DateRelease hides it.
            if ("DateRelease".equals(className)) {
                previewButton.setVisibility(View.GONE);
                previewPromptView.setVisibility(View.GONE);
            } else {
                previewButton.setVisibility(View.VISIBLE);
                previewPromptView.setVisibility(View.VISIBLE);
            }

            recordButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);

            if (spectrumAnimation.isRunning()) {
                spectrumAnimation.stop();
            }
            recordDone = true;
        }
    }

    @Override
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()) {
            case R.id.btn_cancel:

                // With a kept take, cancel discards it: the UI returns to the record state,
                // playback stops, the countdown resets, preview is allowed again and the file is
                // deleted. Without a kept take, cancel leaves the screen.
                if (recordDone) {
                    previewButton.setVisibility(View.GONE);
                    previewPromptView.setVisibility(View.GONE);
                    recordButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                    promptLayout.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    recordDone = false;

                    stopPlayback();
                    countdownText.setText("0");
                    previewed = false;

                    if (null != recordPath) {
                        new File(recordPath).delete();
                    }

                } else {
                    confirmExit();
                }
                break;
            case R.id.btn_preview:

                // A take can be previewed once. ExpressThanksResult receives it as an audio thank,
                // type "2", and its 3003 result sets previewed.
                if (!previewed) {
                    intent = new Intent(this, ExpressThanksResult.class);
                    intent.putExtra("filePath", recordPath);
                    intent.putExtra("thankType", "2");
                    startActivityForResult(intent, 3005);
                } else {
                    ToastUtils.showToast(context, this.getString(R.string.think_destroyed));
                }
                break;
            case R.id.btn_send:

                //发布约会返回录音地址
                if ("DateRelease".equals(className)) {
                    // Result 3008 with voicePath hands the file path to the caller without
                    // uploading anything.
                    Intent soundIntent = new Intent();
                    soundIntent.putExtra("voicePath", recordPath);
                    setResult(3008, soundIntent);
                    finish();
                } else {//普通发表白逻辑
                    // The open stream is stored on the request and closed in showTypeOneTip when
                    // the reply arrives. Waiting dialog 205 stays until RecordSoundHandler
                    // dismisses it on a reply or an error.
                    File file = new File(recordPath);
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        thanksRequest.setStream(fis);
                        showDialog(205);
                        thanksSender.sendThanks(thanksRequest);

                    } catch (FileNotFoundException e) {
                        // A missing file is only logged, so no dialog is shown and nothing is
                        // sent.
                        logger.error("parse io error ", e);
                    }

                }
                break;
            case R.id.play_record:
                // Plays the take and hides the play button until RecordSoundPlaybackCompletion
                // shows it again.
                showTypeTwoTip(recordPath);
                playButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * When playback ends, it closes the stream, restores the countdown text to the full duration
     * and shows the play button again, so a replay starts from the full length.
     */
    class RecordSoundPlaybackCompletion implements MediaPlayer.OnCompletionListener {

        protected InputStream stream;
        protected int duration;

        @Override
        public void onCompletion(MediaPlayer mp) {

            CommonUtils2.closeQuietly(stream);
            countdownText.setText("" + duration);
            playButton.setVisibility(View.VISIBLE);

            if (spectrumAnimation.isRunning()) {
                spectrumAnimation.stop();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks_record_sound);
        activityStack.push(this);

        this.context = this;
        // The error reporter serves as the event bus for connection errors; the listener attaches
        // in onResume.
        serviceBinder = ServiceManager.getInstance(context).getErrorReporter();
        Intent intent = getIntent();
        className = intent.getStringExtra("className");
        initView();
        initListener();

        // DateRelease has no preview and no server request. Thanks mode builds a request for the
        // given activity with thank type "2", plus a presenter that replies through handler.
        if ("DateRelease".equals(className)) {
            previewButton.setVisibility(View.GONE);
        } else {

            thanksRequest = new ThanksRequest();

            activeType = intent.getStringExtra("activeType");
            activeId = intent.getStringExtra("activeId");
            thanksRequest.setActiveType(activeType);
            thanksRequest.setActiveId(activeId);
            thanksRequest.setThankType("2");

            thanksSender = new ThanksPresenter(context);
            thanksSender.setHandler(handler);
            thanksSender.setActivity(this);
        }

        // Must follow initView, which sets the animation background on spectrumView.
        spectrumAnimation = (AnimationDrawable) spectrumView.getBackground();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch (id) {
            case 205:
                // 205 is the waiting dialog shown while a thanks upload runs.
                dialog = new DialogWaiting(context, R.style.DialogWaiting);
                break;
            case 226:
                dialog = new AlertDialog.Builder(context).setTitle(R.string.confirm_cancel_thanks).setPositiveButton(R.string.text_button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finishWithResult(false);
                    }
                }).setNegativeButton(R.string.text_button_cancel, null).create();
                break;
            default:
                // Other ids fall back to the base activity.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {

        activityStack.remove(this);
        // A take still in progress is stopped and released, and the player's resources are freed
        // below.
        stopRecording();
        recording = false;

        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Paired with addListener in onResume, so connection errors are ignored while the screen
        // is not in front.
        serviceBinder.removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    public boolean onPreExecute() {

        // Returning false signals that recording cannot proceed because external storage is not
        // mounted.
        boolean rv = true;

        if (!StorageUtils.isExternalStorageMounted()) {

            ToastUtils.showToast(context, getString(R.string.alert_no_sdcard));
            rv = false;
        }
        return rv;
    }

    /**
     * Shared countdown runnable. The same instance is posted and removed, so removeCallbacks can
     * find it.
     */
    Runnable countdownTask = new RecordSoundCountdown(this);

    @Override
    public void onRepeat(boolean finished, long millisUntilFinished) {

        // Each tick before the end starts recording once if it is not already running and shows
        // the remaining whole seconds. If the recorder failed, recording stays false, so the next
        // tick tries again.
        if (!finished) {
            if (!recording) {
                startRecording();
                recording = recorder != null;
            }
            // The cast applies before the division, so 29500 ms gives 29.
            int count = (int) millisUntilFinished / 1000;
            countdownText.setText("" + count);
        } else {
            if (spectrumAnimation.isRunning()) {
                spectrumAnimation.stop();
            }
            if (recording) {
                stopRecording();
                recording = false;
                // count comes from millisUntilFinished. With 800 ms left it is 0, so message 10
                // shows the too-short toast and the take is not kept.
                int count = (int) millisUntilFinished / 1000;

                //如果录制时长小于1s则该录音无效
                if (count < 1) {
                    handler.sendEmptyMessage(10);
                    return;
                }

                if ("DateRelease".equals(className)) {
                    previewButton.setVisibility(View.GONE);
                    previewPromptView.setVisibility(View.GONE);
                } else {
                    previewButton.setVisibility(View.VISIBLE);
                    previewPromptView.setVisibility(View.VISIBLE);
                }

                recordButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                recordDone = true;
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        serviceBinder.addListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    public void onStartPress() {

        // Pressing hides the prompt and starts the spectrum animation; recording itself begins on
        // the first onRepeat tick.
        promptLayout.setVisibility(View.GONE);

        if (!spectrumAnimation.isRunning()) {
            spectrumAnimation.start();
        }
    }
}
