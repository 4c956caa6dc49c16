/*
 * Lists the current user's advice messages from the local database and opens one in
 * AdviceViewActivity when tapped. Tapping marks the message read first and passes the whole list
 * plus the tapped position; when the detail screen returns RESULT_OK the list is queried again so
 * read and confirm states show their new values.
 */
package com.renlelio.android.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BleManager;
import com.renlelio.android.service.json.Advice;

import java.util.ArrayList;

public class AdviceListActivity extends BasicActivity {
    private ListAdviceAdapter mListAdapter;
    private ListView mLvAdvice;
    private ImageView mIvAdviceFooter;
    private TextView mTvAdviceEmpty;
    /**
     * Request code for the detail screen; onActivityResult does not check it.
     */
    private static int ADVICE_VIEW = 17;
    private ArrayList<Advice> mAdviceList = new ArrayList<>();

    /**
     * Binds BleManager each time the screen comes to the front, then passes the screen name to
     * hitScreen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BleManager.get().bind(this);
        super.hitScreen("AdviceMessage");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_list);

        mLvAdvice = (ListView) findViewById(R.id.lvAdvice);
        mIvAdviceFooter = (ImageView)findViewById(R.id.ivAdviceListFooter);
        mTvAdviceEmpty = (TextView)findViewById(R.id.tvAdviceEmpty);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initListView();
    }

    /**
     * Rebuilds the adapter and click listener from a fresh query on each call; an empty result
     * hides the footer image and shows the empty-message text instead.
     */
    public void initListView() {

        mAdviceList = DBHelper.useAdviceMsg(AdviceListActivity.this).selectAdviceList(getSEApplication().getUserInfo().getEmail());
        mListAdapter = new ListAdviceAdapter(this, R.layout.list_advice, mAdviceList);
        mLvAdvice.setAdapter(mListAdapter);
        mLvAdvice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent(AdviceListActivity.this, AdviceViewActivity.class);
                // Marked read in the database before the detail screen opens; the detail screen
                // marks it again itself.
                DBHelper.useAdviceMsg(AdviceListActivity.this).updateAdviceReadYN( mAdviceList.get(position).getAdviceNo());
                intent.putExtra("position",position);
                // The list travels as a Serializable extra, which AdviceViewActivity casts back to
                // ArrayList<Advice>.
                intent.putExtra("adviceList",mAdviceList);
                startActivityForResult(intent, ADVICE_VIEW);
            }
        });

        if(mAdviceList.size() == 0)
        {
            mIvAdviceFooter.setVisibility(View.GONE);
            mTvAdviceEmpty.setVisibility(View.VISIBLE);
        }
        else
        {
            mTvAdviceEmpty.setVisibility(View.GONE);
            mIvAdviceFooter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            initListView();
        }
    }
}
