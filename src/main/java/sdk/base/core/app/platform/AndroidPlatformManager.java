/*
 * Adapts the platform manager to Android. initialize keeps the provider's Context before the base
 * initialization runs, and initializeComponents passes the platform's channels on to the
 * ChannelManager singleton. getVersion reads the version name through that Context. The inner
 * ServiceHost registers lists of services with the registry component that the running manager
 * holds.
 */
package sdk.base.core.app.platform;

import android.content.Context;
import android.content.pm.PackageManager;

import com.amazon.whisperlink.platform.Platform;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.PlatformProvider;
import com.amazon.whisperlink.platform.registry.AndroidServiceRegistry;

import java.util.List;

import sdk.base.core.channel.ChannelManager;
import sdk.base.core.port.provider.ProviderSupport;
import sdk.base.core.service.Service;
import sdk.base.core.util.Logger;

/**
 * The PlatformManager of Android applications: it hands the platform's channels to the
 * {@link ChannelManager} when the platform starts, and hosts services in the platform's registry.
 */
public class AndroidPlatformManager extends PlatformManager {
    /**
     * There is one host per manager; as an inner class it reaches the registry through this
     * manager's getComponent.
     */
    private final ServiceHost serviceHost = new ServiceHost();
    private Context context;

    /**
     * Registers services with the registry of the running platform.
     */
    public class ServiceHost {

        /**
         * Registers the services, and the services also offered through DIAL, with the platform's
         * registry, where the routers find them.
         */
        public void registerServices(List<Service> services, List<Service> dialServices) {
            // The registry component must be an AndroidServiceRegistry here; any other type throws
            // ClassCastException.
            AndroidServiceRegistry registry = (AndroidServiceRegistry) getComponent(ServiceRegistryComponent.class);
            for (Service service : services) {
                registry.registerService(service);
            }
            for (Service service : dialServices) {
                registry.registerService(service);
            }
            Logger.info("AndroidPlatformManager", "Hosting " + services.size() + " services and "
                    + dialServices.size() + " dial services");
        }
    }

    /**
     * @return the running manager
     */
    public static AndroidPlatformManager getManager() {
        // This cast holds only when the running platform manager is of this class.
        return (AndroidPlatformManager) getInstance();
    }

    public ServiceHost getServiceHost() {
        return serviceHost;
    }

    @Override
    protected <T extends Platform<?>> void initialize(PlatformProvider<T> connector) {
        // The context is stored before the base initialization, so getVersion, and anything that
        // initialization calls, finds it already set. The provider must also be a ProviderSupport.
        context = ((ProviderSupport) connector).getContext();
        super.initialize(connector);
    }

    @Override
    protected void initializeComponents() {
        // The channels are copied into the ChannelManager's array, so channels added later are not
        // seen there.
        ChannelManager.getInstance().setExternalChannels(channels.values());
    }

    /**
     * @return the application's version name, or null when it has none
     */
    @Override
    public String getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("AndroidPlatformManager", "No package info for " + context.getPackageName());
            return null;
        }
    }
}
