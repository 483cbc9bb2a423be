/*
 * Vertical index strip that draws 28 fixed labels, two text entries followed by A to Z, in equal
 * rows and maps a touch's vertical position to one of them. dispatchTouchEvent turns y into a row;
 * on a press or drag onto a new in-range row it reports the label to the listener, stores it in
 * selectedIndex, shows it in the optional overlay and redraws. onDraw reads selectedIndex to paint
 * that row darker, and a release resets the selection to -1 and hides the overlay.
 */
package com.zenvolio.app.module.base.city.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvolio.app3023.R;

/**
 * 用来显示字母的自定义ListView右侧的快速导航栏
 */
public class SideLetterBar extends View {
    /**
     * 字母表
     */
    private static final String[] letters = new String[]{"定位", "热门",
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z"};

    /**
     * 右边字母快速导航栏被选中的字母表中的字母下标
     */
    private int selectedIndex = -1;
    /**
     * 画笔
     */
    private Paint paint = new Paint();

    private TextView overlay;

    private OnLetterChangedListener listener;

    /**
     * 判断是否按下了
     */
    private boolean touching = false;

    public SideLetterBar(Context context) {
        super(context);
    }

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideLetterBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 显示选中的部分
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        // Snapshot of the previous row, so press and drag only act when the finger reaches a
        // different row.
        final int oldIndex = selectedIndex;
        final OnLetterChangedListener listener = this.listener;
        // For example, with height 560 and 28 labels each row is 20 px, and y = 45 gives 45 / 560
        // * 28 = 2.25, truncated to 2, which is "A". A y of 560 or more gives 28 or more, and a y
        // of -20 or less gives a negative index; the checks below reject both.
        final int letterIndex = (int) (y / getHeight() * letters.length);// 点击的字符的索引

        switch (action){
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // 如果字母表中当前显示的索引和手指点击的不是同一个
                if (oldIndex != letterIndex) {
                    // 如果还没到字母栏的边界
                    if (listener != null && letterIndex >= 0
                            && letterIndex < letters.length) {
                        // 更新字母表中中间点击或移动到的字母
                        listener.onLetterChanged(letters[letterIndex]);
                        // 把得到的字母表中移动或点击到的字母索引给 selectedIndex 下标
                        selectedIndex = letterIndex;
                        // 重绘右边的字母导航
                        invalidate();
                        if (overlay != null) {
                            overlay.setVisibility(View.VISIBLE);// 显示中间的小浮动框
                            overlay.setText(letters[letterIndex]);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (oldIndex != letterIndex) {
                    // Both press and drag require a registered listener; without one the selection
                    // never changes and the overlay is never shown.
                    if (listener != null && letterIndex >= 0
                            && letterIndex < letters.length) {
                        listener.onLetterChanged(letters[letterIndex]);
                        selectedIndex = letterIndex;
                        invalidate();
                        if (overlay != null) {
                            overlay.setVisibility(View.VISIBLE);
                            overlay.setText(letters[letterIndex]);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                touching = false;
                // -1 matches no row, so onDraw paints every label in the normal color and the next
                // press on any row counts as a change.
                selectedIndex = -1;//反选
                invalidate();
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                }
                break;
        }
        // Returning true without calling super claims the whole gesture, so move and up events
        // keep arriving here and onTouchEvent is not reached through this path.
        return true;
    }

    /**
     * 重绘
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 按下触屏后显示背景
        if (touching){
            canvas.drawColor(Color.TRANSPARENT);
        }
        int height = getHeight();
        int width = getWidth();
        // Integer division: with height 570 each row is 20 px and the last 10 px stay empty.
        int singleHeight = height / letters.length;// 获取每一个字母的高度
        for (int i = 0; i < letters.length; i++) {
            paint.setTextSize(getResources().getDimension(com.zenvolio.app3023.R.dimen.side_letter_bar_letter_size));
            paint.setColor(getResources().getColor(com.zenvolio.app3023.R.color.city_gray));
            paint.setAntiAlias(true);
            //如果是选中的按下或移动触摸
            if (i == selectedIndex) {
                paint.setColor(getResources().getColor(com.zenvolio.app3023.R.color.gray_deep));
            }
            // x坐标 等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of row i, so row 0 draws with its baseline at
            // singleHeight.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Reset clears size, color and anti-aliasing, which is why they are set again at the
            // top of each pass.
            paint.reset();// 重置画笔
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 向外公开的方法
     */
    public void setOnLetterChangedListener(
            OnLetterChangedListener onLetterChangedListener) {
        this.listener = onLetterChangedListener;
    }

    /**
     * 设置字母导航栏中心的浮动显示的小文本框
     */
    public void setOverlay(TextView overlay) {
        // Optional TextView that shows the current label while a finger is on the strip and is
        // hidden on release.
        this.overlay = overlay;
    }

    /**
     * 接口
     */
    public interface OnLetterChangedListener {
        /**
         * Gets the text of the newly reached row, such as "A" or one of the two entries at rows 0
         * and 1.
         */
        public void onLetterChanged(String letter);
    }
}
