/*
 * Shows a swipeable, full-screen viewer over image file paths received in the "images" extra,
 * starting at the "index" extra. A top bar and a bottom ViewSwitcher form an overlay that hides
 * itself after a delay through mHandler and mRunnable. A single tap, the Prev/Next buttons and
 * changes to the system UI low-profile flag each show or hide it and reschedule the hide. cIndex
 * follows the selected page, and onShare uses it to pick the file to share.
 */
package com.example.photoframe;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.example.photoframe.utils.CommonUtils;
import com.example.photoframe.views.ExtendedViewPager;
import com.example.photoframe.views.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BasePhotoViewerActivity extends BaseActivity implements OnDoubleTapListener {
	private ExtendedViewPager pager;
	private ViewSwitcher linBottom;
	private RelativeLayout relTop;
	private ImageButton imgNext, imgPrev;
	private TextView tvCount;
	/**
	 * onCreate replaces this list with the "images" extra, and every page loads one of these paths
	 * as a File through Picasso.
	 */
	private List<String> items = new ArrayList<String>();
	private MyPagerAdapter adapter;
	/**
	 * Holds the index of the selected page. It starts from the "index" extra, onPageSelected keeps
	 * it current, and onShare reads it.
	 */
	private int cIndex = 0;
	/**
	 * Prev and Next wrap around. With 5 pages, Next on page 4 gives 5, which is not below the
	 * count, so it moves to 0, and Prev on page 0 moves to 4. Each click moves the pending hide 2
	 * s further out, so the overlay stays up while the user browses.
	 */
	private OnClickListener clicked = new OnClickListener() {
	
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imgNext) {
				int index = (pager.getCurrentItem() + 1);
				if (index >= adapter.getCount()) {
					index = 0;
				}
				pager.setCurrentItem(index, true);
			} else if (v.getId() == R.id.imgPrev) {
				int index = (pager.getCurrentItem() - 1);
				if (index < 0) {
					index = adapter.getCount() - 1;
				}
				pager.setCurrentItem(index, true);
			}
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 2000);
		}
	};
	Handler mHandler = new Handler();
	/**
	 * Hides the overlay by showing the bottom switcher's second child and removing the top bar; it
	 * does nothing when the top bar is already gone.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (relTop.getVisibility() == View.VISIBLE) {
				linBottom.setDisplayedChild(1);
				relTop.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);
		items = getIntent().getStringArrayListExtra("images");
		cIndex = getIntent().getIntExtra("index", 0);
		pager = findViewById(R.id.pager);
		linBottom = findViewById(R.id.linFullViewBottom);
		relTop = findViewById(R.id.relFullViewTop);
		imgNext = findViewById(R.id.imgNext);
		imgPrev = findViewById(R.id.imgPrev);
		tvCount = findViewById(R.id.textCount);
		adapter = new MyPagerAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new OnPageChangeListener() {
		
			@Override
			public void onPageSelected(int position) {
			
				cIndex = position;
				// The label is 1-based, so position 2 of 5 shows "3/5".
				tvCount.setText((position + 1) + "/" + adapter.getCount());
			}
		
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
			
			}
		
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The label is set here as well, because ViewPager does not fire onPageSelected when the
		// page asked for is already current, as with index 0.
		tvCount.setText((cIndex + 1) + "/" + adapter.getCount());
		pager.setCurrentItem(cIndex);
		imgPrev.setOnClickListener(clicked);
		imgNext.setOnClickListener(clicked);
		View decorView = getWindow().getDecorView();
		// Starts in low-profile mode and schedules the first auto-hide 3 s after launch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			hideNavigationBar();
			mHandler.postDelayed(mRunnable, 3000);
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							// When the low-profile flag is cleared, for instance by a touch, the
							// overlay appears and hides again after 2 s. When the flag is set, the
							// overlay is hidden at once and low profile is applied again.
							if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
								linBottom.setDisplayedChild(0);
								relTop.setVisibility(View.VISIBLE);
								mHandler.removeCallbacks(mRunnable);
								mHandler.postDelayed(mRunnable, 2000);
							} else {
								mHandler.removeCallbacks(mRunnable);
								linBottom.setDisplayedChild(1);
								relTop.setVisibility(View.GONE);
								hideNavigationBar();
							}
						}
					});
		}
	}

	/**
	 * Builds one page per path. Each page shows the switcher's second child until Picasso finishes
	 * loading, then its first child; after a load error it stays on the second. The activity is
	 * registered as each image's double-tap listener so that single taps reach
	 * onSingleTapConfirmed.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(View collection, int position) {
			// inflate(resource, root) attaches the layout to root and returns root, so convertView
			// is the new LinearLayout wrapping the page. That wrapper is what gets added to the
			// pager and returned as the page key.
			final View convertView = getLayoutInflater().inflate(R.layout.layout_image, new LinearLayout(BasePhotoViewerActivity.this));
			final ViewSwitcher mvSwitcher = convertView.findViewById(R.id.viewSwicher);
			final TouchImageView imageView = convertView.findViewById(R.id.imgZoomView);
			imageView.setOnDoubleTapListener(BasePhotoViewerActivity.this);
			mvSwitcher.setDisplayedChild(1);
			Picasso.with(BasePhotoViewerActivity.this).load(new File(items.get(position)))
					.into(imageView, new Callback() {
					
						@Override
						public void onSuccess() {
							mvSwitcher.setDisplayedChild(0);
						}
					
						@Override
						public void onError() {
						}
					});
			((ViewPager) collection).addView(convertView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			return convertView;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough here.
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the adapter keeps no page state of its own across a restore.
			return null;
		}

	}

	public void onBack(View view) {
		finish();
	}

	public void onShare(View view) {
		String path = items.get(cIndex);
		Log.e("path" + cIndex, path);
		CommonUtils.onSharePicture(this, path);
	}


	@SuppressLint("NewApi")
	private void hideNavigationBar() {
		try {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (relTop.getVisibility() == View.VISIBLE) {
			linBottom.setDisplayedChild(1);
			relTop.setVisibility(View.GONE);
			mHandler.removeCallbacks(mRunnable);
		} else {
			mHandler.removeCallbacks(mRunnable);
			linBottom.setDisplayedChild(0);
			relTop.setVisibility(View.VISIBLE);
			mHandler.postDelayed(mRunnable, 3000);
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
