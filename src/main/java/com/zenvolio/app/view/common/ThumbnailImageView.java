/*
 * ImageView that turns whatever image it is given into a bitmap and paints it with a BitmapShader,
 * scaled to cover the view and centred. It adds a tint while pressed and can draw an overlay
 * drawable anchored at the bottom right. When the glide_view_tag_id tag is present,
 * setImageDrawable switches to drawable mode: ImageView draws the image itself, with a border and
 * pressed tint that follow the rx/ry corners. Each image setter and onSizeChanged call
 * updateShader, which waits until init has run and the view has a size before rebuilding the
 * paints, shader and matrix. The scale type is fixed to FIT_START.
 */
package com.zenvolio.app.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenvolio.app3023.R;

/**
 * ScaleType 固定为 FIT_START，位图以 CENTER_CROP 方式绘制的 ImageView。
 */
public class ThumbnailImageView extends ImageView {

    /**
     * getScaleType always reports this value, and setScaleType ignores any other.
     */
    private static final ScaleType defaultScaleType = ScaleType.FIT_START;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888; // Bitmap的配置属性

    private final RectF bitmapRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix(); // 着色器矩阵
    private final Paint bitmapPaint = new Paint(); // 用来绘制Bitmap事采用的Paint
    private final Paint borderPaint = new Paint(); // 用来绘制Border时采用的Paint

    private int borderColor = Color.BLACK;
    private int borderWidth = 0; // 外框宽度
    private int bitmapHeight; // 原始Bitmap高度
    private int bitmapWidth; // 原始Bitmap宽度
    /**
     * Becomes true at the first setFrame; the overlay gets bounds only after that, once width and
     * height are known.
     */
    private boolean frameSet = false;
    private boolean borderOverlay = false; // 是否覆盖边框
    /**
     * The ready and pendingSetup flags cover calls made while the superclass constructor runs,
     * before this class's field initializers and init have executed. Such updates are deferred
     * until init.
     */
    private boolean pendingSetup; // 是否等待建立
    private boolean ready; // 是否准备好
    /**
     * True means ImageView draws the drawable itself and no bitmap shader is used.
     */
    private boolean usesDrawable;
    private boolean pressed;

    private Drawable overlayDrawable;

    private BitmapShader bitmapShader; // 位图着色器
    private Bitmap bitmap; // 原始Bitmap对象
    private ColorFilter colorFilter; // 颜色过滤器
    private Paint pressedPaint = new Paint();
    private int pressedColor;
    /**
     * These corner radii are used only in drawable mode, for the border and the pressed tint.
     */
    private int rx, ry;

    public ThumbnailImageView(Context context) {
        super(context);
        pressedColor = getResources().getColor(R.color.list_item_pressed);

        init();
    }

    public ThumbnailImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
        pressedColor = a.getColor(R.styleable.CircleImageView_civ_pressed_color, getResources().getColor(R.color.list_item_pressed));
        overlayDrawable = a.getDrawable(R.styleable.CircleImageView_civ_overlay_drawable);
        rx = a.getDimensionPixelOffset(R.styleable.CircleImageView_civ_rx, 0);
        ry = a.getDimensionPixelOffset(R.styleable.CircleImageView_civ_ry, 0);
        // frameSet is still false here, so layoutDrawable sets no bounds yet; setFrame anchors the
        // overlay later.
        if (overlayDrawable != null) {
            layoutDrawable();
            invalidate();
        }
        a.recycle();

        // Runs after the attributes are read, so a deferred updateShader sees them.
        init();
    }

    /**
     * Returns null for a null drawable or when creating the bitmap throws an Error or an
     * IllegalArgumentException.
     */
    private Bitmap toBitmap(Drawable drawable) {

        if (drawable == null)
            return null;

        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable supplies its own bitmap; any other drawable is rendered into a new
            // bitmap.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            try {
                Bitmap created;
                // A ColorDrawable has no intrinsic size, so a 2x2 bitmap is enough to hold its
                // single colour.
                if (drawable instanceof ColorDrawable) {
                    // Single color bitmap will be created of 2x2 pixels
                    created = Bitmap.createBitmap(2, 2, bitmapConfig);

                } else {
                    // An intrinsic width or height of 0 or less makes createBitmap throw
                    // IllegalArgumentException, which is caught so the method returns null. An
                    // out-of-memory Error is caught in the same way.
                    created = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);

                }

                Canvas canvas = new Canvas(created);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                bitmap = created;
            } catch (Error e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    private void init() {
        // Calls the superclass directly to set the locked scale type.
        super.setScaleType(defaultScaleType);
        ready = true;

        // Runs an update that was requested before the view was ready.
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    private void layoutDrawable() {
        if (overlayDrawable != null) {
            if (frameSet) {
                // For example, a 200x100 view with a 24x24 overlay gives bounds (176, 76, 200,
                // 100).
                overlayDrawable.setBounds(getWidth() - overlayDrawable.getIntrinsicWidth(), getHeight() - overlayDrawable.getIntrinsicHeight(), getWidth(), getHeight());
            }
        }
    }

    private void updateShader() {
        if (!ready) {
            // 没有准备好先等待准备准备好了再进行
            pendingSetup = true;
            return;
        }

        // The update is skipped only when both sizes are zero; onSizeChanged calls it again later.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        // In bitmap mode with no bitmap, only the pressed paint is prepared, so onDraw can still
        // draw the tint.
        if (bitmap == null && !usesDrawable) {
            pressedPaint.setAntiAlias(true);
            pressedPaint.setColor(pressedColor);
            invalidate();

            return;
        }

        // 初始化画笔
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        // 初始化画笔
        viewRect.set(0, 0, getWidth() - borderWidth * 2, getHeight() - borderWidth * 2);
        pressedPaint.setAntiAlias(true);
        pressedPaint.setColor(pressedColor);

        // In drawable mode no shader is built, because ImageView draws the drawable.
        if (!usesDrawable) {
            // 创建位图着色器
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // 初始化Paint
            bitmapPaint.setAntiAlias(true); // 设置抗锯齿
            bitmapPaint.setShader(bitmapShader); // 着色器

            // 初始化Rect
            bitmapRect.set(viewRect); // 这里把RectF的值赋值到bitmapRect对象，并没有把bitmapRect的引用指向了viewRect，因此可以改变bitmapRect的属性而不会影响到viewRect

            // bitmapRect copies viewRect, which is the view size less twice borderWidth with its
            // origin at 0. For example, 100x80 with a border of 2 gives 96x76.
            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();

            updateShaderMatrix();
            invalidate();

        }

    }

    private void updateShaderMatrix() {

        float scale;
        float dx = 0;
        float dy = 0;

        // 按 CENTER_CROP 方式缩放并居中
        shaderMatrix.set(null);
        // Compares aspect ratios by cross-multiplying. A 400x200 bitmap in a 100x100 rect is
        // relatively wider, so it is scaled to the height (0.5). It becomes 200 wide, and dx =
        // (100 - 200) / 2 = -50 crops 50 pixels from each side.
        if (bitmapWidth * bitmapRect.height() > bitmapRect.width() * bitmapHeight) {
            scale = bitmapRect.height() / bitmapHeight;
            dx = (bitmapRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = bitmapRect.width() / bitmapWidth;
            dy = (bitmapRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Each offset has 0.5 added and is cast to int before the rect origin is added.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + bitmapRect.left, (int) (dy + 0.5f) + bitmapRect.top);
        bitmapShader.setLocalMatrix(shaderMatrix);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        if (pressed) {
            this.pressed = true;
            invalidate();
        } else {
            this.pressed = false;
            invalidate();
        }
    }

    @Override
    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (usesDrawable) {
            super.onDraw(canvas);
            if (borderWidth != 0) {
                if (rx > 0 || ry > 0) {
                    // Uses borderPaint, which only updateShader fills in; the stroke is centred on
                    // the view edges.
                    canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), rx, ry, borderPaint);
                } else {
                    canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
                }
            }
            // A pressedColor of 0 disables the tint.
            if (pressed && pressedColor != 0) {
                if (rx > 0 || ry > 0) {
                    canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), rx, ry, pressedPaint);
                } else {
                    canvas.drawRect(0, 0, getWidth(), getHeight(), pressedPaint);
                }
            }
        } else {

            if (bitmap != null) {
                // Covers the whole view; the shader matrix decides which part of the bitmap lands
                // where.
                canvas.drawRect(0, 0, getWidth(), getHeight(), bitmapPaint);
            }

            if (pressed && pressedColor != 0) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), pressedPaint);
            }

        }
        // The overlay is drawn last, so it sits above the image and the tint.
        if (overlayDrawable != null) {
            overlayDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes viewRect, so the shader and matrix are rebuilt.
        updateShader();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // true is rejected, and false is accepted without being passed to ImageView.
        if (adjustViewBounds)
            throw new IllegalArgumentException("adjustViewBounds not supported.");

    }

    public void setBorderColor(int borderColor) {
        // Each setter returns early when the value is unchanged, which avoids a redraw or rebuild.
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        this.borderOverlay = borderOverlay;
        updateShader();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // The border width changes viewRect, so the shader is rebuilt.
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

        // Compared by identity. The filter goes only to bitmapPaint, so it affects bitmap mode
        // alone.
        if (cf == this.colorFilter) {
            return;
        }

        this.colorFilter = cf;
        bitmapPaint.setColorFilter(this.colorFilter);
        invalidate();
    }

    public void setDrawableRightBottomResource(@DrawableRes int resId) {
        // Replaces the overlay; its bounds are set right away only if a frame has already been
        // laid out.
        overlayDrawable = ContextCompat.getDrawable(getContext(), resId);
        layoutDrawable();
        invalidate();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Re-anchors the overlay on every layout, so it follows size changes.
        frameSet = true;
        layoutDrawable();
        return changed;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        usesDrawable = false;
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        // The glide_view_tag_id tag switches to drawable mode before the drawable is stored.
        if (getTag(R.id.glide_view_tag_id) != null) {
            usesDrawable = true;
            updateShader();

        }

        super.setImageDrawable(drawable);

        // In bitmap mode the drawable is converted so the shader can paint it; a failed conversion
        // leaves bitmap null.
        if(!usesDrawable) {
            bitmap = toBitmap(drawable);
            updateShader();
        }


    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        usesDrawable = false;
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        usesDrawable = false;
        super.setImageURI(uri);
        // A null uri clears the bitmap, so only the pressed tint can be drawn.
        bitmap = uri != null ? toBitmap(getDrawable()) : null;
        updateShader();
    }

    public void setRx(int rx) {
        // The rx and ry setters do not invalidate; the new radius shows on the next draw.
        this.rx = rx;
    }

    public void setRy(int ry) {
        this.ry = ry;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other scale type is silently ignored.
        if (scaleType == defaultScaleType) {
            super.setScaleType(scaleType);
        }
    }
}
