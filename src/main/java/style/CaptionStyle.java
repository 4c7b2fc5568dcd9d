package style;

/**
 * The style template a caption was made from; a caption's copy keeps the same template.
 */
public class CaptionStyle {
}
