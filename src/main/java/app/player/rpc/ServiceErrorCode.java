/*
 * Lists the failure codes a PlayerException carries, sent as i32 values 0 to 2. findByValue turns
 * a received value back into its constant and returns null outside that range, for example for 3.
 */
package app.player.rpc;

import org.apache.thrift.TEnum;

/**
 * Why a PlayerService call failed.
 * On the wire it is an i32, the value of each constant.
 */
@SuppressWarnings("all") public enum ServiceErrorCode implements TEnum {
	INVALID_ARGUMENT(0),
	INVALID_STATE(1),
	INTERNAL_ERROR(2);

	private final int value;

	private ServiceErrorCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The constant with this value, or null if there is none.
	 */
	public static ServiceErrorCode findByValue(int value) {
		for (ServiceErrorCode c : values()) {
			if (c.value == value) {
				return c;
			}
		}
		return null;
	}
}
