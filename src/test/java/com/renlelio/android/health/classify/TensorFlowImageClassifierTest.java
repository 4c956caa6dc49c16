/*
 * Checks that the classifier ranks the labels of a plain red photo by model confidence, then
 * reorders them by how often each label was eaten. setUp writes a three-label list and a three-row
 * matrix model into the emulated external storage, then resets the recognizer singleton's
 * per-label counts and offset rate. tearDown gives counts NUM_CLASSES entries again, so the shared
 * singleton matches the real model for later tests. Each test builds, uses and closes a fresh
 * classifier through classify.
 */
package com.renlelio.android.health.classify;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.renlelio.android.component.Recognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The food classifier ranks the model's labels for a photo, weighted by what the user eats. */
@RunWith(RobolectricTestRunner.class)
public class TensorFlowImageClassifierTest {
    private Bitmap mRedPhoto;

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Before
    public void setUp() throws Exception {
        // create() takes no path, so the label and model files must sit where the recognizer's
        // constants point.
        File dir = new File(Environment.getExternalStorageDirectory(), Recognizer.MODEL_DIR);
        dir.mkdirs();
        // Each label answers to one colour channel of the photo.
        write(new File(dir, Recognizer.LABEL_FILE), "사과\n\n시금치\n블루베리\n");
        write(new File(dir, Recognizer.MODEL_FILE), "Mul final_result\n1 0 0 0\n0 1 0 0\n0 0 1 0\n");
        mRedPhoto = Bitmap.createBitmap(Recognizer.INPUT_SIZE, Recognizer.INPUT_SIZE, Bitmap.Config.ARGB_8888);
        mRedPhoto.eraseColor(Color.RED);
        // One count per label; the test expects three results, so the blank line in the label file
        // is not one of them.
        Recognizer.getInstance().counts = new int[3];
        Recognizer.getInstance().setOffsetRate(3);
    }

    @After
    public void tearDown() {
        Recognizer.getInstance().counts = new int[Recognizer.NUM_CLASSES];
    }

    private static List<Classifier.Recognition> classify(Bitmap photo) {
        TensorFlowImageClassifier classifier = TensorFlowImageClassifier.create();
        List<Classifier.Recognition> results = classifier.recognizeImage(photo);
        classifier.close();
        return results;
    }

    @Test
    public void redPhotoIsAnAppleFirst() {
        List<Classifier.Recognition> results = classify(mRedPhoto);
        assertEquals(3, results.size());
        assertEquals("사과", results.get(0).getTitle());
        assertEquals("0", results.get(0).getId());
        // Channels normalised by mean and std 128: red (127/128, -1, -1), softmax 0.786 / 0.107 / 0.107.
        assertEquals(0.786, results.get(0).getConfidence(), 0.001);
        // With every count zero the weight equals the confidence, so at rate 3 an empty history
        // leaves the model's ranking as it is.
        assertEquals(0.786, results.get(0).weight, 0.001);
        assertEquals(0.107, results.get(1).weight, 0.001);
    }

    @Test
    public void oftenEatenFoodClimbsMoreAtAHigherRate() {
        Recognizer.getInstance().counts = new int[]{0, 200, 0};

        // Rate 6 (offset 2): spinach 0.107 * log2(202) outweighs the apple's 0.786.
        Recognizer.getInstance().setOffsetRate(6);
        List<Classifier.Recognition> results = classify(mRedPhoto);
        // Spinach's weight of 0.107 × 7.66 ≈ 0.82 beats the apple's 0.786 × log2(2) = 0.786, so
        // spinach ranks first.
        assertEquals("시금치", results.get(0).getTitle());
        // Reordering changes the weight only: spinach keeps its softmax confidence.
        assertEquals(0.107, results.get(0).getConfidence(), 0.001);

        // Rate 0 (offset 100): the same history barely counts.
        Recognizer.getInstance().setOffsetRate(0);
        // By the same formula at offset 100, the apple gets 0.786 × log2(100) ≈ 5.22 against
        // spinach's 0.107 × log2(300) ≈ 0.88.
        assertEquals("사과", classify(mRedPhoto).get(0).getTitle());
    }
}
