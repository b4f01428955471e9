/*
 * Coordinates when a barcode power supply is powered on, powered down or powered down after a
 * delay, using numbered requests over a LocalChannel that both sides open under one shared name.
 * The server side turns each request id into a PowerDownDelayMethod and hands it to a callback the
 * host supplies. Integers travel as 4-byte arrays and booleans as a single byte. The client side
 * sends the same ids with a 1000 ms timeout. A process-wide facade singleton runs a daemon thread
 * that keeps attaching a fresh client, and exposes its calls as methods that catch errors and
 * return null or false when no client is attached.
 */
package com.ralvivan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.os.SystemClock;

import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DebugLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds only nested types and one constant. Server, protocol enum, client and facade all share
 * POWER_PACKAGE_NAME and the PowerDownDelayMethod ids, so both ends agree on channel and wire
 * format.
 */
public class BarcodePowerDownDelay {
  /**
   * Server half: get one from create, then call start, and stop when done. Requests are decoded
   * inside the concrete subclass and passed to the callback.
   */
  public abstract static class PowerDownDelayServer {
    /**
     * Host-side handlers, one per protocol id. For the value-returning ones, a null return makes
     * onRequest reply with no payload, which the client turns into null.
     */
    public static abstract class PowerDownDelayServerCallback {
      /**
       * clientVersion is null when the request came without a payload. Returning null sends back
       * no result, which the client reads as null.
       */
      public abstract Integer getVersion(Integer clientVersion);

      /**
       * Replied to the client as {1} for true and {0} for false, or no payload when null.
       */
      public abstract Boolean isPowerOn3();

      /**
       * The notify methods send back no payload, and the client discards the reply.
       */
      public abstract void notifyPoweredOn3();

      public abstract void notifyPoweredDown3();

      public abstract void notifyPowerDownDelay3();


      /**
       * 取消延时退出
       */
      public abstract void notifyPowerDownDelayCancel3();

      /**
       * 取消延时退出 返回当前上电状态
       */
      public abstract Boolean cancelDelayAndQueryPower();

      /**
       * 设置延时退出时间
       *
       * @param delay 时间单位毫秒
       */
      public abstract Integer setPowerDownDelayTimeByMs3(Integer delay);

    }

    /**
     * The concrete constructor rejects a null callback with IllegalArgumentException, so a server
     * never exists without handlers.
     */
    public static final PowerDownDelayServer create(PowerDownDelayServerCallback callback) {
      return new PowerDownDelayServerConcrete(callback);
    }

    /**
     * Throws IllegalStateException if the channel is already running or its prepare step reports
     * failure.
     */
    public abstract void start() throws IOException;

    /**
     * Only stops a running channel, so calling it on a stopped server does nothing.
     */
    public abstract void stop();

    private static class PowerDownDelayServerConcrete extends PowerDownDelayServer {
      private static final String TAG = "BarcodeDelayPowerDownServerConcreate";
      private final PowerDownDelayServerCallback callback;
      /**
       * Built during construction under POWER_PACKAGE_NAME. The anonymous callback reads the
       * callback field only when a request arrives, so it sees the value the constructor assigns
       * even though this initializer runs before the constructor body.
       */
      LocalChannel.Server server = LocalChannel.Server.create(POWER_PACKAGE_NAME, new LocalChannel.Server.Callback() {

        @Override
        public void onClientAccepted(int clientId) {
          DebugLog.log(TAG, "onNewClientAccepted:" + clientId);
        }

        @Override
        public void onClientLeaving(int cilentId) {
          DebugLog.log(TAG, "onClientLeaving:" + cilentId);
        }

        @Override
        public byte[] onRequest(int cilentId, int id, byte[] source) {
          byte[] result = null;
          PowerDownDelayMethod methodId = PowerDownDelayMethod.fromMethodId(id);
          if (methodId != null) {
            switch (methodId) {
              case version: {
                // The payload is the client's version as 4 bytes. The facade sends 1, so the
                // callback receives 1, or null if the request came with no payload.
                Integer version = callback.getVersion(source == null ? null : Bytes.toInt(source));
                result = version == null ? null : Bytes.toBytes(version, 4);
                break;
              }
              // A null answer breaks out with result still null, so the client sees null rather
              // than false.
              case isPowerOn: {
                Boolean isPoweredOn = callback.isPowerOn3();
                if (isPoweredOn == null)
                  break;
                // a single byte: 1 for powered on, 0 otherwise
                else result = isPoweredOn ? new byte[]{1} : new byte[1];
                break;
              }
              // Pure notifications: result stays null.
              case notifyPoweredOn: {
                callback.notifyPoweredOn3();
                break;
              }
              case notifyPoweredDown: {
                callback.notifyPoweredDown3();
                break;
              }
              case notifyPowerDownDelay: {
                callback.notifyPowerDownDelay3();
                break;
              }
              case notifyPowerDownDelayCancel: {
                callback.notifyPowerDownDelayCancel3();
                break;
              }
              // One round trip for the combined cancel-and-query operation. The reply uses the
              // same one-byte boolean encoding as isPowerOn.
              case notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn: {
                Boolean isPowerOn = callback.cancelDelayAndQueryPower();
                result = isPowerOn == null ? null : (isPowerOn ? new byte[]{1} : new byte[1]);
                break;
              }
              // The payload is the delay in milliseconds as 4 bytes. For example, a client sending
              // 3000 has the callback get 3000, and whatever Integer it returns is sent back as 4
              // bytes and decoded by the client.
              case setPowerDownDelayTimeByMs: {
                Integer result3 = callback.setPowerDownDelayTimeByMs3(
                  source == null ? null : Bytes.toInt(source));
                result = result3 == null ? null : Bytes.toBytes(result3, 4);
              }

            }
          }
          return result;
        }

      });

      public PowerDownDelayServerConcrete(PowerDownDelayServerCallback callback) {
        if (callback == null)
          throw new IllegalArgumentException();
        this.callback = callback;
      }

      @Override
      public void start() throws IOException {
        if (server.isRunning())
          throw new IllegalStateException();
        if (!server.prepare())
          throw new IllegalStateException();
        server.start();
      }

      @Override
      public void stop() {
        if (server.isRunning())
          server.stop();
      }

    }
  }

  /**
   * The integer in each constant is what travels on the channel. Server dispatch and client
   * requests both read it from here, so renumbering one constant changes the protocol for both
   * ends.
   */
  private enum PowerDownDelayMethod {
    version(0),
    isPowerOn(1),
    notifyPoweredOn(2),
    notifyPoweredDown(3),
    notifyPowerDownDelay(4),
    notifyPowerDownDelayCancel(5),
    notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn(6),
    setPowerDownDelayTimeByMs(7);
    /**
     * Reverse index from wire id to constant, filled once in the static block below.
     */
    private static final HashMap<Integer, PowerDownDelayMethod> METHOD_MAP = new HashMap<>();

    static {
      // Every constant is registered. If two constants shared an id, the later one in declaration
      // order would replace the earlier in the map.
      PowerDownDelayMethod[] as = PowerDownDelayMethod.values();
      for (int i = 0; i < as.length; ++i)
        METHOD_MAP.put(as[i].methodId, as[i]);
    }

    private final int methodId;

    PowerDownDelayMethod(int id) {
      this.methodId = id;
    }

    public int getMethodId() {
      return methodId;
    }

    /**
     * Looks the id up in METHOD_MAP. For example, 6 gives
     * notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn, and 8 gives null, which onRequest
     * treats as unknown.
     */
    private static final PowerDownDelayMethod fromMethodId(int id) {
      return METHOD_MAP.get(id);
    }

  }

  /**
   * Passed to both LocalChannel.Server.create and LocalChannel.Client.create, so server and client
   * open the same channel name.
   */
  private static final String POWER_PACKAGE_NAME =
    "com.ralvivan.support.barcode.framework.power";
  /**
   * Client-side mirror of the server callback. Each call propagates the checked exceptions of the
   * underlying request so the facade can decide how to react.
   */
  private static abstract class PowerDownDelayClient {

    public static final PowerDownDelayClient create() {
      return new PowerDownDelayClientConcrete();
    }

    /**
     * 尝试连接服务器
     *
     * @return true 连接成功, false 连接没成功
     */
    public abstract boolean attach();

    public abstract boolean isAttached();

    /**
     * 断开连接
     */
    public abstract void detach();

    /**
     * Sends clientVersion as 4 bytes and returns the server's 4-byte answer as an Integer, or null
     * when the reply is empty.
     */
    public abstract Integer queryVersion(int clientVersion) throws RemoteException,
      IOException,
      InterruptedException,
      TimeoutException;

    public abstract Boolean isPowerOn2() throws RemoteException,
      IOException,
      InterruptedException,
      TimeoutException;

    /**
     * 通知需要上电计数
     */
    public abstract void notifyPoweredOn2() throws RemoteException,
      IOException,
      InterruptedException,
      TimeoutException;

    /**
     * 通知需要掉电计数
     */
    public abstract void notifyPoweredDown2() throws RemoteException,
      IOException,
      InterruptedException,
      TimeoutException;

    public abstract void notifyPowerDownDelay2() throws RemoteException,
      IOException,
      InterruptedException,
      TimeoutException;

    public abstract void notifyPowerDownDelayCancel2() throws RemoteException,
      IOException,
      InterruptedException,
      TimeoutException;

    public abstract Boolean cancelDelayAndQueryPower() throws RemoteException,
      IOException,
      InterruptedException,
      TimeoutException;

    public abstract Integer setPowerDownDelayTimeByMs2(final int timeoutByMs) throws RemoteException, IOException, InterruptedException, TimeoutException;
  }

  /**
   * A new instance is made for each connection attempt by the facade's thread. One that has been
   * detached is not reused.
   */
  private static final class PowerDownDelayClientConcrete
    extends
    PowerDownDelayClient {
    private static final String TAG = "BarcodeDelayPowerDownClientConcreate";
    /**
     * Applied to every request this client sends; a reply slower than 1000 ms surfaces as
     * TimeoutException.
     */
    private static final int TIMEOUT_MS = 1000;
    /**
     * Requests initiated from the server side are answered with null. Disconnection is only logged
     * here; the facade's thread notices it by polling isAttached.
     */
    LocalChannel.Client client = LocalChannel.Client.create(POWER_PACKAGE_NAME, new LocalChannel.Client.Callback() {

      @Override
      public byte[] onRequest(int id, byte[] compresed) {
        return null;
      }

      @Override
      public void onDisconnected() {
        DebugLog.logNotice(TAG, "lpcSenterLcClient:onDisconnected");
      }
    });

    private PowerDownDelayClientConcrete() {

    }

    @Override
    public synchronized Integer queryVersion(int clientVersion)
      throws RemoteException,
      IOException,
      InterruptedException,
      TimeoutException {
      byte[] data =
        client.request(PowerDownDelayMethod.version.getMethodId(),
          Bytes.toBytes(clientVersion, 4), TIMEOUT_MS);
      return data == null ? null : Bytes.toInt(data);
    }

    @Override
    public synchronized Boolean isPowerOn2() throws RemoteException,
      IOException,
      InterruptedException,
      TimeoutException {
      byte[] data =
        client.request(PowerDownDelayMethod.isPowerOn.getMethodId(), null, TIMEOUT_MS);
      // Any nonzero first byte reads as true. For example, {1} gives true, {0} gives false, and an
      // empty reply gives null.
      return data == null ? null : (data[0] == 0 ? false : true);
    }

    @Override
    public synchronized void notifyPoweredOn2() throws RemoteException,
      IOException,
      InterruptedException,
      TimeoutException {
      // The reply is ignored. Only an exception tells the caller the notification failed.
      client.request(PowerDownDelayMethod.notifyPoweredOn.getMethodId(), null, TIMEOUT_MS);
    }

    @Override
    public synchronized void notifyPoweredDown2() throws RemoteException,
      IOException,
      InterruptedException,
      TimeoutException {
      client
        .request(PowerDownDelayMethod.notifyPoweredDown.getMethodId(), null, TIMEOUT_MS);
    }

    @Override
    public synchronized void notifyPowerDownDelay2() throws RemoteException, IOException, InterruptedException, TimeoutException {
      client.request(PowerDownDelayMethod.notifyPowerDownDelay.getMethodId(), null, TIMEOUT_MS);

    }

    @Override
    public synchronized void notifyPowerDownDelayCancel2() throws RemoteException, IOException, InterruptedException, TimeoutException {
      client.request(PowerDownDelayMethod.notifyPowerDownDelayCancel.getMethodId(), null, TIMEOUT_MS);
    }

    @Override
    public synchronized Boolean cancelDelayAndQueryPower() throws RemoteException, IOException, InterruptedException, TimeoutException {
      byte[] data = client.request(
        PowerDownDelayMethod.notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn.getMethodId(), null, TIMEOUT_MS);
      // Same decoding as isPowerOn2: nonzero first byte means powered on.
      return data == null ? null : data[0] == 0 ? false : true;
    }

    @Override
    public synchronized Integer setPowerDownDelayTimeByMs2(int timeoutByMs) throws RemoteException, IOException, InterruptedException, TimeoutException {
      byte[] data =
        client.request(PowerDownDelayMethod.setPowerDownDelayTimeByMs.getMethodId(), Bytes.toBytes(timeoutByMs, 4), TIMEOUT_MS);

      return data == null ? null : Bytes.toInt(data);

    }

    @Override
    public synchronized boolean attach() {
      if (client.open()) {
        if (client.isConnected())
          throw new IllegalStateException();
        if (!client.prepare())
          throw new IllegalStateException();
        return client.connect();
      }
      return false;
    }

    @Override
    public synchronized boolean isAttached() {
      return client.isConnected();
    }

    @Override
    public synchronized void detach() {
      if (client.isConnected())
        client.disconnect();
    }

  }

  /**
   * Process-wide entry point for callers. Every method returns null, or false for the
   * notifications, when no attached client exists, instead of throwing.
   */
  public final static class PowerDownDelayClientFacade {
    private static final String SERVICE_ACTION =
      "Intent_Action_Senter_Service_SysEmbeded_BarcodeCooperator_BarcodeService";
    private static final String LAUNCHER_ACTION =
      "Intent_Action_Senter_Broadcast_SysEmbeded_BarcodeCooperator_BarcodeServices_Launcher";
    private static final String TAG = "BarcodeSannerDelayPowerDownClientFacade";
    /**
     * Written by the connection thread and read by facade methods on other threads, hence
     * volatile. Null while no client is attached.
     */
    private volatile PowerDownDelayClient client;
    /**
     * Set once by startClientThread, which refuses to run again once it is non-null.
     */
    private Thread connectionThread;
    private static PowerDownDelayClientFacade INSTANCE;

    /**
     * The first call creates the instance and starts the connection thread, which can block the
     * caller for up to 100 ms. Later calls return the same object.
     */
    public static final synchronized PowerDownDelayClientFacade getInstance() {
      if (INSTANCE == null) {
        INSTANCE = new PowerDownDelayClientFacade();
        INSTANCE.startClientThread();
      }
      return INSTANCE;
    }

    /**
     * Returns null unless exactly one installed service answers SERVICE_ACTION.
     */
    public static final Intent getServiceIntent(Context context) {
      Intent intentOrg = new Intent(SERVICE_ACTION);
      Intent intentExplicit = resolveExplicitIntent(context, intentOrg);
      return intentExplicit;
    }

    /**
     * Also resolved with queryIntentServices, so it needs exactly one matching service, not a
     * broadcast receiver.
     */
    public static final Intent getLauncherIntent(Context context) {
      Intent intentOrg = new Intent(LAUNCHER_ACTION);
      Intent intentExplicit = resolveExplicitIntent(context, intentOrg);
      return intentExplicit;
    }

    /**
     * Copies the implicit intent and pins it to the single matching service's package and class.
     * Zero or several matches give null.
     */
    private static Intent resolveExplicitIntent(Context context, Intent implicitIntent) {
      PackageManager pm = context.getPackageManager();
      List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

      Intent explicitIntent;
      if (resolveInfo != null && resolveInfo.size() == 1) {
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        DebugLog.log(TAG, "packageName:" + packageName);
        String className = serviceInfo.serviceInfo.name;
        DebugLog.log(TAG, "name:" + className);
        ComponentName component = new ComponentName(packageName, className);
        explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
      } else {
        explicitIntent = null;
      }
      return explicitIntent;
    }

    public synchronized Boolean cancelDelayAndQueryPower() {
      // Copied into a local so the connection thread setting the field to null cannot change which
      // client this call uses. An IOException detaches it, which ends the thread's polling loop
      // and starts a fresh attach. An interrupt is restored on the current thread. Other failures
      // are only printed and leave isPowerOn null.
      PowerDownDelayClient bdpdc = client;
      Boolean isPowerOn = null;
      if (bdpdc != null && bdpdc.isAttached()) {
        try {
          isPowerOn = bdpdc.cancelDelayAndQueryPower();

        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
          bdpdc.detach();
        } catch (InterruptedException e) {
          if (DebugLog.isDebugEnabled())
            e.printStackTrace();
          Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
          e.printStackTrace();
        }
        DebugLog.log(TAG, "notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn:" + isPowerOn);
      } else
        DebugLog.log(TAG, "notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn:barcodeDelayPowerDownClient==null");
      return isPowerOn;
    }

    public synchronized Integer getVersion() {
      PowerDownDelayClient bdpdc = client;
      Integer version = null;
      if (bdpdc != null && bdpdc.isAttached()) {
        try {
          // This side always reports client version 1.
          version = bdpdc.queryVersion(1);

        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
          bdpdc.detach();
        } catch (InterruptedException e) {
          if (DebugLog.isDebugEnabled())
            e.printStackTrace();
          Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
          e.printStackTrace();
        }
        DebugLog.log(TAG, "version:" + version);
      } else
        DebugLog.log(TAG, "version:barcodeDelayPowerDownClient==null");
      return version;
    }

    /**
     * Same error handling as cancelDelayAndQueryPower, but it logs only when no client is
     * attached.
     */
    public synchronized Boolean isPowerOn4() {
      PowerDownDelayClient bdpdc = client;
      Boolean isPowerOn = null;
      if (bdpdc != null && bdpdc.isAttached()) {
        try {
          isPowerOn = bdpdc.isPowerOn2();

        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
          bdpdc.detach();
        } catch (InterruptedException e) {
          if (DebugLog.isDebugEnabled())
            e.printStackTrace();
          Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
          e.printStackTrace();
        }
      } else
        DebugLog.log(TAG, "isPowerOn:barcodeDelayPowerDownClient==null");
      return isPowerOn;
    }

    // returns false only when no attached client is available
    public synchronized boolean notifyPoweredOn4() {
      PowerDownDelayClient bdpdc = client;
      boolean success = true;
      if (bdpdc != null && bdpdc.isAttached()) {
        try {
          bdpdc.notifyPoweredOn2();

        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
          bdpdc.detach();
        } catch (InterruptedException e) {
          if (DebugLog.isDebugEnabled())
            e.printStackTrace();
          Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
          e.printStackTrace();
        }
        // Reached after a caught exception too, so the method still returns true and logs ok when
        // the request itself failed.
        DebugLog.log(TAG, "notifyPoweredOn: ok");
      } else {
        DebugLog.log(TAG, "notifyPoweredOn:barcodeDelayPowerDownClient==null");
        success = false;
      }
      return success;
    }

    public synchronized boolean notifyPoweredDown4() {
      PowerDownDelayClient bdpdc = client;
      boolean success = true;
      if (bdpdc != null && bdpdc.isAttached()) {
        try {
          bdpdc.notifyPoweredDown2();

        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
          bdpdc.detach();
        } catch (InterruptedException e) {
          if (DebugLog.isDebugEnabled())
            e.printStackTrace();
          Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
          e.printStackTrace();
        }
        // As in notifyPoweredOn4, only the no-client branch yields false.
        DebugLog.log(TAG, "notifyPoweredDown: ok");
      } else {
        DebugLog.log(TAG, "notifyPoweredDown:barcodeDelayPowerDownClient==null");
        success = false;
      }
      return success;
    }

    public synchronized boolean notifyPowerDownDelay4() {
      PowerDownDelayClient bdpdc = client;
      boolean success = true;

      if (bdpdc != null && bdpdc.isAttached()) {
        try {
          bdpdc.notifyPowerDownDelay2();

        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
          bdpdc.detach();
        } catch (InterruptedException e) {
          if (DebugLog.isDebugEnabled())
            e.printStackTrace();
          Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
          e.printStackTrace();
        }
        // Logged whether or not the request above threw.
        DebugLog.log(TAG, "notifyPowerDownDelay: ok");
      } else {
        DebugLog.log(TAG, "notifyPowerDownDelay:barcodeDelayPowerDownClient==null");
        success = false;
      }

      return success;
    }

    public synchronized boolean notifyPowerDownDelayCancel4() {
      PowerDownDelayClient bdpdc = client;
      boolean success = true;
      if (bdpdc != null && bdpdc.isAttached()) {
        try {
          bdpdc.notifyPowerDownDelayCancel2();

        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
          bdpdc.detach();
        } catch (InterruptedException e) {
          if (DebugLog.isDebugEnabled())
            e.printStackTrace();
          Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
          e.printStackTrace();
        }
        // Same rule: false only when no attached client exists.
        DebugLog.log(TAG, "notifyPowerDownDelayCancel: ok");
      } else {
        DebugLog.log(TAG, "notifyPowerDownDelayCancel:barcodeDelayPowerDownClient==null");
        success = false;
      }

      return success;
    }

    /**
     * Sends the delay in milliseconds and returns the server's Integer reply, or null on a missing
     * client or any caught failure.
     */
    public synchronized Integer setPowerDownDelayTimeByMs4(final int timeoutByMs) {
      PowerDownDelayClient bdpdc = client;
      Integer result = null;
      if (bdpdc != null && bdpdc.isAttached()) {
        try {
          result = bdpdc.setPowerDownDelayTimeByMs2(timeoutByMs);

        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
          bdpdc.detach();
        } catch (InterruptedException e) {
          if (DebugLog.isDebugEnabled())
            e.printStackTrace();
          Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
          e.printStackTrace();
        }

        DebugLog.log(TAG, "setPowerDownDelayTimeByMs: para:" + timeoutByMs + " result:" + result);
      } else
        DebugLog.log(TAG, "setPowerDownDelayTimeByMs:barcodeDelayPowerDownClient==null");
      return result;
    }

    /**
     * Private so getInstance, which also starts the connection thread, is the only way to get a
     * facade.
     */
    private PowerDownDelayClientFacade() {
    }

    // starts a daemon thread that keeps (re)attaching a client, then waits briefly for the first attach
    private synchronized void startClientThread() {
      if (connectionThread != null)
        throw new IllegalStateException();
      // Doubles as flag and monitor: set and notified only when the very first attach attempt in a
      // round succeeds, letting startClientThread stop waiting early.
      final AtomicBoolean connectionTried = new AtomicBoolean();
      Thread connectionThread = new Thread() {
        @Override
        public void run() {
          // Loops for the life of the process: attach, wait until detached, clear, then start over
          // with a new client.
          while (true) {
            PowerDownDelayClient pdc = PowerDownDelayClient.create();
            try {
              boolean connected = pdc.attach();
              if (connected) {
                DebugLog.log(TAG, "tryAttach: connected");
                client = pdc;
                synchronized (connectionTried) {
                  connectionTried.set(true);
                  connectionTried.notifyAll();
                }
              } else {
                // When the first attempt fails, retries every 1000 ms. This path publishes client
                // without notifying connectionTried, so the starter returns after its 100 ms
                // timeout.
                while (!pdc.attach()) {
                  DebugLog.log(TAG, "tryAttach: failed");
                  SystemClock.sleep(1000);
                }
                client = pdc;
              }
              DebugLog.log(TAG, "tryAttach: ok");
              // Polls once per second. The loop ends when a facade call detaches after an
              // IOException or the channel reports disconnection.
              while (pdc.isAttached())
                SystemClock.sleep(1000);
              DebugLog.log(TAG, "disattached");
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              client = null;
              pdc.detach();
            }
          }
        }
      };
      // Daemon so the endless reconnect loop does not keep the process from exiting.
      connectionThread.setDaemon(true);
      connectionThread.start();
      DebugLog.log(TAG, "start");
      this.connectionThread = connectionThread;

      // Checking the flag under the same monitor the thread notifies on means a signal sent before
      // this point is not missed. Otherwise it waits at most 100 ms.
      synchronized (connectionTried) {
        if (!connectionTried.get()) {
          try {
            connectionTried.wait(100);
          } catch (InterruptedException e) {
            if (DebugLog.isDebugEnabled())
              e.printStackTrace();
            Thread.currentThread().interrupt();
          }
        }
      }
      // Reports whether the first attempt succeeded in time and whether a client is currently
      // published.
      DebugLog.log(TAG, "start:tried" + connectionTried.get() + "  isAttached:" + (client != null));
    }

  }

}
