package app.jigsaw;

/**
 * 拼图配置类（单例模式）
 * <p>
 * 维护拼图层级、风格类型以及当前选中的格子坐标（行、列），
 * 并提供配置的获取和设置方法。
 */
public class JigsawConfig {

    /**
     * 单例实例
     */
    private static volatile JigsawConfig instance;

    /**
     * 默认拼图层级
     */
    private final int defaultLevel = 6;

    /**
     * 当前拼图层级
     */
    private int level = 6;

    /**
     * 拼图风格类型
     */
    private int style;

    /**
     * 当前选中的格子行索引
     * 默认 -1 表示未选中状态
     */
    private int selectedRow = -1;

    /**
     * 当前选中的格子列索引
     * 默认 -1 表示未选中状态
     */
    private int selectedCol = -1;

    /**
     * 私有构造函数，外部通过 getInstance() 获取实例
     */
    private JigsawConfig() {
    }

    /**
     * 获取单例实例
     * 使用双重检查锁定确保线程安全
     *
     * @return 配置单例实例
     */
    public static JigsawConfig getInstance() {
        // The field is volatile, which keeps the double-checked lock from publishing an instance
        // that is only partly built.
        if (null == instance) {
            synchronized (JigsawConfig.class) {
                if (null == instance) {
                    instance = new JigsawConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前拼图层级
     *
     * @return 拼图层级
     */
    public int getLevel() {
        return level;
    }

    /**
     * 获取拼图风格类型
     *
     * @return 风格类型
     */
    public int getStyle() {
        return style;
    }

    /**
     * 获取当前选中的列索引
     *
     * @return 列索引（0-based）， -1 表示未选中
     */
    public int getSelectedCol() {
        return selectedCol;
    }

    /**
     * 获取当前选中的行索引
     *
     * @return 行索引（0-based）， -1 表示未选中
     */
    public int getSelectedRow() {
        return selectedRow;
    }

    /**
     * 将选中位置重置为第 0 行第 0 列
     */
    public void resetSelection() {
        // Unlike reset, this selects the first cell instead of clearing the selection to minus
        // one.
        this.selectedRow = 0;
        this.selectedCol = 0;
    }

    /**
     * 重置所有配置
     */
    public void reset() {
        this.style = 0;           // 重置风格
        this.level = defaultLevel; // 重置为默认层级6
        this.selectedRow = -1;    // 重置选中状态
        this.selectedCol = -1;    // 重置选中状态
    }

    /**
     * 设置拼图层级
     *
     * @param level 拼图层级
     */
    public void setLevel(int level) {
        // No range check is done on the level; callers must pass valid values.
        this.level = level;
    }

    /**
     * 设置拼图风格
     *
     * @param i 风格类型
     */
    public void setStyle(int i) {
        this.style = i;
    }

    /**
     * 设置选中的列索引
     *
     * @param position 列索引（0-based）
     */
    public void setSelectedCol(int position) {
        selectedCol = position;
    }

    /**
     * 设置选中的行索引
     *
     * @param position 行索引（0-based）
     */
    public void setSelectedRow(int position) {
        selectedRow = position;
    }
}
