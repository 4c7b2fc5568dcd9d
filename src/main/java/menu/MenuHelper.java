package menu;

/**
 * The activity's options-menu helper; the pages build their menus themselves, so it holds nothing.
 */
public class MenuHelper {
}
