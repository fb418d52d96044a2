/*
 * Maps the player's states to i32 codes 0 to 7 for the wire. findByValue finds the constant by a
 * linear scan, so reading 3 gives PLAYING and reading 8 gives null.
 */
package app.player.rpc;

import org.apache.thrift.TEnum;

/**
 * State of the player.
 * On the wire it is an i32, the value of each constant.
 */
@SuppressWarnings("all") public enum PlaybackState implements TEnum {
	NO_SOURCE(0),
	PREPARING_MEDIA(1),
	READY_TO_PLAY(2),
	PLAYING(3),
	PAUSED(4),
	SEEKING(5),
	FINISHED(6),
	ERROR(7);

	private final int value;

	private PlaybackState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The constant with this value, or null if there is none.
	 */
	public static PlaybackState findByValue(int value) {
		for (PlaybackState c : values()) {
			if (c.value == value) {
				return c;
			}
		}
		return null;
	}
}
