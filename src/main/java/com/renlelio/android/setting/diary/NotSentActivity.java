/*
 * Lists unsent meal counts per food name, shows their sum, and starts ImageUploadProgress when the
 * send area is tapped. refresh rebuilds the list in place from getFoodCounts(true). It runs on
 * create, on every resume, after an upload finishes, and from NotSentDetailActivity through the
 * static instance that the row adapter sets.
 */
package com.renlelio.android.setting.diary;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBMeal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NotSentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * NotSentCountAdapter sets this before it opens the detail screen, so that screen can refresh
     * this list after it marks meals.
     */
    public static NotSentActivity instance;

    NotSentCountAdapter adapter;
    List<RecognizerSettingActivity.FoodCount> list = new ArrayList<>();
    Button btnSend;
    RelativeLayout rlCount;
    TextView tvCount;
    /**
     * The sum of all unsent counts; it gates the send action and sets the size of the upload
     * dialog.
     */
    int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_sent);

        findViewById(R.id.btnBack).setOnClickListener(this);

        findViewById(R.id.rlSend).setOnClickListener(this);
        btnSend = findViewById(R.id.btnSend);
        rlCount = findViewById(R.id.rlCount);
        tvCount = findViewById(R.id.tvCount);

        adapter = new NotSentCountAdapter(this, list);
        ListView lv = findViewById(R.id.lvList);
        lv.setAdapter(adapter);

        refresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.rlSend:
                // Nothing is sent when no meals are pending; refresh greys the button text in that
                // case.
                if(total > 0){
                    new ImageUploadProgress(this, total).execute();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    void refresh() {
        // The list is cleared in place because the adapter holds this same list instance.
        list.clear();

        total = 0;
        TBMeal dbFood = DBHelper.useMeal(this);
        Map<String, Integer> counts = dbFood.getFoodCounts(true);
        for (String key : counts.keySet()) {
            int count = counts.get(key);
            total += count;
            list.add(new RecognizerSettingActivity.FoodCount(key, count));
        }
        adapter.notifyDataSetChanged();

        // For example, counts of 3 and 2 give a total of 5, white text and "5"; an empty table
        // gives grey text and "0".
        btnSend.setTextColor(total > 0 ? 0xffffffff : 0xffaaaaaa);
        tvCount.setText(String.format(Locale.getDefault(), "%d", total));
    }
}
