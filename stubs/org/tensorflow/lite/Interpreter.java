// Plain stand-in for TensorFlow Lite's Interpreter: the real runtime is a native library built for
// Android alone and cannot load on the JVM. It runs no network: it scores output i by the mean of
// input channel i (of a float RGB input), so that the app's own code runs on real input.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class Interpreter {
    public Interpreter(ByteBuffer model, Options options) {
    }

    public void run(Object input, Object output) {
        FloatBuffer pixels = ((ByteBuffer) input).asFloatBuffer();
        float[] scores = ((float[][]) output)[0];
        float[] sums = new float[3];
        int count = pixels.remaining() / 3;
        for (int i = 0; i < count * 3; i++) sums[i % 3] += pixels.get(i);
        for (int i = 0; i < Math.min(3, scores.length); i++) scores[i] = sums[i] / count;
    }

    public static class Options {
        public Options setNumThreads(int numThreads) {
            return this;
        }
    }
}
