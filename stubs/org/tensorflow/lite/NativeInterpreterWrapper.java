package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stands in for TensorFlow Lite's native interpreter (the JNI side of org.tensorflow.lite.Interpreter,
 * libtensorflowlite_jni), which is built for Android and can't load on this JVM; the served
 * Interpreter and support library run on top of it. The model is read in its plainest form: a text
 * whose first line is the input tensor's shape and whose second line is the output tensor's, both
 * float32. A run leaves every output value at zero, a score for no class.
 */
final class NativeInterpreterWrapper implements AutoCloseable {
    private final Tensor input;
    private final Tensor output;

    NativeInterpreterWrapper(ByteBuffer model, Interpreter.Options options) {
        byte[] bytes = new byte[model.remaining()];
        model.duplicate().get(bytes);
        String[] lines = new String(bytes, StandardCharsets.UTF_8).trim().split("\n");
        input = new Tensor(DataType.FLOAT32, shape(lines[0]));
        output = new Tensor(DataType.FLOAT32, shape(lines[1]));
    }

    private static int[] shape(String line) {
        String[] parts = line.trim().split("\\s+");
        int[] shape = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            shape[i] = Integer.parseInt(parts[i]);
        }
        return shape;
    }

    /**
     * Outputs are zeroed, not computed as in TensorFlow Lite.
     */
    void run(Object[] inputs, Map<Integer, Object> outputs) {
        for (Object out : outputs.values()) {
            ByteBuffer buffer = (ByteBuffer) out;
            while (buffer.hasRemaining()) {
                buffer.put((byte) 0);
            }
        }
    }

    /**
     * Index ignored; TensorFlow Lite rejects bad ones.
     */
    Tensor getInputTensor(int index) {
        return input;
    }

    Tensor getOutputTensor(int index) {
        return output;
    }

    @Override
    public void close() {
    }
}
