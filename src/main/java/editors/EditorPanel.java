package editors;

public class EditorPanel {
}
