/*
 * Pairs a label string with a confidence value and gets the label's category from LabelDictionary.
 * A null label gets the category "other".
 */
package vision.labels;

/*
声明一个封装预测结果的类
 */
public class Prediction {

    private final String label;
    private final float confidence;

    /*:构造函数，创建Prediction类的新实例时调用。它接受两个参数：label（标签字符串）和confidence（置信度浮点数，范围通常在0~1之间）
    * 接受两个参数并将它们分配给相应的成员变量
    * */
    public Prediction(String label, float confidence) {
        this.label = label;
        this.confidence = confidence;
    }

    /*获取类别的方法：根据预测的label参数调用LabelDictionary.categoryOf(label)来获取类别。
    categoryOf() 方法将根据标签返回一个描述类别的字符串*/
    public String getCategory() {
        return LabelDictionary.categoryOf(label);
    }

    public String getLabel() {
        return label;
    }

    public float getConfidence() {
        return confidence;
    }

    @Override
    public String toString() {
        // Scales confidence by 100 and shows one decimal: label "cat" with 0.873f gives "cat
        // (87.3%)" once the trailing space is trimmed. A null label leaves just "(87.3%)".
        return ((label!=null ? label + " " : "") + String.format("(%.1f%%) ",confidence * 100)).trim();
    }

}
