package sdk.base.core.data;

/**
 * Extra named data attached to a service's description.
 */
public class Extra {
}
