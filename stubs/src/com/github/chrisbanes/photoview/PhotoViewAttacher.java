// Stands in for PhotoView's attacher (see PhotoView.java): keeps the matrix set on it and tells
// the matrix listener where the picture now stands; it handles no zoom or pan touches.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class PhotoViewAttacher implements View.OnTouchListener {
    private final PhotoView view;
    final Matrix suppMatrix = new Matrix();
    private OnMatrixChangedListener matrixChangeListener;

    PhotoViewAttacher(PhotoView view) {
        this.view = view;
    }

    void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    public boolean setDisplayMatrix(Matrix finalMatrix) {
        if (finalMatrix == null) {
            throw new IllegalArgumentException("Matrix cannot be null");
        }
        suppMatrix.set(finalMatrix);
        Drawable drawable = view.getDrawable();
        if (matrixChangeListener != null && drawable != null) {
            Matrix display = new Matrix();
            view.getDisplayMatrix(display);
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            display.mapRect(rect);
            matrixChangeListener.onMatrixChanged(rect);
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
