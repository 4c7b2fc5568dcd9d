package vision.labels;

/**
 * TFlite 模型加速器类型：CPU / NNAPI ( 或者说 NPU) / GPU
 */
public enum Accelerator {
    /**
     * Category maps CPU to XNNPACK; NNAPI and GPU each add a delegate.
     */
    CPU,
    NNAPI,
    GPU
}
