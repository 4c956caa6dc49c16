/*
 * Shows the unsent meal photos for one food name as a grid of PicItem views, four per row. The
 * user can toggle each item, select or clear all, and, after confirming, mark the selected meals
 * as sent so they leave the unsent list. refresh rebuilds the whole grid from
 * getNeedToSends(foodName), resets the selection count and refreshes NotSentActivity through its
 * static instance. The click handlers keep selectedCount in step with the items' selection state.
 */
package com.renlelio.android.setting.diary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBMeal;
import com.renlelio.android.health.MealInfo;

import java.util.ArrayList;
import java.util.List;

public class NotSentDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The number of cells per grid row.
     */
    static final int COLS = 4;
    LinearLayout gridView;
    LayoutInflater inflater;
    TextView tvCount;
    Button btnSelectAll;
    Button btnRemoveSelected;
    /**
     * Holds only the real photo items, not the invisible padding cells.
     */
    List<PicItem> items = new ArrayList<>();

    /**
     * onClick changes this by one per toggle, select-all sets it to 0 or to the item count, and
     * refresh resets it to 0.
     */
    int selectedCount = 0;
    String foodName;
    TBMeal dbFood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_sent_detail);

        findViewById(R.id.btnBack).setOnClickListener(this);

        inflater = getLayoutInflater();
        gridView = findViewById(R.id.gridView);
        tvCount = findViewById(R.id.tvCount);
        btnSelectAll = findViewById(R.id.btnSelectAll);
        btnSelectAll.setOnClickListener(this);
        btnRemoveSelected = findViewById(R.id.btnRemoveSelected);
        btnRemoveSelected.setOnClickListener(this);

        foodName = getIntent().getStringExtra("name");
        dbFood = DBHelper.useMeal(this);
        refresh();
    }

    void refresh() {
        selectedCount = 0;
        items.clear();
        gridView.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout linearLayout = null;
        int i = 0;
        for (MealInfo info : dbFood.getNeedToSends(foodName)) {
            // A new horizontal row starts at items 0, 4, 8 and so on.
            if (i % COLS == 0) {
                linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                gridView.addView(linearLayout);
            }

            PicItem item = ((PicItem) inflater.inflate(R.layout.item_pic, null)).init(info);
            // Every cell gets weight 1, so the cells of a row share its width equally.
            item.setLayoutParams(params);  //가중치를 부여한다.
            item.setOnClickListener(this);
            items.add(item);
            if (linearLayout != null) linearLayout.addView(item);
            i++;
        }
        // Pads the last row with invisible cells so its items keep the width of a full row. With 6
        // items, 4 - (5 % 4) - 1 gives 2 fillers; with 8 items it gives 0. With no items, Java's
        // -1 % 4 = -1 asks for 4 fillers, but linearLayout is null and none are added.
        for (int j = 0; j < (COLS - (i - 1) % COLS - 1); j++) {
            PicItem item = (PicItem) inflater.inflate(R.layout.item_pic, null);
            item.setLayoutParams(params);  //가중치를 부여한다.
            item.setVisibility(View.INVISIBLE);
            if (linearLayout != null) linearLayout.addView(item);
        }

        // Keeps the counts on the parent list in step after meals are marked.
        if (NotSentActivity.instance != null) NotSentActivity.instance.refresh();
    }

    @Override
    public void onClick(View v) {
        if (v instanceof PicItem) {
            PicItem item = (PicItem) v;
            this.selectedCount += item.changeSelected() ? 1 : -1;
        } else {
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.btnRemoveSelected:
                    // No confirm dialog opens while nothing is selected.
                    if (selectedCount == 0) return;

                    new AlertDialog.Builder(NotSentDetailActivity.this)
                            .setMessage("삭제하시겠습니까?")
                            .setCancelable(true)
                            .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    for (PicItem item : items) {
                                        // Uses the same setSent call that ImageUploadProgress
                                        // makes after a "true" reply, so the meal leaves the
                                        // unsent list without being uploaded.
                                        if (item.isSelected()) dbFood.setSent(item.food.getMealKey());
                                    }
                                    refresh();
                                }
                            })
                            .setNegativeButton("아니오", null)
                            .show();
                    break;
                case R.id.btnSelectAll:
                    // Selects all unless all are already selected, in which case it clears all.
                    // For example, 2 of 5 selected gives 5 selected; 5 of 5 gives 0.
                    boolean selected = items.size() != selectedCount;
                    this.selectedCount = selected ? items.size() : 0;
                    for (PicItem item : items) {
                        item.setSelected(selected);
                    }
                    break;
            }
        }
    }
}
