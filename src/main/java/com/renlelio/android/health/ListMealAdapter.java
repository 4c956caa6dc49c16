/*
 * Binds meal entries to list rows, each showing the meal text, a photo decoded from its stored URI
 * and a delete button. Tapping a photo opens a dialog with that image stretched to fit. Confirming
 * a delete removes the entry from the list, refreshes this adapter and asks the meal activity to
 * update its list.
 */
package com.renlelio.android.health;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelio.android.R;

import java.util.ArrayList;

public class ListMealAdapter extends ArrayAdapter<MealInfo> {

    private static final int SELECT_PICTURE = 1;

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MealInfo> mObjects;
    private int mResource;
    private int mCategory;

    private Button mBtnMealDel;

    public ListMealAdapter(Context c, int resource, ArrayList<MealInfo> objects) {
        super(c, resource, objects);
        mContext = c;
        mResource = resource;
        // mObjects is the same list handed to ArrayAdapter, so removing from it changes what the
        // adapter shows.
        mObjects = objects;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A recycled row is reused as it is; only a null view is inflated.
        if (view == null) {
            view = mInflater.inflate(mResource, null);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.ivMeal);
        TextView txtView = (TextView) view.findViewById(R.id.txtMeal);
        ImageView btnDel = (ImageView) view.findViewById(R.id.btnMealDel);

        MealInfo mealInfo = mObjects.get(position);
        String photoUri = mealInfo.getMealPhoto();
        String mealMenu = mealInfo.getMealMenu();

        txtView.setText(mealInfo.getMealMenu());
        // The row position travels on the delete button's tag and is read back when the delete is
        // confirmed.
        btnDel.setTag(position);

        // Clearing the tag and listener first stops a recycled row from keeping the previous
        // entry's photo URI or tap action when this entry has no photo or fails to load.
        imageView.setTag(null);
        imageView.setOnClickListener(null);
        try {
            // A null or empty URI shows the placeholder, and any exception while parsing or
            // decoding falls back to the same placeholder in the catch below.
            if (photoUri == null || photoUri.equals("")) {
                imageView.setImageResource(R.drawable.photo_image_x);
            } else {
                Uri uri = Uri.parse(photoUri);
                // The bitmap is decoded synchronously through the content resolver while the row
                // is bound.
                Bitmap bm = MediaStore.Images.Media.getBitmap(view.getContext().getContentResolver(), uri);
                imageView.setTag(uri);
                imageView.setImageBitmap(bm);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View imgView) {

                        // The URI is read from the tapped view's tag, so the dialog shows whatever
                        // photo that view currently holds.
                        Uri uri =(Uri)imgView.getTag();

                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.dialog_meal_photo,null);
                        layout.setPadding(0,0,0,0);
                        AlertDialog dialog = new AlertDialog.Builder(mContext).setView(layout).create();

                        dialog.show();
                        // The image view is looked up only after show(), because an AlertDialog
                        // builds its content when shown and a lookup before that can return null.
                        ImageView photo = (ImageView)dialog.findViewById(R.id.meal_photo_plus);

                        try {
                            Bitmap bm = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
                            photo.setImageBitmap(bm);
                            photo.setScaleType(ImageView.ScaleType.FIT_XY);
                        }catch(Exception e){
                            Log.e("LIST_SNACK_ADAPTER", "" + e.getMessage());
                        }
                        dialog.setCanceledOnTouchOutside(true);
                    }
                });
            }

        } catch (Exception e) {
            imageView.setImageResource(R.drawable.photo_image_x);
        }

        btnDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View button) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);

                alt_bld.setTitle(mContext.getString(R.string.app_name)).setMessage(mContext.getString(R.string.msg_delete));

                alt_bld.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The position stored at bind time is used here; remove(int) then shifts
                        // every later entry up by one, and notifyDataSetChanged rebinds the rows
                        // with fresh tags.
                        int k = (Integer) button.getTag();

                        mObjects.remove(k);

                        notifyDataSetChanged();

                        HealthDiaryMealActivity.getInstance().updateList();
                    }
                }).setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alert = alt_bld.create();
                alert.show();
            }
        });
        return view;
    }
}
