package com.jaldalor.salati.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks its OnLoadMoreListener for the next page once the last row comes into view,
 * with a progress footer until onLoadMoreComplete is called.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private ProgressBar mFooterProgress;
    /**
     * True from the request of a page until onLoadMoreComplete, so a page is asked for once.
     */
    private boolean mIsLoadingMore = false;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setVisibility(View.GONE);
        addFooterView(mFooterProgress, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts as a row, so an empty list (footer only) asks for nothing.
        if (mOnLoadMoreListener == null || mIsLoadingMore || totalItemCount <= getFooterViewsCount()) {
            return;
        }
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            mIsLoadingMore = true;
            mFooterProgress.setVisibility(View.VISIBLE);
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Hides the footer and lets the next end of the list ask for another page.
     */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        mFooterProgress.setVisibility(View.GONE);
    }
}
