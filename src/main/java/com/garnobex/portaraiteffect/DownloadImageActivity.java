/*
 * Pages through appData.imagePaths one image at a time, starting at the INDEX extra, with previous
 * and next arrows, a share action, a set-as action aimed at one messaging app's package, and two
 * banner slots. currentIndex follows the selected page and is the index that both the share and
 * set-as actions read. Arrow taps and finger lifts on the pager feed the ad counter, and leaving
 * through back or close calls appData.showAd. The handler reacts only to message 123, by revealing
 * adFrame.
 */
package com.garnobex.portaraiteffect;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class DownloadImageActivity extends Activity implements View.OnClickListener {
    AppSettings appData = AppSettings.getInstance();

    FrameLayout topFrame, startFrame, adFrame;
    ViewPager pager;
    ImagePagerAdapter pagerAdapter;
    /**
     * Index into appData.imagePaths for the page on screen; set from the extra and then by
     * onPageSelected.
     */
    int currentIndex = 0;
    ImageView backButton, previousButton, nextButton, closeButton, shareIcon, whatsappIcon;
    Handler handler;
    LinearLayout bottomLinear, shareButton, whatsappButton;
    TextView titleText, shareText, whatsappText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_screen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        pagerAdapter = new ImagePagerAdapter();
        pager.setAdapter(pagerAdapter);
        // INDEX must index appData.imagePaths as the launching screen saw it; when the extras hold
        // no INDEX key, getInt gives 0 and the first page opens.
        currentIndex = getIntent().getExtras().getInt("INDEX");
        // Called after setAdapter so the pager has a page count to move within.
        pager.setCurrentItem(currentIndex);
        // Creates the handler, which loadGoogleAd then passes to AdLoadListener.
        initHandler();
        loadFacebookAd();
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        appData.showAd(getApplicationContext(), true);
        // Returns false so swiping still works while each finger lift advances the counter.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    advanceCounter();
                }
                return false;
            }
        });
    }

    private void initViews() {
        topFrame = (FrameLayout) findViewById(R.id.top_frame);
        backButton = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title_text);
        closeButton = (ImageView) findViewById(R.id.close);
        startFrame = (FrameLayout) findViewById(R.id.start_frame);
        pager = (ViewPager) findViewById(R.id.pager);
        previousButton = (ImageView) findViewById(R.id.previous);
        nextButton = (ImageView) findViewById(R.id.next);
        adFrame = (FrameLayout) findViewById(R.id.ad_bar);
        bottomLinear = (LinearLayout) findViewById(R.id.bottom_linear);
        shareText = (TextView) findViewById(R.id.sharetext);
        whatsappText = (TextView) findViewById(R.id.whatsapptext);
        shareButton = (LinearLayout) findViewById(R.id.share_btn);
        whatsappButton = (LinearLayout) findViewById(R.id.whatsapp_btn);
        shareIcon = (ImageView) findViewById(R.id.shareicon);
        whatsappIcon = (ImageView) findViewById(R.id.whatsappicon);

        // Scales from a 720 px wide reference: a 1080 px wide screen gives 60 px for the title and
        // 52 px for the share labels.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.screenWidth * 40 / 720);
        shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.screenWidth * 35 / 720);
        whatsappText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.screenWidth * 35 / 720);

        applyLayoutSizes();

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);

    }

    private void applyLayoutSizes() {
        int top_frame_height = appData.screenHeight * 100 / 1280;
        LinearLayout.LayoutParams linear1_param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, top_frame_height);
        topFrame.setLayoutParams(linear1_param);

        linear1_param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomLinear.setLayoutParams(linear1_param);
        bottomLinear.setPadding(0, appData.screenHeight * 10 / 1280, 0, appData.screenHeight * 10 / 1280);

        // The arrows keep an 80:120 width-to-height ratio: a 1920 px tall screen gives 180 px tall
        // and 120 px wide buttons.
        int button_size = appData.screenHeight * 120 / 1280;
        int width = button_size * 80 / 120;

        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, button_size, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        previousButton.setLayoutParams(p);
        p = new FrameLayout.LayoutParams(width, button_size, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        nextButton.setLayoutParams(p);

        int icon_size = appData.screenHeight * 80 / 1280;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(icon_size, icon_size);
        params.bottomMargin = appData.screenHeight * 5 / 1280;
        shareIcon.setLayoutParams(params);
        whatsappIcon.setLayoutParams(params);

        // Recomputed with the same formula, so back and close match the share icons in size.
        icon_size = appData.screenHeight * 80 / 1280;
        p = new FrameLayout.LayoutParams(icon_size, icon_size, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        p.leftMargin = appData.screenHeight * 10 / 1280;
        backButton.setLayoutParams(p);
        p = new FrameLayout.LayoutParams(icon_size, icon_size, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        p.rightMargin = appData.screenHeight * 10 / 1280;
        closeButton.setLayoutParams(p);
    }

    /**
     * Pages are counted and loaded straight from appData.imagePaths, and each page view is its own
     * key object for the pager.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return appData.imagePaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh with no recycling; destroyItem removes it from the
            // container when the pager releases it.
            View view = getLayoutInflater().inflate(R.layout.image_list_item, container, false);
            assert view != null;
            FrameLayout frame = (FrameLayout) view.findViewById(R.id.main_frame);
            ImageView iv = (ImageView) view.findViewById(R.id.image);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
            FrameLayout.LayoutParams frame_param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
            frame.setLayoutParams(frame_param);

            FrameLayout.LayoutParams img_param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
            img_param.topMargin = appData.screenHeight * 7 / 1280;
            img_param.bottomMargin = appData.screenHeight * 7 / 1280;
            img_param.leftMargin = appData.screenHeight * 7 / 1280;
            img_param.rightMargin = appData.screenHeight * 7 / 1280;
            iv.setLayoutParams(img_param);
            // On a 1080 px wide screen the spinner is 1080 / 7 = 154 px square.
            int spinnerSize = appData.screenWidth / 7;
            FrameLayout.LayoutParams pro_param = new FrameLayout.LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER);
            progressBar.setLayoutParams(pro_param);

            // fit waits until the image view has a measured size and then decodes to that size,
            // cropping to fill; the spinner hides on success and stays shown on error.
            Picasso.with(getApplicationContext()).load(new File(appData.imagePaths.get(position))).fit().centerCrop().into(iv, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            // The pager decides which child is displayed, so the insertion index does not affect
            // which page is on screen.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // True only for the exact view instantiateItem returned for that page.
            return view.equals(object);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == shareButton) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/text");
            share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
            // Shares the file of the page in currentIndex, not the page the pager may be animating
            // toward.
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + appData.imagePaths.get(currentIndex)));
            startActivity(Intent.createChooser(share, "Share Image by..."));
        } else if (v == previousButton) {
            advanceCounter();
            // ViewPager clamps the target to the page range, so previous on page 0 and next on the
            // last page stay put, though the counter still advances.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else if (v == nextButton) {
            advanceCounter();
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else if (v == backButton || v == closeButton) {
            // Back and close both call showAd and then finish; the system back key takes
            // onBackPressed instead.
            appData.showAd(getApplicationContext(), true);
            finish();
        } else if (v == whatsappButton) {
            // The package check comes first, and a failure while building or starting the intent
            // shows the same toast.
            if (isWhatsAppInstalled()) {
                String dir = "";
                try {
                    dir = appData.imagePaths.get(currentIndex);
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    // For "photo.jpg" the extension is "jpg" and MimeTypeMap gives "image/jpeg"; a
                    // path with no dot gives -1 here, the whole path as the extension, and a null
                    // type.
                    int last = dir.lastIndexOf('.');
                    String ext = dir.substring(last + 1);
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String type = mime.getMimeTypeFromExtension(ext);
                    Uri uri = Uri.parse("file:///" + appData.imagePaths.get(currentIndex));
                    intent.setDataAndType(uri, type);
                    intent.putExtra("mimeType", type);
                    // Restricting the intent to this package limits the chooser to that app's
                    // targets.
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
    }

    private void loadFacebookAd() {
        try {
            AdView adView = new AdView(this, getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
            startFrame.addView(adView);
            adView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHandler() {
        // The AdMob slot stays hidden until message 123 arrives.
        adFrame.setVisibility(View.GONE);
        handler = new Handler(new Handler.Callback() {

            // 123: banner loaded
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 123) {
                    adFrame.setVisibility(View.VISIBLE);
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });

        loadGoogleAd(adFrame);
    }


    // load Admob ad
    private void loadGoogleAd(final FrameLayout layout) {
        final com.google.android.gms.ads.AdView admobAd = new com.google.android.gms.ads.AdView(this);
        admobAd.setAdUnitId(getResources().getString(R.string.google_banner));
        admobAd.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        // handler is already set here because initHandler assigns it before calling this method.
        admobAd.setAdListener(new AdLoadListener(this, handler));
        FrameLayout.LayoutParams frame_param = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        layout.addView(admobAd, frame_param);
        AdRequest adRequest = new AdRequest.Builder().build();
        admobAd.loadAd(adRequest);
    }

    /**
     * With adInterval 3 the fourth count resets the counter to 0 and calls showAd, so an ad comes
     * on every (adInterval + 1)-th count.
     */
    private void advanceCounter() {
        appData.adCounter++;
        if (appData.adCounter > appData.adInterval) {
            appData.adCounter = 0;
            appData.showAd(getApplicationContext(), false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity first, so showAd runs after the screen has
        // begun closing.
        appData.showAd(getApplicationContext(), true);
    }

    private boolean isWhatsAppInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when no such package is installed, which
            // leaves the result false.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
