/*
 * Gives every item in a RecyclerView the same four offsets, set at construction or through the
 * setters. getItemOffsets copies them into outRect each time offsets are computed. Because
 * neighbours add their offsets together, a bottom of 8 and a top of 8 put 16 between two rows.
 */
package in.dalvidex.scoreboard;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
    private int leftSpacing;
    private int rightSpacing;
    private int topSpacing;
    private int bottomSpacing;

    /**
     * The first argument sets left and right; the second sets top and bottom.
     */
    public RecyclerItemDecoration(int leftRightSpace, int topBottomSpace) {
        this.topSpacing = topBottomSpace;
        this.leftSpacing = leftRightSpace;
        this.rightSpacing = leftRightSpace;
        this.bottomSpacing = topBottomSpace;
    }

    public RecyclerItemDecoration(int topBottomRightLeftSpace) {
        this.topSpacing = topBottomRightLeftSpace;
        this.leftSpacing = topBottomRightLeftSpace;
        this.rightSpacing = topBottomRightLeftSpace;
        this.bottomSpacing = topBottomRightLeftSpace;
    }

    /**
     * Arguments follow the left, top, right, bottom order used by Rect.
     */
    public RecyclerItemDecoration(int leftSpacing, int topSpacing, int rightSpacing, int bottomSpacing) {
        this.leftSpacing = leftSpacing;
        this.topSpacing = topSpacing;
        this.rightSpacing = rightSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    /**
     * The setters only change the stored value. The new spacing shows the next time the
     * RecyclerView asks for item offsets.
     */
    public void setLeftSpace(int leftSpace){
        this.leftSpacing = leftSpace;
    }

    public void setTopSpace(int topSpace){
        this.topSpacing = topSpace;
    }

    public void setRightSpace(int rightSpace){
        this.rightSpacing = rightSpace;
    }

    public void setBottomSpace(int bottomSpace){
        this.bottomSpacing = bottomSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = topSpacing;
        outRect.right = rightSpacing;
        outRect.bottom = bottomSpacing;
        outRect.left = leftSpacing;
    }
}
