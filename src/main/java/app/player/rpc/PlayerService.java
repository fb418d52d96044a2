package app.player.rpc;

import app.player.Callback;

/**
 * Service for playback control.
 */
@SuppressWarnings("all") public interface PlayerService {

	/**
	 * ***** Methods for controlling playback *****
	 */
	/**
   * Jump to given time. Exactly which time will be defined by mode.
   */
	public void seek(SeekMode mode, long time) throws PlayerException;

	/**
   * Start playback.
   */
	public void play() throws PlayerException;

	/**
   * Stop playback.
   */
	public void stop() throws PlayerException;

	/**
   * Pause playback.
   */
	public void pause() throws PlayerException;

	/**
   * Set if player shall be muted or not.
   */
	public void setMute(boolean mute) throws PlayerException;

	/**
   * Send a command to the player.
   */
	public void sendCommand(String command)  throws PlayerException;

	/**
   * Set volume.
   */
	public void setVolume(double volume) throws PlayerException;

	/**
   * Set interval in which position updates will be generated.
   */
	public void setPositionUpdateInterval(long interval) throws PlayerException;

	/**
   * Set which player style is used.
   */
	public void setPlayerStyle(String style)  throws PlayerException;

	/**
   * Set media source.
   */
	public void setMediaSource(String uri, String mime, boolean isLive,
			boolean isMonoscopic, String proxyUri) throws PlayerException;

	/**
	 * ***** Methods for information retrieval *****
	 */
	/**
   * Get current playback position.
   */
	public long getPosition() throws PlayerException;

	/**
   * Get duration of currently played media.
   */
	public long getDuration() throws PlayerException;

	/**
   * Get volume.
   */
	public double getVolume() throws PlayerException;

	/**
   * Checks if player is muted.
   * 
   * @return true, if player is muted, false otherwise.
   */
	public boolean isMute() throws PlayerException;

	/**
   * Get media information about played media.
   */
	public MediaInfo getMediaInfo()  throws PlayerException;

	/**
   * Get current playback status.
   */
	public PlaybackStatus getStatus() throws PlayerException;

	/**
   * Check whether mime is supported.
   * 
   * @return true if yes, false otherwise.
   */
	public boolean isMimeTypeSupported(String mime) throws PlayerException;

	/**
	 * ***** Callback methods *****
	 */
	/**
   * Add a status callback.
   */
	public void addStatusCallback(Callback statusCallback);

	/**
   * Remove a status callback.
   */
	public void removeStatusCallback(Callback statusCallback);

}
