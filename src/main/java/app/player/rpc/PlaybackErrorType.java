/*
 * Maps the player's error and warning kinds to fixed i32 codes 0 to 5. findByValue scans values()
 * in order, so reading 4 gives ERROR_CHANNEL, and an unknown code such as 9 returns null instead
 * of throwing.
 */
package app.player.rpc;

import org.apache.thrift.TEnum;

/**
 * Error or warning the player reports with its state.
 * On the wire it is an i32, the value of each constant.
 */
@SuppressWarnings("all") public enum PlaybackErrorType implements TEnum {
	NONE(0),
	ERROR_CONTENT(1),
	WARNING_CONTENT(2),
	WARNING_BANDWIDTH(3),
	ERROR_CHANNEL(4),
	ERROR_UNKNOWN(5);

	private final int value;

	private PlaybackErrorType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The constant with this value, or null if there is none.
	 */
	public static PlaybackErrorType findByValue(int value) {
		for (PlaybackErrorType c : values()) {
			if (c.value == value) {
				return c;
			}
		}
		return null;
	}
}
