package sdk.base.core.data;

/**
 * Extra named data attached to a service's description.
 */
public class Extra {
    public final String name;
    public final String value;

    public Extra(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
