// Stand-in of the app's server: the food recognizer's socket (port 30123, Java serialization).
// Through one ObjectOutputStream a client writes either the String "ModelInfo", answered with a
// ModelInfo written through a new ObjectOutputStream, then "Model" and "Label", each answered with
// the file's size as 4 bytes little-endian and then its bytes (RecognizerVersionActivity,
// ModelUpdateProgress); or LabelImage objects (ImageUploadProgress), each kept and answered with
// the line "true".
// The files are made at start from FOODS. label.txt: one food name a line, UTF-8. model.pb: the
// text graph that the TensorFlowInferenceInterface stand-in reads ('#' lines are comments; "Mul
// final_result"; then per label, in label order, "wR wG wB bias" applied to the mean of each fed
// channel, the app feeding (value - 128) / 128; final_result is the softmax). Each label scores
// highest on its food's colour.
package stubs.server;

import com.chironsoft.vo.LabelImage;
import com.chironsoft.vo.ModelInfo;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class Recognizer {
    public static final String VERSION = "1.0";
    /** The model's classes: food name and its typical colour (R, G, B). */
    private static final Object[][] FOODS = {
            {"김치찌개", 200, 60, 40}, {"비빔밥", 170, 130, 70}, {"바나나", 230, 200, 60},
            {"샐러드", 90, 160, 70}, {"쌀밥", 240, 240, 235}};
    private static final float SHARPNESS = 8f;

    public final byte[] model, labels;
    /** The images uploaded with their labels, oldest first. */
    public final List<LabelImage> uploads = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket mSocket;

    Recognizer() {
        StringBuilder m = new StringBuilder("# food recognizer stand-in model, version " + VERSION + "\nMul final_result\n");
        StringBuilder l = new StringBuilder();
        for (Object[] food : FOODS) {
            l.append(food[0]).append('\n');
            float norm = 0;
            for (int c = 1; c <= 3; c++) {
                float p = ((Integer) food[c] - 128) / 128f;
                norm += p * p;
                m.append(String.format(Locale.ROOT, "%.4f ", SHARPNESS * p));
            }
            m.append(String.format(Locale.ROOT, "%.4f\n", -SHARPNESS * norm / 2));
        }
        model = m.toString().getBytes(StandardCharsets.UTF_8);
        labels = l.toString().getBytes(StandardCharsets.UTF_8);
    }

    void start(int port) throws IOException {
        mSocket = new ServerSocket(port, 50, InetAddress.getByName(Server.HOST));
        Thread accept = new Thread(() -> {
            while (!mSocket.isClosed()) {
                try {
                    Socket client = mSocket.accept();
                    Thread serving = new Thread(() -> serve(client), "recognizer-client");
                    serving.setDaemon(true);
                    serving.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "recognizer");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() {
        try {
            if (mSocket != null) mSocket.close();
        } catch (IOException e) {
            Server.log("recognizer " + e);
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                Object msg = in.readObject();
                Server.log("recognizer " + (msg instanceof String ? msg : msg.getClass().getSimpleName()));
                if ("ModelInfo".equals(msg)) {
                    ObjectOutputStream info = new ObjectOutputStream(out);
                    info.writeObject(modelInfo());
                    info.flush();
                } else if ("Model".equals(msg) || "Label".equals(msg)) {
                    byte[] file = "Model".equals(msg) ? model : labels;
                    int n = file.length;
                    out.write(new byte[]{(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
                    out.write(file);
                    out.flush();
                } else if (msg instanceof LabelImage) {
                    uploads.add((LabelImage) msg);
                    out.write("true\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } else {
                    return;
                }
            }
        } catch (EOFException e) {
            // the client has closed
        } catch (Exception e) {
            Server.log("recognizer " + e);
        }
    }

    private ModelInfo modelInfo() {
        return new ModelInfo(VERSION);
    }
}
