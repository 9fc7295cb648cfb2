/*
 * A progress HUD built on a private Dialog subclass, with settings made through chained calls that
 * each return this. Settings are stored first, either on the outer object or in the inner dialog,
 * and the dialog's onCreate applies them once its layout exists. setStyle picks a progress view
 * and hands it to the dialog. show() opens the dialog at once, or after mGraceTimeMs through a
 * Handler. dismiss() sets mFinished so that a pending delayed show does nothing, then clears the
 * Handler's queue.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE, PIE_DETERMINATE, ANNULAR_DETERMINATE, BAR_DETERMINATE;
    }


    /**
     * Passed to each progress view's constructor when setStyle builds it.
     */
    private Context mContext;
    /**
     * Read only in the dialog's onCreate, so a change made after the dialog has been created has
     * no effect on its window.
     */
    private float mDimAmount;
    private ProgressDialog mProgressDialog;
    /**
     * Color of the rounded background, handed to BackgroundLayout in initViews.
     */
    private int mWindowColor;
    private float mCornerRadius;
    /**
     * Passed to the Indeterminate view in initViews, so it must be set before the first show().
     */
    private int mAnimateSpeed;
    private boolean mIsAutoDismiss;
    /**
     * 0 means show() opens the dialog at once; any other value is the delay in milliseconds before
     * it opens.
     */
    private int mGraceTimeMs;
    /**
     * Shared between dismiss() and the delayed runnable: true means any pending delayed show must
     * be dropped.
     */
    private boolean mFinished;


    // Creates a HUD for the given context
    public static KProgressHUD create(Context context) {
        // Same as calling the constructor, but lets setup read as one chain, e.g.
        // create(ctx).setDimAmount(0.5f).show().
        return new KProgressHUD(context);
    }



    /**
     * Defaults are no dimming, the spin style and no show delay: mGraceTimeMs is 0, so show()
     * shows at once.
     */
    public KProgressHUD(Context context) {
        this.mContext = context;
        this.mProgressDialog = new ProgressDialog(context);
        this.mDimAmount = 0.0f;
        // Resources.getColor(int) returns the resolved ARGB value, so the color is fixed when the
        // HUD is built.
        this.mWindowColor =  context.getResources().getColor(R.color.kprogresshud_default_color);
        this.mAnimateSpeed = 1;
        this.mCornerRadius = 10;
        this.mIsAutoDismiss = true;
        this.mGraceTimeMs = 0;
        this.mFinished = false;
        // Runs last because setStyle calls mProgressDialog.setView, so the dialog must already
        // exist.
        setStyle(Style.SPIN_INDETERMINATE);
    }

    // Sets the progress view shown for the given style
    public KProgressHUD setStyle(Style style) {
        // A null style makes the enum switch throw NullPointerException, so setView is never
        // reached.
        View view = null;
        switch (style) {
            case SPIN_INDETERMINATE:
                view = new SpinView(mContext);
                break;
            case PIE_DETERMINATE:
                view = new PieView(mContext);
                break;
            case ANNULAR_DETERMINATE:
                view = new AnnularView(mContext);
                break;
            case BAR_DETERMINATE:
                view = new BarView(mContext);
                break;
        }
        // If the dialog is already showing, the new view replaces the old one at once; otherwise
        // it is kept until initViews adds it.
        mProgressDialog.setView(view);
        return this;
    }

    // Sets the dim amount behind the HUD; values outside [0, 1] are ignored
    public KProgressHUD setDimAmount(float dimAmount) {
        // Example: 0.5f is stored, but 1.5f or -0.1f leaves the earlier value in place and the
        // call still returns this.
        if (dimAmount >= 0 && dimAmount <= 1) {
            this.mDimAmount = dimAmount;
        }
        return this;
    }

    /**
     * Specify animation speed
     * @param speed
     * @return
     */
    public KProgressHUD setAnimationSpeed(int speed) {
        // Applied only when the dialog is created, and only if the progress view is Indeterminate.
        this.mAnimateSpeed = speed;
        return this;
    }

    // Shows the HUD, optionally after a delay
    public KProgressHUD show() {
        // isShowing() is false while a delayed show is still waiting, so this test does not block
        // a second call during the delay.
        if (!isShowing()) {
            // Clearing the cancel flag lets a delayed show run again after an earlier dismiss().
            mFinished = false;
            if (mGraceTimeMs == 0) {
                mProgressDialog.show();
            } else {
                // new Handler() binds to the calling thread's Looper, so show() with a delay needs
                // a thread that has one, such as the main thread.
                mGraceTimer = new Handler();
                mGraceTimer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // mFinished is set by dismiss(), so a delayed show that fires after
                        // dismissal does nothing.
                        if (mProgressDialog != null && !mFinished) {
                            mProgressDialog.show();
                        }
                    }
                }, mGraceTimeMs);
            }
        }
        return this;
    }

    // Whether the HUD is currently showing
    public boolean isShowing() {
        return (mProgressDialog != null) && mProgressDialog.isShowing();
    }

    // Dismisses the HUD and cancels a pending delayed show
    public void dismiss() {
        // Set before anything else so that a delayed runnable that has not yet run sees it and
        // skips showing.
        mFinished = true;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mGraceTimer != null) {
            // Passing null removes every callback and message this Handler still holds, which
            // drops the pending delayed show.
            mGraceTimer.removeCallbacksAndMessages(null);
            mGraceTimer = null;
        }
    }

    /**
     * Handed to the Determinate view as its maximum in initViews.
     */
    private int mMaxProgress;
    /**
     * Holds the Handler of the latest delayed show so that dismiss() can cancel it; null when none
     * is pending.
     */
    private Handler mGraceTimer;

    /**
     * Keeps view and label settings in fields so they can be set before the layout exists;
     * initViews copies them onto the real views when the dialog is created.
     */
    private class ProgressDialog extends Dialog {
        private FrameLayout mCustomViewContainer;
        private int mWidth;
        private int mHeight;
        private BackgroundLayout mBackgroundLayout;
        private View mView;
        private Determinate mDeterminateView;
        private Indeterminate mIndeterminateView;

        private TextView mLabelText;
        private String mLabel;
        private int mLabelColor;

        private TextView mDetailsText;
        private String mDetailsLabel;
        private int mDetailsColor;

        public ProgressDialog(Context context) {
            super(context);
            // Both text lines default to white until setLabel or setDetailsLabel supplies a color.
            mLabelColor = mDetailsColor = Color.WHITE;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Window features must be requested before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.kprogresshud_hud);
            Window window = getWindow();
            // A transparent window background leaves only BackgroundLayout's rounded, colored box
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dimming needs this flag as well as dimAmount; with the default dim of 0.0 nothing
            // behind the HUD is darkened.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = KProgressHUD.this.mDimAmount;
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
            window.setAttributes(params);
            // Touches outside the box do not close the HUD; this call does not affect whether the
            // back key cancels it.
            setCanceledOnTouchOutside(false);
            initViews();
        }

        // Binds the views of the layout and applies the stored settings
        private void initViews() {
            mBackgroundLayout = (BackgroundLayout) findViewById(R.id.background);
            mBackgroundLayout.setBaseColor(KProgressHUD.this.mWindowColor);
            mBackgroundLayout.setCornerRadius(KProgressHUD.this.mCornerRadius);
            // A width of 0 keeps the size given by the layout file.
            if (mWidth != 0) {
                updateBackgroundSize();
            }

            mCustomViewContainer = (FrameLayout) findViewById(R.id.container);
            // mView is whatever setStyle last chose; it is null only if no view has ever been set.
            addViewToFrame(mView);
            if (mDeterminateView != null) {
                mDeterminateView.setMax(KProgressHUD.this.mMaxProgress);
            }
            if (mIndeterminateView != null) {
                mIndeterminateView.setAnimationSpeed(KProgressHUD.this.mAnimateSpeed);
            }

            mLabelText = (TextView) findViewById(R.id.label);
            // Re-applies the stored label now that the TextView exists; a null label hides it.
            setLabel(mLabel, mLabelColor);
            mDetailsText = (TextView) findViewById(R.id.details_label);
            setDetailsLabel(mDetailsLabel, mDetailsColor);
        }

        private void addViewToFrame(View customView) {
            if (customView != null) {
                // WRAP_CONTENT lets the progress view keep its own measured size inside the
                // container.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mCustomViewContainer.addView(customView, params);
            }
        }

        // Applies the custom width and height to the background
        private void updateBackgroundSize() {
            ViewGroup.LayoutParams params = mBackgroundLayout.getLayoutParams();
            // mWidth and mHeight are passed through Helper.dpToPixel before being used as layout
            // sizes.
            params.width = Helper.dpToPixel(mWidth, getContext());
            params.height = Helper.dpToPixel(mHeight, getContext());
            mBackgroundLayout.setLayoutParams(params);
        }

        public void setView(View customView) {
            // A null view is ignored, so the earlier view and its casts stay in place.
            if (customView != null) {
                // A view may be both Determinate and Indeterminate, so each cast is kept
                // separately for later calls.
                if (customView instanceof Determinate) {
                    this.mDeterminateView = (Determinate) customView;
                }
                if (customView instanceof Indeterminate) {
                    this.mIndeterminateView = (Indeterminate) customView;
                }
                this.mView = customView;
                // mCustomViewContainer is set in initViews, which runs before the dialog can be
                // showing, so it is non-null here.
                if (isShowing()) {
                    mCustomViewContainer.removeAllViews();
                    addViewToFrame(customView);
                }
            }
        }

        public void setLabel(String label, int color) {
            this.mLabel = label;
            this.mLabelColor = color;
            // Before onCreate the TextView is null, so the label and color are only stored and are
            // applied later by initViews.
            if (mLabelText != null) {
                // Example: setLabel(null, Color.WHITE) stores null and sets the line to GONE, so
                // it takes no space in the box.
                if (label != null) {
                    mLabelText.setText(label);
                    mLabelText.setTextColor(color);
                    mLabelText.setVisibility(View.VISIBLE);
                } else {
                    mLabelText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Follows the same rules as setLabel, applied to the details line.
         */
        public void setDetailsLabel(String details, int color) {
            this.mDetailsLabel = details;
            this.mDetailsColor = color;
            if (mDetailsText != null) {
                if (details != null) {
                    mDetailsText.setText(details);
                    mDetailsText.setTextColor(color);
                    mDetailsText.setVisibility(View.VISIBLE);
                } else {
                    mDetailsText.setVisibility(View.GONE);
                }
            }
        }
    }



}
