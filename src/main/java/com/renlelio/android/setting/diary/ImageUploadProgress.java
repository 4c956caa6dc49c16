/*
 * Uploads every meal photo that the meal table still lists as needing to be sent, over one socket
 * connection, while a horizontal progress dialog counts the items. For each meal it loads the
 * photo bitmap from its content URI, JPEG-encodes it, writes a LabelImage of menu and bytes as a
 * serialized object, then reads one reply line; only the reply "true" marks the meal as sent.
 * Dismissing the dialog clears the doing flag, and the loop stops before the next item. At the end
 * it shows a toast with the succeeded/total counts, refreshes NotSentActivity and closes the
 * dialog.
 */
package com.renlelio.android.setting.diary;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.chironsoft.vo.LabelImage;
import com.renlelio.android.component.ServerHost;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBMeal;
import com.renlelio.android.health.MealInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ImageUploadProgress extends AsyncTask<Void, Void, Boolean> {

    private ProgressDialog progress;
    /**
     * The unsent count supplied by the caller; it is the dialog maximum and the denominator in
     * every result toast.
     */
    private int total;
    /**
     * Counts every attempted item, including failed ones, while succeed counts only the items the
     * server acknowledged.
     */
    private int sent = 0;
    private int succeed = 0;
    /**
     * The dismiss listener writes this flag on the UI thread and the background loop reads it, so
     * it is volatile.
     */
    private volatile boolean doing = true;
    private NotSentActivity context;

    public ImageUploadProgress(NotSentActivity context, int total) {
        this.context = context;
        this.total = total;
        progress = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(total);
        progress.setMessage("업로드 중...");
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                doing = false;
            }
        });
        progress.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Socket socket = null;
        ObjectOutputStream oos = null;
        try {
            socket = new Socket();
            // Connecting gives up after 3 seconds; the 30-second read timeout then bounds each
            // wait for a reply line.
            socket.connect(new InetSocketAddress(ServerHost.host("203.0.113.10"), 30123), 3000);
            socket.setSoTimeout(30000);
            oos = new ObjectOutputStream(socket.getOutputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            TBMeal dbFood = DBHelper.useMeal(context);
            for (MealInfo info : dbFood.getNeedToSends()) {
                // The flag is checked once per item, so a cancel takes effect only between
                // uploads. Returning false with doing cleared selects the "stopped" toast.
                if (!doing) return false;
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(info.getMealPhoto()));
                    oos.writeObject(new LabelImage(info.getMealMenu(), bitmapToByteArray(bitmap)));
                    oos.flush();

                    Log.d("1", "connected");
                    String message = br.readLine();
                    Log.d("1", "receive: " + message);
                    if (message.equals("true")) {
                        dbFood.setSent(info.getMealKey());
                        succeed++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unreadable photo or a failed write skips only that item, but a read
                    // timeout is rethrown to the outer catch and ends the whole upload with false.
                    if (e instanceof SocketTimeoutException) throw e;
                }
                // The bar advances for failed items as well as sent ones.
                progress.setProgress(++sent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // The socket is closed on its own because oos is null when the connection failed
                // before the stream was created.
                if (oos != null) oos.close();
                if (socket != null) socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //bitmap을 byte배열로 변환
    public byte[] bitmapToByteArray(Bitmap $bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
        // Every photo is re-encoded as JPEG at quality 100, the highest setting, whatever its
        // stored format.
        $bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream) ;
        byte[] byteArray = stream.toByteArray() ;
        return byteArray ;
    }


    @Override
    protected void onPostExecute(Boolean success) {
        // A false result with doing still set means a connection or timeout failure; with doing
        // cleared it means the user dismissed the dialog.
        if(success){
            Toast.makeText(context, succeed + "/" + total + " 전송 완료", Toast.LENGTH_LONG).show();
        }
        else {
            if(doing) {
                Toast.makeText(context, "전송에 실패했습니다.\n" + succeed + "/" + total + " 전송", Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(context, "전송을 중단했습니다." + succeed + "/" + total + " 전송", Toast.LENGTH_LONG).show();
            }
        }

        // Reloads the unsent counts, so meals marked as sent drop out of the list behind the
        // dialog.
        context.refresh();
        progress.dismiss();
    }
}
