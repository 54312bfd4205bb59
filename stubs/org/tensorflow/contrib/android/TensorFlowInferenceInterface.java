// Stand-in for TensorFlow's Android inference engine, whose native library loads only on Android.
// It opens the model file from the assets and fails, as the engine does, when it is missing. The
// shipped model files are placeholders with no weights, so the graph is taken as the identity:
// what is fetched is what was fed.
package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import java.io.IOException;

public class TensorFlowInferenceInterface {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private float[] input;
    private float[] output;

    public TensorFlowInferenceInterface(AssetManager assetManager, String model) {
        try {
            assetManager.open(model.substring(ASSET_PREFIX.length())).close();
        } catch (IOException e) {
            throw new RuntimeException("Failed to load model from '" + model + "'", e);
        }
    }

    /**
     * The name and dims are ignored here, while the engine builds its input tensor from them.
     */
    public void feed(String inputName, float[] src, long... dims) {
        input = src.clone();
    }

    public void run(String[] outputNames, boolean enableStats) {
        output = input;
    }

    /**
     * Any outputName returns the fed array.
     */
    public void fetch(String outputName, float[] dst) {
        System.arraycopy(output, 0, dst, 0, dst.length);
    }

    public void close() {
        input = null;
        output = null;
    }
}
