/*
 * Records the hardware and OS strings of a device, set once in the constructor, plus optional
 * extended info that can be attached afterwards.
 */
package sdk.base.core.data;

/**
 * The hardware a device runs on. Kept with the local Device only; it is not sent on the wire.
 */
public class HardwareInfo {

	public final String deviceClass;
	public final String platform;
	public final String manufacturer;
	public final String model;
	public final String osVersion;
	public final String osBuild;
	/**
	 * Not final, and null until setExtendedInfo is called.
	 */
	public ExtendedInfo extendedInfo;

	public HardwareInfo(String deviceClass, String platform, String manufacturer, String model,
			String osVersion, String osBuild) {
		this.deviceClass = deviceClass;
		this.platform = platform;
		this.manufacturer = manufacturer;
		this.model = model;
		this.osVersion = osVersion;
		this.osBuild = osBuild;
	}

	public void setExtendedInfo(ExtendedInfo extendedInfo) {
		this.extendedInfo = extendedInfo;
	}
}
