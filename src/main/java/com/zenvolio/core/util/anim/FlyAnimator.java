/*
 * Animates a drawable flying across an activity's root layout. fly takes an end point or works one
 * out from the title bar. startFlight then places a new ImageView at the start point and runs an
 * animation set on it, and once the set ends ResetHandler removes the view through a later
 * message. The busy flag and the flyView field are shared state. busy is raised at animation end
 * and cleared once the view is removed, and a fly call made while busy removes the current flyView
 * itself before starting again.
 */
package com.zenvolio.core.util.anim;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.ScreenUtils;

/**
 * 飞入动画类
 *
 */
public class FlyAnimator {

	/**
	 * Holds the most recent flying view and is overwritten by each startFlight, so fly can
	 * directly remove only the latest one.
	 */
	private ImageView flyView;

	private Handler handler;

	private int runCount = 0;

	private boolean busy = false;

	private TitleBarActivity activity;
	
	public FlyAnimator(TitleBarActivity activity) {

		this.activity = activity;
	}

	/**
	 * 将飞入物放到根布局的指定位置
	 *
	 * @param rv
	 * @param v
	 * @param location
	 * @param bgSize
	 * @return
	 */
	private View placeView(ViewGroup rv, View v, int[] location, int bgSize) {

		final int[] pLoc = location;

		rv.addView(v);

		// A bgSize of 0 means a 48dp square; any other value is used as the pixel width and
		// height.
		int size = bgSize == 0 ? ScreenUtils.dp2px(48f) : bgSize;

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);

		// The margins put the view's top-left corner at location[0], location[1] inside the
		// parent.
		lp.leftMargin = pLoc[0];

		lp.topMargin = pLoc[1];

		v.setPadding(5, 5, 5, 5);

		v.setLayoutParams(lp);

		return v;
	}

	private void startFlight(Drawable animationDrawable,final int[] p0,
                             final int[] p1, final AnimationEndCallback callback, int bgSize) {
		// 创建飞转起点位置的图片iconView
		flyView = new ImageView(activity);
		flyView.setImageDrawable(animationDrawable);
		// 将iconView放在Activity内容视图区域，作为飞入动画中的"飞入物"
		final View v = placeView(activity.getRootLayout(), flyView, p0, bgSize);
		// 开始执行飞入动画（从起点位置飞到终点位置）
		int dx = p1[0] - p0[0];
		// Each delta is end minus start. For example, flying from (100, 800) to (40, 60) gives dx
		// = -60 and dy = -740, moving left and up.
		int dy = p1[1] - p0[1];
		// 匀速直线动画
		Animation translateAnimationX = new TranslateAnimation(0, dx, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());

		// 非匀速直线动画（加速）
		Animation translateAnimationY = new TranslateAnimation(0, 0, 0, dy);

		translateAnimationY.setInterpolator(new AccelerateInterpolator(9.8f));

		AnimationSet animationSet = new AnimationSet(true);

		// Keeps the view at its final transform after the set ends, until the handler removes it.
		animationSet.setFillAfter(true);

		// Only callers that pass a callback get the shrink to 20% about the view's centre and the
		// fade to alpha 0. The four-argument fly passes null, so its icon only travels.
		if(callback != null){

			Animation rotate = new AlphaAnimation(1, 0);

			animationSet.addAnimation(new ScaleAnimation(1f, 0.2f, 1, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f));

			animationSet.addAnimation(rotate);
		}

		animationSet.addAnimation(translateAnimationX);
		animationSet.addAnimation(translateAnimationY);
		// AnimationSet.setDuration applies the 750 ms to every child animation, so all parts run
		// over the same span.
		animationSet.setDuration(750); // 动画时间

		// 动画监听事件.动画监听.动画监听-监听器
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			// 动画的结束调用
			@Override
			public void onAnimationEnd(Animation animation) {

				// Removal is posted to the handler instead of done inside this callback, and busy
				// marks the gap until that message is handled.
				if (runCount == 0) {
					busy = true;

					if (handler == null) {
						// The handler is created lazily on the first end; a no-argument Handler
						// binds to the looper of the thread running this callback.
						handler = new ResetHandler();
					}
					handler.sendMessage(handler.obtainMessage(0, v));
				}

				// The callback fires immediately, before the posted message has removed the view.
				if(callback != null)
					callback.onEnd();
			}

			// 动画的开始调用
			@Override
			public void onAnimationStart(Animation animation) {

			}

			// 动画的重复调用
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// iconView开始执行飞入动画
		v.startAnimation(animationSet);
	}

	public void fly(Drawable animationDrawable, int[] p0, int[] p1, int bgSize) {


		if(p1 == null){
			p1 = new int[2];

			// With no end point given, the target is the visible left icon, with x moved right by
			// half its measured width, for example (20, 50) with width 60 becomes (50, 50).
			// Otherwise it is the visible left text view with x moved left by its full width. If
			// neither is visible, p1 stays (0, 0).
			if(activity.getLeftIcon() != null && activity.getLeftIcon().getVisibility() == View.VISIBLE){

				activity.getLeftIcon().getLocationInWindow(p1);

				p1[0] += activity.getLeftIcon().getMeasuredWidth() / 2;
				p1[1] = p1[1];

			}else if(activity.getLeftTextView() != null && activity.getLeftTextView().getVisibility() == View.VISIBLE){

				activity.getLeftTextView().getLocationInWindow(p1);

				p1[0] -= activity.getLeftTextView().getMeasuredWidth();
				p1[1] = p1[1];

			}

		}

		fly(animationDrawable, p0, p1, null, bgSize);
	}


	/**
	 * 执行飞入动画
	 *
	 * @param animationDrawable
	 *            动画ICON
	 * @param p0
	 *            起始位置
	 * @param p1
	 *            结束位置
	 * @param callback
	 *            动画结束后调用的监听器
	 * @param bgSize
	 */
	public void fly(Drawable animationDrawable, int[] p0, int[] p1, AnimationEndCallback callback, int bgSize) {

		// While busy, the current flyView is pulled out of the root layout first. busy is false
		// only during startFlight, and the finally block sets it true again whether startFlight
		// finished or threw.
		if (busy) {

			try {
				if (flyView != null) {
					activity.getRootLayout().removeView(flyView);
				}

				busy = false;

				startFlight(animationDrawable, p0, p1, callback,bgSize);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				busy = true;
			}

		} else {
			startFlight(animationDrawable, p0, p1, callback,bgSize);
		}

	}

	/**
	 * 动画执行完之后执行的事件监听,移除iconView
	 */
	private class ResetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled, and it carries the view to remove in obj. busy is cleared
			// even if the removal throws.
			switch (msg.what) {
			case 0:
				try {

					if (msg.obj != null) {

						activity.getRootLayout().removeView((View) msg.obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				busy = false;
				break;
			}
		}
	}

	public interface AnimationEndCallback{

		public void onEnd();
	}

}
