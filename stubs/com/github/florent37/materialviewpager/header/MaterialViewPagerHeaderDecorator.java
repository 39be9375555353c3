/*
 * Stand-in for the material view pager library (not served here): keeps the first row of a
 * page's list clear of the header and tab strip above it.
 */
package com.github.florent37.materialviewpager.header;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class MaterialViewPagerHeaderDecorator extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = Math.round(8 * view.getResources().getDisplayMetrics().density);
        }
    }
}
