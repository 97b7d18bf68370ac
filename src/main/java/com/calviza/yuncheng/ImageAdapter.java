/*
 * Feeds a GridView one ImageView per entry in images, each sized to the width and height given at
 * construction and scaled to fit. getItem returns the drawable id and getItemId returns the
 * position, so the twelve cells map to positions 0 to 11.
 */
package com.calviza.yuncheng;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * The twelve sign pictures of the main grid, in the order of the database row ids.
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private int height, width;
	private Integer[] images = { R.drawable.rat, R.drawable.ox, R.drawable.tiger,
			R.drawable.rabbit, R.drawable.dragon, R.drawable.snake, R.drawable.horse,
			R.drawable.goat, R.drawable.monkey, R.drawable.rooster, R.drawable.dog,
			R.drawable.pig };

	public ImageAdapter(Context context, int height, int width) {
		this.context = context;
		this.height = height;
		this.width = width;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only a new view gets layout params and a scale type. A recycled view keeps both and just
		// swaps its picture, which works because every cell has the same size.
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new GridView.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(images[position]);
		return imageView;
	}
}
