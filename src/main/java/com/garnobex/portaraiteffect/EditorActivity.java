/*
 * Runs a photo editor screen: it takes a photo path from the launching intent, renders the chosen
 * effect content over it in a ContentView, lays a frame image on top that the user changes by
 * swiping, and saves the combined picture as a PNG in the public Pictures folder. The thumbnail
 * strip is built from the key and name resource arrays. Items whose folder already exists load at
 * once through selectFrame. Other items are fetched as zip archives by DownloadTask, which the
 * static messageHandler starts on message 101 and cancels on message 102. Nearly every size is
 * scaled from settings.screenWidth and settings.screenHeight against a 720 by 1280 reference
 * layout.
 */
package com.garnobex.portaraiteffect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.java.progress.CircleProgressBar;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.linecorp.kuru.service.provider.ImageFrameProvider;
import com.cyvotor.portra.RecyclerViewItemDecorator;
import com.cyvotor.portra.adapter.ContentAdapter;
import com.cyvotor.portra.adapter.FrameAdapter;
import com.cyvotor.portra.adapter.ItemViewHolder;
import com.cyvotor.portra.adapter.RecyclerEventViewAdapter;
import com.cyvotor.portra.core.FileHelper;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.listener.SimpleSwipeTouchListener;
import com.cyvotor.portra.model.ContentBase;
import com.cyvotor.portra.provider.ContentProvider;
import com.cyvotor.portra.render.NodeRenderer;
import com.cyvotor.portra.view.ContentView;
import com.cyvotor.portra.view.OpacitySeekBar;
import com.cyvotor.portra.view.ScaleSeekBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EditorActivity extends Activity {
    private ContentView contentView;
    private ImageView loadingView;
    private ImageFrameProvider frameProvider;
    private NodeRenderer nodeRenderer;
    private TextView notificationLabel;
    private File loadedFile;
    private String currentName;
    private String currentFrameName;
    private ScaleSeekBar scaleSeekBar;
    private OpacitySeekBar opacitySeekBar;
    private LinearLayout seekBarLayout;
    private ImageSwitcher frameImageSwitcher;
    private RecyclerView contentRecycler;
    private ContentAdapter contentAdapter;
    private FrameAdapter frameAdapter;
    private KProgressHUD progressHud;

    private ImageView saveButton;
    private ImageView backButton;

    /**
     * selectedIndex starts at -1 so the first selectFrame(0) is not skipped by its equality check.
     * downloadIndex is set by a click on a thumbnail that is not yet downloaded, and DownloadTask
     * reads it for the archive name, the list entry and the cleanup paths.
     */
    int selectedIndex = -1,downloadIndex = -1;

    /**
     * Copied from settings.baseUrl each time the download dialog opens. The archive URL is this
     * value, then the item key, then ".zip", with no separator inserted between them.
     */
    String downloadBaseUrl;
    /**
     * Path of the archive for the current or most recent download. onPostExecute deletes it once
     * the task ends.
     */
    File downloadedFile;
    AppSettings settings = AppSettings.getInstance();
    Dialog saveDialog,downloadDialog;
    ImageView savedImageView;
    /**
     * savedBitmap and savedPath hold the result of the last saveImage. savedPath is null after a
     * failed write, and the save dialog's preview, share and attach actions read these fields.
     */
    Bitmap savedBitmap;
    String savedPath;
    /**
     * One entry per key, built by populateContentList. ThumbnailAdapter holds this same list
     * object, so setDownloaded calls made by DownloadTask show up after the next
     * notifyDataSetChanged.
     */
    ArrayList<ContentBase> contentList = new ArrayList<>();
    ThumbnailAdapter thumbnailAdapter;
    DownloadTask downloadTask;
    CircleProgressBar progressBar;
    TextView percentageText;
    FrameLayout adContainer;

    /**
     * Assigned in setupViews, which runs on the UI thread, so handleMessage runs there and can
     * touch views. Because the field is static, each new activity instance replaces the handler
     * with one bound to itself.
     */
    public static Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        setupViews();
    }

    /**
     * The empty body makes the system back key do nothing, so the screen is left only through the
     * back button or the save dialog's home icon.
     */
    @Override
    public void onBackPressed(){

    }

    /**
     * Pairs key[i] with name[i] by index, so the name array needs at least as many entries as the
     * key array, or an ArrayIndexOutOfBoundsException is thrown. For key "k", the folder is
     * filterDir/k and the metadata file is filterDir/k/metadata.json. The thumbnail path field
     * stores the bare key, which later builds the drawable name and the archive URL. The
     * downloaded flag only reflects whether that folder exists at the time of the call.
     */
    private void populateContentList() {
        String[] keyArray = getResources().getStringArray(R.array.key);
        String[] nameArray = getResources().getStringArray(R.array.name);
        String baseDir = ContentProvider.getInstance(getApplicationContext()).getFilterDir().getAbsolutePath();
        // Clearing first keeps a repeated call from adding every item twice.
        contentList.clear();
        for(int i=0;i<keyArray.length;i++){
            String filterDir = baseDir + File.separator + keyArray[i];
            File file = new File(filterDir);
            ContentBase item = new ContentBase();
            item.setThumbnailPath(keyArray[i]);
            item.setFilePath(file.toString());
            item.setMetadataPath(file.toString() + "/metadata.json");
            item.setName(nameArray[i]);
            item.setAsset(true);
            if (file.exists()) {
                item.setDownloaded(true);
            } else {
                item.setDownloaded(false);
            }
            contentList.add(item);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Without EXTRA_PHOTO_PATH the method shows a toast and finishes before any view field is
     * assigned, so nothing below runs.
     */
    protected void setupViews() {
        String photoPath = getIntent().getStringExtra("EXTRA_PHOTO_PATH");
        if (photoPath == null) {
            Toast.makeText(this, "Image Error.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        settings.save(getApplicationContext(), true);
        // 101 starts the download of the chosen content, 102 cancels a running one
        messageHandler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage (Message msg1)
            {
                if (msg1.what == 101) {
                    // A fresh task is created for each 101 message because one AsyncTask instance
                    // can be executed only once.
                    downloadTask = new DownloadTask();
                    downloadTask.execute();
                } else if (msg1.what == 102) {
                    // A 102 message does anything only when a task exists and is running.
                    // AsyncTask calls onCancelled rather than onPostExecute after a cancel, so the
                    // dialog dismissal and the list refresh that onPostExecute would do happen
                    // here instead.
                    if ((downloadTask != null) && (downloadTask.getStatus() == AsyncTask.Status.RUNNING))
                    {
                        // Passing true interrupts the worker thread. The read loop in
                        // doInBackground also checks isCancelled and throws, which removes any
                        // partial files.
                        downloadTask.cancel (true);
                        dismissDownloadDialog();
                        thumbnailAdapter.notifyDataSetChanged();
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well, and that
                // method does nothing in a plain Handler.
                return false;
            }
        });
        // The list must be filled before ThumbnailAdapter is created and before the delayed
        // selectFrame(0) reads it.
        populateContentList();
        contentView = (ContentView) findViewById(R.id.surfaceView);
        loadingView = (ImageView) findViewById(R.id.loadWrapperView);
        frameProvider = new ImageFrameProvider(photoPath);
        nodeRenderer = new NodeRenderer(contentView);
        notificationLabel = (TextView) findViewById(R.id.notificationLabelView);
        scaleSeekBar = (ScaleSeekBar) findViewById(R.id.scale_seek_bar);
        // Both sliders start at 35, and onPreRenderLoaded passes their scale values to the
        // renderer before each content render.
        scaleSeekBar.setProgress(35);
        opacitySeekBar = (OpacitySeekBar) findViewById(R.id.opacity_seek_bar);
        opacitySeekBar.setProgress(35);
        seekBarLayout = (LinearLayout) findViewById(R.id.seek_bar_layout);
        contentView.setFrameProvider(frameProvider);
        contentView.setContentLoadListener(new ContentLoadListener());
        // Swipes cycle through the frames with wrap-around. With 5 frames, a right swipe on index
        // 4 gives 5, which wraps to 0, and a left swipe on index 0 gives -1, which becomes 4.
        contentView.setOnTouchListener(new SimpleSwipeTouchListener(EditorActivity.this) {
            @Override
            public void onSwipeRight() {
                int index = frameAdapter.getSelectedFrameIndex()+1;
                if(index >= frameAdapter.getFrameCount())
                    index = 0;
                showFrame(index);
            }
            @Override
            public void onSwipeLeft() {
                int count = frameAdapter.getFrameCount();
                int index = frameAdapter.getSelectedFrameIndex()-1;
                if(index < 0)
                    index = count -1;
                showFrame(index);
            }
        });
        contentAdapter = new ContentAdapter(EditorActivity.this, contentView);
        contentAdapter.setEventListener(new ContentClickListener());
        frameImageSwitcher = (ImageSwitcher) findViewById(R.id.frameImageSwitcher);
        frameAdapter = new FrameAdapter(EditorActivity.this, frameImageSwitcher);
        // Frame 0 shows from the start. currentFrameName stays null until the first swipe calls
        // showFrame.
        frameAdapter.setFrameImage(0);
        contentRecycler = (RecyclerView) findViewById(R.id.recyclerViewContent);
        thumbnailAdapter = new ThumbnailAdapter(contentList);
        contentRecycler.setAdapter(thumbnailAdapter);
        contentRecycler.addItemDecoration(new RecyclerViewItemDecorator(4, 0, 4, 0));
        ((SimpleItemAnimator) contentRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        // A single spinner is reused. selectFrame and saveImage show it, and onLoaded and the
        // capture callback dismiss it.
        progressHud = KProgressHUD.create(EditorActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2).setDimAmount(0.5f);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                settings.save(getApplicationContext(), true);
                finish();
            }
        });

        // saveButton and backButton must be assigned before initScaleValues runs below, because it
        // sets their layout params.
        saveButton = (ImageView) findViewById(R.id.btnSave);
        backButton = (ImageView) findViewById(R.id.btnBack);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                saveImage();
            }
        });

        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        initScaleValues();

        // Posting the first selection with a delay makes it run after setupViews and onCreate have
        // returned, instead of inside them.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                selectFrame(0);

            }
        }, 30);
    }

    /**
     * Sizes the top bar, its buttons and the 4:5 drawing area. For example, on a 1080 by 1920
     * screen at density 3 with a 50 dp banner (150 px): the top bar is 80*1920/1280 = 120 px high,
     * the bottom strip is 240 px, and the height becomes 1920-127-240-150 = 1403. The width is
     * then 1403*4/5 = 1122, which is more than 1080, so the width is clamped to 1080 and the
     * height becomes 1350.
     */
    private void initScaleValues(){

        FrameLayout layout1 = (FrameLayout) findViewById(R.id.constraintLayout);
        layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (80 * settings.screenHeight / 1280)));

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((80 * settings.screenHeight / 1280), (80 * settings.screenHeight / 1280), Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        saveButton.setLayoutParams(params1);

        // Integer division drops fractions. On a 1920 px high screen, 65*1920/1280 = 97.5, which
        // gives a 97 px back button.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((65 * settings.screenHeight / 1280), (65 * settings.screenHeight / 1280), Gravity.CENTER_VERTICAL | Gravity.LEFT);
        //set left margin
        params2.leftMargin = (10 * settings.screenWidth / 720);
        backButton.setLayoutParams(params2);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        float botHeight = dpToPx(getApplicationContext(), 80);

        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) botHeight));

        int adHeight = com.google.android.gms.ads.AdSize.BANNER.getHeightInPixels(this);

        // The 85 here covers the 80-unit top bar plus the 5-unit top margin set on the frame
        // layout below.
        int frameLayoutHeight = settings.screenHeight - (85 * settings.screenHeight / 1280) - (int)botHeight - adHeight;
        int frameLayoutWidth = frameLayoutHeight*4/5;

        // When the 4:5 width would not fit, the width becomes the limit and the height is derived
        // from it, so the 4:5 ratio is kept in both branches.
        if(frameLayoutWidth > settings.screenWidth) {
            frameLayoutWidth = settings.screenWidth;
            frameLayoutHeight = frameLayoutWidth * 5 / 4;
        }
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(frameLayoutWidth, frameLayoutHeight, Gravity.CENTER);
        //set up margin
        params3.topMargin = (5 * settings.screenHeight / 1280);
        frameLayout.setLayoutParams(params3);

    }

    /**
     * applyDimension multiplies by the display density, so 80 dp at density 3 gives 240 px.
     */
    public float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * Extracts each archive entry under the target folder, creating folders as needed and
     * overwriting files that already exist. Any IOException stops the extraction and leaves the
     * files already written in place. In DownloadTask the exception is caught, and the whole
     * folder and the archive are deleted.
     */
    public void unzip(File _zipFile, File _targetLocation) throws IOException {

        ZipInputStream zip=new ZipInputStream(new BufferedInputStream(new
                FileInputStream(_zipFile)));

        try {

            ZipEntry ze=null;

            int size;

            byte[] buffer=new byte[8 * 1024];

            String targetPath=_targetLocation.getCanonicalPath();



            while((ze=zip.getNextEntry())!=null) {

                File file=new File(_targetLocation,ze.getName());

                // refuse entries that would land outside the target folder
                String filePath=file.getCanonicalPath();

                // Checking against the target path plus a separator stops a sibling path such as
                // /base/keyX from passing as a child of /base/key.
                if(!filePath.equals(targetPath) && !filePath.startsWith(targetPath+File.separator))

                    throw new IOException("Entry is outside of the target dir: "+ze.getName());

                // A directory entry needs its own path created. A file entry needs its parent
                // created.
                File dir=ze.isDirectory()?file:file.getParentFile();



                // isDirectory is checked first because mkdirs returns false for a folder that
                // already exists, which would otherwise count as a failure.
                if(!dir.isDirectory() && !dir.mkdirs())

                    throw new FileNotFoundException("Failed to ensure directory: "+

                            dir.getAbsolutePath());



                if(ze.isDirectory())

                    continue;

                // FileOutputStream truncates any existing file of the same name before writing.
                FileOutputStream fout=new FileOutputStream(file);

                try {

                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each file gets only its own bytes.
                    while((size=zip.read(buffer))!=-1)

                        fout.write(buffer, 0, size);

                }

                finally {

                    fout.close();

                }

            }

        }

        finally {

            zip.close();

        }

    }

    /**
     * Builds the dialog once and reuses it. Sizes are scaled by screen width, so at width 1080 the
     * text is 35*1080/720 = 52 px and the ring is 438 px square. This method runs from
     * onPreExecute on the UI thread, so downloadBaseUrl is set before doInBackground reads it.
     */
    private void showDownloadDialog(){
        if(downloadDialog == null){
            downloadDialog = new Dialog(EditorActivity.this, R.style.Theme_Transparent);
            downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            downloadDialog.setContentView(R.layout.download_dialog);
            downloadDialog.setCancelable(false);
            LinearLayout mainLinear = (LinearLayout) downloadDialog.findViewById(R.id.main_linear);
            progressBar = (CircleProgressBar)downloadDialog.findViewById(R.id.circleProgressBar1);
            percentageText = (TextView) downloadDialog.findViewById(R.id.percentage_text);
            TextView compressingText = (TextView) downloadDialog.findViewById(R.id.compressing_text);

            percentageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (35 * settings.screenWidth / 720));
            compressingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (35 * settings.screenWidth / 720));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            params.leftMargin = 40*settings.screenWidth/720;
            params.rightMargin = 40*settings.screenWidth/720;
            mainLinear.setLayoutParams(params);

            int paddingP = 7*settings.screenWidth/720;
            mainLinear.setPadding(paddingP,paddingP,paddingP,paddingP);


            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(292*settings.screenWidth/720, 292*settings.screenWidth/720, Gravity.CENTER);
            params1.topMargin = 7*settings.screenHeight/1280;
            params1.bottomMargin = 12*settings.screenHeight/1280;
            progressBar.setLayoutParams(params1);
            progressBar.setStrokeWidth(15*settings.screenWidth/720);

        }

        // The dialog is reused, so without this reset it would open showing the previous run's
        // percentage.
        percentageText.setText("0%");
        progressBar.setProgress(0.0f);

        downloadBaseUrl = settings.baseUrl;
        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The isShowing check keeps a second call from showing the dialog again while it is
        // already up.
        if (downloadDialog != null && !downloadDialog.isShowing()) {
            downloadDialog.show();
        }
    }

    /**
     * Both the cancel path in messageHandler and onPostExecute call this, whether or not the
     * dialog is up.
     */
    private void dismissDownloadDialog() {

        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    /**
     * Reselecting the current index is ignored, so no reload happens. Only selectedIndex and the
     * label's name change here; the thumbnail list shows the selected mark after the next rebind,
     * which onLoaded triggers.
     */
    private void selectFrame(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            currentName = contentList.get(index).getName();
            // The spinner stays up until ContentLoadListener.onLoaded dismisses it.
            progressHud.show();
            contentView.loadContent(contentList.get(index));
            contentView.requestRender();
        }
    }

    /**
     * Does nothing when the position is already selected. Otherwise it moves the selection mark
     * from the old holder to the new one, shows the spinner, records a new item as seen and hides
     * its badge, then loads the item. findViewHolderForAdapterPosition returns null for positions
     * with no laid-out holder, so each holder use is null-checked.
     */
    private synchronized void selectContent(int position) {
        if (contentAdapter.getSelectionPosition() != position) {
            contentRecycler.scrollToPosition(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) contentRecycler.findViewHolderForAdapterPosition(contentAdapter.getSelectionPosition());
            if(itemViewHolder != null) {
                itemViewHolder.deSelection();
            }
            itemViewHolder = (ItemViewHolder) contentRecycler.findViewHolderForAdapterPosition(position);
            if (itemViewHolder != null) {
                itemViewHolder.selectionPosition(position);
            }
            contentAdapter.setSelectionPosition(position);
            progressHud.show();
            ContentBase content = contentAdapter.getFilterContent(position);
            if (content.isNew(this)) {
                PreferenceManager.setActiveContent(this, content.getUid(), true);
                if (itemViewHolder != null) {
                    itemViewHolder.getNewIconImageView().setVisibility(View.GONE);
                }
            }
            loadContent(content);
        }
    }

    /**
     * Unlike selectFrame, this method leaves selectedIndex alone. It re-enables saving and clears
     * loadedFile every time it loads content.
     */
    private synchronized void loadContent(ContentBase content) {
        currentName = content.getName();
        contentView.loadContent(content);
        contentView.requestRender();
        setSaveEnabled(true);
        loadedFile = null;
    }

    /**
     * Changes only the overlay image and its label. The content rendering is untouched, and the
     * frame is combined with it only at save time in overlayBitmaps.
     */
    private void showFrame(int index) {
        currentFrameName = frameAdapter.getFrameName(index);
        frameAdapter.setFrameImage(index);
        showLabel(currentFrameName);
        setSaveEnabled(true);
        loadedFile = null;
    }

    /**
     * Shows the text at full opacity, then fades it to 0 over 300 ms after a 1 s delay. Null text
     * and the text "Portra" are ignored.
     */
    private void showLabel(String text) {
        if (text != null && !text.equals("Portra")) {
            // If a fade is still running, cancelling it can fire the old listener's
            // onAnimationEnd, which sets alpha to 0. Alpha is therefore set back to 1 after the
            // cancel, so the new text is visible.
            notificationLabel.animate().cancel();
            notificationLabel.setAlpha(1f);
            notificationLabel.setText(text);
            notificationLabel.animate()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            notificationLabel.setAlpha(0f);
                        }
                    })
                    .alpha(0f)
                    .setDuration(300L)
                    .setStartDelay(1000L)
                    .start();
        }
    }

    /**
     * Fades the slider row in over 300 ms. The start callback sets alpha to 0 and makes the row
     * visible so the fade begins from fully transparent.
     */
    private void showSeekBar() {
        seekBarLayout.animate().cancel();
        seekBarLayout.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        seekBarLayout.setAlpha(0f);
                        seekBarLayout.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        seekBarLayout.setAlpha(1f);
                    }
                })
                .alpha(1f)
                .setDuration(300L)
                .start();
    }

    /**
     * The row becomes GONE only when the fade ends. During the fade it is still VISIBLE, so a tap
     * on the selected item at that point calls hideSeekBar again.
     */
    private void hideSeekBar() {
        seekBarLayout.animate().cancel();
        seekBarLayout.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        seekBarLayout.setAlpha(1f);
                        seekBarLayout.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        seekBarLayout.setAlpha(0f);
                        seekBarLayout.setVisibility(View.GONE);
                    }
                })
                .alpha(0f)
                .setDuration(300L)
                .start();
    }

    /**
     * Captures the render asynchronously. The callback stretches the current frame image over the
     * capture, writes the result as a PNG to the album folder, asks the media scanner to index it,
     * and then opens the save dialog on the UI thread.
     */
    private void saveImage() {

        if (!progressHud.isShowing()) {
            progressHud.show();
        }

        contentView.capture(new ContentView.ContentCaptureListener() {
            @Override
            public void onCapture(Bitmap bitmap) {
                // The frame is read from the ImageSwitcher's current view, so it is whichever
                // frame is on screen when the capture completes.
                savedBitmap = overlayBitmaps(bitmap, ((BitmapDrawable) ((ImageView) frameImageSwitcher.getCurrentView()).getDrawable()).getBitmap());
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), settings.albumName);
                // The result of mkdirs is not checked. If the folder cannot be made, the
                // FileOutputStream below throws FileNotFoundException, and savedPath becomes null.
                if(!dir.exists()){
                    dir.mkdirs();
                }
                // Names use whole seconds. For example, a clock reading of 123456789 ms gives
                // photo_123456.png.
                String name = "photo_" + Long.valueOf(System.currentTimeMillis() / 1000).toString() + ".png";
                savedPath = dir.getPath()+File.separator+name;
                try {
                    FileOutputStream out = new FileOutputStream(savedPath);
                    boolean written = savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    // compress returns false when it writes nothing. The stream is closed first,
                    // and the IOException then clears savedPath like any other write failure.
                    if (!written) {
                        throw new IOException("PNG not written: " + savedPath);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    savedPath = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    savedPath = null;
                }
                progressHud.dismiss();
                if (savedPath == null) {
                    // Nothing was saved: the user is told, and no dialog offers a missing file.
                    EditorActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                try {
                    // From KitKat on, only the saved file is broadcast for scanning. Older
                    // versions broadcast a media-mounted intent for the whole Pictures folder.
                    // Both paths then also call scanFile with an empty completion callback. Any
                    // exception here is only logged, so the dialog still opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File f = new File(savedPath);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);

                    } else {
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://"
                                        + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))));
                    }

                    MediaScannerConnection.scanFile(getApplicationContext(),
                            new String[]{savedPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                }catch (Exception e){
                    e.printStackTrace();
                }


                EditorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSaveDialog();
                    }
                });
            }
        });
    }

    /**
     * Builds the dialog once, scaling each part by screen size. The preview area is screenWidth
     * wide and 5/4 of that high, so a 1080 px wide screen gives a 1080 by 1350 area. Every call
     * sets the newest bitmap as the preview and replaces the banner before showing the dialog.
     */
    private void showSaveDialog() {
        if(saveDialog == null){
            saveDialog = new Dialog(EditorActivity.this, R.style.Theme_Transparent);
            saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            saveDialog.setContentView(R.layout.save_dialog);
            saveDialog.setCancelable(false);
            LinearLayout mainLinear = (LinearLayout) saveDialog.findViewById(R.id.main_linear);
            FrameLayout topLinear = (FrameLayout) saveDialog.findViewById(R.id.top_linear);
            ImageView homeIcon = (ImageView) saveDialog.findViewById(R.id.home);
            TextView titleText = (TextView) saveDialog.findViewById(R.id.title);
            ImageView closeIcon = (ImageView) saveDialog.findViewById(R.id.close);
            FrameLayout imageFrame = (FrameLayout) saveDialog.findViewById(R.id.image_frame);
            savedImageView = (ImageView) saveDialog.findViewById(R.id.image);
            LinearLayout buttonLinear = (LinearLayout) saveDialog.findViewById(R.id.button_linear);
            LinearLayout whatsappButton = (LinearLayout) saveDialog.findViewById(R.id.whatsapp_btn);
            ImageView whatsappIcon = (ImageView) saveDialog.findViewById(R.id.whatsappicon);
            TextView whatsappText = (TextView) saveDialog.findViewById(R.id.whatsapptext);
            LinearLayout shareButton = (LinearLayout) saveDialog.findViewById(R.id.share_btn);
            ImageView shareIcon = (ImageView) saveDialog.findViewById(R.id.shareicon);
            TextView shareText = (TextView) saveDialog.findViewById(R.id.sharetext);
            LinearLayout rateButton = (LinearLayout) saveDialog.findViewById(R.id.rate_btn);
            ImageView rateIcon = (ImageView) saveDialog.findViewById(R.id.rateicon);
            TextView rateText = (TextView) saveDialog.findViewById(R.id.ratetext);
            adContainer = (FrameLayout) saveDialog.findViewById(R.id.adbar);

            titleText.setPadding(15*settings.screenWidth/720,0,0,0);

            topLinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (80 * settings.screenHeight / 1280)));
            buttonLinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            buttonLinear.setPadding(0,15*settings.screenHeight/1280,0,25*settings.screenHeight/1280);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(50*settings.screenWidth/720, 50*settings.screenWidth/720);
            params1.bottomMargin = 5*settings.screenWidth/720;

            whatsappIcon.setLayoutParams(params1);
            shareIcon.setLayoutParams(params1);
            rateIcon.setLayoutParams(params1);
            imageFrame.setLayoutParams(new LinearLayout.LayoutParams(settings.screenWidth, (settings.screenWidth * 5 / 4)));

            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((70 * settings.screenHeight / 1280), (70 * settings.screenHeight / 1280), Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            params2.rightMargin = (15 * settings.screenWidth / 720);
            closeIcon.setLayoutParams(params2);

            FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((90 * settings.screenHeight / 1280), (90 * settings.screenHeight / 1280), Gravity.CENTER_VERTICAL | Gravity.LEFT);
            params3.leftMargin = (15 * settings.screenWidth / 720);
            homeIcon.setLayoutParams(params3);

            mainLinear.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

            savedImageView.setLayoutParams(params4);

            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * settings.screenWidth / 720);
            whatsappText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27 * settings.screenWidth / 720);
            shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * settings.screenWidth / 720);
            rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * settings.screenWidth / 720);

            // Tries the store app through the market scheme first. When no activity handles that
            // scheme, it opens the web store page instead.
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + getPackageName()));
                        startActivity(intent);
                    }catch(ActivityNotFoundException e)
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("http://play.google.com/store/apps/details?id="
                                + getPackageName()));
                        startActivity(i);
                    }
                }
            });
            // Closing keeps the user in the editor. Only this path passes false to settings.save.
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    settings.save(getApplicationContext(), false);
                    if (saveDialog != null && saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    }
                }
            });
            homeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settings.save(getApplicationContext(), true);
                    finish();
                }
            });
            // Opens an attach-data chooser limited to the package that isWhatsAppInstalled checks
            // for. The MIME type comes from the file extension, so a path ending in ".png" gives
            // image/png. Any exception shows the same toast as a missing package.
            whatsappButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isWhatsAppInstalled()) {
                        try {
                            String fileName = savedPath;
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            Uri uri = Uri.parse("file:///" + fileName);
                            intent.setDataAndType(uri, mimeType);
                            intent.putExtra("mimeType", mimeType);
                            intent.setPackage("com.whatsapp");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(intent, "Set As"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Whatsapp is not installed", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Whatsapp is not installed", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Sends the store link as text and the saved file as the stream through a chooser.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("image/text");
                    share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id="
                            + getPackageName());
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + savedPath));
                    startActivity(Intent.createChooser(share, "Share Image by..."));
                }
            });
        }

        settings.save(getApplicationContext(), true);
        savedImageView.setImageBitmap(savedBitmap);
        try {
            // Clearing the container first keeps repeated saves from stacking banners. Any
            // exception while creating the banner is logged, and the dialog still opens.
            adContainer.removeAllViews();
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
            adContainer.addView(adView);
            adView.loadAd();
        } catch (Exception e) {

            e.printStackTrace();
        }

        if (saveDialog != null && !saveDialog.isShowing()) {
            saveDialog.show();
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that case
     * becomes false.
     */
    private boolean isWhatsAppInstalled() {
        PackageManager packageManager = getPackageManager();
        boolean is_installed = false;
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            is_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            is_installed = false;
        }
        return is_installed;
    }

    /**
     * Creates a bitmap with the base's size and config, draws the base at the origin, then draws
     * the whole overlay scaled to fill the bitmap. For example, a 400 by 500 overlay on an 800 by
     * 1000 base is drawn at double size.
     */
    private Bitmap overlayBitmaps(Bitmap bitmap, Bitmap overlay) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        RectF destRect = new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(overlay, null, destRect, null);
        return result;
    }



    private void setSaveEnabled(boolean saveEnabled) {
        if (saveEnabled) {
            saveButton.setAlpha(1f);
        } else {
            // Disabling the button also dims it to 20% opacity.
            saveButton.setAlpha(0.2f);
        }
        saveButton.setEnabled(saveEnabled);
    }

    private class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is up and
            // downloadBaseUrl is set before the download begins.
            showDownloadDialog();
        }

        /**
         * Runs off the UI thread. It reads downloadIndex and downloadBaseUrl, which must be set
         * before execute. The thumbnail click sets the index, and showDownloadDialog sets the base
         * URL in onPreExecute. The zip is fetched from base URL + key + ".zip", stored beside the
         * content folder, then unzipped into the folder named by the key. On any failure or a
         * cancel the zip and a partly unpacked folder are removed, so the item stays not
         * downloaded, and the failure is returned for onPostExecute to show.
         */
        protected String doInBackground(String... aurl) {
            try {
                String zipPath = downloadBaseUrl + contentList.get(downloadIndex).getThumbnailPath() + ".zip";
                URL url = new URL(zipPath);
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0% to 100% progress bar
                int lenghtOfFile = conection.getContentLength();

                String basePath = ContentProvider.getInstance(getApplicationContext()).getFilterDir().getAbsolutePath();
                String path = basePath + File.separator + contentList.get(downloadIndex).getThumbnailPath()  + ".zip";
                downloadedFile = new File(path);

                // downlod the file
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(downloadedFile);

                byte data[] = new byte[1024];
                long total = 0;

                int count;
                try {
                    while ((count = input.read(data)) != -1) {
                        // A cancel (message 102) ends the download like a failure.
                        if (isCancelled()) {
                            throw new IOException("Download cancelled");
                        }
                        total += count;
                        // publishing the progress, when the server sent a length
                        if (lenghtOfFile > 0) {
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }

                        output.write(data, 0, count);
                    }
                    output.flush();
                } finally {
                    // Both streams are closed even when the loop throws for a cancel or a read
                    // error.
                    output.close();
                    input.close();
                }

                path = basePath + File.separator + contentList.get(downloadIndex).getThumbnailPath();
                unzip(downloadedFile, new File(path));

                File file = new File(path);
                // The folder existing after extraction is what marks the item downloaded. The
                // entry is updated in place in the shared list, so set stores the same object
                // back.
                if (file.exists()) {
                    ContentBase item = contentList.get(downloadIndex);
                    item.setDownloaded(true);
                    contentList.set(downloadIndex, item);
                }

            } catch (Exception e) {

                e.printStackTrace();
                File folder = new File(ContentProvider.getInstance(getApplicationContext()).getFilterDir(), contentList.get(downloadIndex).getThumbnailPath());
                FileHelper.deleteDir(folder);
                new File(folder.getPath() + ".zip").delete();
                return e.toString();
            }
            // A null result tells onPostExecute the download succeeded.
            return null;

        }

        /**
         * Runs on the UI thread and turns the published string back into an int for the label and
         * the ring.
         */
        protected void onProgressUpdate(String... progress) {
            int percentage = Integer.parseInt(progress[0]);
            try {

                percentageText.setText(percentage + "%");
                progressBar.setProgress(percentage);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String failure) {
            super.onPostExecute(failure);
            try {
                if (downloadedFile.exists())
                    downloadedFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissDownloadDialog();
            if (failure != null) {
                Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_LONG).show();
            }

            thumbnailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Works on the same list object as contentList, so the entries it shows always match what
     * DownloadTask updates.
     */
    private class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ContentBase> items;

        public ThumbnailAdapter(List<ContentBase> items) {
            this.items = items;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemHolder) holder, position);
        }



        public ItemHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_content_item, parent, false);
            return new ItemHolder(itemView);
        }

        /**
         * The thumbnail is the drawable named by the fixed prefix "rrr" plus the item key.
         * getIdentifier returns 0 when no such drawable exists. The icon shows the selected mark
         * for selectedIndex, hides for other downloaded items, and shows the download mark for the
         * rest, so the selected mark wins.
         */
        public void bindItem(final ItemHolder holder, final int position) {
            ContentBase item = items.get(position);
            int id = getResources().getIdentifier("rrr" + item.getThumbnailPath(),"drawable", getPackageName());
            holder.thumbnailView.setImageResource(id);
            holder.nameView.setText(item.getName());
            if(position == selectedIndex){
                holder.downloadIconView.setVisibility(View.VISIBLE);
                holder.downloadIconView.setImageResource(R.drawable.selected);
            }else {
                if (items.get(position).isDownloaded()) {
                    holder.downloadIconView.setVisibility(View.GONE);
                } else {
                    holder.downloadIconView.setVisibility(View.VISIBLE);
                    holder.downloadIconView.setImageResource(R.drawable.downloadd);
                }
            }
            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A downloaded item is selected directly. Otherwise the click records
                    // downloadIndex and opens VideoScreen for a result with request code 701. The
                    // download itself starts only when message 101 reaches messageHandler.
                    if (items.get(position).isDownloaded()) {
                        selectFrame(position);
                    } else {
                        if (settings.isNetworkAvailable(getApplicationContext())) {
                            downloadIndex = position;

                            Intent i = new Intent(EditorActivity.this, VideoScreen.class);
                            startActivityForResult(i,701);
                        } else {
                            Toast.makeText(getApplicationContext(), "No internet available", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * The name is hidden, and the thumbnail and icon both get the same square of 60 dp, which
         * is 120 px at density 2, so the icon sits over the thumbnail.
         */
        public class ItemHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnailView;
            public TextView nameView;
            public ImageView downloadIconView;

            public ItemHolder(View itemView) {
                super(itemView);
                thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
                nameView = (TextView) itemView.findViewById(R.id.filterTextView);
                downloadIconView = (ImageView) itemView.findViewById(R.id.downloadImageView);
                nameView.setVisibility(View.GONE);
                int length = (int) dpToPx(getApplicationContext(), 60);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(length, length);

                thumbnailView.setLayoutParams(params);
                downloadIconView.setLayoutParams(params);
            }
        }

    }


    /**
     * Tapping the item that is already selected toggles the slider row. The call to selectContent
     * then does nothing, because the position is unchanged. Tapping another item selects and loads
     * it. Returning false for both click kinds leaves the event unconsumed.
     */
    class ContentClickListener implements RecyclerEventViewAdapter.EventListener {

        @Override
        public boolean onClick(View view, int position) {
            if(contentAdapter.getSelectionPosition() == position && seekBarLayout.getVisibility() == View.GONE){
                showSeekBar();
            }else if(contentAdapter.getSelectionPosition() == position && seekBarLayout.getVisibility() == View.VISIBLE){
                hideSeekBar();
            }
            selectContent(position);
            return false;
        }

        @Override
        public boolean onLongClick(View view, int position) {
            return false;
        }
    }

    class ContentLoadListener implements ContentView.ContentLoadedListener {
        @Override
        public void onPreRenderLoaded(long orderNo){
            nodeRenderer.setTagNodeScale(scaleSeekBar.getSeekScaleValue());
            nodeRenderer.setTagNodeOpacity(opacitySeekBar.getSeekScaleValue());
        }
        @Override
        public void onLoaded(ContentBase content) {
            thumbnailAdapter.notifyDataSetChanged();
            frameProvider.markDirty();
            if (progressHud.isShowing()) {
                progressHud.dismiss();
            }
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
            showLabel(currentName);

            // The coach flag is cleared the first time content loads while it is set, and any
            // exception from clearing it is ignored.
            if(PreferenceManager.getVisibleOfEditorCoachAPNG(EditorActivity.this.getBaseContext())){
                try{
                    PreferenceManager.setVisibleOfEditorCoachAPNG(EditorActivity.this.getBaseContext(),false);
                }catch(Exception e){

                }
            }
        }
    }

    /**
     * Changes are applied only when a drag ends, so the renderer gets one update per drag rather
     * than one per step. Both values are applied whichever slider moved.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            nodeRenderer.setTagNodeScale(scaleSeekBar.getSeekScaleValue());
            nodeRenderer.setTagNodeOpacity(opacitySeekBar.getSeekScaleValue());
            contentView.requestRender();
            // Any slider change counts as an edit, so loadedFile is cleared and saving is
            // re-enabled.
            loadedFile = null;
            setSaveEnabled(true);
        }
    }
}
