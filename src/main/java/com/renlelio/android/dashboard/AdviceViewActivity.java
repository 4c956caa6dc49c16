/*
 * Shows one advice message from a list passed by the caller and lets the user confirm or delete
 * it; each exit path shown sets RESULT_OK so the caller reloads. Opening marks the message read
 * and reads its saved confirm state, and an already confirmed message locks the checkbox. The
 * confirm button writes the pending 0/1 value to the database and notifies the server only for 1,
 * while delete asks first, calls the server, and removes the local row only on a zero response.
 */
package com.renlelio.android.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BleManager;
import com.renlelio.android.service.HttpClient;
import com.renlelio.android.service.json.Advice;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AdviceViewActivity extends BasicActivity {
    private AQuery mAQuery;
    private TextView mTvAdviceSubject,mTvAdviceDate,mTvAdviceContent, mTvAdviceURL;
    private LinearLayout mLlAdviceImage, mLlAdviceURL;
    private ImageView mIvAdviceImage;
    private CheckBox mCbAdviceConfirm;
    private TextView  mBtnAdviceConfirm;
    private TextView  mBtnAdviceDelete;
    private ArrayList<Advice> mAdviceList = new ArrayList<>();
    /**
     * mPosition indexes mAdviceList; mAdviceNo is the shown message's id, used by every database
     * and server call in this class.
     */
    private int mPosition = 0,mAdviceNo;
    /**
     * Pending confirm value, 1 or 0, saved by the confirm button; it starts from the stored state
     * and follows the checkbox while the message is unconfirmed.
     */
    private int mCheckYN = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_view);

        mAQuery = new AQuery(this);
        // List and position come from AdviceListActivity's extras; position must be a valid index
        // into the list, or the get below throws.
        mAdviceList = (ArrayList<Advice>) getIntent().getSerializableExtra("adviceList");
        mPosition =  getIntent().getExtras().getInt("position");

        mTvAdviceSubject = (TextView)findViewById(R.id.tvAdviceSubject);
        mTvAdviceDate = (TextView)findViewById(R.id.tvAdviceDate);
        mTvAdviceContent = (TextView)findViewById(R.id.tvAdviceContent);
        mCbAdviceConfirm = (CheckBox)findViewById(R.id.checkAdviceConfirm);
        mBtnAdviceConfirm = (TextView) findViewById(R.id.btnAdviceConfirm);
        mBtnAdviceDelete = (TextView) findViewById(R.id.btnAdviceDelete);
        mLlAdviceImage = (LinearLayout)findViewById(R.id.llAdviceImage);
        mLlAdviceURL = (LinearLayout)findViewById(R.id.llAdviceUrl);
        mIvAdviceImage = (ImageView)findViewById(R.id.ivAdviceImage);
        mTvAdviceURL = (TextView)findViewById(R.id.tvAdviceUrl);

        Advice advice = mAdviceList.get(mPosition);
        mTvAdviceSubject.setText(advice.getSubject());
        mTvAdviceDate.setText(advice.getDate());
        mTvAdviceContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTvAdviceContent.setText(advice.getContent());
        // Image and link sections stay visible only for non-empty values; AQuery fetches the image
        // into the view.
        if(advice.getImage() != null && advice.getImage().length()>=1)
        {
            mAQuery.id(mIvAdviceImage).image(advice.getImage());
            mIvAdviceImage.setAdjustViewBounds(true);
        }else{
            mLlAdviceImage.setVisibility(View.GONE);
        }
        if(advice.getUrl() != null && advice.getUrl().length()>=1)
            mTvAdviceURL.setText(advice.getUrl());
        else{
            mLlAdviceURL.setVisibility(View.GONE);
        }

        mAdviceNo = advice.getAdviceNo();

        // Marks the message read again here, so it counts as read however this screen was reached.
        DBHelper.useAdviceMsg(AdviceViewActivity.this).updateAdviceReadYN(mAdviceNo);
        int isConfirm = DBHelper.useAdviceMsg(AdviceViewActivity.this).selectAdviceConfirmYN(mAdviceNo, getSEApplication().getUserInfo().getEmail());
        // An already confirmed message stays checked and the checkbox stops taking clicks, so it
        // cannot be unconfirmed from here.
        if(isConfirm == 1)
        {
            mCheckYN = 1;
            mCbAdviceConfirm.setChecked(true);
            mCbAdviceConfirm.setClickable(false);
        }
        else
        {
            mCheckYN = 0;
            mCbAdviceConfirm.setChecked(false);
        }

            findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });


            // The tag holds the confirm state as loaded and is never changed afterwards, so the
            // listener can tell stored confirmation apart from the user's current tick.
            mCbAdviceConfirm.setTag(isConfirm);
            mCbAdviceConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Already confirmed: re-check the box and warn; otherwise mCheckYN just
                    // mirrors the box.
                    if((Integer)v.getTag() == 1)
                    {
                        customToast.show(getString(R.string.already_been_confirmed_message),Toast.LENGTH_SHORT,"warning");
                        mCbAdviceConfirm.setChecked(true);
                    }
                    else
                    {
                        if (mCbAdviceConfirm.isChecked())
                            mCheckYN = 1;
                        else
                            mCheckYN = 0;
                    }

                }
            });

        mBtnAdviceConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores mCheckYN even when it is 0, recording an unconfirmed state; only a
                // confirmation is sent to the server.
                DBHelper.useAdviceMsg(AdviceViewActivity.this).updateAdviceConfirmYN(mAdviceNo, mCheckYN);
                if(mCheckYN == 1)
                {
                    new HttpClient(AdviceViewActivity.this).sendUpdateAdviceConfirm(mAdviceNo);
                }

                customToast.show(getString(R.string.confirm), Toast.LENGTH_SHORT,"check");
                setResult(RESULT_OK);
                finish();
            }
        });

        mBtnAdviceDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // [취소/확인] 검증창
                AlertDialog.Builder ab = new AlertDialog.Builder(AdviceViewActivity.this);
                ab.setTitle(getString(R.string.app_name));
                ab.setMessage(getString(R.string.msg_delete));

                // Runs only for the positive button; the local row is deleted and the screen
                // closed only when the server reports 0, and any other response keeps both and
                // shows a server error.
                DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       new HttpClient(AdviceViewActivity.this).sendDeleteAdvice(mAdviceNo, new HttpClient.HttpCallback() {
                           @Override
                           public void onResult(int response) {
                               if(response == 0)
                               {
                                    DBHelper.useAdviceMsg(AdviceViewActivity.this).deleteAdvice(mAdviceNo);
                                    onBackPressed();
                               } else {
                                   customToast.show(getString(R.string.server_error), Toast.LENGTH_SHORT, "warning");
                               }
                           }
                       });
                    }
                };

                // Does nothing, so cancel just closes the dialog.
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };

                ab.setPositiveButton(getString(R.string.confirm), quitListener)
                        .setNegativeButton(getString(R.string.cancel), cancelListener)
                        .create().show();
            }
        });
    }

    /**
     * Binds BleManager whenever this screen comes to the front, as the list screen does.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BleManager.get().bind(this);
    }

    /**
     * Sets RESULT_OK so AdviceListActivity reloads; a successful delete also leaves through here.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    private Bitmap loadImage(String imageURL) {
        Bitmap bitmap = BitmapFactory.decodeStream(openHttpConnection(imageURL));
        return bitmap;   }

    private InputStream openHttpConnection(String urlString) {
        InputStream in = null;
        int response = -1;

        try {
            URL url = new URL(urlString);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();

            if (response == HttpURLConnection.HTTP_OK)
                in = httpConn.getInputStream();
        }
        catch (MalformedURLException ex) { ex.printStackTrace(); }
        catch (IOException ex) { ex.printStackTrace(); }
        return in;
    }

}
