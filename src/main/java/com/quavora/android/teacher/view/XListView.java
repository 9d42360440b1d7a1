/*
 * ListView with a pull-down header and a pull-up footer. onTouchEvent follows vertical finger
 * movement: at the top it changes the height of the header content, and on release it either
 * starts a refresh or collapses the header. At the bottom, an upward drag arms the footer, and
 * release starts loading. The listener's onRefresh and onLoadMore start the work, and the caller
 * must end it with stopRefresh or stopLoadMore, which clear the busy flags that block repeats.
 */
package com.quavora.android.teacher.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavora.android.teacher.R;

/**
 * 支持下拉刷新、上拉加载更多的ListView
 */
public class XListView extends ListView {

	/**
	 * Finger movement is divided by this value: a 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f; // 拖动阻尼

	/**
	 * -1 means no gesture is in progress; release or cancel resets it.
	 */
	private float mLastY = -1;
	private IXListViewListener mListener;

	// header
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderProgress;
	/**
	 * Set in init from Util.dpToPx(getResources(), 60); the header must be pulled beyond this
	 * height, not just to it, to count as ready.
	 */
	private int mHeaderReadyHeight; // 内容的自然高度，超过即可松开刷新
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterReady = false;
	/**
	 * Guards addFooterView, so repeated setPullLoadEnable(true) calls add the footer only once.
	 */
	private boolean mFooterAdded = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 外面包一层，保证内容view有LayoutParams可以改高度
		mHeaderView = new LinearLayout(context);
		inflater.inflate(R.layout.xlistview_header, mHeaderView, true);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderReadyHeight = Util.dpToPx(getResources(), 60);
		// The header starts collapsed at height 0 and is added as a non-selectable header row.
		setHeaderHeight(0);
		updateHeaderState();
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		// Not attached to the list until setPullLoadEnable(true) is called.
		mFooterContent = inflater.inflate(R.layout.xlistview_footer, mFooterView, false);
		mFooterView.addView(mFooterContent);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		updateFooterState();
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable && !mFooterAdded) {
			addFooterView(mFooterView, null, false);
			mFooterAdded = true;
		}
		// Disabling hides the footer content but leaves the footer row in the list.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setRefreshTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time)
				+ format.format(new Date(time)));
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
		updateHeaderState();
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterReady = false;
		updateFooterState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a first event that is not ACTION_DOWN, so the first delta is 0 instead of a jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float delta = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || delta > 0)) {
				// 在顶部下拉（或收回已拉出的header），事件仍交给ListView，setSelection保持在顶部
				setHeaderHeight((int) (getHeaderHeight() + delta / OFFSET_RATIO));
				updateHeaderState();
				setSelection(0);
				break;
			}
			if (mEnablePullLoad && !mPullLoading && delta < 0
					&& getLastVisiblePosition() == getCount() - 1) {
				// 在底部上拉
				mFooterReady = true;
				updateFooterState();
			}
			break;
		default: // UP / CANCEL
			mLastY = -1;
			// Example: with a threshold of 120 px, releasing at 121 starts a refresh and releasing
			// at 120 collapses the header.
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing && getHeaderHeight() > 0) {
				if (mEnablePullRefresh && getHeaderHeight() > mHeaderReadyHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
					updateHeaderState();
				}
			}
			// Releasing while the last row is still visible starts the load; otherwise the armed
			// state is dropped.
			if (mFooterReady && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			} else if (mFooterReady) {
				mFooterReady = false;
				updateFooterState();
			}
			break;
		}
		// The event is always passed on, so normal scrolling continues alongside the pull
		// handling.
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderHeight(mHeaderReadyHeight);
		updateHeaderState();
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignores footer clicks when loading is disabled or a load is already running.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterReady = false;
		updateFooterState();
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamping to 0 stops upward drags from producing a negative height, which layout would
		// read as MATCH_PARENT or WRAP_CONTENT.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void updateHeaderState() {
		if (mPullRefreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			mHeaderProgress.setVisibility(View.VISIBLE);
		} else {
			mHeaderHint.setText(getHeaderHeight() > mHeaderReadyHeight
					? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			mHeaderProgress.setVisibility(View.INVISIBLE);
		}
	}

	private void updateFooterState() {
		if (mPullLoading) {
			mFooterHint.setVisibility(View.INVISIBLE);
			mFooterProgress.setVisibility(View.VISIBLE);
		} else {
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(mFooterReady
					? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			mFooterProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
