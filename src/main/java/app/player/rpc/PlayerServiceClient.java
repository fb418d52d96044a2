/*
 * Client side of the player control RPC: each PlayerService method becomes one blocking request
 * and reply exchange over Thrift protocols. Every call writes a CALL message named after the
 * method with a fresh sequence id, serializes that method's args struct, flushes, and then reads
 * the reply from the input protocol. A reply of type EXCEPTION is thrown as a
 * TApplicationException. Otherwise the matching result struct is read and either yields the return
 * value or rethrows the PlayerException it carries. The sequence counter and both protocols are
 * shared instance state, so one exchange must finish before the next begins on the same client.
 */
package app.player.rpc;

import app.player.Callback;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;

/**
 * The overrides declare no checked exceptions and failures leave through sneakyThrow instead, so
 * code holding this class type gets no compile-time reminder that PlayerException or TException
 * can arrive.
 */
@SuppressWarnings("all") public class PlayerServiceClient implements TServiceClient, PlayerService {
  /**
   * Supplies clients to code that works with TServiceClientFactory; it holds no state, so one
   * factory instance can build any number of clients.
   */
  public static class PlayerServiceClientFactory implements TServiceClientFactory<PlayerServiceClient> {
    public PlayerServiceClientFactory() {}
    @Override
    public PlayerServiceClient getClient(TProtocol prot) {
      // With a single protocol, requests and replies both go through prot, which fits a protocol
      // whose transport carries both directions.
      return new PlayerServiceClient(prot, prot);
    }
    @Override
    public PlayerServiceClient getClient(TProtocol iprot, TProtocol oprot) {
      return new PlayerServiceClient(iprot, oprot);
    }
  }

  /**
   * No I/O happens here; the first exchange takes place on the first RPC call, and because seqid
   * starts at 0 that call sends id 1.
   */
  public PlayerServiceClient(TProtocol iprot, TProtocol oprot)
  {
    this.iprot = iprot;
    this.oprot = oprot;
  }

  /**
   * iprot is used only to read replies and oprot only to write requests; the two may be the same
   * object.
   */
  protected TProtocol iprot;
  protected TProtocol oprot;

  /**
   * Incremented before each request and compared with the reply's id. As an int it wraps to
   * negative after Integer.MAX_VALUE, but the check compares against this field's current value,
   * so the wrap by itself does not break matching.
   */
  protected int seqid;

  @Override
  public TProtocol getInputProtocol()
  {
    return this.iprot;
  }

  @Override
  public TProtocol getOutputProtocol()
  {
    return this.oprot;
  }

  @Override
  public void seek(SeekMode mode, long time)
  {
    try {
      // The pre-increment runs before the header is written, so the header and the later reply
      // check both use the new value; for example, on a fresh client the first seek sends id 1 and
      // expects 1 back.
      oprot.writeMessageBegin(new TMessage("seek", TMessageType.CALL, ++this.seqid));
      SeekArgs args = new SeekArgs(mode, time);
      args.write(oprot);
      oprot.writeMessageEnd();
      // The flush pushes the buffered request onto the transport; without it the blocking read
      // that follows could wait for a reply to a request that was never sent.
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      // A failure outside the declared PlayerException arrives as an EXCEPTION message, and
      // readMessageEnd is called before throwing so that message's framing is closed out.
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      // This check runs only after the exception case, so an EXCEPTION reply is thrown whatever
      // its id. For example, if the client sent id 3 and a reply with id 2 arrives,
      // BAD_SEQUENCE_ID is raised and no result struct is read.
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "seek failed: out of sequence response");
      }
      // SeekResult carries only an optional error, so an empty result means the seek succeeded.
      SeekResult result = new SeekResult();
      result.read(iprot);
      iprot.readMessageEnd();
      if (result.error != null) {
        throw result.error;
      }
    } catch (Throwable t) {
      // Every Throwable from the exchange, including the reply's PlayerException,
      // TApplicationException and transport errors, is rethrown unchanged rather than wrapped. The
      // throw keyword only satisfies the compiler, because sneakyThrow never returns.
      throw sneakyThrow(t);
    }
  }

  @Override
  public void addStatusCallback(Callback callback)
  {
    try {
      oprot.writeMessageBegin(new TMessage("addStatusCallback", TMessageType.CALL, ++this.seqid));
      AddStatusCallbackArgs args = new AddStatusCallbackArgs(callback);
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "addStatusCallback failed: out of sequence response");
      }
      // AddStatusCallbackResult is read only to consume the reply body and nothing in it is
      // examined, so a normal return means a non-exception reply with the expected id arrived.
      AddStatusCallbackResult result = new AddStatusCallbackResult();
      result.read(iprot);
      iprot.readMessageEnd();
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public PlaybackStatus getStatus()
  {
    try {
      // An args struct is written even though this call has no parameters; the message name in the
      // header is what identifies the call.
      oprot.writeMessageBegin(new TMessage("getStatus", TMessageType.CALL, ++this.seqid));
      GetStatusArgs args = new GetStatusArgs();
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getStatus failed: out of sequence response");
      }
      GetStatusResult result = new GetStatusResult();
      result.read(iprot);
      iprot.readMessageEnd();
      // PlaybackStatus is an object, so null marks an absent value. Success is tested before
      // error, so a reply that sets both returns the status.
      if (result.success != null) {
        return result.success;
      }
      if (result.error != null) {
        throw result.error;
      }
      // Reached when the reply carries neither a value nor an error, for example an empty result
      // struct.
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "getStatus failed: unknown result");
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void play()
  {
    try {
      oprot.writeMessageBegin(new TMessage("play", TMessageType.CALL, ++this.seqid));
      PlayArgs args = new PlayArgs();
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "play failed: out of sequence response");
      }
      PlayResult result = new PlayResult();
      result.read(iprot);
      iprot.readMessageEnd();
      if (result.error != null) {
        throw result.error;
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public long getPosition()
  {
    try {
      oprot.writeMessageBegin(new TMessage("getPosition", TMessageType.CALL, ++this.seqid));
      GetPositionArgs args = new GetPositionArgs();
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getPosition failed: out of sequence response");
      }
      GetPositionResult result = new GetPositionResult();
      result.read(iprot);
      iprot.readMessageEnd();
      // A long cannot be null, so presence comes from the isSet flag rather than from the value. A
      // position of 0 is therefore returned as a real value and not mistaken for a missing one.
      if (result.isSet[0]) {
        return result.success;
      }
      if (result.error != null) {
        throw result.error;
      }
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "getPosition failed: unknown result");
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public MediaInfo getMediaInfo()
  {
    try {
      oprot.writeMessageBegin(new TMessage("getMediaInfo", TMessageType.CALL, ++this.seqid));
      GetMediaInfoArgs args = new GetMediaInfoArgs();
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getMediaInfo failed: out of sequence response");
      }
      GetMediaInfoResult result = new GetMediaInfoResult();
      result.read(iprot);
      iprot.readMessageEnd();
      // Uses the same null-based presence test as getStatus, because MediaInfo is an object.
      if (result.success != null) {
        return result.success;
      }
      if (result.error != null) {
        throw result.error;
      }
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "getMediaInfo failed: unknown result");
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void setMute(boolean mute)
  {
    try {
      oprot.writeMessageBegin(new TMessage("setMute", TMessageType.CALL, ++this.seqid));
      SetMuteArgs args = new SetMuteArgs(mute);
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setMute failed: out of sequence response");
      }
      SetMuteResult result = new SetMuteResult();
      result.read(iprot);
      iprot.readMessageEnd();
      if (result.error != null) {
        throw result.error;
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void setPositionUpdateInterval(long interval)
  {
    try {
      oprot.writeMessageBegin(new TMessage("setPositionUpdateInterval", TMessageType.CALL, ++this.seqid));
      // The interval is sent as given, with no range check on the client side, so 0 or negative
      // values reach the server unchanged.
      SetPositionUpdateIntervalArgs args = new SetPositionUpdateIntervalArgs(interval);
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setPositionUpdateInterval failed: out of sequence response");
      }
      SetPositionUpdateIntervalResult result = new SetPositionUpdateIntervalResult();
      result.read(iprot);
      iprot.readMessageEnd();
      if (result.error != null) {
        throw result.error;
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public long getDuration()
  {
    try {
      oprot.writeMessageBegin(new TMessage("getDuration", TMessageType.CALL, ++this.seqid));
      GetDurationArgs args = new GetDurationArgs();
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDuration failed: out of sequence response");
      }
      GetDurationResult result = new GetDurationResult();
      result.read(iprot);
      iprot.readMessageEnd();
      // Like getPosition, this relies on the isSet flag because the value is a primitive long.
      if (result.isSet[0]) {
        return result.success;
      }
      if (result.error != null) {
        throw result.error;
      }
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDuration failed: unknown result");
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public double getVolume()
  {
    try {
      oprot.writeMessageBegin(new TMessage("getVolume", TMessageType.CALL, ++this.seqid));
      GetVolumeArgs args = new GetVolumeArgs();
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getVolume failed: out of sequence response");
      }
      GetVolumeResult result = new GetVolumeResult();
      result.read(iprot);
      iprot.readMessageEnd();
      // The double result also uses the isSet flag, so a volume of 0.0 is returned as a valid
      // result.
      if (result.isSet[0]) {
        return result.success;
      }
      if (result.error != null) {
        throw result.error;
      }
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "getVolume failed: unknown result");
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public boolean isMute()
  {
    try {
      oprot.writeMessageBegin(new TMessage("isMute", TMessageType.CALL, ++this.seqid));
      IsMuteArgs args = new IsMuteArgs();
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "isMute failed: out of sequence response");
      }
      IsMuteResult result = new IsMuteResult();
      result.read(iprot);
      iprot.readMessageEnd();
      // Without the presence flag, a false reply could not be told apart from an absent one.
      if (result.isSet[0]) {
        return result.success;
      }
      if (result.error != null) {
        throw result.error;
      }
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "isMute failed: unknown result");
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void removeStatusCallback(Callback callback)
  {
    try {
      oprot.writeMessageBegin(new TMessage("removeStatusCallback", TMessageType.CALL, ++this.seqid));
      RemoveStatusCallbackArgs args = new RemoveStatusCallbackArgs(callback);
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "removeStatusCallback failed: out of sequence response");
      }
      // As with addStatusCallback, the result is consumed but not examined.
      RemoveStatusCallbackResult result = new RemoveStatusCallbackResult();
      result.read(iprot);
      iprot.readMessageEnd();
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void setVolume(double volume)
  {
    try {
      oprot.writeMessageBegin(new TMessage("setVolume", TMessageType.CALL, ++this.seqid));
      SetVolumeArgs args = new SetVolumeArgs(volume);
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setVolume failed: out of sequence response");
      }
      SetVolumeResult result = new SetVolumeResult();
      result.read(iprot);
      iprot.readMessageEnd();
      if (result.error != null) {
        throw result.error;
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void setPlayerStyle(String style)
  {
    try {
      oprot.writeMessageBegin(new TMessage("setPlayerStyle", TMessageType.CALL, ++this.seqid));
      SetPlayerStyleArgs args = new SetPlayerStyleArgs(style);
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setPlayerStyle failed: out of sequence response");
      }
      SetPlayerStyleResult result = new SetPlayerStyleResult();
      result.read(iprot);
      iprot.readMessageEnd();
      if (result.error != null) {
        throw result.error;
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public boolean isMimeTypeSupported(String mime)
  {
    try {
      oprot.writeMessageBegin(new TMessage("isMimeTypeSupported", TMessageType.CALL, ++this.seqid));
      IsMimeTypeSupportedArgs args = new IsMimeTypeSupportedArgs(mime);
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "isMimeTypeSupported failed: out of sequence response");
      }
      IsMimeTypeSupportedResult result = new IsMimeTypeSupportedResult();
      result.read(iprot);
      iprot.readMessageEnd();
      if (result.isSet[0]) {
        return result.success;
      }
      if (result.error != null) {
        throw result.error;
      }
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "isMimeTypeSupported failed: unknown result");
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void sendCommand(String command)
  {
    try {
      oprot.writeMessageBegin(new TMessage("sendCommand", TMessageType.CALL, ++this.seqid));
      // SendCommandArgs omits its field when command is null, so a null command reaches the server
      // as an args struct with no fields.
      SendCommandArgs args = new SendCommandArgs(command);
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "sendCommand failed: out of sequence response");
      }
      SendCommandResult result = new SendCommandResult();
      result.read(iprot);
      iprot.readMessageEnd();
      // SendCommandResult sets error only when its field 1 arrives as a struct, so null here means
      // the command was accepted.
      if (result.error != null) {
        throw result.error;
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void pause()
  {
    try {
      oprot.writeMessageBegin(new TMessage("pause", TMessageType.CALL, ++this.seqid));
      PauseArgs args = new PauseArgs();
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "pause failed: out of sequence response");
      }
      // PauseResult, like the other void playback results, reports failure only through its
      // optional error.
      PauseResult result = new PauseResult();
      result.read(iprot);
      iprot.readMessageEnd();
      if (result.error != null) {
        throw result.error;
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void stop()
  {
    try {
      oprot.writeMessageBegin(new TMessage("stop", TMessageType.CALL, ++this.seqid));
      StopArgs args = new StopArgs();
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "stop failed: out of sequence response");
      }
      StopResult result = new StopResult();
      result.read(iprot);
      iprot.readMessageEnd();
      if (result.error != null) {
        throw result.error;
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void setMediaSource(String uri, String mime, boolean isLive, boolean isMonoscopic, String proxyUri)
  {
    try {
      oprot.writeMessageBegin(new TMessage("setMediaSource", TMessageType.CALL, ++this.seqid));
      // All five values go into one args struct in their declared order, and the client applies no
      // checks, so a null uri, mime or proxyUri is passed on as is.
      SetMediaSourceArgs args = new SetMediaSourceArgs(uri, mime, isLive, isMonoscopic, proxyUri);
      args.write(oprot);
      oprot.writeMessageEnd();
      oprot.getTransport().flush();
      TMessage msg = iprot.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot);
        iprot.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setMediaSource failed: out of sequence response");
      }
      SetMediaSourceResult result = new SetMediaSourceResult();
      result.read(iprot);
      iprot.readMessageEnd();
      if (result.error != null) {
        throw result.error;
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Rethrows any throwable, checked or not, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call site, and the unchecked cast is erased, so it
    // never fails at run time and the checked type of thrown escapes undeclared. The
    // RuntimeException return type exists only so callers can write throw sneakyThrow(t).
    throw (T) thrown;
  }
}
