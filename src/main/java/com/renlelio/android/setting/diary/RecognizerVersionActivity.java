/*
 * Shows the installed recognizer model version, asks a server for the latest one and offers to
 * download an update. onCreate starts a check at once by calling onClick on the update button; a
 * worker thread sends a request over a socket, reads one serialized ModelInfo through a
 * class-restricted stream and stores its major version in finalVersion. It then posts a message to
 * CheckHandler, which runs on the main thread, repaints the button and dismisses the progress
 * dialog. Once a check has found a different version, the same button opens a confirmation that
 * starts ModelUpdateProgress.
 */
package com.renlelio.android.setting.diary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chironsoft.vo.ModelInfo;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.Recognizer;
import com.renlelio.android.component.ServerHost;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;

public class RecognizerVersionActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Message codes the worker thread sends to CheckHandler.
     */
    static final int CHECK_VERSION = 1, CHECK_VERSION_FAILED = 2;

    RelativeLayout btnUpdate;
    TextView tvUpdate, tvVersion;
    ProgressDialog progress;
    Handler handler;
    /**
     * finalVersion is null until a check reads a ModelInfo; it is written on the worker thread and
     * read on the main thread after the handler message arrives.
     */
    String currentVersion, finalVersion;
    /**
     * Starts true so that the first tap runs a version check instead of an update.
     */
    boolean isLatest = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognizer_version);

        findViewById(R.id.btnBack).setOnClickListener(this);

        currentVersion = Recognizer.getInstance(this).getModelVersion();
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        btnUpdate = (RelativeLayout) findViewById(R.id.btnUpdate);
        tvUpdate = (TextView) findViewById(R.id.tvUpdate);
        btnUpdate.setOnClickListener(this);
        btnUpdate.setOnTouchListener(this);

        // Must come after currentVersion is set, because setIsLatest calls isEmpty on it; the
        // screen shows "latest" until a check says otherwise.
        setIsLatest(true);

        // Assigned before the check starts because the worker thread posts its result through this
        // handler, which is bound to the main thread's looper.
        handler = new CheckHandler(this);
        onClick(btnUpdate); // 버전 확인

        File path = new File(Environment.getExternalStorageDirectory(), "sefiles/model/");

        // If the model directory cannot be created, the method returns with a toast and the image
        // directory is not attempted.
        if (!path.exists()) {
            if (!path.mkdirs()) {
                BasicActivity.customToast.show("초기화에 실패했습니다.", Toast.LENGTH_LONG, "check");
                return;
            }
        }

        path = new File(Environment.getExternalStorageDirectory(), "sefiles/recog_images/");

        if (!path.exists()) {
            if (!path.mkdirs()) {
                BasicActivity.customToast.show("초기화에 실패했습니다.", Toast.LENGTH_LONG, "check");
            }
        }
    }

    void setIsLatest(boolean b) {
        isLatest = b;
        tvVersion.setText("현재 버전: " + (currentVersion.isEmpty() ? "-" : currentVersion));

        btnUpdate.setBackgroundResource(b ? R.drawable.round_color_gray : R.drawable.round_color_header);
        tvUpdate.setTextColor(b ? 0xffaaaaaa : Recognizer.colorHeader);
        tvUpdate.setText(b ? "현재 최신 버전입니다" : "최신 버전 업데이트");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.btnUpdate:
                // Runs a check when no server version is known or the last check matched;
                // otherwise asks to update. For example, current "3" and server "4.1" give
                // finalVersion "4", so isLatest becomes false and the next tap opens the dialog.
                if (finalVersion == null || isLatest) {
                    // The dialog is created once and reused; it cannot be cancelled, so the button
                    // cannot be tapped again while a check runs.
                    if (progress == null) {
                        progress = new ProgressDialog(this);
                        progress.setCancelable(false);
                        progress.setCanceledOnTouchOutside(false);
                    }

                    progress.setMessage("버전 확인 중...");
                    progress.show();

                    // Socket I/O runs off the main thread; results return only through the handler
                    // message.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Socket socket = null;
                            // Stays CHECK_VERSION unless an exception switches it to
                            // CHECK_VERSION_FAILED.
                            Message msg = new Message();
                            msg.what = CHECK_VERSION;

                            try {
                                socket = new Socket();
                                // Both the connection and each read give up after 3000 ms, and a
                                // timeout reports a failed check.
                                socket.connect(new InetSocketAddress(ServerHost.host("203.0.113.10"), 30123), 3000);
                                socket.setSoTimeout(3000);

                                // The request is the serialized string "ModelInfo"; the reply is
                                // read as a single object.
                                ObjectOutputStream objectOutputStream = new ObjectOutputStream(socket.getOutputStream());
                                objectOutputStream.writeObject("ModelInfo");
                                objectOutputStream.flush();

                                ObjectInputStream objectInputStream = new ObjectInputStream(socket.getInputStream()) {
                                    @Override
                                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                        // Every class in the stream must pass isModelInfoClass
                                        // before it is loaded, and proxy classes are always
                                        // rejected.
                                        if (!isModelInfoClass(desc.getName()))
                                            throw new InvalidClassException(desc.getName(), "Unexpected class");
                                        return super.resolveClass(desc);
                                    }

                                    @Override
                                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                                        throw new InvalidClassException("Unexpected proxy class");
                                    }
                                };
                                Object object = objectInputStream.readObject();

                                // A reply that is not a ModelInfo leaves finalVersion unchanged
                                // and still sends CHECK_VERSION.
                                if (object instanceof ModelInfo) {
                                    ModelInfo modelInfo = (ModelInfo) object;
                                    // Keeps only the part before the first dot, so "12.3" becomes
                                    // "12"; this is what gets compared with currentVersion.
                                    finalVersion = modelInfo.getModelVersion().split("\\.")[0];
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg.what = CHECK_VERSION_FAILED;
                            } finally {
                                try {
                                    socket.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Sent only after the socket has been closed, on success and on
                            // failure alike.
                            handler.sendMessage(msg);
                        }
                    }).start();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle(R.string.access_alarm);
                    // Confirmation before a large download, since it may use mobile data.
                    builder.setMessage("대용량의 파일을 다운로드합니다.\nWiFi 환경이 아닐 경우 데이터 요금이 부과될 수 있습니다.");
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 모델 파일 업데이트
                            ModelUpdateProgress model = new ModelUpdateProgress(RecognizerVersionActivity.this);
                            model.execute();
                        }
                    });
                    builder.create().show();
                }
        }
    }

    /**
     * Strips leading '[' markers, then accepts primitive arrays such as "[I" and rejects a bare
     * one-letter name. Object arrays must be wrapped as "L...;", and the class must lie in
     * ModelInfo's package or directly in java.lang. For example, "[Ljava.lang.String;" becomes
     * "java.lang.String", whose last dot is at index 9, equal to "java.lang".length(), so it
     * passes; "java.lang.reflect.Proxy" has its last dot at index 17 and fails.
     */
    private static boolean isModelInfoClass(String name) {
        String element = name;
        while (element.startsWith("[")) element = element.substring(1);

        // The reference comparison tells whether any '[' was stripped, since a substring taken
        // from a nonzero start is a new string object.
        if (element.length() == 1) return element != name; // 기본형 배열
        if (element != name) {
            if (!element.startsWith("L") || !element.endsWith(";")) return false;
            element = element.substring(1, element.length() - 1);
        }

        String modelInfoName = ModelInfo.class.getName();
        // The prefix keeps its trailing dot, so classes in that package and in its subpackages
        // pass, while a package that only shares the prefix without the dot does not.
        String voPackage = modelInfoName.substring(0, modelInfoName.lastIndexOf('.') + 1);

        if (element.startsWith(voPackage)) return true;
        return element.startsWith("java.lang.") && element.lastIndexOf('.') == "java.lang".length();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v == btnUpdate) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tvUpdate.setBackgroundResource(R.drawable.round_color_gray);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tvUpdate.setBackgroundResource(R.drawable.round_color_bg);
                    break;
            }
        }

        // Returning false lets the click listener still receive the tap after the press highlight
        // changes.
        return false;
    }

    /**
     * Holds the activity weakly so a pending message does not keep a finished screen alive; once
     * the activity is gone, messages are ignored.
     */
    static class CheckHandler extends Handler {

        WeakReference<RecognizerVersionActivity> activity;

        public CheckHandler(RecognizerVersionActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            RecognizerVersionActivity activity = this.activity.get();
            if (activity == null) return;

            switch (msg.what) {
                case CHECK_VERSION:
                    if (activity.finalVersion != null) {
                        // Compares whole strings, so a currentVersion of "3.0" never equals a
                        // finalVersion of "3" and the update is always offered.
                        activity.setIsLatest(activity.currentVersion.equals(activity.finalVersion));
                        BasicActivity.customToast.show("최신 버전: " + activity.finalVersion, Toast.LENGTH_LONG, "check");
                    }
                    break;

                case CHECK_VERSION_FAILED:
                    BasicActivity.customToast.show("버전 확인 실패", Toast.LENGTH_LONG, "check");
                    break;
            }

            // Dismissed after either outcome so the non-cancellable dialog does not block the
            // screen.
            if (activity.progress != null) activity.progress.dismiss();
        }
    }
}
