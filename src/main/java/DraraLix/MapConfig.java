package DraraLix;

/**
 * The configuration of a map and of the handlers that work with one: its initial capacity.
 */
public class MapConfig {
    private final int capacity;

    public MapConfig(int capacity) {
        // The capacity is stored as given, with no range check.
        this.capacity = capacity;
    }

    public int getCapacity() {
        return capacity;
    }
}
