/*
 * Declares the single method through which a remote player's status changes arrive;
 * implementations may throw TException to signal failure.
 */
package app.player.rpc;

import org.apache.thrift.TException;

/**
 * Receives the status changes of a remote player: the uuid of the device the player runs on, its
 * status and the time that comes with the change. StatusCallbackService carries it over Thrift.
 */
public interface StatusCallback {

	public void onStatusChange(String deviceUuid, PlaybackStatus status, long dur) throws TException;
}
