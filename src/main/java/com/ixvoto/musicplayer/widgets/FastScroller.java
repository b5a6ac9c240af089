package com.ixvoto.musicplayer.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A fast scroller for a RecyclerView, placed over the list's right edge. Its handle follows the
 * list's scroll position; dragging the handle scrolls the list to the matching row and shows,
 * beside the handle, the bubble text the adapter (a BubbleTextGetter) gives for that row. The
 * bubble and the handle are built here, so no layout file is needed.
 */
public class FastScroller extends LinearLayout {

    private static final int BUBBLE_SIZE_DP = 56;
    private static final int HANDLE_WIDTH_DP = 8;
    private static final int HANDLE_HEIGHT_DP = 48;

    private TextView bubble;
    private View handle;
    private RecyclerView recyclerView;
    private int height;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (dragging) {
                return;
            }
            int offset = rv.computeVerticalScrollOffset();
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            float proportion = range > 0 ? offset / (float) range : 0f;
            setHandlePosition(proportion * height);
        }
    };

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        bubble = new TextView(context);
        bubble.setGravity(Gravity.CENTER);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        GradientDrawable bubbleBackground = new GradientDrawable();
        bubbleBackground.setShape(GradientDrawable.OVAL);
        bubbleBackground.setColor(Color.DKGRAY);
        bubble.setBackground(bubbleBackground);
        bubble.setVisibility(INVISIBLE);
        addView(bubble, new LayoutParams(dp(BUBBLE_SIZE_DP), dp(BUBBLE_SIZE_DP)));

        handle = new View(context);
        GradientDrawable handleBackground = new GradientDrawable();
        handleBackground.setCornerRadius(dp(HANDLE_WIDTH_DP) / 2f);
        handleBackground.setColor(Color.LTGRAY);
        handle.setBackground(handleBackground);
        LayoutParams handleParams = new LayoutParams(dp(HANDLE_WIDTH_DP), dp(HANDLE_HEIGHT_DP));
        handleParams.leftMargin = dp(4);
        addView(handle, handleParams);
    }

    /**
     * Ties the scroller to the list: the handle follows its scrolling from now on.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle's column starts a drag; the rest goes to the list.
                if (recyclerView == null || event.getX() < handle.getX() - handle.getWidth()) {
                    return false;
                }
                dragging = true;
                bubble.setVisibility(VISIBLE);
                // falls through: the list jumps to where the touch went down
            case MotionEvent.ACTION_MOVE:
                setHandlePosition(event.getY());
                setRecyclerViewPosition(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Scrolls the list to the row at the same share of its length as y is of this view's height,
     * and puts that row's bubble text in the bubble.
     */
    private void setRecyclerViewPosition(float y) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        if (itemCount == 0 || height == 0) {
            return;
        }
        float proportion = Math.max(0f, Math.min(1f, y / height));
        int position = Math.max(0, Math.min(itemCount - 1, (int) (proportion * itemCount)));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        bubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(position));
    }

    /**
     * Centres the handle on y within this view, and keeps the bubble level with it.
     */
    private void setHandlePosition(float y) {
        int handleHeight = handle.getHeight();
        float handleY = Math.max(0, Math.min(height - handleHeight, y - handleHeight / 2f));
        handle.setY(handleY);
        int bubbleHeight = bubble.getHeight();
        bubble.setY(Math.max(0, Math.min(height - bubbleHeight, handleY + handleHeight / 2f - bubbleHeight / 2f)));
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
