/*
 * Item decoration that pads every RecyclerView item equally on all four sides.
 */
package com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps the given space, in dp, around each item of a RecyclerView.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(Context context, float dp) {
        // Converts dp to pixels and rounds: 4 dp at density 2.625 is 10.5, which rounds to 11 px.
        space = Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        // Neighbouring items end up two spaces apart, and the outer ones one space from the edge.
        outRect.set(space, space, space, space);
    }
}
