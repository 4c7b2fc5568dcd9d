/*
 * Builds puzzle layouts. createPieceTypes returns a new list holding every layout that
 * SecondaryLayouts gives for the count. createPiece maps a type and a style number to one layout
 * class and passes the count to its constructor. Type 0 chooses among the primary layouts, styles
 * 1 to 3. Any other type chooses among the secondary layouts, styles 1 to 9.
 */
package app.jigsaw;

import java.util.ArrayList;
import java.util.List;

import secondarylayout.SecondaryLayouts;
import secondarylayout.SecondaryLayoutThree;
import secondarylayout.SecondaryLayoutTwo;

/**
 * 拼图工厂类
 * <p>
 * 根据拼图类型和布局ID创建拼图布局对象，并提供可选的拼图布局列表。
 */
public class JigsawFactory {

    /**
     * 获取可选的拼图布局列表
     *
     * @param pieceCount 传给布局列表的参数
     * @return 拼图模板列表
     */
    public static List<puzzle.PuzzleLayout> createPieceTypes(int pieceCount) {
        List<puzzle.PuzzleLayout> pieceTypes = new ArrayList<>();

        // Copying into a new list lets the caller change the result without touching the list that
        // SecondaryLayouts returned.
        List<puzzle.PuzzleLayout> layouts = SecondaryLayouts.getLayouts(pieceCount);
        pieceTypes.addAll(layouts);

        return pieceTypes;
    }

    /**
     * 根据拼图类型创建具体的拼图对象
     *
     * @param type       拼图类型（0 使用第一组布局，其余使用第二组布局）
     * @param style      拼图布局ID
     * @param pieceCount 传给布局构造函数的参数
     * @return 拼图对象
     */
    public static puzzle.PuzzleLayout createPiece(int type, int style, int pieceCount) {
        if (type == 0) {
            if (style == 1) {
                return new primarylayout.PrimaryLayoutOne(pieceCount);
            } else if (style == 2) {
                return new primarylayout.PrimaryLayoutTwo(pieceCount);
            } else if (style == 3) {
                return new primarylayout.PrimaryLayoutThree(pieceCount);
            }
            // Any other style, including 0 or a negative number, falls back to the first primary
            // layout; for example, type 0 with style 5 gives PrimaryLayoutOne.
            return new primarylayout.PrimaryLayoutOne(pieceCount);
        } else {
            switch (style) {
                case 1:
                    return new secondarylayout.SecondaryLayoutOne(pieceCount);
                case 2:
                    return new SecondaryLayoutTwo(pieceCount);
                case 3:
                    return new SecondaryLayoutThree(pieceCount);
                case 4:
                    return new secondarylayout.SecondaryLayoutFour(pieceCount);
                case 5:
                    return new secondarylayout.SecondaryLayoutFive(pieceCount);
                case 6:
                    return new secondarylayout.SecondaryLayoutSix(pieceCount);
                case 7:
                    return new secondarylayout.SecondaryLayoutSeven(pieceCount);
                case 8:
                    return new secondarylayout.SecondaryLayoutEight(pieceCount);
                case 9:
                    return new secondarylayout.SecondaryLayoutNine(pieceCount);
                // Styles outside 1 to 9 fall back to the first secondary layout, so type 1 with
                // style 0 yields SecondaryLayoutOne.
                default:
                    return new secondarylayout.SecondaryLayoutOne(pieceCount);
            }
        }
    }
}
