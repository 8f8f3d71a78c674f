/*
 * Image view that clips its drawing to a rounded rectangle inside its padding. The corner radius
 * comes from a styled attribute. A value of -1, the default when the attribute is absent, switches
 * the radius to half the view width. The clip path is rebuilt lazily in onDraw whenever pathValid
 * is false, and both setRadius and onMeasure clear that flag, so size and radius changes take
 * effect on the next draw.
 */
package com.fenriro.fes.room.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.permissions.StyleableIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RoundedImageView extends AppCompatImageView {
    public Path path;
    public boolean pathValid;
    public float radius;

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.radius = -1.0F;
        this.path = new Path();
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.attrs);
        Intrinsics.checkNotNullExpressionValue(array, "context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView)");
        // A missing attribute reads as -1, which updatePath treats as the circle case.
        float value = array.getDimension(StyleableIds.roundedImageViewRadius, -1.0F);
        this.setRadius(value);
        // The TypedArray is recycled only after the value has been read from it.
        array.recycle();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    private final void setRadius(float value) {
        this.radius = value;
        this.pathValid = false;
        this.invalidate();
    }

    public final void updatePath() {
        this.path.reset();
        // The rectangle sits inside the padding, while the circle radius below uses the full
        // width.
        RectF rect = new RectF((float) this.getPaddingStart(), (float) this.getPaddingTop(), (float) (this.getWidth() - this.getPaddingEnd()), (float) (this.getHeight() - this.getPaddingBottom()));
        // A radius of -1 means no radius was set: round to a circle.
        // Uses half the width. For example, a view 100 px wide gives rx 50, which turns a square
        // view into a circle.
        float rx = this.radius == -1.0F ? (float) this.getWidth() / 2 : this.radius;
        this.path.addRoundRect(rect, rx, rx, Path.Direction.CW);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        if (!this.pathValid) {
            this.updatePath();
            this.pathValid = true;
        }

        // Clipping before super.onDraw confines the image drawing to the path.
        canvas.clipPath(this.path);
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size may have changed, so the path is marked stale and rebuilt on the next
        // draw.
        this.pathValid = false;
    }

    // Default-arguments constructor: set bits in mask mark the omitted arguments.
    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
