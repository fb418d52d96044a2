package sdk.base.core.data;

/**
 * A named value a service's description carries.
 */
public class Entry {
    public final String name;
    public final String value;

    public Entry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
