/*
 * Gives every RecyclerView item the same offsets on all four sides and, when a divider drawable is
 * supplied, draws it under each visible child across the list's width inside its padding.
 */
package com.cyvotor.portra;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewItemDecorator extends RecyclerView.ItemDecoration {

    private Rect mSpacing;
    private Drawable mDivider;

    public RecyclerViewItemDecorator(int spacing) {
        this(spacing, spacing, spacing, spacing);
    }

    /**
     * Unlike the other constructors, this one keeps spacing in raw pixels with no dp conversion:
     * spacing 8 gives 8 px here but 16 px through the int constructor at density 2.0.
     */
    public RecyclerViewItemDecorator(int spacing, Drawable divider) {
        this.mSpacing = new Rect(spacing, spacing, spacing, spacing);
        this.mDivider = divider;
    }

    /**
     * Leaves mDivider null, so decorators built through this path draw no dividers.
     */
    public RecyclerViewItemDecorator(int left, int top, int right, int bottom) {
        this.mSpacing = new Rect(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
    }

    private static int dpToPx(int dp) {
        // The cast truncates: 5 dp at density 1.5 is 7.5, stored as 7 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mSpacing.left;
        outRect.right = mSpacing.right;
        outRect.bottom = mSpacing.bottom;
        outRect.top = mSpacing.top;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (mDivider == null) {
            return;
        }

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            // The divider starts right below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            final int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
