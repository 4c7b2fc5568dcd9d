/*
 * Host contract: accepts a panel and a listener, and supplies a key and a title.
 */
package effect.parameter;

public interface PanelHost {
    void setPanel(ParameterOwner panel);
    void setCallback(ParameterListener callback);
    String getKey();
    String getTitle();
}
