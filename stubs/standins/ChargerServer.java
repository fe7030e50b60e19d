// Stand-in for the charge controller's local TCP interface, written for this project's tests and start
// command. It is not the real device: it answers the app's realtime, load and OTA frames with the
// readings its options set, switches its load as told, collects the firmware bytes it is sent and
// counts the frames it gets. With --ota off it leaves OTA starts unanswered.
package standins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChargerServer {
    private int port = 28081, frames;
    private float pvV = 18.5f, pvA = 2.0f, batV = 12.6f, batA = 1.5f, loadV = 12.4f, loadA = 0.8f;
    private boolean load = true, ota = true;
    private String model = "SCP030_MPPT", esp = "ESP2.30", stm = "STM1.80", mac = "AA:BB:CC:DD:EE:01";
    private final Map<String, ByteArrayOutputStream> firmware = Map.of("STM", new ByteArrayOutputStream(), "ESP", new ByteArrayOutputStream());
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private ServerSocket server;

    public static void main(String[] args) throws IOException { start(args); }

    public static ChargerServer start(String... args) throws IOException {
        ChargerServer c = new ChargerServer();
        if (args.length % 2 != 0) throw new IllegalArgumentException("every option takes a value");
        for (int i = 0; i < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--port" -> c.port = Integer.parseInt(v);
                case "--pv-voltage" -> c.pvV = Float.parseFloat(v);
                case "--pv-current" -> c.pvA = Float.parseFloat(v);
                case "--battery-voltage" -> c.batV = Float.parseFloat(v);
                case "--battery-current" -> c.batA = Float.parseFloat(v);
                case "--load-voltage" -> c.loadV = Float.parseFloat(v);
                case "--load-current" -> c.loadA = Float.parseFloat(v);
                case "--load-state" -> c.load = v.equals("1");
                case "--ota" -> c.ota = v.equals("on");
                case "--model" -> c.model = v;
                case "--esp" -> c.esp = v;
                case "--stm" -> c.stm = v;
                case "--mac" -> c.mac = v;
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        c.server = new ServerSocket(c.port);
        new Thread(c::acceptLoop, "charger-accept").start();
        System.out.println("[charger] stand-in listening on port " + c.port);
        return c;
    }

    public void stop() throws IOException {
        server.close();
        for (Socket s : open) s.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(() -> serve(s), "charger-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) System.out.println("[charger] accept failed: " + e);
            }
        }
    }

    private void serve(Socket s) {
        try (s; InputStream in = s.getInputStream()) {
            byte[] head;
            while ((head = in.readNBytes(6)).length == 6) {
                int len = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
                if (len < 8) { System.out.println("[charger] bad frame length " + len + ", closing"); return; }
                byte[] f = Arrays.copyOf(head, len);
                if (in.readNBytes(f, 6, len - 6) < len - 6) return;
                byte[] reply;
                synchronized (this) { frames++; reply = answer(f); }
                if (reply != null) s.getOutputStream().write(reply);
            }
        } catch (IOException e) {
            System.out.println("[charger] connection ended: " + e.getMessage());
        } finally {
            open.remove(s);
        }
    }

    private byte[] answer(byte[] f) {
        int type = f[0] == 0x54 && f[1] == 0x58 ? ((f[2] & 0xFF) << 8) | (f[3] & 0xFF) : -1;
        switch (type) {
            case 0x4754 -> { return realtime(); }
            case 0x4C44 -> {
                load = f[6] == 1;
                System.out.println("[charger] load " + (load ? "on" : "off"));
                return ok(f, 0);
            }
            case 0x0003, 0x0005 -> {
                String which = type == 3 ? "STM" : "ESP";
                if (!ota) { System.out.println("[charger] OTA start " + which + " left unanswered (--ota off)"); return null; }
                firmware.get(which).reset();
                System.out.println("[charger] OTA start " + which);
                return ok(f, 0);
            }
            case 0x0004, 0x0006 -> {
                boolean isEsp = type == 6;
                int header = isEsp ? 9 : 8;
                if (f.length < header + 2) break;
                int option = f[header - 1];
                ByteArrayOutputStream buf = firmware.get(isEsp ? "ESP" : "STM");
                buf.write(f, header, f.length - header - 2);
                if (option == 1) System.out.println("[charger] OTA " + (isEsp ? "ESP" : "STM") + " done: " + buf.size() + " bytes received");
                return ok(f, header - 6);
            }
            default -> { }
        }
        System.out.println("[charger] unknown frame: " + hex(f));
        return null;
    }

    private byte[] realtime() {
        byte[] r = new byte[101];
        ByteBuffer b = ByteBuffer.wrap(r).order(ByteOrder.LITTLE_ENDIAN);
        b.put(0, new byte[]{0x54, 0x58, 0x47, 0x54, 0, 101});
        ascii(r, 6, model, 32);
        ascii(r, 38, stm, 8);
        ascii(r, 46, esp, 8);
        b.putFloat(54, pvV).putFloat(58, pvA).putFloat(62, batV).putFloat(66, batA).putFloat(74, loadV).putFloat(78, load ? loadA : 0f);
        r[70] = (byte) (load ? 1 : 0);
        ascii(r, 82, mac, 17);
        r[99] = 0x0D;
        r[100] = 0x0A;
        return r;
    }

    /** Reply: the request's 4 type bytes, its own length, the request's first {@code keep} bytes after the length, "OK", CR LF. */
    private static byte[] ok(byte[] f, int keep) {
        byte[] r = new byte[keep + 10];
        System.arraycopy(f, 0, r, 0, 4);
        System.arraycopy(f, 6, r, 6, keep);
        r[5] = (byte) r.length;
        r[keep + 6] = 'O';
        r[keep + 7] = 'K';
        r[keep + 8] = 0x0D;
        r[keep + 9] = 0x0A;
        return r;
    }

    private static void ascii(byte[] r, int at, String s, int max) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, r, at, Math.min(b.length, max));
    }

    private static String hex(byte[] f) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < Math.min(f.length, 32); i++) b.append(String.format("%02X ", f[i]));
        return b.append(f.length > 32 ? "..." : "").toString().trim();
    }

    public synchronized boolean loadOn() { return load; }
    public synchronized byte[] received(String which) { return firmware.get(which).toByteArray(); }
    public synchronized int frameCount() { return frames; }
}
