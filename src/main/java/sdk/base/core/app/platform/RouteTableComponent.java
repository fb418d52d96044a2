/*
 * A platform component through which the platform's route table is reached.
 */
package sdk.base.core.app.platform;

import com.amazon.whisperlink.platform.PlatformComponent;
import com.amazon.whisperlink.platform.RouteTable;

public interface RouteTableComponent extends PlatformComponent {

    RouteTable getRouteTable();
}
