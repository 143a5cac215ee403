/*
 * Shows short text in an overlay window near the top of the screen, one toast at a time, through a
 * shared QueueHandler. makeText builds the view and the window parameters with a 3000 ms duration,
 * and show puts the toast on the queue. The handler adds the head toast's view to the
 * WindowManager and removes it after its duration. It then polls that toast off the queue and
 * tries the next head 500 ms later.
 */
package com.talvidex.lenwave.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvidex.lenwave.R;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class FrozenToast extends ContextWrapper {
	private View view;
	private long duration;
	private WindowManager windowManager;
	private TextView textView;
	private CharSequence text;
	private WindowManager.LayoutParams layoutParams;

	@SuppressWarnings("ResourceType")
	private FrozenToast(Context base, CharSequence text, long duration) {
		super(base);
		this.windowManager = (WindowManager) base.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		this.text = text;
		this.duration = duration;
		this.view = LayoutInflater.from(base).inflate(R.layout.frozen, null);
		this.textView = (TextView) view.findViewById(R.id.textview);
		this.textView.setText(text);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		// The window type depends on the API level: the overlay type from Android O onward, the
		// phone type above 24, and the toast type at 24 and below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else if (Build.VERSION.SDK_INT > 24) {// SDK大于24时 type等于2002
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_TOAST;
		}
		params.setTitle("Toast");
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		// The window never takes touches or focus, so input still reaches the app underneath, and
		// it keeps the screen on while shown.
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.windowAnimations = R.style.Frozen_Animation;
		// This pixel offset from the top edge works together with the top gravity set above.
		params.y = 120;
		this.layoutParams = params;
	}

	public void show() {
		QueueHandler.getInstance().enqueue(this);
	}

	public View getView() {
		return view;
	}

	public WindowManager getWindowManager() {
		return windowManager;
	}

	public WindowManager.LayoutParams getLayoutParams() {
		return layoutParams;
	}

	public boolean isViewShown() {
		return view != null && view.isShown();
	}

	public static FrozenToast makeText(Context context, CharSequence text) {
		return new FrozenToast(context, text, 3000);
	}

	static class QueueHandler extends Handler {
		private static QueueHandler instance;
		private final Queue<FrozenToast> queue = new LinkedBlockingQueue<FrozenToast>();

		private QueueHandler() {
		}

		/**
		 * Creates a single instance on first use. The no-argument Handler constructor binds it to
		 * the looper of the thread that first calls show().
		 */
		protected synchronized static QueueHandler getInstance() {
			if (instance == null) {
				instance = new QueueHandler();
			} else {
				return instance;
			}
			return instance;
		}

		/**
		 * These are distinct message codes that handleMessage dispatches.
		 */
		private final static int MSG_ADD_VIEW = 0x00415354;
		private final static int MSG_SHOW_NEXT_TOAST = 0x00445354;
		private final static int MSG_REMOVE_VIEW = 0x00525354;

		protected void enqueue(FrozenToast toast) {
			queue.add(toast);
			showNext();
		}

		private void showNext() {
			if (queue.isEmpty()) {
				return;
			}
			// Only the head is considered. If it is already on screen, the check is repeated after
			// its duration rather than adding it again.
			FrozenToast toast = queue.peek();

			if (!toast.isViewShown()) {
				Message message = obtainMessage(MSG_ADD_VIEW);
				message.obj = toast;
				sendMessage(message);
			} else {
				final Message msg = obtainMessage(MSG_SHOW_NEXT_TOAST);
				msg.obj = toast;
				sendMessageDelayed(msg, toast.duration);
			}
		}

		private void scheduleMessage(FrozenToast toast, int msgType, long delay) {
			Message message = obtainMessage(msgType);
			message.obj = toast;
			sendMessageDelayed(message, delay);
		}

		@Override
		public void handleMessage(Message msg) {
			FrozenToast toast = (FrozenToast) msg.obj;
			switch (msg.what) {
			case MSG_ADD_VIEW:
				addToWindow(toast);
				break;
			case MSG_SHOW_NEXT_TOAST:
				showNext();
				break;
			case MSG_REMOVE_VIEW:
				removeFromWindow(toast);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

		private void addToWindow(final FrozenToast toast) {
			if (toast.isViewShown()) {
				return;
			}

			WindowManager windowManager = toast.getWindowManager();
			View view = toast.getView();
			WindowManager.LayoutParams params = toast.getLayoutParams();
			try {
				// A view that is still attached to a parent cannot be added to the window, so it
				// is detached first.
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (windowManager != null) {

					windowManager.addView(view, params);
				}
				scheduleMessage(toast, MSG_REMOVE_VIEW, toast.duration);
			} catch (Exception e) {
				e.printStackTrace();
				// If adding fails, the toast is dropped from the queue and the next head is tried
				// 500 ms later, so one failure does not stall the queue.
				queue.remove(toast);
				scheduleMessage(toast, MSG_SHOW_NEXT_TOAST, 500);
			}
		}

		protected void removeFromWindow(FrozenToast toast) {
			WindowManager windowManager = toast.getWindowManager();
			View view = toast.getView();
			if (windowManager != null) {
				// poll removes the head, which is this toast, because addToWindow only ever
				// receives the head peeked in showNext. For example, a toast added at t=0 is
				// removed at 3000 ms, and the next head is tried at 3500 ms.
				queue.poll();
				windowManager.removeView(view);
				scheduleMessage(toast, MSG_SHOW_NEXT_TOAST, 500);
			}
		}
	}
}
