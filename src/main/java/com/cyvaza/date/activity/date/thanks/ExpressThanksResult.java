/*
 * Shows a received thank for an activity, or previews a local photo or audio thank before it is
 * sent. With no filePath extra it builds a ThanksRequest from activeType and activeId, shows a
 * waiting dialog and asks ThanksPresenter for it, and showThankResult chooses the expression,
 * photo or audio layout by thank type. With a filePath it shows the local photo or audio at once
 * and sets thanksSent. Photos are cut into a 5 by 5 grid of pieces that become ExplosionViews,
 * which fall, spin and fade. Audio plays once through a MediaPlayer while a countdown task runs on
 * the shared handler.
 */
package com.cyvaza.date.activity.date.thanks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.ActivityStack;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventListener;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.FileDownloader;
import com.cyvaza.date.utils.ImageUtils;
import com.cyvaza.date.utils.ToastUtils;
import com.cyvaza.date.widget.dialog.DialogWaiting;
import com.cyvaza.date.widget.fragmentView.ExplosionView;
import com.cyvaza.date.widget.fragmentView.Rotate3d;
import com.cyvaza.date.widget.gif.GifPlayListener;
import com.cyvaza.date.widget.gif.GifView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself on the ActivityStack in onCreate and removes itself in onDestroy.
 */
public class ExpressThanksResult extends BaseActivity implements View.OnClickListener, EventListener {
    Context appContext;
    LogSink logger23 = LoggerFactory.getLogger(getClass());
    private GifView gifView;
    private TextView detailText;
    private TextView audioPhotoTipText;
    private TextView destroyTipText;
    private TextView volumeTipText;
    private Button closeButton;
    Button downloadButton;
    LongPressedLookButton longPressButton;
    private View expressionView;
    private View downloadView;
    private MediaPlayer mediaPlayer;
    /**
     * Length of the prepared audio in whole seconds, truncated: 12500 ms gives 12.
     */
    int audioDurationSeconds;
    ImageView puzzleImage;
    ImageView spectrumImage;
    RelativeLayout picContainer;
    View audioSpectrumView;
    View processView;
    TextView remainTimeText;
    ProgressBar downloadProgress;
    private TextView progressText;
    /**
     * Recreated on each playAudio call; it holds the open file stream until playback ends.
     */
    protected AudioCompletionListener completionListener;
    private AnimationDrawable spectrumAnimation;
    /**
     * Size of one puzzle piece in bitmap pixels, set by computePieceSize.
     */
    private int pieceWidth, pieceHeight;

    /**
     * 表情类型
     */
    private final int typeExpression = 0;
    /**
     * 图片类型
     */
    private final int typePhoto = 1;
    /**
     * 录音类型
     */
    private final int typeAudio = 2;
    /**
     * Same six seconds as the hold threshold in LongPressedLookButton.
     */
    int longPressSeconds = 6;
    /**
     * Its file URL is what downloadThankFile fetches; cleared in onDestroy.
     */
    ThanksRequest currentThanks;
    /**
     * Picture that is cut into puzzle pieces; for a local audio thank it holds the record
     * background image.
     */
    Bitmap photoBitmap;
    String filePath;
    String thankType;
    /**
     * True when the activity was opened with a local file, so the download button only reveals the
     * long-press button instead of downloading.
     */
    private boolean thanksSent;
    private List<ExplosionView> explosionViews = new ArrayList<ExplosionView>();
    private List<Bitmap> puzzlePieces = new ArrayList<Bitmap>();
    /**
     * Cursor into puzzlePieces that wraps back to 0 after the last piece.
     */
    private int puzzleIndex = 0;
    /**
     * A 5 by 5 grid gives 25 pieces.
     */
    private int puzzleColumns = 5;
    private int puzzleRows = 5;

    private ThanksPresenter thanksRequester;

    /**
     * Built only when no filePath is passed; stays null in local mode.
     */
    private ThanksRequest thanks = null;
    /**
     * Shared with ThanksPresenter in onCreate and with the audio countdown task.
     */
    Handler handler = new ExpressThanksResultHandler(this);
    GifPlayListener gifPlayListener = new ExpressThanksGifListener(this);
    LongPressedLookButton.PressListener pressListener = new ExpressThanksLookListener(this);
    /**
     * Posted one second after playback starts and removed in onDestroy, so it cannot run after the
     * activity is gone.
     */
    Runnable audioProgressTask = new ExpressThanksCountdown(this);
    boolean flagPending = false;

    private ActivityStack eventBus = ActivityStack.getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays while the
        // thank is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_express_thanks_result);
        eventBus.push(this);
        appContext = this;
        thanksRequester = new ThanksPresenter(this);
        // The handler is attached before any query is sent.
        thanksRequester.setHandler(handler);
        thanksRequester.setActivity(this);
        // Views must be bound before showSavedThank or loadThanksInfo touch them.
        initView();
        initListener();
        final Intent intent = getIntent();
        String activeType = intent.getStringExtra("activeType");
        String activeId = intent.getStringExtra("activeId");
        filePath = intent.getStringExtra("filePath");
        thankType = intent.getStringExtra("thankType");
        // Created up front; playAudio creates a new one only if this field is null.
        mediaPlayer = new MediaPlayer();
        // No filePath means the thank must be fetched; a filePath means a local preview.
        if (filePath == null) {
            thanks = new ThanksRequest();
            thanks.setActiveId(activeId);
            thanks.setActiveType(activeType);
            loadThanksInfo();
        } else {
            showSavedThank(filePath, thankType);
        }
    }

    /**
     * Local preview mode: thankType "1" shows a photo and "2" shows audio, and other values leave
     * the layout as it is. A null thankType throws inside the try and is only logged.
     */
    private void showSavedThank(String filePath, String thankType) {
        try {
            processView.setVisibility(View.GONE);
            thanksSent = true;
            if (thankType.equals("1")) {
                closeButton.setVisibility(View.VISIBLE);
                expressionView.setVisibility(View.GONE);
                downloadView.setVisibility(View.VISIBLE);
                // The tip is formatted with the current user's nickname.
                audioPhotoTipText.setText(String.format(getString(R.string.thank_send_photo_tip),
                        ServiceManager.getInstance(appContext).getAccountManager().getCurrentUser().nickName));
                destroyTipText.setText(R.string.thank_destroy_pic_tip);

                // EXIF rotation is read from the file first, so the screen-sized decoded bitmap
                // can be turned upright; 0 means no turn is needed.
                int exifOrientation = ImageUtils.getExifRotation(filePath);
                photoBitmap = ImageUtils.decodeScaledBitmap(filePath, screenWidth, screenHeight);
                if (exifOrientation != 0) {
                    photoBitmap = ImageUtils.rotateBitmap(exifOrientation, photoBitmap);
                }
            } else if (thankType.equals("2")) {
                closeButton.setVisibility(View.VISIBLE);
                expressionView.setVisibility(View.GONE);
                downloadView.setVisibility(View.VISIBLE);
                longPressButton.setText(R.string.thanks_click_listen);
                audioPhotoTipText.setText(String.format(getString(R.string.thank_send_audio_tip),
                        ServiceManager.getInstance(appContext).getAccountManager().getCurrentUser().nickName));
                destroyTipText.setText(R.string.thank_destroy_audio_tip);
                volumeTipText.setVisibility(View.VISIBLE);
                audioSpectrumView.setVisibility(View.VISIBLE);
                // Audio has no picture, so photoBitmap becomes the record background drawable.
                photoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_thanks_record);
            }

        } catch (Exception e) {
            // 解析图片失败
            logger23.error("parse location pic show ", e);
        }
    }

    @Override
    protected void initView() {
        expressionView = this.findViewById(R.id.view_expression);
        downloadView = this.findViewById(R.id.view_download);
        gifView = (GifView) this.findViewById(R.id.img_gif_expression);
        gifView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
        detailText = (TextView) this.findViewById(R.id.text_expression_detail);
        audioPhotoTipText = (TextView) this.findViewById(R.id.text_audio_photo_tip);
        destroyTipText = (TextView) this.findViewById(R.id.text_audio_photo_destory_tip);
        volumeTipText = (TextView) this.findViewById(R.id.text_increase_volume);
        closeButton = (Button) this.findViewById(R.id.button_close);
        downloadButton = (Button) this.findViewById(R.id.button_download);
        longPressButton = (LongPressedLookButton) this.findViewById(R.id.button_long_press);
        longPressButton.setText(String.format(this.getString(R.string.thank_start_look), 5));
        puzzleImage = (ImageView) findViewById(R.id.imageView);
        picContainer = (RelativeLayout) findViewById(R.id.pic_view);
        remainTimeText = (TextView) findViewById(R.id.text_remain_time);
        audioSpectrumView = findViewById(R.id.view_audio_spectrum);
        spectrumImage = (ImageView) findViewById(R.id.record_spectrum);
        // The spectrum frames are set as the background, so getBackground below returns the
        // AnimationDrawable that playAudio starts.
        spectrumImage.setBackgroundResource(R.anim.thanks_record_spectrum);
        processView = findViewById(R.id.view_process);
        progressText = (TextView) this.findViewById(R.id.text_progress);
        downloadProgress = (ProgressBar) this.findViewById(R.id.down_progressbar);
        downloadProgress.setMax(100);
        spectrumAnimation = (AnimationDrawable) spectrumImage.getBackground();
    }

    @Override
    protected void initListener() {
        closeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        gifView.setGifPlayListener(gifPlayListener);
        longPressButton.setPressListener(pressListener);
        puzzleImage.setOnTouchListener(new ExpressThanksTouchListener(this));
    }

    /**
     * Plays a local audio file once. The FileInputStream stays open after prepare because the
     * player reads through its descriptor; AudioCompletionListener closes it when playback ends,
     * and it is closed here only when setup throws an IOException.
     */
    void playAudio(String filePath) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        FileInputStream in = null;
        try {
            // reset returns the player to idle so a new data source can be set.
            mediaPlayer.reset();
            File audio = new File(filePath);
            in = new FileInputStream(audio);
            mediaPlayer.setDataSource(in.getFD());
            mediaPlayer.prepare();
            audioDurationSeconds = mediaPlayer.getDuration() / 1000;
            completionListener = new AudioCompletionListener();
            completionListener.stream = in;
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.start();
            // Starts the spectrum frames only if they are not running, so a second call does not
            // restart them.
            if (!spectrumAnimation.isRunning()) {
                spectrumAnimation.start();
            }
            // The first countdown tick runs one second after start.
            handler.postDelayed(audioProgressTask, 1000);
        } catch (IOException e) {
            CommonUtils2.closeQuietly(in);
            logger23.error("play audio error : ", e);
        }
    }

    /**
     * Switches to the download layout for an audio thank; currentThanks must be non-null here,
     * since the tip is formatted from its file path.
     */
    private void showAudioThank(ThanksRequest result) {
        closeButton.setVisibility(View.VISIBLE);
        expressionView.setVisibility(View.GONE);
        downloadView.setVisibility(View.VISIBLE);
        audioPhotoTipText.setText(String.format(getString(R.string.thank_send_audio_tip),
                currentThanks.getFilePath()));
        destroyTipText.setText(R.string.thank_destroy_audio_tip);
        volumeTipText.setVisibility(View.VISIBLE);
    }

    /**
     * Errors while filling the views are logged, and the layout stays as far as it got.
     */
    private void showPhotoThank(ThanksRequest result) {
        try {
            closeButton.setVisibility(View.VISIBLE);
            expressionView.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
            audioPhotoTipText.setText(String.format(getString(R.string.thank_send_photo_tip),
                    result.getFilePath()));
            destroyTipText.setText(R.string.thank_destroy_pic_tip);
        } catch (Exception e) {
            logger23.error("update thanks ui", e);
        }
    }

    /**
     * Resource names are built from the content type: content type 3 looks up raw gif_thanks_3 and
     * string tip_thank_action_3. A missing string makes getIdentifier return 0 and getString
     * throw, which is caught and logged.
     */
    private void showExpressionThank(ThanksRequest result) {
        try {
            closeButton.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
            expressionView.setVisibility(View.VISIBLE);
            int rid = getResources().getIdentifier("gif_thanks_" + result.getContentType(), "raw", getPackageName());
            int sid = getResources().getIdentifier("tip_thank_action_" + result.getContentType(), "string",
                    getPackageName());
            String rawTextString = getResources().getString(sid);
            // The file path is wrapped in a coloured font tag, substituted into the tip string and
            // rendered with Html.fromHtml.
            String colored = "<font color='#92705E'> " + result.getFilePath() + "</font>";
            gifView.setFileName(rawTextString);
            gifView.setBmpFormat(Bitmap.CompressFormat.PNG);
            gifView.setGifImage(rid);
            gifView.setRepeate(false);
            gifView.setGifImageType(GifView.GifImageType.COVER);
            gifView.showAnimation();
            detailText.setText(Html.fromHtml(String.format(getString(sid), colored)));
        } catch (Exception e) {
            logger23.error("update thanks ui ", e);
        }
    }

    @Override
    public void onEvent(Object event, String name) {
        // Only the connection-error event is handled; it sends empty message -1 to the handler.
        if (name.equals("com.cyvaza.date.http.ConnectionError")) {
            handler.sendEmptyMessage(-1);
        }
    }

    private void loadThanksInfo() {
        // Dialog 201 is the waiting spinner built in onCreateDialog.
        showDialog(201);
        thanksRequester.queryThanks(thanks);
    }

    /**
     * Splits the bitmap into puzzleColumns parts in each direction, so 1080x1920 gives pieces of
     * 216x384; with no bitmap it falls back to 90x90.
     */
    private void computePieceSize() {
        if (photoBitmap != null) {
            pieceWidth = photoBitmap.getWidth() / puzzleColumns;
            pieceHeight = photoBitmap.getHeight() / puzzleColumns;
        } else {
            pieceWidth = 90;
            pieceHeight = 90;
        }

    }

    /**
     * Cuts photoBitmap into rows times columns pieces in row-major order, so row 2, column 3 is
     * index 13 and starts at x = 3*pieceWidth, y = 2*pieceHeight. Running out of memory reports
     * error_out_of_memory and finishes the activity; other failures are only logged.
     */
    private void splitPuzzlePieces() {
        computePieceSize();
        try {
            for (int rowIndex = 0; rowIndex < puzzleRows; rowIndex++) {
                for (int colIndex = 0; colIndex < puzzleColumns; colIndex++) {
                    Bitmap puzzlePiece = Bitmap.createBitmap(photoBitmap, pieceWidth * colIndex, pieceHeight * rowIndex, pieceWidth,
                            pieceHeight);

                    puzzlePieces.add(puzzlePiece);
                }
            }
        } catch (OutOfMemoryError oom) {
            logger23.error("puzzle pic oom : ", oom);
            ServiceManager.getInstance(appContext).getErrorReporter().dispatch(appContext, "error_out_of_memory");
            finish();
        } catch (Exception e) {
            logger23.error("puzzle pic error : ", e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens confirmation dialog 226.
        showCancelDialog();
    }

    private void showCancelDialog() {
        showDialog(226);
    }

    private void downloadThankFile() {
        processView.setVisibility(View.VISIBLE);
        // The progress view is shown first, and the download result is handed to
        // ExpressThanksFileCallback.
        FileDownloader.download(appContext, currentThanks.getFileUrl(), new ExpressThanksFileCallback(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_download:
                // In local mode the file is already on the device, so no download is started.
                if (thanksSent) {
                    downloadButton.setVisibility(View.GONE);
                    longPressButton.setVisibility(TextView.VISIBLE);
                } else {
                    downloadThankFile();
                }
                break;
            case R.id.button_close:
                showCancelDialog();
                break;
        }
    }

    /**
     * Shows the whole photo, then adds one hidden ExplosionView per piece to picContainer. Because
     * puzzleIndex wraps to 0 after the last piece, 25 pieces are added as indexes 0 to 24 in
     * order. The piece list must not be empty, or get throws.
     */
    final void startPuzzleAnimation() {
        puzzleImage.setImageBitmap(photoBitmap);
        picContainer.setVisibility(View.VISIBLE);
        splitPuzzlePieces();
        for (int x = 0; x < puzzleRows * puzzleColumns; x++) {
            Bitmap piece = puzzlePieces.get(puzzleIndex);
            picContainer.addView(createExplosionView(puzzlePieces.get(puzzleIndex), piece.getWidth(), piece.getHeight()));
            if (puzzleIndex == puzzlePieces.size() - 1) {
                puzzleIndex = -1;
            }
            puzzleIndex++;
        }
    }

    /**
     * Views start INVISIBLE and are kept in explosionViews, so animateExplosions can reveal and
     * animate them later.
     */
    public ExplosionView createExplosionView(Bitmap bitmap, int width, int height) {
        ExplosionView ev = new ExplosionView(this, width, height);
        ev.setImageBitmap(bitmap);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        ev.setLayoutParams(lp);
        ev.setVisibility(View.INVISIBLE);
        explosionViews.add(ev);
        return ev;
    }

    /**
     * Reveals every ExplosionView and starts a random animation set on each. Positions use (x + 1)
     * % puzzleColumns, so views 0 to 4 get slots 1, 2, 3, 4, 0 and the pattern repeats every five
     * views. On a screen 1080 pixels wide a slot is 216 px, and slot 1 sits at 108 + 216 = 324.
     */
    protected void animateExplosions(float width, float height) {
        float screenXSize = screenWidth / puzzleColumns;
        float screenYSize = screenHeight / puzzleColumns;
        for (int x = 0; x < explosionViews.size(); x++) {
            ExplosionView view = explosionViews.get(x);
            int row = ((x + 1) % puzzleColumns);
            float posX = screenXSize / 2 + screenXSize * row;
            float posY = screenYSize / 2 + screenYSize * row;
            view.setVisibility(View.VISIBLE);
            view.setLocation((int) posY, (int) posX);
            // false lets each child animation keep its own interpolator instead of sharing one
            // from the set.
            AnimationSet animSet = new AnimationSet(false);
            // alpha
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setInterpolator(new DecelerateInterpolator());
            // rotation
            int toXMax = (int) (Math.random() * 330) + 30;
            RotateAnimation scale = new RotateAnimation(0, toXMax, Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
            scale.setInterpolator(new DecelerateInterpolator());
            // fall
            int cw = 100;
            // Keeps x fixed at 100 + slot*90 and drops the view from 0 to the screen height.
            TranslateAnimation fall = new TranslateAnimation(cw + (row * 90), cw + (row * 90), 0, screenHeight);
            fall.setInterpolator(new DecelerateInterpolator());
            // scale
            ScaleAnimation theScale = new ScaleAnimation(1, (float) Math.random(), 1,
                    (float) Math.random(), Animation.RELATIVE_TO_SELF, 0.000f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            theScale.setInterpolator(new AccelerateInterpolator());
            // The 3D turn starts and ends at random angles below 90 degrees, about a random point
            // inside the given width and height, at depth 310.
            float centerX = (float) (Math.random() * width);
            float centerY = (int) (Math.random() * height);
            float centerZ = 310;
            int startAngel = (int) (Math.random() * 90);
            float endAngel = (float) (Math.random() * 90);
            Rotate3d rotation = new Rotate3d(startAngel, endAngel, centerX, centerY, centerZ, true);
            /**
             * Add animations to animation set
             */
            animSet.addAnimation(alpha);
            animSet.addAnimation(scale);
            animSet.addAnimation(fall);
            animSet.addAnimation(rotation);
            animSet.addAnimation(theScale);
            // Each piece runs for 100 to 4099 ms, so the pieces finish at different times;
            // fillAfter keeps them in their faded, fallen end state.
            int milli = ((int) (Math.random() * 4000 + 100));
            animSet.setDuration(milli);
            animSet.setStartOffset(0);
            animSet.setFillAfter(true);
            view.startAnimation(animSet);
        }
    }

    /**
     * A duration value of 1 picks a layout by the numeric thank type: 0 expression, 1 photo, 2
     * audio, and any other number shows nothing. Any other duration shows the reply's tip as a
     * toast. A non-numeric thank type makes Integer.valueOf throw.
     */
    protected void showThankResult(ThanksRequest info) {
        if (info.getDuration() == 1) {
            switch (Integer.valueOf(info.getThankType())) {
                case typeExpression:
                    showExpressionThank(info);
                    break;
                case typePhoto:
                    showPhotoThank(info);
                    break;
                case typeAudio:
                    showAudioThank(info);
                    break;
            }
        } else {
            ToastUtils.showToast(appContext, R.drawable.icon_tip_condition_more, info.getTip());
        }
    }

    @Override
    protected void onDestroy() {
        eventBus.remove(this);
        gifView.showCover();
        thanks = null;
        currentThanks = null;
        picContainer.setVisibility(View.GONE);
        // Pending countdown ticks are removed so none run after destroy.
        handler.removeCallbacks(audioProgressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Playback is one-shot. The player is released and the file stream from playAudio is
     * closed when the audio ends.
     */
    class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
        /**
         * Set by playAudio to the stream whose descriptor the player reads from.
         */
        protected InputStream stream;

        @Override
        public void onCompletion(MediaPlayer player) {
            player.release();
            CommonUtils2.closeQuietly(stream);
            if (spectrumAnimation.isRunning()) {
                spectrumAnimation.stop();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ServiceManager.getInstance(appContext).getErrorReporter().removeListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connection-error events are received only between onResume and onPause.
        ServiceManager.getInstance(appContext).getErrorReporter().addListener(this, "com.cyvaza.date.http.ConnectionError");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 201:
                dialog = new DialogWaiting(appContext, R.style.DialogWaiting);
                break;
            case 226:
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setTitle(R.string.confirm_cancel_look_thanks).setPositiveButton(R.string.text_button_giveup_thank,
                        new ExpressThanksExitListener(this)).setNegativeButton(R.string.text_button_not_giveup, null);
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
}
