/*
 * create reads the labels and the graph once and sizes the output buffer to the label count, so
 * the model's output node must have exactly that many values. recognizeImage reuses its pixel,
 * input and output buffers on each call, so calls on one instance must not overlap. Each call
 * normalizes RGB, runs the graph and re-weights every probability by the Recognizer singleton's
 * eating counts. It then keeps scores of at least 1 percent after rescaling, sorted by weight, at
 * most five. close releases the inference session, after which the instance can't classify.
 */
package com.renlelio.android.health.classify;

import android.graphics.Bitmap;
import android.os.Environment;

import com.renlelio.android.component.Recognizer;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Food classifier over the model and labels downloaded to sefiles/model/. The model's
 * probabilities are weighted by how often the user has logged each food (Recognizer.counts), the
 * more so the smaller Recognizer.logOffset, and the best few are returned.
 */
public class TensorFlowImageClassifier implements Classifier {
	private static final int MAX_RESULTS = 5;
	private static final float THRESHOLD = 0.01f;

	private List<String> mLabels = new ArrayList<String>();
	private TensorFlowInferenceInterface mInference;
	private float[] mOutputs;
	private int[] mPixels = new int[Recognizer.INPUT_SIZE * Recognizer.INPUT_SIZE];
	private float[] mInput = new float[Recognizer.INPUT_SIZE * Recognizer.INPUT_SIZE * 3];

	public static TensorFlowImageClassifier create() {
		TensorFlowImageClassifier classifier = new TensorFlowImageClassifier();
		File dir = new File(Environment.getExternalStorageDirectory(), Recognizer.MODEL_DIR);
		try {
			// Blank lines take no index, as in Recognizer.refreshIndexes, so counts line up.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir, Recognizer.LABEL_FILE)), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					classifier.mLabels.add(line);
				}
			}
			reader.close();
			FileInputStream modelStream = new FileInputStream(new File(dir, Recognizer.MODEL_FILE));
			try {
				classifier.mInference = new TensorFlowInferenceInterface(modelStream);
			} finally {
				modelStream.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Problem reading the model", e);
		}
		// fetch fills this buffer in place, so its length must equal the output node's size.
		classifier.mOutputs = new float[classifier.mLabels.size()];
		return classifier;
	}

	@Override
	public List<Recognition> recognizeImage(Bitmap bitmap) {
		int size = Recognizer.INPUT_SIZE;
		// Only the top-left INPUT_SIZE by INPUT_SIZE region is read, so the bitmap must be at
		// least that large in both directions.
		bitmap.getPixels(mPixels, 0, size, 0, 0, size, size);
		for (int i = 0; i < mPixels.length; i++) {
			int pixel = mPixels[i];
			// Alpha is dropped and R, G and B are each mapped to (v - IMAGE_MEAN) / IMAGE_STD,
			// interleaved in the order the 1 x size x size x 3 feed expects.
			mInput[i * 3] = (((pixel >> 16) & 0xFF) - Recognizer.IMAGE_MEAN) / Recognizer.IMAGE_STD;
			mInput[i * 3 + 1] = (((pixel >> 8) & 0xFF) - Recognizer.IMAGE_MEAN) / Recognizer.IMAGE_STD;
			mInput[i * 3 + 2] = ((pixel & 0xFF) - Recognizer.IMAGE_MEAN) / Recognizer.IMAGE_STD;
		}
		mInference.feed(Recognizer.INPUT_NAME, mInput, 1, size, size, 3);
		mInference.run(new String[]{Recognizer.OUTPUT_NAME});
		mInference.fetch(Recognizer.OUTPUT_NAME, mOutputs);

		// weight = probability * log(offset + times eaten) / log(offset), then scaled to sum 1.
		Recognizer recognizer = Recognizer.getInstance();
		double[] weights = new double[mOutputs.length];
		double sum = 0;
		for (int i = 0; i < mOutputs.length; i++) {
			// A label past the end of counts counts as eaten zero times, so its factor is
			// log(offset) / log(offset) = 1; with an offset of 10 and a count of 90, the factor is
			// log(100) / log(10) = 2, doubling that probability.
			int count = i < recognizer.counts.length ? recognizer.counts[i] : 0;
			weights[i] = mOutputs[i] * Math.log(recognizer.logOffset + count) / Math.log(recognizer.logOffset);
			sum += weights[i];
		}

		List<Recognition> results = new ArrayList<Recognition>();
		for (int i = 0; i < mOutputs.length; i++) {
			// Dividing by sum rescales the weights to total 1; if sum is 0, every weight becomes 0
			// and falls below THRESHOLD, so the list is empty.
			double weight = sum > 0 ? weights[i] / sum : 0;
			if (weight >= THRESHOLD) {
				// The id is the label index as text; both the raw model probability and the
				// adjusted weight are passed, and only the weight decides the order.
				results.add(new Recognition(String.valueOf(i), mLabels.get(i), mOutputs[i], null, true, weight));
			}
		}
		Collections.sort(results, new Comparator<Recognition>() {
			@Override
			public int compare(Recognition a, Recognition b) {
				return Double.compare(b.weight, a.weight);
			}
		});
		// Copied out of subList so the returned list doesn't stay tied to the full results list.
		return results.size() > MAX_RESULTS ? new ArrayList<Recognition>(results.subList(0, MAX_RESULTS)) : results;
	}

	@Override
	public void close() {
		mInference.close();
	}
}
