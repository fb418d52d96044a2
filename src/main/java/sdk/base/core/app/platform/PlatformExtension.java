package sdk.base.core.app.platform;

/**
 * An extension a platform provider offers, by name.
 */
public interface PlatformExtension {
}
