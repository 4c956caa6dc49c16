/*
 * Lets the user reorder the band's display pages and switch each one on or off, then stores the
 * result and sends it to the device. onCreate maps each label from a string array to a fixed key
 * (TIME to RUNNING) in both directions. It fills the rows with defaults, then replaces them with a
 * saved order when the database has one for this band. Dragging calls drop, which moves rows in
 * arItem; each row's on/off button updates arItem and enableMap. Save joins keys and flags in the
 * current row order, writes them under setting type 7, sends the enabled pages over BLE and closes
 * the screen.
 */
package com.renlelio.android.setting.app;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CustomToast;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 지바 화면 순서
public class ZivaDisplayOrderActivity extends BasicActivity implements DndListView.DragListener,
        DndListView.DropListener {

    private String TAG = ZivaDisplayOrderActivity.class.getSimpleName();

    /**
     * Labels moved in step with arItem by drop; only the long-click handler reads this list.
     */
    ArrayList<String> item = null;
    ArrayList<MyItem> arItem = null;
    DndListView list;

    private TextView btnSave;

    /**
     * strMap maps a shown label to its key, and strOriginMap maps a key back to its label.
     */
    public Map strMap; //순서 DB용
    public Map strOriginMap; //strMap의 역순용

    /**
     * Key to flag, 1 for shown and 0 for hidden; every key starts at 1, then saved flags and
     * button taps overwrite it.
     */
    public Map enableMap;      //on/off DB용

    MyListAdapter myAdapter;

    /**
     * Looked up from the user's email; the same ID is used for both the database rows and the BLE
     * update.
     */
    private String broadcastID;

    private String[] data;

    Activity mActivity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ziva_list_order);

        btnSave = (TextView) findViewById(R.id.btnBandSettingSave);

        arItem = new ArrayList<MyItem>();
        item = new ArrayList<String>();

        // Each label is paired with strName by index, so the array must list pages in the same
        // order as strName, and more than six entries would make strName.get throw.
        data = getResources().getStringArray(R.array.spin_display_order_list);

        List<String> strName = new ArrayList<>();
        strName.add("TIME"); //data 배열 하나하나랑 매칭됩니다.
        strName.add("STEP");
        strName.add("CALORIES");
        strName.add("DISTANCE");
        strName.add("HEARTRATE");
        strName.add("RUNNING");

        enableMap = new HashMap();
        enableMap.put("TIME", 1);
        enableMap.put("STEP", 1);
        enableMap.put("CALORIES", 1);
        enableMap.put("DISTANCE", 1);
        enableMap.put("HEARTRATE", 1);
        enableMap.put("RUNNING", 1);

        strMap = new HashMap();
        strOriginMap = new HashMap();

        broadcastID = DBHelper.useDevice(this).existZivaBand(getSEApplication().getUserInfo().getEmail());

        // For example, if data[1] is label L, strMap gets L to STEP and strOriginMap gets STEP to
        // L, and a row for L starts switched on.
        for(int i=0; i<data.length; i++){
            strMap.put(data[i], strName.get(i));
            strOriginMap.put(strName.get(i), data[i]);
            item.add(data[i]);
            arItem.add(new MyItem(data[i], 1));
        }

        // The saved row's two columns are split on commas and read pairwise by index, key then
        // flag.
        Cursor cur = DBHelper.useZivaBandSetting(mActivity).selectDisplayOrderSettingList(broadcastID, 7);

        if(cur.getCount() > 0){
            String strTime = cur.getString(cur.getColumnIndex("DISPLAY_TIME"));
            String strEnable = cur.getString(cur.getColumnIndex("DISPLAY_ENABLE_SETTING"));
            String[] strTimeArr = strTime.split(",");
            String[] strEnableArr = strEnable.split(",");

            List<String> strTimeList = new ArrayList<>();
            List<String> strEnableList = new ArrayList<>();

            // Holds at most six keys, and every saved key must exist in strOriginMap, or the get
            // returns null and toString throws.
            data = new String[6];

            // Default rows are dropped, so only pages named in the saved string appear; for
            // example "TIME,STEP" with "1,0" gives a TIME row switched on and a STEP row switched
            // off.
            arItem.clear();

            for(int i=0; i<strTimeArr.length; i++){
                strTimeList.add(strTimeArr[i]);
                data[i] = strOriginMap.get(strTimeArr[i]).toString();
                arItem.add(new MyItem(data[i], Integer.parseInt(strEnableArr[i])));
                enableMap.put(strTimeArr[i], Integer.parseInt(strEnableArr[i]));
            }

            for(String s : strEnableArr){
                strEnableList.add(s);
            }
        }

        cur.close();

        // The adapter holds the same arItem list, so drops and button taps change exactly what it
        // draws.
        myAdapter = new MyListAdapter(this, R.layout.ziva_order_list_row, arItem);

        list = (DndListView) findViewById(android.R.id.list);
        list.setAdapter(myAdapter);
        list.setChoiceMode(DndListView.CHOICE_MODE_SINGLE);
        list.setDragListener(this);
        list.setDropListener(this);
        list.setScrollingCacheEnabled(true);

        // Returning true marks the long press as handled, so no other long-click handling follows.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {

                String str = item.get(position).toString();

                return true;
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saving is refused when every flag in enableMap is 0; the int 1 is boxed to an
                // Integer, which equals any stored Integer 1.
                if(!enableMap.containsValue(1)){
                    customToast.show(getString(R.string.one_display_on), Toast.LENGTH_SHORT, "check");
                } else {
                    List displayPageArray = new ArrayList();

                    String strTime = "";
                    String strEnable = "";
                    // Rows are read in their on-screen order after any drags. For example, TIME
                    // on, STEP off and CALORIES on give strTime "TIME,STEP,CALORIES", strEnable
                    // "1,0,1" and pages [TIME, CALORIE].
                    for(int i=0; i<arItem.size(); i++){
                        String strDB = strMap.get(arItem.get(i).m_viewname).toString();
                        // The raw map returns an Object, and the cast unboxes the stored Integer.
                        int displayEnable = (int)enableMap.get(strDB);
                        if(i == 0){
                            strEnable += String.valueOf(displayEnable);
                        } else {
                            strEnable += ","+String.valueOf(displayEnable);
                        }
                        if(i == 0){
                            strTime += strDB;
                        } else {
                            strTime += ","+strDB;
                        }
                        // Only enabled pages go to the band, in row order; hidden pages still keep
                        // their place in the stored strings.
                        if(strDB.equals("STEP")){
                            if(displayEnable == 1){
                                displayPageArray.add(PedometerPage.STEP);
                            }
                        }else if(strDB.equals("CALORIES")){
                            if(displayEnable == 1){
                                displayPageArray.add(PedometerPage.CALORIE);
                            }
                        }else if(strDB.equals("DISTANCE")){
                            if(displayEnable == 1){
                                displayPageArray.add(PedometerPage.DISTANCE);
                            }
                        }else if(strDB.equals("HEARTRATE")){
                            if(displayEnable == 1){
                                displayPageArray.add(PedometerPage.HEARTRATE);
                            }
                        }else if(strDB.equals("TIME")){
                            if(displayEnable == 1){
                                displayPageArray.add(PedometerPage.TIME);
                            }
                        }else if(strDB.equals("RUNNING")){
                            if(displayEnable == 1){
                                displayPageArray.add(PedometerPage.RUNNING);
                            }
                        }
                    }

                    // The database is written before the BLE call. finish runs right after the
                    // call is issued without waiting for its result, and the callbacks only log.
                    DBHelper.useZivaBandSetting(mActivity)
                            .insertDisplayOrderSetting(broadcastID, 7,
                                    strTime, strEnable);

                    LsBleManager.getInstance().updatePedometerPageSequence(broadcastID, displayPageArray, new OnSettingListener() {
                        @Override
                        public void onFailure(int i) {
                            Log.e("ZivaListOrderActivity", "화면 순서 setting 결과 fail = " + i);
                            super.onFailure(i);
                        }

                        @Override
                        public void onSuccess(String s) {
                            Log.e("ZivaListOrderActivity", "화면 순서 setting 결과 success = " + s);
                            super.onSuccess(s);
                        }
                    });

                    finish();
                }

            }
        });
    }

    protected void onResume() {
        super.onResume();

        // Binds the BLE service each time the screen comes to the front.
        BleManager.get().bind(this);
    };

    @Override
    public void drag(int from, int to) {
    }

    // drop
    @Override
    public void drop(int from, int to) {
        // Remove, then insert at the target index: moving from 0 to 2 in [A,B,C] gives [B,C,A].
        String sItem = item.get(from);
        item.remove(from);
        item.add(to, sItem);

        MyItem ListMove = arItem.get(from);
        arItem.remove(from);
        arItem.add(to, ListMove);

        // Redrawing rebuilds every row, so each button's captured position matches the new order.
        myAdapter.notifyDataSetChanged();
    }

    // Adapter 클래스
    class MyListAdapter extends BaseAdapter {
        Context maincon;
        LayoutInflater Inflater;
        ArrayList<MyItem> arSrc;
        int layout;

        public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc) {
            maincon = context;
            Inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arSrc = aarSrc;
            layout = alayout;
        }

        public int getCount() {
            return arSrc.size();
        }

        public Object getItem(int position) {
            return arSrc.get(position);
        }

        public long getItemId(int position) {
            // The id is just the row's index, so it changes when rows move.
            return position;
        }

        ViewWrapper wrapper = null;

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflater로부터 resource값을 가지고온다.
            View row = Inflater.inflate(layout, null);
            wrapper = new ViewWrapper(row);
            row.setTag(wrapper);

            final ImageView ivOnOff = (ImageView) row.findViewById(R.id.btnOnOff);
            final TextView textName = (TextView) row.findViewById(R.id.text_name);
            TextView textRealName = (TextView) row.findViewById(R.id.textRealName);

            // m_type 1 shows the button as selected (on); any other value shows it as off.
            if(arSrc.get(position).m_type == 1){
                ivOnOff.setSelected(true);
                textName.setText(Html.fromHtml(arSrc.get(position).m_viewname));
            } else {
                ivOnOff.setSelected(false);
                textName.setText(arSrc.get(position).m_viewname);
            }

            ivOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the row's m_type and writes the same value into enableMap, finding the
                    // key by the label through strMap.
                    if(arSrc.get(position).m_type == 1){
                        ivOnOff.setSelected(false);
                        arSrc.get(position).m_type = 0;
                        enableMap.put(strMap.get(textName.getText().toString()), 0);
                    } else {
                        ivOnOff.setSelected(true);
                        arSrc.get(position).m_type = 1;
                        enableMap.put(strMap.get(textName.getText().toString()), 1);
                    }
                }
            });

            return row;
        }

    } // Adapter 끝

    // Mywrapper
    class ViewWrapper {
        View base;
        TextView label = null;

        public ViewWrapper(View base) {
            this.base = base;
        }

        TextView getLabel() {
            if (label == null) {
                label = (TextView) base.findViewById(R.id.text_name);
            }
            return (label);
        }
    }

    // Myitem 클래스
    class MyItem {
        String m_viewname;
        int m_type;

        MyItem(String viewname, int type) {
            m_viewname = viewname;
            m_type = type;
        }
    }
}
