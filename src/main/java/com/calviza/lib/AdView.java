/*
 * Banner view that cycles images from the shared Util.imageCache and offers a download button for
 * the banner on show. A Timer posts message 1 every 5 seconds; the handler picks the next cached
 * banner, shows its bitmap and plays one of three random entry animations. Tapping the image stops
 * the rotation and shows the button for 3 seconds, after which message 2 hides it and restarts the
 * timer. The button starts AdService with a DownLoadTask for the current banner. Hosts must call
 * onDestroy to cancel the rotation timer.
 */
package com.calviza.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calviza.lib.bean.Banner;
import com.calviza.lib.task.DownLoadTask;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AdView extends RelativeLayout {

	private Context context;
	private ImageView img;
	private Button btn;
	private Animation[] anims;

	private Timer adChangeTimer;
	private Banner banner;
	/**
	 * Created with the constructing thread's looper, so the Timer threads' messages are handled
	 * there and the views are touched on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Nothing happens until the cache has at least one banner.
				if (Util.imageCache.size() > 0) {
					String key[] = Util.imageCache.keySet().toArray(new String[Util.imageCache.size()]);
					Animation anim = anims[new Random().nextInt(3)];
					img.startAnimation(anim);
					anim.setDuration(1000);
					// The shared index wraps over the cache size, e.g. with 3 banners and
					// imageCachePoint 7 the key at index 1 is shown.
					int idx = Util.imageCachePoint % Util.imageCache.size();
					banner = Util.imageCache.get(key[idx]);
					Bitmap bitmap = banner.bitmap;
					img.setImageBitmap(bitmap);
					Util.imageCachePoint++;
				}
				break;
			// Sent 3 seconds after a tap; hides the button and resumes rotation with a fresh
			// timer.
			case 2:
				btn.setVisibility(INVISIBLE);
				startChangeTimer();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AdView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		System.out.println("adview init context:" + context.toString());
		this.context = context;
		img = new ImageView(context);
		this.addView(img);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("img onclick");
				// Only acts while the button is hidden, so repeated taps during the 3 seconds do
				// not stack timers.
				if (btn.getVisibility() == View.INVISIBLE) {
					btn.setVisibility(VISIBLE);
					adChangeTimer.cancel();
					final Timer t = new Timer();
					t.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(2);
							t.cancel();
						}
					}, 3000);
				}
			}
		});
		btn = new Button(context);
		btn.setText("点击下载");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_RIGHT, TRUE);
		this.addView(btn, params);
		btn.setVisibility(View.INVISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("btn onclick");
				Intent serviceIntent = new Intent(AdView.this.context,
						AdService.class);
				// Uses whichever banner the handler showed last.
				serviceIntent.putExtra("task", new DownLoadTask(banner.apkUrl, banner.title, null, "banner"));
				serviceIntent.putExtra("apkurl", banner.apkUrl);
				serviceIntent.putExtra("title", banner.title);
				serviceIntent.putExtra("adStyle", "banner");
				AdView.this.context.startService(serviceIntent);
				System.out.println("start service task2,apkurl:"
						+ banner.apkUrl);
			}
		});
		startChangeTimer();
		initAnims();
				// Started after the timer and animations are ready; the handler skips ticks while
				// the cache is still empty.
				new AdBannerDownLoad().start(context);
	}

	/**
	 * First tick after 1 second, then every 5 seconds; a cancelled Timer cannot be reused, so a
	 * new one is created each time.
	 */
	private void startChangeTimer() {
		adChangeTimer = new Timer();
		adChangeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 1000, 5000);
	}

	private void initAnims() {
		anims = new Animation[3];
		Animation myAnimation_Alpha = new AlphaAnimation(0.1f, 1.0f);
		// 初始化Animation对象。
		Animation myAnimation_Scale = new ScaleAnimation(0.0f, 1.0f, 0.0f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anims[0] = myAnimation_Alpha;
		anims[1] = myAnimation_Scale;
		anims[2] = AnimationUtils.loadAnimation(context,
				android.R.anim.slide_in_left);
	}

	/**
	 * Must be called by the host; otherwise the timer thread keeps posting rotation messages.
	 */
	public void onDestroy() {
		System.out.println("adview onDestroy");
		adChangeTimer.cancel();
	}
}
