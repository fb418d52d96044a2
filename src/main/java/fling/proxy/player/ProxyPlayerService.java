/*
 * Exposes a local media player as a remote player service: each RPC method forwards to the wrapped
 * LocalPlayer and turns its exceptions into PlayerException codes (IllegalArgumentException gives
 * INVALID_ARGUMENT, IllegalStateException gives INVALID_STATE, anything else INTERNAL_ERROR).
 * Remote status callbacks enter through addStatusCallback, which installs one listener on the
 * player the first time. Each player status change is converted to a PlaybackStatus and queued
 * through the executor handle, one task per registered callback. The callbackCounts map, guarded
 * by lock, is shared by registration, removal and delivery, and records consecutive connection
 * failures. Usage metrics are recorded when callbacks are added and when a media source is set.
 */
package fling.proxy.player;

import android.content.Context;
import android.util.Log;

import app.player.rpc.PlaybackErrorType;
import app.player.rpc.ServiceErrorCode;
import app.player.rpc.PlayerException;
import app.player.rpc.MediaInfo;
import app.player.rpc.SeekMode;
import app.player.rpc.PlaybackState;
import app.player.rpc.PlaybackStatus;
import sdk.remote.link.rpc.media.player.StatusCallbackService.ClientFactory;
import app.player.rpc.StatusCallback;
import app.player.rpc.PlayerService;
import sdk.remote.link.rpc.media.player.PlayerProcessor;
import app.player.Callback;
import app.exception.ConnectionException;
import sdk.remote.link.service.ServiceHost;
import sdk.remote.link.util.CallbackInvoker;
import sdk.remote.link.util.Utils;
import sdk.remote.receiver.media.core.metrics.StatsLogger;

import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.whisperplay.fling.media.service.LocalPlayer;
import com.amazon.whisperplay.fling.media.service.PlayerStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.transport.TTransportException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built by WPReceiverAdaptor.startService, which sets its executor handle before any callback can
 * be queued.
 */
class ProxyPlayerService extends ServiceHost implements PlayerService {

    /**
     * The wrapped player; every RPC method in this class delegates to it.
     */
    private final LocalPlayer player;
    private Context context;
    /**
     * One factory shared by every status notification to build the StatusCallback client for each
     * delivery.
     */
    private final ClientFactory clientFactory = new ClientFactory();
    /**
     * The single listener attached to the player while at least one status callback is registered,
     * and null otherwise; it is only changed inside the synchronized add and remove methods.
     */
    private LocalPlayer.StatusListener statusListener;
    /**
     * Guards callbackCounts; because each delivery task holds it for the whole connect and send,
     * deliveries run one at a time even on a multi-threaded executor.
     */
    private Object lock = new Object();
    /**
     * A key is present while the callback is registered here; its value counts consecutive
     * connection failures of the counted types and goes back to 0 after any successful delivery.
     */
    private Map<Callback, Integer> callbackCounts = new HashMap<Callback, Integer>();

    /**
     * A new reporter is created for each use; each counter it records has the value 1, so every
     * distinct name becomes its own counter.
     */
    private class MetricsReporter {
        private final MetricsFactory metricsFactory;

        private MetricsReporter(Context appContext) {
            // recordMetric checks this for null and only logs when no factory was returned.
            metricsFactory = AndroidMetricsFactoryImpl.getInstance(appContext);
        }

        private void recordMetric(String metricName) {
            if (metricsFactory == null) {
                Log.e("MetricsClient", "Unable to set up event factory");
                return;
            }
            MetricEvent event = metricsFactory.createConcurrentMetricEvent("AmazonFling", "AmazonFlingMetrics");
            // Whitespace and commas become underscores, e.g. "DeviceModel: X1, v2" becomes
            // "DeviceModel:_X1__v2".
            event.addCounter(metricName.replaceAll("\\s|,", "_"), 1.0);
            metricsFactory.record(event);
            Log.d("MetricsClient", "M-Event flushed");
        }

        /**
         * A null string records nothing; a string that fails to parse still records all six values
         * as "Unknown", because the exception leaves the defaults in place.
         */
        private void reportDeviceInfo(String json) {
            String sdkver = "Unknown";
            String pkname = "Unknown";
            String osver = "Unknown";
            String model = "Unknown";
            String manuf = "Unknown";
            String uuid = "Unknown";
            if (json != null) {
                try {
                    JSONObject jsonO = new JSONObject(json);
                    manuf = jsonO.optString("Manufacturer", "Unknown");
                    model = jsonO.optString("DeviceModel", "Unknown");
                    osver = jsonO.optString("OSVersion", "Unknown");
                    pkname = jsonO.optString("PackageName", "Unknown");
                    sdkver = jsonO.optString("FlingSDKVersion", "Unknown");
                    uuid = jsonO.optString("Uuid", "Unknown");
                } catch (JSONException e) {
                    Log.d("MetricsClient", "Exception with writing FlingEvent");
                }
                // Uuid is not made into a counter; it only goes to StatsLogger below.
                recordMetric("Manufacturer: " + manuf);
                recordMetric("DeviceModel: " + model);
                recordMetric("OSVersion: " + osver);
                recordMetric("PackageName: " + pkname);
                recordMetric("FlingSDKVersion: " + sdkver);
                StatsLogger.record("Manufacturer", manuf);
                StatsLogger.record("DeviceModel", model);
                StatsLogger.record("OSVersion", osver);
                StatsLogger.record("PackageName", pkname);
                StatsLogger.record("FlingSDKVersion", sdkver);
                StatsLogger.record("Uuid", uuid);
            }
        }
    }

    /**
     * No listener is attached to the player here; that waits for the first addStatusCallback.
     */
    ProxyPlayerService(Context c, String serviceName, LocalPlayer player) {
        super(serviceName);
        this.context = c;
        this.player = player;
    }

    /**
     * Error conditions not listed here fall through to NONE. A null condition throws
     * NullPointerException from the enum switch, which getStatus reports as INTERNAL_ERROR.
     */
    private PlaybackErrorType toErrorType(PlayerStatus.ErrorCondition error) {
        final PlaybackErrorType e;
        switch (error) {
            case ErrorContent:
                e = PlaybackErrorType.ERROR_CONTENT;
                break;
            case WarningContent:
                e = PlaybackErrorType.WARNING_CONTENT;
                break;
            case WarningBandwidth:
                e = PlaybackErrorType.WARNING_BANDWIDTH;
                break;
            case ErrorChannel:
                e = PlaybackErrorType.ERROR_CHANNEL;
                break;
            case ErrorUnknown:
                e = PlaybackErrorType.ERROR_UNKNOWN;
                break;
            default:
                e = PlaybackErrorType.NONE;
        }
        return e;
    }

    /**
     * Unlike toErrorType, an unmatched state maps to ERROR rather than to a neutral value.
     */
    private PlaybackState toPlaybackState(PlayerStatus.State state) {
        final PlaybackState s;
        switch (state) {
            case NoSource:
                s = PlaybackState.NO_SOURCE;
                break;
            case PreparingMedia:
                s = PlaybackState.PREPARING_MEDIA;
                break;
            case ReadyToPlay:
                s = PlaybackState.READY_TO_PLAY;
                break;
            case Playing:
                s = PlaybackState.PLAYING;
                break;
            case Paused:
                s = PlaybackState.PAUSED;
                break;
            case Seeking:
                s = PlaybackState.SEEKING;
                break;
            case Finished:
                s = PlaybackState.FINISHED;
                break;
            case Error:
                s = PlaybackState.ERROR;
                break;
            default:
                s = PlaybackState.ERROR;
                break;
        }
        return s;
    }

    @Override
    public TProcessor getProcessor() {
        // The processor dispatches incoming RPC calls to this object's PlayerService methods.
        return new PlayerProcessor<>(this);
    }

    /**
     * Only queues work: one task per callback registered under intf, delivered later on executor
     * threads. The method is synchronized on this instance, like addStatusCallback and
     * removeStatusCallback.
     */
    protected synchronized <N, T extends TServiceClient> void invokeCallbacks(Class<?> intf, TServiceClientFactory<T> factory,
            CallbackInvoker.ResultHandler<N> runner) {
        if (null == executorHandle) {
            initExecutor();
        }
        Set<Callback> callbacks = callbackRegistry.getCallbacks(intf);
        Log.d("ProxyPlayerService", "Invoke callback, number of callbacks=" + callbacks.size());
        for (Callback cb : callbacks) {
            notifyCallback(intf, cb, factory, runner);
        }
    }

    /**
     * If the handle refuses the task with TTransportException, for example before the adaptor's
     * executor exists, this notification is logged and dropped with no retry.
     */
    protected final <N, T extends TServiceClient> void notifyCallback(final Class<?> intf, final Callback cb,
            final TServiceClientFactory<T> factory, final CallbackInvoker.ResultHandler<N> runner) {
        if (null == executorHandle) {
            initExecutor();
        }
        try {
            executorHandle.execute(new Runnable() {
                @Override
                public void run() {
                    // Check, delivery and count updates all happen under lock, so the key found by
                    // the check cannot be removed by removeStatusCallback before
                    // callbackCounts.get(cb) below reads it.
                    synchronized (lock) {
                        // Delivery is skipped when the callback was removed after this
                        // notification was queued: no longer registered for intf or counted.
                        if (callbackRegistry.contains(intf, cb) && callbackCounts.containsKey(cb)) {
                            // A fresh invoker per delivery; the finally block closes it on success
                            // and on every failure path.
                            CallbackInvoker<N, T> invoker = new CallbackInvoker<N, T>(cb, factory);
                            try {
                                N result = invoker.connect();
                                runner.invoke(result);
                                // Resetting to 0 after a success means only an unbroken run of
                                // failures can remove the callback.
                                callbackCounts.put(cb, 0);
                            } catch (ConnectionException e) {
                                Log.e("ProxyPlayerService", "Exception, when attempting to connect to callback:" + Utils.describeCallback(cb) + ", reason="
                                        + e.getType() + ", message=" + e.getMessage());
                                // Drop the callback once it has failed to connect more than 10 times in a row
                                if (e.getType() == 1006
                                        || e.getType() == 1003
                                        || e.getType() == TTransportException.NOT_OPEN) {
                                    // Trace: from 0 the count goes 1, 2, …, 11, and the 11th
                                    // failure in a row removes the callback. ConnectionException
                                    // types other than these three are only logged and leave the
                                    // count as it is.
                                    callbackCounts.put(cb, callbackCounts.get(cb) + 1);
                                    if (callbackCounts.get(cb) > 10) {
                                        Log.e("ProxyPlayerService", "Remove callback from deviceCallbackRegistry.");
                                        callbackRegistry.remove(intf, cb);
                                        callbackCounts.remove(cb);
                                    }
                                }
                            } catch (TTransportException e) {
                                // Transport failures here are logged only and do not add to the
                                // failure count.
                                Log.e("ProxyPlayerService", "Exception, when attempting to connect to callback:" + Utils.describeCallback(cb) + ", reason="
                                        + e.getType() + ", message=" + e.getMessage());
                            } catch (Exception e) {
                                // Includes TException thrown by runner.invoke; it is logged and
                                // the count is not changed.
                                Log.e("ProxyPlayerService", "Failed to notify listener", e);
                            } finally {
                                invoker.close();
                            }
                        } else {
                            return;
                        }
                    }
                }
            });
        } catch (TTransportException e) {
            Log.e("ProxyPlayerService", "executor failed: " + e.getMessage());
        }

    }

    @Override
    public Object getHandler() {
        return this;
    }

    @Override
    public void seek(SeekMode seekMode, long timeMS) throws PlayerException {
        try {
            // Only ABSOLUTE selects Absolute; every other value, null included, seeks relative.
            LocalPlayer.SeekMode mode = seekMode == SeekMode.ABSOLUTE ?
                    LocalPlayer.SeekMode.Absolute : LocalPlayer.SeekMode.Relative;
            player.seek(mode, timeMS);
        } catch (IllegalArgumentException ex) {
            throw new PlayerException(ServiceErrorCode.INVALID_ARGUMENT, ex.getMessage());
        } catch (IllegalStateException ex) {
            throw new PlayerException(ServiceErrorCode.INVALID_STATE, ex.getMessage());
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    public synchronized void addStatusCallback(Callback cb) {
        synchronized (lock) {
            if (!callbackCounts.containsKey(cb)) {
                Log.d("ProxyPlayerService", "addStatusCallback - mCallbackCountMap added. cb=" + cb.toString());
                callbackCounts.put(cb, 0);
            } else {
                Log.d("ProxyPlayerService", "addStatusCallback - already included. cb=" + cb.toString());
                return;
            }
        }

        // The metric is recorded only for devices whose extended info is missing or lacks a
        // FlingSDKVersion property. Its name is
        // "DeviceType:<serviceId>:<friendlyName>:<deviceType>", with whitespace and commas
        // replaced when it is recorded.
        if (cb.deviceCallback.getDevice() != null) {
            MetricsReporter rep = new MetricsReporter(this.context);
            if (cb.deviceCallback.getDevice().getExInfo() == null ||
                    cb.deviceCallback.getDevice().getExInfo().getProperties().get("FlingSDKVersion") == null) {
                rep.recordMetric("DeviceType:" + serviceDescription.getServiceId() + ":" + cb.deviceCallback.getDevice().getFriendlyName() + ":" +
                cb.deviceCallback.getDevice().deviceType);
            }
        }

        // The listener is created and attached only once; later callbacks reuse it, and each
        // status change fans out to all callbacks registered at that moment.
        if (statusListener == null) {
            statusListener = new LocalPlayer.StatusListener() {
                @Override
                public void onStatusChange(final PlayerStatus status, final long dur) {
                    Log.d("ProxyPlayerService", "status change - invoking callbacks");
                    // Keyed by LocalPlayer.StatusListener.class, the same key used by addCallback,
                    // removeCallback and getInterfaces.
                    invokeCallbacks(LocalPlayer.StatusListener.class, clientFactory,
                            new CallbackInvoker.ResultHandler<StatusCallback>() {
                                @Override
                                public void invoke(StatusCallback client) throws TException {
                                    Log.d("ProxyPlayerService", "calling client status change callback");

                                    // The conversion runs inside each delivery, once per client.
                                    // Mute and volume are copied only when the player status marks
                                    // them as set, and are left unset otherwise.
                                    PlaybackStatus playbackStatus = new PlaybackStatus(toPlaybackState(status.getState()), toErrorType(status.getError()));
                                    if (status.isMuteSet()) {
                                        playbackStatus.setMute(status.isMute());
                                    }
                                    if (status.isVolumeSet()) {
                                        playbackStatus.setVolume(status.getVolume());
                                    }
                                    // The receiving side gets this device's uuid together with the
                                    // status and the duration passed to the listener.
                                    client.onStatusChange(Utils.getLocalDevice(false).getUuid(), playbackStatus, dur);
                                }

                                @Override
                                public void onError(int code) {
                                    // A failed status callback is only logged here; removal for
                                    // repeated failures is handled in notifyCallback.
                                    Log.e("ProxyPlayerService", "Error calling status callback");
                                }
                            });
                }
            };
            player.addStatusListener(statusListener);
        }
        addCallback(LocalPlayer.StatusListener.class, cb);
    }

    @Override
    public PlaybackStatus getStatus() throws PlayerException {
        try {
            PlayerStatus playerStatus = player.getStatus();
            PlaybackStatus retStatus = new PlaybackStatus(toPlaybackState(playerStatus.getState()), toErrorType(playerStatus.getError()));
            if (playerStatus.isMuteSet()) {
                retStatus.setMute(playerStatus.isMute());
            }
            if (playerStatus.isVolumeSet()) {
                retStatus.setVolume(playerStatus.getVolume());
            }
            return retStatus;
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    /**
     *  Turns on the TV over HDMI-CEC.
     *
     */
    private void turnTvOn() {
        AmazonHdmiServiceManager os = (AmazonHdmiServiceManager) context.getSystemService("AmazonHdmiService");
        // When the HDMI service is not available, play and setMediaSource still succeed and only a
        // warning is logged.
        if (os != null) {
            os.turnTvOn();
        } else {
            Log.w("ProxyPlayerService", "Could not turn on TV using CEC OTP");
        }
    }

    @Override
    public void play() throws PlayerException {
        try {
            player.play();
            // Runs only if play returned normally. An exception thrown from here is still reported
            // as INTERNAL_ERROR, even though playback has already started.
            turnTvOn();
        } catch (IllegalStateException ex) {
            throw new PlayerException(ServiceErrorCode.INVALID_STATE, ex.getMessage());
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    public long getPosition() throws PlayerException {
        try {
            return player.getPosition();
        } catch (IllegalStateException ex) {
            throw new PlayerException(ServiceErrorCode.INVALID_STATE, ex.getMessage());
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    public MediaInfo getMediaInfo() throws PlayerException {
        try {
            com.amazon.whisperplay.fling.media.service.MediaInfo i = player.getMediaInfo();
            // Copies source, metadata and extra into the RPC type; a null result from the player
            // ends up as INTERNAL_ERROR.
            return new MediaInfo(i.getSource(), i.getMetadata(), i.getExtra());
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    public void setMute(boolean isMute) throws PlayerException {
        try {
            player.setMute(isMute);
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    public void setPositionUpdateInterval(long delayMS) throws PlayerException {
        try {
            player.setPositionUpdateInterval(delayMS);
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    public long getDuration() throws PlayerException {
        try {
            return player.getDuration();
        } catch (IllegalStateException ex) {
            throw new PlayerException(ServiceErrorCode.INVALID_STATE, ex.getMessage());
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    public double getVolume() throws PlayerException {
        try {
            return player.getVolume();
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    public boolean isMute() throws PlayerException {
        try {
            return player.isMute();
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    public synchronized void removeStatusCallback(Callback cb) {
        removeCallback(LocalPlayer.StatusListener.class, cb);

        synchronized (lock) {
            callbackCounts.remove(cb);
            Log.d("ProxyPlayerService", "removeStatusCallback - removed. cb=" + cb.toString());
        }

        Set<Callback> callbacks = this.callbackRegistry.getCallbacks(LocalPlayer.StatusListener.class);
        // Once no status callbacks remain, the player listener is detached and cleared, so the
        // next addStatusCallback attaches a new one.
        if (callbacks == null || callbacks.isEmpty()) {
            this.player.removeStatusListener(statusListener);
            Log.d("ProxyPlayerService", "removeStatusCallback - call player to remove listener.");
            statusListener = null;
        }
    }

    @Override
    public void setVolume(double volume) throws PlayerException {
        try {
            player.setVolume(volume);
        } catch (IllegalArgumentException ex) {
            throw new PlayerException(ServiceErrorCode.INVALID_ARGUMENT, ex.getMessage());
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    public void setPlayerStyle(String styleURI) throws PlayerException {
        try {
            player.setPlayerStyle(styleURI);
        } catch (IllegalArgumentException ex) {
            throw new PlayerException(ServiceErrorCode.INVALID_ARGUMENT, ex.getMessage());
        } catch (IllegalStateException ex) {
            throw new PlayerException(ServiceErrorCode.INVALID_STATE, ex.getMessage());
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    public boolean isMimeTypeSupported(String mimeType) throws PlayerException {
        try {
            return player.isMimeTypeSupported(mimeType);
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    public void sendCommand(String command) throws PlayerException {
        try {
            player.sendCommand(command);
        } catch (IllegalArgumentException ex) {
            throw new PlayerException(ServiceErrorCode.INVALID_ARGUMENT, ex.getMessage());
        } catch (IllegalStateException ex) {
            throw new PlayerException(ServiceErrorCode.INVALID_STATE, ex.getMessage());
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    public void pause() throws PlayerException {
        try {
            player.pause();
        } catch (IllegalStateException ex) {
            throw new PlayerException(ServiceErrorCode.INVALID_STATE, ex.getMessage());
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    public void stop() throws PlayerException {
        try {
            player.stop();
        } catch (IllegalStateException ex) {
            throw new PlayerException(ServiceErrorCode.INVALID_STATE, ex.getMessage());
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @Override
    protected Class<?>[] getInterfaces() {
        // The single callback interface this host serves, matching the key used for status
        // callbacks.
        return new Class[]{LocalPlayer.StatusListener.class};
    }

    @Override
    public void setMediaSource(String url, String type, boolean buffer, boolean autoplay, String deviceInfo) throws PlayerException {
        try {

            // Report device information;
            MetricsReporter rep = new MetricsReporter(this.context);
            // Device info is reported before the player sees the source, so it is recorded even
            // when setMediaSource then fails.
            rep.reportDeviceInfo(deviceInfo);

            player.setMediaSource(url, type, buffer, autoplay);
            // The TV is switched on only after the player has accepted the source.
            turnTvOn();
        } catch (IllegalArgumentException ex) {
            throw new PlayerException(ServiceErrorCode.INVALID_ARGUMENT, ex.getMessage());
        } catch (IllegalStateException ex) {
            throw new PlayerException(ServiceErrorCode.INVALID_STATE, ex.getMessage());
        } catch (Exception ex) {
            throw new PlayerException(ServiceErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

}
