// Stand-in for TensorFlow's Android inference library (TensorFlowInferenceInterface), whose native code
// can't run here. It reads a small text "graph" instead of a TensorFlow one:
//   lines starting with '#' are comments;
//   the first other line names the input and the output node, e.g. "Mul final_result";
//   each following line is one label's weights "wR wG wB bias", in the order of the label file.
// run() takes the fed image (interleaved R,G,B floats, already normalised by the caller), averages each
// colour channel into features f = (mR, mG, mB), and the output node holds
// softmax_i(wR*mR + wG*mG + wB*mB + bias) over the labels.
package org.tensorflow.contrib.android;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TensorFlowInferenceInterface {
    private final String mInputName;
    private final String mOutputName;
    private final List<float[]> mWeights = new ArrayList<>();
    private float[] mInput;
    private float[] mOutput;

    /** Reads the model from the stream and closes it. */
    public TensorFlowInferenceInterface(InputStream model) {
        String[] names = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(model, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.split("\\s+");
                if (names == null) {
                    names = parts;
                    continue;
                }
                float[] row = new float[4];
                for (int i = 0; i < 4; i++) row[i] = Float.parseFloat(parts[i]);
                mWeights.add(row);
            }
        } catch (IOException | RuntimeException e) {
            throw new RuntimeException("Failed to load the model", e);
        }
        if (names == null || names.length < 2 || mWeights.isEmpty()) throw new RuntimeException("Not a model");
        mInputName = names[0];
        mOutputName = names[1];
    }

    public void feed(String inputName, float[] src, long... dims) {
        if (!mInputName.equals(inputName)) throw new IllegalArgumentException("No input node named '" + inputName + "'");
        mInput = src.clone();
    }

    public void run(String[] outputNames) {
        for (String name : outputNames) {
            if (!mOutputName.equals(name)) throw new IllegalArgumentException("No output node named '" + name + "'");
        }
        if (mInput == null) throw new IllegalStateException("Nothing fed to '" + mInputName + "'");
        float[] mean = new float[3];
        for (int i = 0; i < mInput.length; i++) mean[i % 3] += mInput[i];
        for (int c = 0; c < 3; c++) mean[c] /= Math.max(1, mInput.length / 3);
        double[] logits = new double[mWeights.size()];
        double max = Double.NEGATIVE_INFINITY, sum = 0;
        for (int i = 0; i < logits.length; i++) {
            float[] w = mWeights.get(i);
            logits[i] = w[0] * mean[0] + w[1] * mean[1] + w[2] * mean[2] + w[3];
            max = Math.max(max, logits[i]);
        }
        for (int i = 0; i < logits.length; i++) sum += logits[i] = Math.exp(logits[i] - max);
        mOutput = new float[logits.length];
        for (int i = 0; i < logits.length; i++) mOutput[i] = (float) (logits[i] / sum);
        mInput = null;
    }

    /** Copies as many output values as dst holds. */
    public void fetch(String outputName, float[] dst) {
        if (!mOutputName.equals(outputName) || mOutput == null) throw new IllegalArgumentException("No output '" + outputName + "' has been run");
        System.arraycopy(mOutput, 0, dst, 0, Math.min(dst.length, mOutput.length));
    }

    public void close() {
        mWeights.clear();
        mInput = null;
        mOutput = null;
    }
}
