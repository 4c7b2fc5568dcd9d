package org.tensorflow.lite;

/**
 * Stands in for TensorFlow Lite's Tensor, whose shape and type live on the native side: the tensors
 * of the interpreter stand-in (NativeInterpreterWrapper), with the members callers read.
 */
public final class Tensor {
    private final DataType dtype;
    private final int[] shape;

    Tensor(DataType dtype, int[] shape) {
        this.dtype = dtype;
        this.shape = shape;
    }

    public DataType dataType() {
        return dtype;
    }

    public int[] shape() {
        return shape.clone();
    }
}
