/*
 * BleProbe: a stand-in for the Bluetooth LE Doppler probe MD1000AF4, driven through Robolectric's
 * Bluetooth shadows. In range and not connected it advertises its name to the running scans; when
 * the app connects (connectGatt) it offers the probe's service (Constant.SERVICE: READ_SERVICE,
 * notifying, with its CCC descriptor, and WRITE_SERVICE) and reports the connection. Connected and
 * with notifications enabled, it sends one frame per 50 ms of sound on READ_SERVICE: byte 0 the
 * heart rate it is given (unsigned), then 100 signed 8-bit samples at 2000 Hz of the beat sound.
 * Going out of range breaks the link. Its own thread paces real time; stop() ends it.
 */
package stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.vallabex.fetalheartrate.util.Constant;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class BleProbe {
    public static final String NAME = "MD1000AF4";
    private static final String ADDRESS = "D0:5F:B8:10:00:AF";
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int FRAME_MS = 50;
    private static final int SAMPLES = 100;

    private final int rate;
    private final BeatSound sound;
    private final BluetoothDevice device;
    private final BluetoothGattService service =
            new BluetoothGattService(Constant.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic reader = new BluetoothGattCharacteristic(Constant.READ_SERVICE,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattCharacteristic writer = new BluetoothGattCharacteristic(Constant.WRITE_SERVICE,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattDescriptor ccc = new BluetoothGattDescriptor(CCC,
            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Thread thread = new Thread(this::run, "BleProbe");

    private volatile boolean inRange;
    private volatile boolean running = true;
    /** A connection the app asked for and the probe has not answered yet. */
    private volatile BluetoothGatt requested;
    private volatile BluetoothGatt link;

    public BleProbe(int rate) {
        this.rate = rate;
        sound = new BeatSound(2000, rate);
        reader.addDescriptor(ccc);
        service.addCharacteristic(reader);
        service.addCharacteristic(writer);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(reader);
            shadow.allowCharacteristicNotification(writer);
            requested = gatt;
        });
        thread.start();
    }

    public void comeInRange() {
        inRange = true;
    }

    public void goOutOfRange() {
        inRange = false;
    }

    public void stop() throws InterruptedException {
        running = false;
        thread.interrupt();
        thread.join();
    }

    /** The next frame: the heart rate, then 50 ms of sound. */
    protected byte[] frame() {
        byte[] frame = new byte[1 + SAMPLES];
        frame[0] = (byte) rate;
        for (int i = 1; i <= SAMPLES; i++) frame[i] = (byte) Math.round(100 * sound.next());
        return frame;
    }

    private void run() {
        long next = System.currentTimeMillis();
        try {
            while (running) {
                next += FRAME_MS;
                long wait = next - System.currentTimeMillis();
                if (wait > 0) Thread.sleep(wait);
                else if (wait < -1000) next = System.currentTimeMillis();
                step();
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private void step() {
        BluetoothGatt gatt = link;
        if (gatt != null && (!inRange || !shadowOf(gatt).isConnected())) {
            // Out of range the link times out; a link the app closed or disconnected just ends.
            if (shadowOf(gatt).isConnected()) shadowOf(gatt).notifyDisconnection(ADDRESS);
            link = gatt = null;
        }
        if (!inRange) {
            requested = null;
            return;
        }
        if (requested != null) {
            link = gatt = requested;
            requested = null;
            ccc.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            shadowOf(gatt).notifyConnection(ADDRESS);
        } else if (gatt == null) {
            main.post(this::advertise);
        } else if (Arrays.equals(ccc.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            byte[] value = frame();
            reader.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, reader, value);
        }
    }

    /** On the main thread, as the scans are started and stopped there. */
    private void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (!inRange || link != null || requested != null || scanner == null) return;
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[5 + name.length];
        data[0] = 2;                    // flags: LE general discoverable, no BR/EDR
        data[1] = 0x01;
        data[2] = 0x06;
        data[3] = (byte) (1 + name.length);
        data[4] = 0x09;                 // complete local name
        System.arraycopy(name, 0, data, 5, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(data), -60,
                SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
            List<ScanFilter> filters = scan.scanFilters();
            boolean match = filters == null || filters.isEmpty();
            for (int i = 0; !match && i < filters.size(); i++) match = filters.get(i).matches(result);
            if (scan.scanCallback() != null && match) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }
}
