/*
 * Holds an int parameter's id, value and range, and lets an editor panel host it. getLabel and
 * toString join keyPrefix with the current value. getKey returns the per-instance type name,
 * getTitle the shared static caption name. setPanel and setCallback store the owner and listener.
 */
package effect.parameter;

public class BasicIntParameter implements PanelHost {
    public final int identifier;
    protected int value;
    protected String keyPrefix;
    protected int max= 100;
    protected int min= 0;

    public String getLabel(){
        return keyPrefix+value;
    }

    public BasicIntParameter(int identifier, int value, int min,int max) {
        this.identifier = identifier;
        this.value = value;
        this.min=min;
        this.max=max;
        // typeName is fixed per instance here, while getTitle returns the static TYPE_NAME, which
        // is not final and can be reassigned.
        typeName="BasicParameterInt";
    }
    public static String TYPE_NAME="ParameterCaption";
    protected ParameterOwner owner;
    protected ParameterListener listener;
    private final String typeName;

    @Override
    public String toString() {
        return getLabel();
    }

    @Override
    public void setCallback(ParameterListener listener){
        this.listener=listener;
    }

    /**
     * The type name, which tells the editor which control to build.
     */
    @Override
    public String getKey() {
        return typeName;
    }

    @Override
    public String getTitle() {
        return TYPE_NAME;
    }

    @Override
    public void setPanel(ParameterOwner owner){
        this.owner=owner;
    }
}
