package sdk.base.core.data;

/**
 * A named value a service's description carries.
 */
public class Entry {
}
