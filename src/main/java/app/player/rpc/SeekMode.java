/*
 * Defines the two seek modes with wire codes 0 and 1. findByValue maps a received i32 back by
 * scanning values() and returns null for any other number, for example -1.
 */
package app.player.rpc;

import org.apache.thrift.TEnum;

/**
 * How `seek` reads its time: from the start of the media or from the current position.
 * On the wire it is an i32, the value of each constant.
 */
@SuppressWarnings("all") public enum SeekMode implements TEnum {
	ABSOLUTE(0),
	RELATIVE(1);

	private final int value;

	private SeekMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The constant with this value, or null if there is none.
	 */
	public static SeekMode findByValue(int value) {
		for (SeekMode c : values()) {
			if (c.value == value) {
				return c;
			}
		}
		return null;
	}
}
