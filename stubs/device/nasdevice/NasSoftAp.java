package nasdevice;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Part of the NAS device stand-in: the set-up service of the device's own Wi-Fi hotspot. An
 * uninitialised device takes one UDP JSON message {ssid,key,keytype,passwd,commont:"jsontype"}:
 * it joins that Wi-Fi network and sets passwd as its admin password. It listens on a free UDP
 * port of nas.device.host and publishes where in nas.device.ap.host and nas.device.ap.port (the
 * app's settings for the hotspot's address).
 */
class NasSoftAp implements Runnable {
    private final NasDevice dev;
    private final DatagramSocket socket;

    NasSoftAp(NasDevice dev) throws IOException {
        this.dev = dev;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(dev.host), 0));
        System.setProperty("nas.device.ap.host", dev.host);
        System.setProperty("nas.device.ap.port", String.valueOf(socket.getLocalPort()));
        Thread t = new Thread(this, "nas-softap");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void run() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                JsonObject msg = NasDevice.parse(new String(p.getData(), 0, p.getLength(), "UTF-8"));
                String password = NasDevice.str(msg, "passwd");
                if ("jsontype".equals(NasDevice.str(msg, "commont")) && dev.password.isEmpty() && !password.isEmpty()) {
                    dev.password = password;
                }
            } catch (IOException e) {
                // closed by stop()
            } catch (RuntimeException e) {
                // not a set-up message
            }
        }
    }

    void close() {
        socket.close();
    }
}
