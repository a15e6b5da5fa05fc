/*
 * Reads bar code text from the first bonded Bluetooth device over an RFCOMM socket on a background
 * daemon thread and reports through the Handler. Message what 2 carries each read string, and what
 * 5 carries status or error text. start creates a fresh CancelFlag, stores it in the volatile
 * field and hands it to the thread; cancel sets the stored flag, which ends both the read loop and
 * the reconnect loop. Missing permission, adapter or paired device, and any exception, post a
 * message and set the thread's own flag, not a newer start's. A failed connect only posts a message
 * and retries. pairedDevices is a separate one-shot listing.
 */
package ru.az.barcode;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BlueToothManager {
    private final Context context;
    private final Handler handler;
    private volatile CancelFlag flag;

    public BlueToothManager(Context context, Handler handler){
        // Only the application context is kept, so the background thread holds no Activity
        // context.
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    private BluetoothAdapter bluetoothAdapter(){
        // Returns null when the system has no Bluetooth service, and callers treat that like a
        // missing adapter.
        BluetoothManager m = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return m == null ? null : m.getAdapter();
    }

    private boolean hasConnectPermission(){
        // Before Android 12 (API S) there is no runtime BLUETOOTH_CONNECT grant, so permission is
        // assumed.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        return context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Defaults are a 200 ms poll and reconnect delay with line-based reading.
     */
    public void start(final String textFinish){ start(textFinish, 200, false); }
    public void start(final String textFinish, final int sleepMillis){ start(textFinish, sleepMillis, false); }
    public void start(final String textFinish, final int sleepMillis, final boolean explicitLength){
        // The thread gets its own flag object. cancel reaches that object through the field, which
        // a later start overwrites with a new one.
        final CancelFlag local = new CancelFlag();
        flag = local;
        Thread t = new Thread(new Runnable(){
            @Override
            public void run(){ loop(local, textFinish, sleepMillis, explicitLength); }
        });
        // The thread is a daemon, so a running read loop does not keep the process from exiting.
        t.setDaemon(true);
        t.start();
    }

    // 5 - сообщение для показа, 2 - прочитанные данные
    private void loop(CancelFlag flag, String textFinish, int sleepMillis, boolean explicitLength){
        int raw;
        String cmd = "";
        char[] rawBuffer = new char[100];
        BluetoothSocket btSocket;
        btSocket = null;
        // Each pass connects afresh. It repeats only when no socket was created or the connect
        // attempt failed, since every other exit path cancels.
        while (!flag.cancelled) {
            btSocket = null;
            try {
                // Waiting sleepMillis before each attempt spaces out reconnect tries; with 200 ms a
                // failing device is retried at most five times a second.
                Thread.sleep(sleepMillis);
                if(!hasConnectPermission()){
                    handler.obtainMessage(5, "Нет разрешения Bluetooth.").sendToTarget();
                    flag.cancelled = true;
                    break;
                }
                BluetoothAdapter ba = bluetoothAdapter();
                if(ba == null){
                    handler.obtainMessage(5, "No Bluetooth adapter found.").sendToTarget();
                    flag.cancelled = true;
                    break;
                }
                if (!ba.isEnabled()) {
                    handler.obtainMessage(5, "Bluetooth adapter is not enabled.").sendToTarget();
                    flag.cancelled = true;
                    break;
                }
                Set<BluetoothDevice> pairedDevices = ba.getBondedDevices();
                BluetoothDevice btDevice = null;
                // берется первое сопряженное устройство
                for (BluetoothDevice bt : pairedDevices) {
                    // Only the first device the bonded set yields is used, and the code imposes no
                    // ordering when several devices are paired.
                    btDevice = ba.getRemoteDevice(bt.getAddress());
                    break;
                }
                if (btDevice == null) {
                    handler.obtainMessage(5, "SPP device not found.").sendToTarget();
                    flag.cancelled = true;
                    break;
                }
                // This is the fixed service UUID the device must expose; the socket is the
                // insecure RFCOMM variant.
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                btSocket = btDevice.createInsecureRfcommSocketToServiceRecord(uuid);
                if(btSocket != null) {
                    handler.obtainMessage(5, "Connecting... " + btDevice.getName()).sendToTarget();
                    try {
                        // A failed connect is reported but not fatal: isConnected below stays
                        // false, finally closes the socket and the outer loop tries again.
                        btSocket.connect();
                    }
                    catch(Exception ex) { handler.obtainMessage(5, "Can't connect to " + btDevice.getName()).sendToTarget();}
                    if(btSocket.isConnected()){
                        handler.obtainMessage(5, "Connected... " + btDevice.getName()).sendToTarget();
                        InputStreamReader isr = new InputStreamReader(btSocket.getInputStream());
                        BufferedReader reader = new BufferedReader(isr);
                        cmd = "";
                        // Reading polls with ready() and sleeps between checks, so a cancel is
                        // noticed within about one sleepMillis even when no data arrives.
                        while (!flag.cancelled) {
                            if (reader.ready()) {
                                if (explicitLength) {
                                    // Explicit-length mode takes whatever one read returns, up to
                                    // 100 chars, and cuts at the first NUL; for example, chars
                                    // '1','2','3','\0','9' give "123". Text beyond 100 chars
                                    // arrives in the next read as a separate code.
                                    raw = reader.read(rawBuffer);
                                    if (raw > 0) {
                                        StringBuilder sb = new StringBuilder();
                                        for (int i = 0; i < raw; i++) {
                                            if (rawBuffer[i] == '\0')
                                                break;
                                            sb.append(rawBuffer[i]);
                                        }
                                        cmd = sb.toString();
                                    }
                                } else
                                    cmd = reader.readLine();
                                // readLine returns null at end of stream and an empty string for a
                                // blank line, and both are skipped. Non-empty text is sent as what
                                // 2.
                                if (cmd != null && cmd.length() > 0) {
                                    handler.obtainMessage(2, cmd).sendToTarget();
                                    cmd = "";
                                }
                            }
                            Thread.sleep(sleepMillis);
                            // A dropped link becomes an exception, which posts the EXCEPTION
                            // message and cancels instead of reconnecting.
                            if(!btSocket.isConnected()){
                                throw new Exception("Device disconnected.....");
                            }
                        }
                    }
                }
                else{
                    handler.obtainMessage(5, "Can't create socket connection.").sendToTarget();
                }
            }
            catch (Exception ex){
                // getMessage may be null, and then the message reads "EXCEPTION: null".
                handler.obtainMessage(5, "EXCEPTION: " + ex.getMessage()).sendToTarget();
                flag.cancelled = true;
            }
            finally {
                // Every pass closes its socket here, whether it ended by retry, cancel or
                // exception; close errors are ignored.
                if(btSocket!=null)try{btSocket.close();}catch(Exception ex){}
            }
        }
    }

    public void cancel(){
        CancelFlag local = flag;
        // Sets the flag of the most recent start; before any start it does nothing.
        if(local != null) local.cancelled = true;
    }

    /**
     * Returns one string per bonded device, or an empty list when permission or the adapter is
     * missing.
     */
    public List<String> pairedDevices(){
        List<String> desc = new ArrayList<>();
        if(!hasConnectPermission()) return desc;
        BluetoothAdapter adapter = bluetoothAdapter();
        if(adapter == null) return desc;
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        for(BluetoothDevice dev: devices) {
            StringBuilder sb = new StringBuilder();
            ParcelUuid[] uuids = dev.getUuids();
            if(uuids != null){
                for(ParcelUuid id : uuids){
                    sb.append(id.toString()).append('\n');
                }
            }
            // Each UUID and a newline follow the name directly; for example, name "S1" with one
            // UUID u gives "S1u\n". A null name prints as "null".
            desc.add(dev.getName() + sb.toString());
        }
        return desc;
    }

    /**
     * The flag is shared between the thread that calls cancel and the read thread, and volatile
     * makes the write visible to the loop.
     */
    private static final class CancelFlag {
        volatile boolean cancelled;
    }
}
