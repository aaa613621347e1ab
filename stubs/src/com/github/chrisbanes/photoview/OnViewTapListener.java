// Stands in for PhotoView's tap callback (com.github.chrisbanes:PhotoView); see PhotoView.java.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
