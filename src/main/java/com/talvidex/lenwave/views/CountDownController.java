/*
 * Runs a spoken, animated count-down from three inside a container. attach adds a full-size
 * TextView to the container, and start resets the count and posts the first tick. Each tick shows
 * the number, replays the scale animation, plays the matching sound and posts the next tick one
 * second later. When the count reaches zero, the tick plays the sound at index 0, hides the
 * container and reports to OnFinishListener. attach must come before start, because start uses
 * both the text view and the container.
 */
package com.talvidex.lenwave.views;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.voice.VoicePlayer;

public class CountDownController {
	private TextView countText;
	private RelativeLayout container;
	private int count = 3;
	private OnFinishListener listener;
	/**
	 * Created with no Looper argument, this Handler runs ticks on the looper of the thread that
	 * constructs the controller.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				tick();
			}
		}
	};

	private void playSound(int count) {
		String[] countFiles = new String[] { "media/running/Hgo.mp3",
				"media/number/H0001.mp3", "media/number/H0002.mp3",
				"media/number/H0003.mp3" };
		// The array is indexed by the current count, so counts 3, 2, 1 and 0 play the fourth,
		// third, second and first entries.
		VoicePlayer.playAsset(countFiles[count]);
	}

	public void attach(RelativeLayout container) {
		this.container = container;
		countText = (TextView) LayoutInflater.from(container.getContext())
				.inflate(R.layout.count_down_view, null);
		container.addView(countText, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	private Animation countDownAnimation;

	public void start() {
		count = 3;
		countText.setText(null);
		countDownAnimation = AnimationUtils.loadAnimation(
				SportApplication.getInstance(), R.anim.scale_count_down);
		container.setVisibility(View.VISIBLE);
		// Clearing pending ticks first keeps a restart from running two count-downs at once.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
	}

	private void tick() {
		if (count > 0) {
			countText.setText("" + count);
			resetAnimation();
			playSound(count);
			count--;
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			playSound(count);
			if (count <= 0) {
				container.setVisibility(View.GONE);
			}
			if (listener != null) {
				listener.onFinish(count);
			}
		}
	}

	private void resetAnimation() {
		countDownAnimation.reset();
		if (countText != null) {
			countText.startAnimation(countDownAnimation);
		}
	}

	public interface OnFinishListener {
		void onFinish(int finishCount);
	}

}
