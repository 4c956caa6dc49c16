/*
 * Settings screen for the food recognizer: it shows how many meals are stored, how many are
 * waiting to be resent and which model version is installed, and lets the user set an offset rate
 * with a seek bar. onCreate wires every view, restores the saved rate into both the seek bar and
 * the Recognizer, then fills the counts. refresh runs again in onResume, so counts are current
 * after the user returns from the screens this one opens. Each row's button, row layout and count
 * text all open the same detail activity.
 */
package com.renlelio.android.setting.diary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.component.Recognizer;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBMeal;

import java.util.Map;

public class RecognizerSettingActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton btnBack, btnAccumulated, btnNotSent, btnModelVersion;
    TextView tvAccumulatedCount, tvNotSentCount, tvModelVersion;
    /**
     * This initializer calls getInstance without a context; onCreate replaces it with the
     * context-bearing instance whose preferences are used below.
     */
    Recognizer shared = Recognizer.getInstance();
    SeekBar sbRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognizer_setting);
        shared = Recognizer.getInstance(this);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnAccumulated = (ImageButton) findViewById(R.id.btnAccumulated);
        btnNotSent = (ImageButton) findViewById(R.id.btnNotSent);
        btnModelVersion = (ImageButton) findViewById(R.id.btnModelVersion);
        tvAccumulatedCount = (TextView) findViewById(R.id.tvAccumulatedCount);
        tvNotSentCount = (TextView) findViewById(R.id.tvNotSentCount);
        tvModelVersion = (TextView) findViewById(R.id.tvModelVersion);
        sbRate = (SeekBar) findViewById(R.id.sbRate);

        btnBack.setOnClickListener(this);
        btnAccumulated.setOnClickListener(this);
        btnNotSent.setOnClickListener(this);
        btnModelVersion.setOnClickListener(this);

        tvAccumulatedCount.setOnClickListener(this);
        tvNotSentCount.setOnClickListener(this);
        tvModelVersion.setOnClickListener(this);

        findViewById(R.id.rlAccumulated).setOnClickListener(this);
        findViewById(R.id.rlNotSent).setOnClickListener(this);
        findViewById(R.id.rlModelVersion).setOnClickListener(this);

        // Every progress change, including the programmatic setProgress below, saves "rate" and
        // applies it to the Recognizer at once.
        sbRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences.Editor editor = shared.preferences.edit();
                editor.putInt("rate", progress);
                editor.apply();

                shared.setOffsetRate(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Falls back to 3 when no rate has been saved yet.
        int progress = shared.preferences.getInt("rate", 3);
        sbRate.setProgress(progress);
        // Repeats what the listener does, so the rate is still applied when setProgress does not
        // change the value and the listener does not fire.
        shared.setOffsetRate(progress);

        // On first start refresh runs twice, here and again in onResume.
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    void refresh() {
        TBMeal meal = DBHelper.useMeal(this);

        // 누적식단 수 표시
        tvAccumulatedCount.setText(meal.getTotalCounts() + "건");

        // 재전송 필요한 식단 수 표시
        Map<String, Integer> map = meal.getFoodCounts(true);
        // Sums every value in the map; for example {rice: 2, soup: 3} is shown as "5건", and an
        // empty map gives "0건".
        int count = 0;

        for (String key : map.keySet())
            count += map.get(key);

        tvNotSentCount.setText(count + "건");

        // 모델 버전 표시
        String modelVersion = Recognizer.getInstance().getModelVersion();

        // An empty version string is shown as "-" rather than a blank label.
        if (modelVersion.isEmpty()) modelVersion = "-";
        tvModelVersion.setText(modelVersion);
    }

    @Override
    public void onClick(View v) {

        // Several ids share each case so that the whole row, its button and its count text all
        // respond to a tap.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.btnAccumulated:
            case R.id.rlAccumulated:
            case R.id.tvAccumulatedCount:
                startActivity(new Intent(this, AccumulatedActivity.class));
                break;

            case R.id.btnNotSent:
            case R.id.rlNotSent:
            case R.id.tvNotSentCount:
                startActivity(new Intent(this, NotSentActivity.class));
                break;

            case R.id.btnModelVersion:
            case R.id.rlModelVersion:
            case R.id.tvModelVersion:
                startActivity(new Intent(this, RecognizerVersionActivity.class));
                break;
        }
    }

    /**
     * Pairs a food name with its count as plain public fields.
     */
    public static class FoodCount {
        public String name;
        public int count;

        public FoodCount(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

}
