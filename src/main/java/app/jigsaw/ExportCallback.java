package app.jigsaw;

/**
 * 拼图导出回调接口
 */
public interface ExportCallback {

    /**
     * 导出成功回调
     */
    void onSuccess();

    /**
     * 导出失败回调
     */
    void onError();
}
