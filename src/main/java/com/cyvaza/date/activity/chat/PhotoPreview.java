/*
 * Shows the image from the imgUrl extra in a PhotoView. In read-to-destroy mode it also marks the
 * message read, may ask the server to delete the image, and counts down to an explosion in which
 * ExplosionView pieces cut from sourceBitmap fly off the screen. CountdownTask reposts itself on
 * the handler once a second; onPause removes it, and onResume either reposts it or, if the count
 * already reached -1, replays the explosion. A ContentObserver on external media images lives from
 * initListener to onDestroy, and message 50 goes to the handler a few seconds after each
 * explosion.
 */
package com.cyvaza.date.activity.chat;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.database.ChatDatabase;
import com.cyvaza.date.entity.center.OwnerDataAccess;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.utils.ImageLoader;
import com.cyvaza.date.widget.fragmentView.ExplosionView;
import com.cyvaza.date.widget.fragmentView.Rotate3d;
import com.cyvaza.date.widget.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreview extends BaseActivity {

    private PhotoView photoView;
    private RelativeLayout bigPicLayout;
    private String imageUrl;
    private ImageLoader imageLoader;
    private ContentObserver mediaObserver;

    ProgressBar progressBar;
    RelativeLayout readModeTipLayout;
    private TextView timeCountView;
    private String destroyKey;
    String msgId;
    OwnerDataAccess dataAccess;
    CountdownTask countdownTask;
    Bitmap sourceBitmap;

    private int pieceWidth;// split pieace width

    private int pieceHeight;

    boolean readToDestroyMode = false;
    boolean isSend = false;
    /**
     * Seconds left in read-to-destroy mode. CountdownTask lowers it once a second, and -1 means
     * the explosion has played.
     */
    private int countdown = 5;
    private List<ExplosionView> explosionViews = new ArrayList<ExplosionView>();
    private List<Bitmap> pieces = new ArrayList<Bitmap>();
    /**
     * Cursor into pieces that wraps to 0, so addPuzzleViews can create more views than there are
     * pieces by reusing them.
     */
    private int pieceIndex = 0;
    /**
     * Columns per row, while gridRows is the row count. computePieceSize divides both the width
     * and the height by gridSize.
     */
    private int gridSize = 5;
    private int gridRows = 5;


    /**
     * Set in onPause, so onResume resumes the countdown only after a real pause and not on the
     * first start.
     */
    boolean paused = false;

    /**
     * Each new piece starts invisible and is appended to explosionViews, which playExplosion later
     * walks in order.
     */
    private ExplosionView createExplosionView(Bitmap bitmap, int width,
                                              int height) {
        ExplosionView explosionView = new ExplosionView(this, width, height);
        explosionView.setImageBitmap(bitmap);
        explosionView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        explosionView.setVisibility(View.INVISIBLE);
        explosionViews.add(explosionView);
        return explosionView;
    }

    private void playExplosion(float x, float y) {
        // Cell sizes are the screen width and height split by gridSize. Example: 1080 / 5 gives a
        // step of 216.
        float step = screenWidth / gridSize;
        float top = screenHeight / gridSize;

        for (int i = 0; i < explosionViews.size(); i++) {
            ExplosionView ev = explosionViews.get(i);

            // ii cycles 1,2,3,4,0 for gridSize 5. With cell width s, piece 0 gets 1.5s and piece 1
            // gets 2.5s.
            final int ii = (i + 1) % gridSize;
            // each piece's offsets come from the fixed cell size
            float left = step / 2 + step * ii;
            float pieceTop = top / 2 + top * ii;
            ev.setVisibility(View.VISIBLE);

            ev.setLocation((int) pieceTop, (int) left);


            AnimationSet as = new AnimationSet(false);

            if (i == explosionViews.size() - 1) {
                as.setAnimationListener(new ExplosionAnimationListener(this));
            }

            AlphaAnimation a1 = new AlphaAnimation(1.0f, 0.0f);

            a1.setInterpolator(new DecelerateInterpolator());

            // Each piece spins to a random angle between 30 and 360 degrees about its own centre.
            RotateAnimation a2 = new RotateAnimation(0, (int) (Math.random() * 330 + 30), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            a2.setInterpolator(new DecelerateInterpolator());

            // Slides straight down by the screen height at an x offset of 100 + 90 × ii. Example:
            // ii 2 gives 280.
            TranslateAnimation a3 = new TranslateAnimation(
                    ii * 90 + 100, ii * 90 + 100, 0, screenHeight);
            a3.setInterpolator(new DecelerateInterpolator());

            // Shrinks each axis on its own to a random factor below 1, anchored at the piece's
            // top-left corner.
            ScaleAnimation a4 = new ScaleAnimation(1, (float) Math.random(), 1,
                    (float) Math.random(), Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            a4.setInterpolator(new AccelerateInterpolator());

            Rotate3d rotate3d = new Rotate3d(
                    (int) (Math.random() * 90),
                    (float) (Math.random() * 90),
                    (float) (Math.random() * x),
                    (int) (Math.random() * y), 310f, true);

            as.addAnimation(a1);
            as.addAnimation(a2);
            as.addAnimation(a3);
            as.addAnimation(rotate3d);
            as.addAnimation(a4);
            // All parts of one piece share a random duration of 100 to 4100 ms, and fillAfter
            // keeps the piece in its end state.
            as.setDuration((int) (Math.random() * 4000 + 100));
            as.setStartOffset(0);
            as.setFillAfter(true);

            ev.startAnimation(as);
        }
    }

    /**
     * add views
     */
    final void addPuzzleViews() {
        // splitBitmap fills pieces. If it produced none, for example because there was no bitmap
        // and the split threw, nothing is added.
        splitBitmap();
        if (pieces.isEmpty()) {
            return;
        }

        // Creates gridRows × gridSize views, 25 with the defaults, wrapping around pieces if fewer
        // exist.
        for (int i = 0; i < gridRows * gridSize; i++) {
            ExplosionView piece;
            Bitmap bitmap = pieces.get(pieceIndex);
            piece = createExplosionView(pieces.get(pieceIndex),
                    bitmap.getWidth(), bitmap.getHeight());
            bigPicLayout.addView(piece);
            pieceIndex++;
            if (pieceIndex == pieces.size()) {
                pieceIndex = 0;
            }
        }

    }

    private void splitBitmap() {
        computePieceSize();
        try {
            for (int i = 0; i < gridRows; i++) {
                for (int j = 0; j < gridSize; j++) {
                    // Row i and column j cut a pieceWidth × pieceHeight tile at (pieceWidth × j,
                    // pieceHeight × i). Example: a 500×400 bitmap gives 100×80 tiles.
                    Bitmap bitmap = Bitmap.createBitmap(sourceBitmap,
                            pieceWidth * j, pieceHeight * i, pieceWidth,
                            pieceHeight);
                    pieces.add(bitmap);
                }
            }
        } catch (OutOfMemoryError e) {
            // Out of memory is reported through the error reporter and closes the screen. Other
            // failures are only logged, leaving pieces with whatever was cut before the failure.
            logger.error("puzzle pic oom : ", e);
            ServiceManager.getInstance(this).getErrorReporter()
                    .report(this, "error_out_of_memory");
            finish();
        } catch (Exception e) {
            logger.error("puzzle pic error : ", e);
        }
    }

    private void computePieceSize() {
        if (sourceBitmap != null) {
            pieceWidth = sourceBitmap.getWidth() / gridSize;
            pieceHeight = sourceBitmap.getHeight() / gridSize;
        } else {
            pieceWidth = 90;
            pieceHeight = 90;
        }
    }

    @Override
    protected void initView() {
        progressBar = (ProgressBar) findViewById(R.id.photosdetail_progressbar);
        bigPicLayout = (RelativeLayout) findViewById(R.id.bigpic_show);
        photoView = (PhotoView) findViewById(R.id.iv_photo);
        timeCountView = (TextView) findViewById(R.id.tv_time_count);
        readModeTipLayout = (RelativeLayout) findViewById(R.id.rl_read_mode_tip);
        // Both modes show the image; they differ only in the listener passed to the loader, a
        // progress listener or a load listener.
        if (!readToDestroyMode) {
            photoView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(photoView, imageUrl, new PhotoPreviewProgressListener(this));
        } else {

            photoView.setVisibility(View.VISIBLE);

            imageLoader.displayImage(photoView, imageUrl, new PhotoPreviewLoadListener(this));
        }


    }

    @Override
    protected void initListener() {
        // The observer is given this activity's handler and watches external media images only,
        // not their descendants, since the flag is false.
        mediaObserver = new ScreenShotObserver(PhotoPreview.this, handler);
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
                mediaObserver);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.zoomout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_photo_show);
        imageLoader = new ImageLoader(this);
        imageUrl = getIntent().getStringExtra("imgUrl");
        readToDestroyMode = getIntent().getBooleanExtra(
                "isOpenReadToDestoryMode", false);
        if (readToDestroyMode) {
            destroyKey = getIntent().getStringExtra("fsk");
        }
        isSend = getIntent().getBooleanExtra("isSend", false);
        msgId = getIntent().getStringExtra("msgId");
        dataAccess = new OwnerDataAccess(this);
        dataAccess.setActivity(this);
        countdownTask = new CountdownTask();
        initView();
        initListener();

        // Read-to-destroy opens mark the message read in the current user's chat database. The
        // server-side delete runs only when isSend is false, and RESULT_OK is returned either way.
        if (readToDestroyMode) {
            ChatDatabase.getInstance(
                            this,
                            ServiceManager.getInstance(getApplication())
                                    .getAccountManager().getCurrentUser().userId)
                    .setMessageRead(msgId);

            if (!isSend) {
                dataAccess.delMsgImage(msgId, destroyKey);
            }
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(mediaObserver);
        if (photoView != null) {
            photoView.setBackgroundDrawable(null);
        }
        imageLoader = null;
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
        // Removes the pending countdown tick, so no second is counted while the screen is paused.
        handler.removeCallbacks(countdownTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            // A countdown still at 0 or above resumes at once. At -1 the explosion is replayed,
            // the image cleared, and message 50 sent after 2 s.
            if (readToDestroyMode && countdown > -1) {
                handler.post(countdownTask);

            }
            if (countdown == -1) {
                playExplosion((float) (screenHeight / 2),
                        (float) (screenHeight / 2));
                photoView.setImageBitmap(null);
                handler.sendEmptyMessageDelayed(50, 2000);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Created during field initialisation, before onCreate runs, so initListener and the countdown
     * can already use it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new PhotoPreviewHandler(this);

    /**
     * Each run lowers countdown by one, shows the new value and reposts itself a second later. On
     * reaching -1 it removes pending ticks, plays the explosion, clears the image and sends
     * message 50 after 2.5 s. Starting from 5, the view shows 4, 3, 2, 1 and 0 before the
     * explosion.
     */
    class CountdownTask implements Runnable {

        @Override
        public void run() {
            countdown--;
            if (countdown == -1) {
                handler.removeCallbacks(countdownTask);
                playExplosion((float) (screenHeight / 2),
                        (float) (screenHeight / 2));
                photoView.setImageBitmap(null);
                handler.sendEmptyMessageDelayed(50, 2500);
            } else {
                timeCountView.setText("" + countdown);
                handler.postDelayed(this, 1000);
            }
        }

    }

}
