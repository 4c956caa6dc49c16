/*
 * A list tile that shows one meal's photo, decoded from the URI that getMealPhoto returns, and
 * marks selection by showing or hiding a cover view. The host context must be a
 * NotSentDetailActivity, and init must run once the child views exist and before any selection
 * call.
 */
package com.renlelio.android.setting.diary;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlelio.android.R;
import com.renlelio.android.health.MealInfo;

import java.io.IOException;

public class PicItem extends RelativeLayout {

    NotSentDetailActivity context;
    ImageView ivFood;
    RelativeLayout rlCover;
    MealInfo food;
    boolean selected;

    public PicItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (this.isInEditMode()) return;

        // The cast throws ClassCastException if the tile is inflated in any other activity;
        // edit-mode previews skip it.
        this.context = (NotSentDetailActivity) context;
    }

    /**
     * rlCover stays null until this runs, so calling setSelected or changeSelected earlier throws
     * a NullPointerException; returns this for chaining.
     */
    public PicItem init(MealInfo food) {
        ivFood = (ImageView) findViewById(R.id.ivFood);
        rlCover = (RelativeLayout) findViewById(R.id.rlCover);

        this.food = food;

        try {
            // Decodes the full-size image on the calling thread; on IOException the image view is
            // left empty.
            ivFood.setImageBitmap(MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(food.getMealPhoto())));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Returns the state after the flip, so a tile that starts unselected returns true.
     */
    public boolean changeSelected() {
        setSelected(!selected);
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        rlCover.setVisibility(selected ? VISIBLE : GONE);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

}
