/*
 * Runs the camera screen: a CameraFrameProvider feeds frames into a ContentView, and three buttons
 * capture a frame, switch the camera facing, or pick a gallery image. Preview runs between
 * onResume and onPause through previewStart and previewStop, which check state first, so repeated
 * calls do nothing extra. A capture stops the preview, saves the frame to a temp file, then opens
 * EditorActivity and finishes this screen. A camera switch runs on an AsyncTask behind a fade
 * overlay with buttons disabled; the camera listener's open or error callback hides the overlay
 * and re-enables them. A picked gallery image goes to SecondScreen.
 */
package com.cyvotor.portra;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnobex.portaraiteffect.AppSettings;
import com.garnobex.portaraiteffect.EditorActivity;
import com.garnobex.portaraiteffect.R;
import com.garnobex.portaraiteffect.SecondScreen;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.linecorp.kuru.service.camera.CameraListener;
import com.linecorp.kuru.service.provider.CameraFrameProvider;
import com.cyvotor.portra.listener.SimpleFileSaveListener;
import com.cyvotor.portra.model.ContentBase;
import com.cyvotor.portra.provider.ContentProvider;
import com.cyvotor.portra.view.ContentView;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity {

    /**
     * Shown only while the active camera reports itself mirrored, as set after each camera switch.
     */
    private ImageView mAreaImageView;
    private ImageButton mBtnCapture;
    private ImageButton mBtnRotateCamera;
    private ImageButton mBtnPhoto;

    private ContentBase defaultContent;
    private ContentView mContentView;
    /**
     * Shared by the ContentView, which draws its frames, by the preview start and stop helpers,
     * and by the rotation task, which calls switchCamera off the UI thread.
     */
    private CameraFrameProvider mCameraFrameProvider;
    /**
     * Overlay faded in while the camera switches and faded out when the camera reports open or
     * failed.
     */
    private FrameLayout mFadeView;
    /**
     * Spinner shown from a capture tap until the save callback arrives or the temp file cannot be
     * created.
     */
    private KProgressHUD mIndicator;

    /**
     * Supplies screenWidth, the only size drawScreen uses.
     */
    AppSettings appSettings = AppSettings.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAreaImageView = (ImageView) findViewById(R.id.areaImageView);
        mCameraFrameProvider = new CameraFrameProvider();
        // Its callbacks are what end the fade and button lock started by a camera switch.
        mCameraFrameProvider.setCameraListener(new CameraOpenListener());

        mContentView = (ContentView) findViewById(R.id.surfaceView);
        // Set here, before onResume starts the view, so it has a frame source when drawing begins.
        mContentView.setFrameProvider(mCameraFrameProvider);

        //capture
        mBtnCapture = (ImageButton) findViewById(R.id.btnCapture);
        mBtnCapture.setOnClickListener(new CaptureClickListener());

        //rotate
        mBtnRotateCamera = (ImageButton) findViewById(R.id.btnRotateCamera);
        mBtnRotateCamera.setOnClickListener(new RotateCameraClickListener());

        //photo
        mBtnPhoto = (ImageButton) findViewById(R.id.btnPhoto);
        mBtnPhoto.setOnClickListener(new PickPhotoClickListener());

        mFadeView = (FrameLayout) findViewById(R.id.fadeView);
        // Built once and reused for every capture; the dim amount darkens the background by half
        // while it spins.
        mIndicator = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2).setDimAmount(0.5f);

        // Runs after the button lookups because it edits the layout params of two of those
        // buttons.
        drawScreen();

        //AD
        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Sizes the preview container to full width at a 4:5 ratio, e.g. screenWidth 1080 gives height
     * 1080*5/4 = 1350, and insets the photo and rotate buttons by a seventh of the width, 1080/7 =
     * 154 with integer division. The LinearLayout params assume the container's parent is a
     * LinearLayout.
     */
    private void drawScreen() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout3);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                appSettings.screenWidth, appSettings.screenWidth * 5/4);
        frameLayout.setLayoutParams(params);
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)mBtnPhoto.getLayoutParams();
        params2.leftMargin = appSettings.screenWidth/7;
        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams)mBtnRotateCamera.getLayoutParams();
        params3.rightMargin = appSettings.screenWidth/7;
    }

    private void fadeAnimationShow() {
        // Cancelling first stops a running fade before the new one starts, so the last call
        // decides the overlay's final state.
        mFadeView.animate().cancel();
        mFadeView.animate().setListener(new FadeShowListener()).alpha(1f).setDuration(500).start();
    }

    private void fadeAnimationHide() {
        mFadeView.animate().cancel();
        mFadeView.animate().setListener(new FadeHideListener()).alpha(0f).setDuration(500).start();
    }

    /**
     * Only capture and rotate are locked; the photo-pick button stays usable during a camera
     * switch. Disabled buttons are dimmed to alpha 0.2.
     */
    private void buttonEnabled(boolean enabled) {
        if (enabled) {
            mBtnCapture.setEnabled(enabled);
            mBtnCapture.setAlpha(1.0f);

            mBtnRotateCamera.setEnabled(enabled);
            mBtnRotateCamera.setAlpha(1.0f);
        } else {
            mBtnCapture.setEnabled(enabled);
            mBtnCapture.setAlpha(0.2f);

            mBtnRotateCamera.setEnabled(enabled);
            mBtnRotateCamera.setAlpha(0.2f);
        }
    }

    @Override
    protected void onResume() {
        // Also covers the first start: previewStart opens the preview only when it is not already
        // running.
        previewStart();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        previewStop();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stopping here keeps the camera and drawing idle while the screen is in the background.
        previewStop();
        super.onPause();
    }

    /**
     * Each part is checked before stopping, so onPause followed by onDestroy does nothing the
     * second time.
     */
    private void previewStop() {
        if (mCameraFrameProvider.isPreviewing())
            mCameraFrameProvider.stopPreview();

        if (mContentView.isStarted()) {
            mContentView.stop();
        }
    }

    private void previewStart() {
        if (!mCameraFrameProvider.isPreviewing())
            mCameraFrameProvider.restartPreview();

        if (!mContentView.isStarted()) {
            mContentView.start();
        }
    }

    /**
     * Preview is stopped before the frame is grabbed. The bitmap is written to filePath, and
     * EditorActivity opens only from the saved-file callback; a failed save restarts the preview.
     */
    private void takePicture(final String filePath) {
        previewStop();
        // The save starts inside the capture callback, so it always works on the bitmap just
        // grabbed.
        mContentView.capture(new ContentView.ContentCaptureListener() {
            @Override
            public void onCapture(Bitmap bitmap) {
                ContentProvider.saveBitmap(filePath, bitmap, new SaveCaptureListener());
            }

            class SaveCaptureListener extends SimpleFileSaveListener {
                @Override
                public void onFileSaved(boolean success, File path) {
                    // Dismissed on both the success and failure paths before the next step is
                    // posted.
                    mIndicator.dismiss();
                    // The save callback may arrive off the UI thread, so what follows is posted to
                    // the UI thread: the editor on a saved file, else the preview again.
                    runOnUiThread(success ? new OpenEditorRunnable() : new RestartPreviewRunnable());
                }

                @Override
                public void onFileSaveError() {
                    mIndicator.dismiss();
                    runOnUiThread(new RestartPreviewRunnable());
                }

                class OpenEditorRunnable implements Runnable {
                    @Override
                    public void run() {
                        // startEditorActivity also finishes this screen, so the preview is not
                        // restarted after a good save.
                        startEditorActivity(filePath);
                    }
                }

                class RestartPreviewRunnable implements Runnable {
                    @Override
                    public void run() {
                        previewStart();
                    }
                }
            }
        });
    }

    private void rotateCamera() {
        // The switch runs on a background thread; results that touch views are handled in
        // onPostExecute on the UI thread.
        new RotateCameraTask().execute();
    }

    class RotateCameraTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() { }

        @Override
        protected Void doInBackground(Void... args) {
            if (mCameraFrameProvider != null &&
                    mCameraFrameProvider instanceof CameraFrameProvider) {


                // The back camera switches to the front one, and any other facing switches to the
                // back one, so repeated taps toggle between the two.
                if(mCameraFrameProvider.getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCameraFrameProvider.switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                } else {
                    mCameraFrameProvider.switchCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Overlay and buttons are not restored here; that waits for the camera listener's open
            // or error callback.
            if(mCameraFrameProvider.isMirrored()) {
                mAreaImageView.setVisibility(View.VISIBLE);
            } else {
                mAreaImageView.setVisibility(View.GONE);
            }
        }
    }

    class CaptureClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Shown before the temp file is made; if creating it throws IOException, the spinner
            // is dismissed and no capture starts.
            mIndicator.show();
            try {
                takePicture(ContentProvider.createTempImageFile().getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                mIndicator.dismiss();
            }
        }
    }

    class RotateCameraClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Overlay and button lock go up before the switch so no capture or second switch can
            // start meanwhile.
            fadeAnimationShow();
            buttonEnabled(false);
            rotateCamera();
        }
    }

    class PickPhotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("vnd.android.cursor.dir/image");
            photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 200 is the one onActivityResult checks.
            startActivityForResult(photoPickerIntent, 200);
        }
    }

    class CameraOpenListener extends CameraListener {

        @Override
        public void onCameraOpen() {
            // Camera callbacks may arrive off the UI thread, so the view changes are posted to it.
            runOnUiThread(new CameraOpenUiRunnable());
        }

        @Override
        public void onCameraOpenError(Exception e) {
            runOnUiThread(new CameraErrorUiRunnable());
        }

        /**
         * An open error ends the same way as a success, so a failed switch never leaves the screen
         * locked.
         */
        class CameraErrorUiRunnable implements Runnable {
            @Override
            public void run() {
                fadeAnimationHide();
                buttonEnabled(true);
            }
        }

        class CameraOpenUiRunnable implements Runnable {
            @Override
            public void run() {
                fadeAnimationHide();
                buttonEnabled(true);
            }
        }
    }

    /**
     * Start forces alpha 0 and VISIBLE so the fade begins from transparent even if the overlay was
     * GONE; end pins alpha at 1.
     */
    class FadeShowListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(Animator animation) {
            mFadeView.setAlpha(0f);
            mFadeView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mFadeView.setAlpha(1f);
            mFadeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * End sets GONE, so the hidden overlay stops drawing and no longer takes touches.
     */
    class FadeHideListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(Animator animation) {
            mFadeView.setAlpha(1f);
            mFadeView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mFadeView.setAlpha(0f);
            mFadeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored; the picked image's URI is passed on
        // as the intent data.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            startActivity(new Intent(this, SecondScreen.class).setData(data.getData()));
        }
    }

    public void startEditorActivity(String pathName) {
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("EXTRA_PHOTO_PATH", pathName);
        startActivity(intent);
        // Finishing removes the camera screen from the back stack; its onPause and onDestroy then
        // stop the preview.
        finish();
    }
}
