package sdk.base.core.data;

/**
 * Another service, by id, that a service's description names.
 */
public class ServiceEntry {
}
