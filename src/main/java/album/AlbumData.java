package album;

/**
 * One section of the album list: its title, how many albums it holds, and its kind.
 */
public class AlbumData {
    public enum AlbumType {
        SYSTEM, CUSTOM, OTHER, SMART, TRASH
    }

    private final String title;
    private final int count;
    private final AlbumType type;

    /**
     * Nothing is checked: a null title or type and any count are kept as given.
     */
    public AlbumData(String title, int count, AlbumType type) {
        this.title = title;
        this.count = count;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public AlbumType getType() {
        return type;
    }
}
