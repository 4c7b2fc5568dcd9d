package representation;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;

import filter.FilterParameter;

/**
 * One filter of the editor's filter stack (RenderParams) with its parameters. The subclasses add
 * the parameters; this base holds what the stack, the categories and the editors need: the
 * filter and editor to use, the name and label, how it is shown and how it is replaced.
 */
public class EditorParams implements FilterParameter {
    /**
     * The priority field defaults to TYPE_NORMAL, so these type values also serve as priorities.
     */
    public static final int TYPE_BORDER = 1;
    public static final int TYPE_FX = 2;
    public static final int TYPE_WBALANCE = 3;
    public static final int TYPE_VIGNETTE = 4;
    public static final int TYPE_NORMAL = 5;
    public static final int TYPE_TINYPLANET = 6;
    public static final int TYPE_GEOMETRY = 7;

    private String name;
    private int priority = TYPE_NORMAL;
    private Class<?> filterClass;
    private Class<?> editorClass;
    private int filterType;
    private int textId;
    private int editorId;
    private int iconResId;
    private boolean showParameterValue = true;
    private boolean supportsPreview = false;
    private boolean removable = false;
    private boolean replaceable = true;
    private String serializationName;
    private long timestamp;
    private int mode;

    public EditorParams(String name) {
        this.name = name;
    }

    /**
     * A new instance of the same class with the same base fields and parameters.
     */
    public EditorParams copy() {
        EditorParams representation;
        try {
            // getConstructor finds only public constructors. The no-argument one is tried first,
            // then one taking the name.
            representation = getClass().getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            try {
                representation = getClass().getConstructor(String.class).newInstance(name);
            } catch (ReflectiveOperationException e2) {
                // Falls back to a plain EditorParams. Its useParameters does nothing, so only the
                // base fields reach the copy.
                representation = new EditorParams(name);
            }
        }
        // Runs after construction so the copied base fields overwrite whatever the constructor
        // set. The parameters follow separately.
        copyTo(representation);
        representation.useParameters(this);
        return representation;
    }

    /**
     * Copies the base fields into the target; subclasses that copy themselves also hand over
     * their parameters here.
     */
    protected void copyTo(EditorParams target) {
        // Every base field must be listed here, or copy() leaves it at the constructor's value.
        target.name = name;
        target.priority = priority;
        target.filterClass = filterClass;
        target.editorClass = editorClass;
        target.filterType = filterType;
        target.textId = textId;
        target.editorId = editorId;
        target.iconResId = iconResId;
        target.showParameterValue = showParameterValue;
        target.supportsPreview = supportsPreview;
        target.removable = removable;
        target.replaceable = replaceable;
        target.serializationName = serializationName;
        target.timestamp = timestamp;
        target.mode = mode;
    }

    /**
     * Takes the parameters (not the base fields) of another representation of the same filter.
     */
    public void useParameters(EditorParams other) {
    }

    /**
     * The same filter (same class, filter class and key), whatever its parameters: the stack holds
     * one representation per filter.
     */
    public boolean isSameFilter(EditorParams other) {
        // Needs the exact same class, so a subclass never matches its parent (a
        // TinyPlanetRepresentation and a BasicRepresentation differ). Null gives false.
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        // eq treats two null keys as equal.
        return other.filterClass == filterClass && eq(other.serializationName, serializationName);
    }

    /**
     * The same filter with the same base fields; subclasses also compare their parameters.
     */
    public boolean isSame(EditorParams other) {
        if (!isSameFilter(other)) {
            return false;
        }
        // The text, icon, editor class, flags and timestamp are not compared, so copies that
        // differ only in those still match.
        return other.priority == priority
                && other.filterType == filterType
                && other.editorId == editorId
                && other.mode == mode
                && eq(other.name, name);
    }

    /**
     * Whether the other has the same parameters; subclasses compare theirs.
     */
    public boolean hasEqualParameters(EditorParams other) {
        // The base form counts any non-null other as equal.
        return other != null;
    }

    /**
     * Whether the representation is edited in place by its editor (a caption's text).
     */
    public boolean isEditable() {
        return false;
    }

    /**
     * The same filter with the same parameters.
     */
    public final boolean same(EditorParams other) {
        // Final, so every caller gets the same answer as isSame, including the subclasses'
        // parameter checks.
        return isSame(other);
    }

    /**
     * Null-safe equality: two nulls are equal, and one null is unequal to anything else.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A filter that changes nothing with its current parameters.
     */
    public boolean isEmpty() {
        return false;
    }

    /**
     * Only one representation of this filter may stand in a stack.
     */
    public boolean isSingleInstance() {
        return true;
    }

    public boolean supportsReplace() {
        return replaceable;
    }

    public void setSupportsReplace(boolean value) {
        replaceable = value;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean value) {
        removable = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilterKey() {
        // The same value as the serialization name.
        return serializationName;
    }

    public String getSerializationName() {
        return serializationName;
    }

    public void setSerializationName(String serializationName) {
        this.serializationName = serializationName;
    }

    public Class<?> getFilterClass() {
        return filterClass;
    }

    public void setFilterClass(Class<?> filterClass) {
        this.filterClass = filterClass;
    }

    public Class<?> getEditorClass() {
        return editorClass;
    }

    public void setEditorClass(Class<?> editorClass) {
        this.editorClass = editorClass;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getTextId() {
        return textId;
    }

    public void setTextId(int textId) {
        this.textId = textId;
    }

    public int getEditorId() {
        return editorId;
    }

    public void setEditorId(int editorId) {
        this.editorId = editorId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public boolean showParameterValue() {
        return showParameterValue;
    }

    public void setShowParameterValue(boolean showParameterValue) {
        this.showParameterValue = showParameterValue;
    }

    public boolean supportsPreview() {
        return supportsPreview;
    }

    public void setSupportsPreview(boolean supportsPreview) {
        this.supportsPreview = supportsPreview;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The tool mode set by the panel (the brush's mosaic 0 or pen 3).
     */
    public int getToolMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void serialize(JsonWriter writer) throws IOException {
        // The base has no parameters, so it writes an empty object.
        writer.beginObject();
        writer.endObject();
    }

    public void deserialize(JsonReader reader) throws IOException {
        // Skips the whole next value, whatever its shape, so the reader stays in step with what
        // follows.
        reader.skipValue();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
