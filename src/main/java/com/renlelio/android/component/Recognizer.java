/*
 * Keeps one shared recognizer state: the label-to-index map read from a label file on external
 * storage, per-label counts from the meal database, the current and scaled bitmaps, and an offset
 * picked from a fixed table. getInstance(Context) must run before refreshIndexes or
 * getModelVersion, since both read the preferences it attaches. refreshIndexes sets NUM_CLASSES
 * and stores it as categoryNumber, which refreshCounts uses to size counts and getModelVersion
 * checks.
 */
package com.renlelio.android.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;

import com.renlelio.android.R;
import com.renlelio.android.database.DBHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class Recognizer {
    public static final int DEFAULT_MODEL_CLASSES = 1018;
    public static final String HOST = "203.0.113.10";
    public static final int PORT = 30123;

    /**
     * Starts at DEFAULT_MODEL_CLASSES and is replaced by refreshIndexes with the number of
     * non-blank label lines; being static, every user sees the new value.
     */
    public static int NUM_CLASSES = DEFAULT_MODEL_CLASSES;
    public static final int INPUT_SIZE = 299;
    public static final int IMAGE_MEAN = 128;
    public static final float IMAGE_STD = 128.0f;
    public static final String INPUT_NAME = "Mul";
    public static final String OUTPUT_NAME = "final_result";

    public static final String IMAGE_DIR = "sefiles/recog_images/";
    public static final String MODEL_DIR = "sefiles/model/";
    public static final String MODEL_FILE = "model.pb";
    public static final String LABEL_FILE = "label.txt";
    public static int colorHeader;
    private static Recognizer instance;
    public Map<String, Integer> labelIndexes;
    public Bitmap croppedBitmap;
    Bitmap bitmap;
    public Uri mImageCaptureUri;
    public int year, month, date, time;
    /**
     * Sized from NUM_CLASSES when the singleton is built; refreshCounts reallocates it, indexed by
     * the positions in labelIndexes.
     */
    public int[] counts = new int[NUM_CLASSES];
    public double logOffset = 10d;
    private final double offsets[] = {100d, 50d, 20d, 10d, 5d, 3d, 2d};
    public SharedPreferences preferences;

    /**
     * Builds the instance on the first call and returns that same one afterwards; preferences stay
     * null until getInstance(Context) runs.
     */
    public static Recognizer getInstance() {
        if (instance == null)
            instance = new Recognizer();
        return instance;
    }

    public static Recognizer getInstance(Context context) {
        instance = getInstance();
        colorHeader = ResourcesCompat.getColor(context.getResources(), R.color.recognizer_header, null);
        instance.preferences = context.getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return instance;
    }

    /**
     * Each non-blank line becomes a key for the next index, so blank lines take no index; e.g.
     * lines "rice", "", "soup" give rice=0, soup=1 and NUM_CLASSES=2. Keys are the untrimmed
     * lines, and a repeated line keeps its later index but still counts. A missing file or read
     * error becomes a RuntimeException.
     */
    public void refreshIndexes() {
        labelIndexes = new HashMap<>();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(new File(Environment.getExternalStorageDirectory(), MODEL_DIR + LABEL_FILE))));
            String line;
            int index = 0;
            while ((line = br.readLine()) != null) {
                if (line.trim().length() > 0) {
                    labelIndexes.put(line, index++);
                }
            }
            NUM_CLASSES = index;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("categoryNumber", NUM_CLASSES);
            editor.apply();
            br.close();
        } catch (IOException e) {
            throw new RuntimeException("Problem reading label file!", e);
        }
    }

    /**
     * Loads the label map first if needed, then copies each food's count to its label's position;
     * foods with no matching label are skipped and other labels stay 0.
     */
    public void refreshCounts(Context context) {
        if (labelIndexes == null) refreshIndexes();
        counts = new int[NUM_CLASSES];
        // This local map hides the counts field, which is why the loop writes through
        // Recognizer.this.counts.
        Map<String, Integer> counts = DBHelper.useMeal(context).getFoodCounts(false);
        for (String key : counts.keySet()) {
            Integer index = labelIndexes.get(key);
            if (index == null) continue;
            int value = counts.get(key);
            Recognizer.this.counts[index] = value;
        }
    }

    /**
     * Keeps the original and a copy scaled to width by height without filtering, stretched if the
     * aspect ratio differs.
     */
    public void setBitmap(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        Log.i("1", "(" + bitmap.getWidth() + "," + bitmap.getHeight() + ") -> (" + width + "," + height + ")");
        croppedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /**
     * Rates index the offsets table, e.g. rate 2 sets 20; an out-of-range rate returns false and
     * leaves logOffset unchanged.
     */
    public boolean setOffsetRate(int rate) {
        if (rate < 0 || rate >= offsets.length) return false;
        logOffset = offsets[rate];
        return true;
    }

    /**
     * Returns true below API 23, when context or permissions is null, or for an empty list;
     * otherwise false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns "로" when the last character is a Hangul syllable with no final consonant or with ㄹ
     * as final, else "으로". In the block U+AC00 to U+D7A3, (code - 0xAC00) % 28 is the
     * final-consonant index, 0 meaning none and 8 meaning ㄹ; e.g. 가 gives 0. An empty word throws.
     */
    @NonNull
    public static String josa로(String word) {
        char code = word.charAt(word.length() - 1);
        if (0xAC00 <= code && code <= 0xD7A3) {
            if (8 == ((code - 0xAC00) % 28) || 0 == ((code - 0xAC00) % 28))
                return "로";
        }
        return "으로";
    }

    /**
     * Returns the stored "version" only when both model and label files exist and categoryNumber
     * is positive; otherwise an empty string.
     */
    public String getModelVersion() {
        if (new File(Environment.getExternalStorageDirectory(), MODEL_DIR + MODEL_FILE).exists()
                && new File(Environment.getExternalStorageDirectory(), MODEL_DIR + LABEL_FILE).exists()
                && preferences.getInt("categoryNumber", 0) > 0) {
            return preferences.getString("version", "");
        } else {
            return "";
        }
    }
}
