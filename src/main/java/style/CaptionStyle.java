package style;

public class CaptionStyle {
}
