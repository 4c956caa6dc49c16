/*
 * Binds snack entries into list rows built from one layout resource, showing menu text, an
 * optional time, a photo thumbnail and a delete button. getView reads each entry by position from
 * the same list handed to ArrayAdapter, so removing from mObjects and calling notifyDataSetChanged
 * redraws the rows. Tapping a thumbnail opens a dialog with the full photo. Tapping delete asks
 * for confirmation, removes the entry by index, then asks the health detail screen to refresh
 * through MainActivity's single instance.
 */
package com.renlelio.android.health;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;

import java.util.ArrayList;

public class ListSnackAdapter extends ArrayAdapter<SnackInfo> {
    private Context mContext;
    private int mResource;
    private ArrayList<SnackInfo> mObjects;
    private LayoutInflater mInflater;

    public ListSnackAdapter(Context context, int resource, ArrayList<SnackInfo> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
        mObjects = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every view below is re-bound on each call, not only when
            // inflated.
            convertView = mInflater.inflate(mResource, null);
        }
        ImageView snackPhotoImgView = (ImageView) convertView.findViewById(R.id.ivSnack);
        TextView snackMenu = (TextView) convertView.findViewById(R.id.txtSnack);
        TextView snackTime = (TextView) convertView.findViewById(R.id.txtSnackTime);
        ImageView btnSnackDel = (ImageView) convertView.findViewById(R.id.btnSnackDel);
		
        final SnackInfo snackInfo = mObjects.get(position);
        String snackPhoto = snackInfo.getSnackPhoto();
        snackMenu.setText(snackInfo.getSnackMenu());
        snackTime.setText(snackInfo.getSnackTime());
        InputFilter[] filters = new InputFilter[1]; 
		filters[0] = MainActivity.filterNotImoticon;
		snackTime.setFilters(filters);
		
		// An empty time hides the time view; a recycled row may still be GONE, so the else branch
		// restores VISIBLE.
		if(snackInfo.getSnackTime().equals("") || snackInfo.getSnackTime().length() < 1){
			snackTime.setVisibility(View.GONE);
		}else{
			snackTime.setVisibility(View.VISIBLE);
		}
			
        // The button carries its row position, which is read back when deletion is confirmed;
        // resetting it on every bind keeps a recycled row from deleting its previous entry.
        btnSnackDel.setTag(position);
        // Clear the previous row's photo Uri and click handler first, so if loading fails below
        // the row has neither.
        snackPhotoImgView.setTag(null);
        snackPhotoImgView.setOnClickListener(null);
        
        try{
        	if(snackPhoto!=null && !snackPhoto.equals("")){
	        	Uri uri = Uri.parse(snackPhoto);
	    		// getBitmap loads the whole image through the content resolver on the calling
	    		// thread; any failure lands in the catch and shows the placeholder.
	    		snackPhotoImgView.setImageBitmap(MediaStore.Images.Media.getBitmap(convertView.getContext().getContentResolver(), uri));
	    		snackPhotoImgView.setTag(uri);
	    		snackPhotoImgView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Uri uri = (Uri) v.getTag();
						LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		final View dialogView = inflater.inflate(R.layout.dialog_meal_photo, null);
			    		dialogView.setPadding(0, 0, 0, 0);
		    			AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setView(dialogView).create();
			    		
			    		dialog.show();
			    		
			    		// The dialog's content view is in place once show() has run, so the photo
			    		// view is looked up afterwards.
			    		ImageView meal_photo = (ImageView)dialog.findViewById(R.id.meal_photo_plus);
			    		
			    		try {
			    			meal_photo.setImageBitmap(MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri));
			    			meal_photo.setScaleType(ImageView.ScaleType.FIT_XY);
			    		}catch(Exception e) {
			    			Log.e("LIST_SNACK_ADAPTER", ""+e.getMessage());
			    		}
			    		
			    		dialog.setCanceledOnTouchOutside(true);
					}
				});
        	}else{
        		snackPhotoImgView.setImageResource(R.drawable.photo_image_x);
        	}
        }catch(Exception e){
        	snackPhotoImgView.setImageResource(R.drawable.photo_image_x);
        }
        
        btnSnackDel.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(final View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getString(R.string.app_name)).setMessage(mContext.getString(R.string.msg_delete));
				
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unboxing into an int makes remove pick the index overload: with three
						// entries and tag 1 the middle entry goes, and the rest re-bind at
						// positions 0 and 1.
						int position = (Integer) view.getTag();
						mObjects.remove(position);
						notifyDataSetChanged();
						
						// Keeps the health detail screen in step with the shortened list.
						MainActivity.getInstance().getmHealthFragment().getDetailFragment().updateList();
					}
				});
				
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
					
				AlertDialog dialog = builder.create();
				
				dialog.show();
			}
		});

        return convertView;
    }
}
