package editor;

public class GLRoot {
}
