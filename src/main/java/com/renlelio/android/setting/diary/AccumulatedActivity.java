/*
 * Shows a read-only list of food counts taken from the meal table, one row per food name, rendered
 * by AccumulatedCountAdapter. The back button closes the screen.
 */
package com.renlelio.android.setting.diary;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.renlelio.android.R;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBMeal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccumulatedActivity extends AppCompatActivity implements View.OnClickListener {
    AccumulatedCountAdapter adapter;
    /**
     * The adapter receives this same list instance, so the rows appended in onCreate are the rows
     * it renders; the list must be filled in place and never replaced.
     */
    List<RecognizerSettingActivity.FoodCount> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accumulated);

        findViewById(R.id.btnBack).setOnClickListener(this);

        adapter = new AccumulatedCountAdapter(this, list);
        ListView lv = findViewById(R.id.lvList);
        lv.setAdapter(adapter);

        TBMeal dbFood = DBHelper.useMeal(this);
        // Called with false, while NotSentActivity calls the same method with true to list unsent
        // meals.
        Map<String, Integer> counts = dbFood.getFoodCounts(false);
        for (String key : counts.keySet()) {
            list.add(new RecognizerSettingActivity.FoodCount(key, counts.get(key)));
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener, so any click closes the
        // screen.
        finish();
    }
}
