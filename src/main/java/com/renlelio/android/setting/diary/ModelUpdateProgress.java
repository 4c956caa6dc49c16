/*
 * Downloads a new recognizer model and its label file from the server under a progress dialog, and
 * swaps them in on success. The background step first requests a ModelInfo object, then requests
 * the model and the label file; each arrives as a 4-byte little-endian length followed by the raw
 * bytes and is written to a temporary file. Only after both files have arrived are the current
 * files moved to "before" names and the temporary files renamed to the live names. The stored
 * version and the Recognizer state are then refreshed. An exception while receiving deletes the
 * temporary files and leaves the live ones as they were. onPostExecute reports the result and
 * tells the activity whether it is at the latest version.
 */
package com.renlelio.android.setting.diary;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.chironsoft.vo.ModelInfo;
import com.renlelio.android.component.Recognizer;
import com.renlelio.android.component.ServerHost;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ModelUpdateProgress extends AsyncTask<Void, Void, Void> {
    /**
     * The size of the chunk read from the socket on each pass of the receive loop.
     */
    static final int BUF_SIZE = 1024;

    private ProgressDialog progress;
    private RecognizerVersionActivity context;
    /**
     * The dialog maximum (100,000,000) used until a length header is read; receiveAndSaveFile
     * overwrites it for each file.
     */
    int total = 100 * 1000 * 1000;
    private BufferedInputStream bis;
    private ObjectOutputStream oos;
    private InputStream is;
    /**
     * The dialog's dismiss listener clears this flag to cancel. doInBackground also clears it
     * before returning, so the normal dismiss in onPostExecute does not show the "stopped" toast.
     */
    private boolean doing = true;
    private boolean success = false;
    private Socket socket = null;

    public ModelUpdateProgress(RecognizerVersionActivity context) {
        this.context = context;
        progress = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.e("test", "onPreExecute");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(total);
        progress.setMessage("다운로드 중...");
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This toast appears only when the user dismisses the dialog while the download is
                // still running.
                if (doing) {
                    Toast.makeText(context, "모델 업데이트 중지", Toast.LENGTH_LONG).show();
                    doing = false;
                }
            }
        });
        progress.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Log.e("test", "doInBackground");
        doing = true;

        // temp.pb and temp.txt receive the download, model.pb and label.txt are the live files,
        // and before.pb and before.txt keep the previous pair.
        File dirFile = new File(Environment.getExternalStorageDirectory(), "sefiles/model/");
        File beforeTempFile = new File(dirFile, "temp.pb");
        File beforeLabelTempFile = new File(dirFile, "temp.txt");

        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ServerHost.host("203.0.113.10"), 30123), 3000);
            socket.setSoTimeout(30000);
            oos = new ObjectOutputStream(socket.getOutputStream());
            is = socket.getInputStream();

            ModelInfo modelInfo = (ModelInfo) receiveObject("ModelInfo");
            // Keeps only the part before the first dot, e.g. "3.2.1" becomes "3".
            context.finalVersion = modelInfo.getModelVersion().split("\\.")[0];

            // 모델 파일 받기
            bis = new BufferedInputStream(is);
            // Both files are read through the same buffered stream, because buffering can pull in
            // bytes that belong to the label file.
            receiveAndSaveFile("Model", beforeTempFile, true);

            // 레이블 파일 받기
            receiveAndSaveFile("Label", beforeLabelTempFile, false);

            /**************** 업데이트 성공 ****************/
            File before = new File(dirFile, "before.pb");
            File beforeLabel = new File(dirFile, "before.txt");

            File cur = new File(dirFile, "model.pb");
            File curLabel = new File(dirFile, "label.txt");

            // Rename tempModels to final Models
            if (before.exists()) before.delete();
            // The live pair is moved to the before names first, as a backup; any old backup is
            // deleted beforehand so the rename has no existing target.
            cur.renameTo(before);

            if (beforeLabel.exists()) beforeLabel.delete();
            curLabel.renameTo(beforeLabel);

            if (cur.exists()) cur.delete();
            // The temporary files take the live names only after both have been fully received.
            beforeTempFile.renameTo(cur);

            if (curLabel.exists()) curLabel.delete();
            beforeLabelTempFile.renameTo(curLabel);

            Recognizer reg = Recognizer.getInstance();

            // The new version is saved to the Recognizer preferences, so it persists beyond this
            // screen.
            context.currentVersion = context.finalVersion;
            SharedPreferences.Editor editor = reg.preferences.edit();
            editor.putString("version", context.currentVersion);
            editor.apply();
            reg.refreshIndexes();
            reg.refreshCounts(context);

            success = true;
            /**************** 업데이트 성공 ****************/
        } catch (Exception e) {
            e.printStackTrace();

            // Only the temporary files are removed here; a download that fails leaves model.pb and
            // label.txt in place.
            if (beforeTempFile.exists()) beforeTempFile.delete();
            if (beforeLabelTempFile.exists()) beforeLabelTempFile.delete();
        } finally {
            try {
                // Closing the socket also closes the streams obtained from it, oos, is and bis.
                socket.close(); // 소켓 닫기
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        doing = false;
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // After a successful update currentVersion equals finalVersion, so the flag is true. After
        // a failure the old version is compared with the server's version, if ModelInfo was
        // received.
        context.setIsLatest(context.currentVersion.equals(context.finalVersion));

        progress.dismiss();
        if (success) {
            Toast.makeText(context, "업데이트가 완료되었습니다.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "업데이트에 실패했습니다.", Toast.LENGTH_LONG).show();
        }
    }


    private void sendMessage(Object msg) throws Exception {
        oos.writeObject(msg);
        oos.flush();
    }

    /**
     * Sends one request and reads exactly one serialized reply. A new ObjectInputStream is built
     * on the raw socket stream for each call, and resolveClass refuses any class that
     * isProtocolClass rejects before that class is loaded.
     */
    private Object receiveObject(Object msg) throws Exception {
        sendMessage(msg);
        ObjectInputStream ois = new ObjectInputStream(is) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isProtocolClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in model info");
                }
                return super.resolveClass(desc);
            }
        };
        return ois.readObject();
    }

    /**
     * Accepts classes in ModelInfo's package, top-level java.lang classes, arrays of either, and
     * primitive arrays. For example, "[I" strips to "I" of length 1 and passes;
     * "[Ljava.lang.String;" becomes "java.lang.String" and passes; "java.lang.reflect.Method"
     * fails because a dot follows the prefix.
     */
    private static boolean isProtocolClass(String name) {
        String type = name;
        while (type.startsWith("[")) type = type.substring(1);
        if (type.length() != name.length()) {
            // A single remaining character after the brackets is a primitive array type such as
            // int[].
            if (type.length() == 1) return true;
            if (!type.startsWith("L") || !type.endsWith(";")) return false;
            type = type.substring(1, type.length() - 1);
        }
        String voClass = ModelInfo.class.getName();
        // The prefix keeps its trailing dot, so a package whose name only begins with the same
        // text does not match.
        String voPackage = voClass.substring(0, voClass.lastIndexOf('.') + 1);
        if (type.startsWith(voPackage)) return true;
        return type.startsWith("java.lang.") && type.indexOf('.', "java.lang.".length()) < 0;
    }

    /**
     * 파일을 받아서 저장한다.
     * 받기를 실패하면 Exception을 발생시킨다.
     *
     * @param msg          파일 요청 메시지
     * @param file         저장할 파일
     * @param setMaxSizeProgress ProgressDialog에 최대값과 진행 상황을 표시할지 여부
     * @throws Exception
     */
    private void receiveAndSaveFile(Object msg, File file, boolean setMaxSizeProgress) throws Exception {
        sendMessage(msg);

        byte[] buffer = new byte[BUF_SIZE];
        // 파일 크기 받기 : 렌덤 액세스 불가능한 네트워크 버퍼에서 첫 4byte를 파일 크기로 규정한다.
        if (bis.read(buffer, 0, 4) < 4) throw new Exception();    // 4 바이트를 못읽었으면 에러
        // Assembles the length as little-endian, and the masks undo sign extension of negative
        // bytes. For example, bytes 0x10, 0x27, 0x00, 0x00 give 16 + 9984 = 10000.
        total = (int) (buffer[0] & 0x000000ff) + ((buffer[1] << 8) & 0x0000ff00) + ((buffer[2] << 16) & 0x00ff0000) + ((buffer[3] << 24) & 0xff000000);
        // Only the model download drives the bar; the label length still replaces total.
        if (setMaxSizeProgress) progress.setMax(total);

        // 파일 저장
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            int size = 0, dataSize;
            // The loop stops once total bytes have been written or the stream reports no more
            // data.
            while (size < total && (dataSize = bis.read(buffer, 0, buffer.length)) > 0) {
                // Throwing rather than breaking makes doInBackground treat a cancel as a failure,
                // so the temporary files are deleted.
                if (!doing) throw new Exception();

                bos.write(buffer, 0, dataSize);
                size += dataSize;

                if (setMaxSizeProgress) progress.setProgress(size);
            }
            bos.flush();
        } finally {
            // The file is closed even when the transfer throws, so the failure path can delete it.
            bos.close();
        }
    }
}
