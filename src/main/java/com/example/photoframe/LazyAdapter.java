/*
 * Supplies grid or list cells, one per image file path, and draws each file as a centre-cropped
 * thumbnail whose size is derived from the screen width.
 */
package com.example.photoframe;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	private List<String> data;
	private int w, h;

	public LazyAdapter(Activity activity, List<String> data) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		// Sets the thumbnail size. On a 1080 px wide screen, w = 1080 / 5.4 = 200 and h = 200 ×
		// 1.3 = 260.
		w = (int) (activity.getResources().getDisplayMetrics().widthPixels / 5.4f);
		h = (int) (w * 1.3f);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the path, so callers must look the path up in their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View vi, ViewGroup parent) {
		// Reuses a recycled cell. Picasso cancels any earlier request still bound to the same
		// ImageView, so a stale image does not land in the reused cell.
		if (vi == null) {
			vi = inflater.inflate(R.layout.item, parent, false);
		}
		ImageView img = vi.findViewById(R.id.image);
		Picasso.with(activity).load(new File(data.get(position))).resize(w, h)
				.centerCrop().into(img);
		return vi;
	}
}
