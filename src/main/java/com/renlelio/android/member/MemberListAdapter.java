/*
 * Binds members to list rows showing name, email and how long ago each last logged in. The list
 * passed in is both stored here and handed to ArrayAdapter as its backing list, so
 * ArrayAdapter.remove drops an entry from the same list getView reads. Each row's delete button
 * asks for confirmation, then deletes the user from the database by email, removes the entry and
 * refreshes the list. diffOfDay turns the stored login timestamp into a day count.
 */
package com.renlelio.android.member;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

public class MemberListAdapter extends ArrayAdapter<UserInfo> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<UserInfo> mMemberList;
    private int mResourceId;

    public MemberListAdapter(Context context, int resource, ArrayList<UserInfo> list) {
        super(context, resource, list);
        mContext = context;
        mResourceId = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMemberList = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup listView) {

        final UserInfo info = mMemberList.get(position);

        if(view == null) {
            // Inflated with no parent, so the row's root layout parameters from XML are not
            // applied.
            view = mInflater.inflate(mResourceId, null);
        }
        // For a null entry a recycled row keeps whatever it showed before.
        if (info != null) {

            final TextView textName = (TextView) view.findViewById(R.id.textName);
            TextView textEmail = (TextView)view.findViewById(R.id.textEmail);
            TextView textLogin = (TextView)view.findViewById(R.id.textLogin);

            // The listener is set again on every bind so it captures this row's info and textName,
            // replacing the one left on a recycled view.
            view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                            .setTitle("삭제")
                            .setMessage( textName.getText() + "을(를) 삭제하시겠습니까?")
                            .setPositiveButton("네", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The database row goes first, then the adapter entry; only
                                    // the database delete makes the removal last across reloads.
                                    DBHelper.useUser(mContext).deleteUser(info.getEmail());
                                    remove(info);
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            })

                            .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            });

            textName.setText(info.getName());
            textEmail.setText(info.getEmail());
            textLogin.setText(diffOfDay(info.getLoginDate()));
        }

        return view;
    }

    /**
     * Returns "" for a null or unparseable date. Otherwise whole days since the login are counted
     * by truncating division: 47 hours ago gives "1 days ago". Anything under 24 hours, or a time
     * in the future, gives "today", even when the calendar date differs.
     */
    private String diffOfDay(String date) {

        if (date == null) {
            return "";
        }
        Date loginDate = null;

        try {
            // FastDateFormat.getInstance returns a cached, thread-safe formatter that uses the
            // default time zone and locale, so the stored text is read as local time.
            FastDateFormat formatter = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
            loginDate = formatter.parse(date);
            long diff = new Date(System.currentTimeMillis()).getTime() - loginDate.getTime();
            // 24 * 60 * 60 * 1000 = 86,400,000 ms per day.
            long diffday = diff / (24 * 60 * 60 * 1000);

            if( diffday > 0) {
                return diffday + " days ago";
            } else {
                return "today";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public UserInfo getItem(int position) {
        return mMemberList.get(position);
    }
}
