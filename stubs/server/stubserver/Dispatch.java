// Stand-in for the taxi company's dispatch socket server: speaks the terminals' framed binary protocol
// (0x7E frames, 7D escaping, XOR check, BCD terminal id) over plain TCP on 127.0.0.1, one thread a link.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Dispatch {
    static class Term { String id; Link link; boolean signedOn; double lat, lng; }

    private final StubServer srv;
    private final ServerSocket server;
    private final Map<String, Term> terms = new HashMap<>();
    private final List<Link> links = new ArrayList<>();
    private int serial;

    Dispatch(StubServer srv, int port) throws IOException {
        this.srv = srv;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Link l = new Link(server.accept());
                    synchronized (srv) { links.add(l); }
                    new Thread(l, "dispatch-link").start();
                }
            } catch (IOException e) {
                // server socket closed
            }
        }, "dispatch-accept");
        t.setDaemon(true);
        t.start();
    }

    int port() { return server.getLocalPort(); }

    void stop() {
        try { server.close(); } catch (IOException ignored) { }
        synchronized (srv) { for (Link l : links) l.close(); }
    }

    boolean signedOn(String tid) {
        Term t = terms.get(tid);
        return t != null && t.signedOn && t.link != null;
    }

    // ---- server -> terminal (called by StubServer with its monitor held) ----

    void sendOrder(StubServer.Order o) {
        Body b = new Body().i32(o.id).u8(o.type).raw(bcd(o.bookTime)).str(o.type == 3 ? o.voiceUrl : o.startAddress, StandardCharsets.UTF_8)
                .i32(deg(o.slng)).i32(deg(o.slat)).str(o.endAddress, StandardCharsets.UTF_8).i32(deg(o.elng)).i32(deg(o.elat));
        for (Term t : terms.values()) if (signedOn(t.id)) t.link.send(0x8B00, b.bytes());
    }

    void sendOperate(StubServer.Order o, int operate, String reason) {
        byte[] body = new Body().i32(o.id).u8(operate).str(reason, StandardCharsets.UTF_8).bytes();
        for (Term t : terms.values())
            if (o.driver != null ? o.driver.terminal.equals(t.id) && t.link != null : signedOn(t.id)) t.link.send(0x8B09, body);
    }

    int sendText(int flags, String text) {
        byte[] body = new Body().u8(flags).raw(text.getBytes(StandardCharsets.UTF_8)).bytes();
        int n = 0;
        for (Term t : terms.values()) if (t.link != null) { t.link.send(0x8300, body); n++; }
        return n;
    }

    int sendOffline(int reason, StubServer.Driver only) {
        int n = 0;
        for (Term t : terms.values()) {
            StubServer.Driver d = srv.driverByTerminal(t.id);
            if (t.link == null || (only != null && d != only)) continue;
            t.link.send(0xFA01, new Body().u8(reason).str(d != null ? d.phone : "", Charset.forName("GBK")).bytes());
            n++;
        }
        return n;
    }

    boolean drop(StubServer.Driver d) {
        Term t = terms.get(d.terminal);
        if (t == null || t.link == null) return false;
        t.link.close();
        return true;
    }

    // ---- terminal -> server ----

    private void receive(Link link, byte[] f) {
        int id = u16(f, 0), len = u16(f, 2), ser = u16(f, 10);
        StringBuilder tid = new StringBuilder();
        for (int i = 4; i < 10; i++) tid.append(String.format("%02x", f[i] & 0xff));
        byte[] b = new byte[len];
        System.arraycopy(f, 12, b, 0, len);
        Term t = terms.computeIfAbsent(tid.toString(), k -> { Term n = new Term(); n.id = k; return n; });
        t.link = link;
        link.tid = t.id;
        StubServer.Driver d = srv.driverByTerminal(t.id);
        switch (id) {
            case 0x0200: case 0x0B03: case 0x0B04:
                t.lat = i32(b, 8) / 600000.0;
                t.lng = i32(b, 12) / 600000.0;
                if (id != 0x0200) t.signedOn = id == 0x0B03;
                link.send(0x8001, new Body().u16(ser).u16(id).u8(0).bytes());
                break;
            case 0x0B02: {
                StubServer.Order o = mine(d, i32(b, 1));
                if (o != null && b[0] == 0) { o.status = 10; o.startTime = StubServer.now("yyMMddHHmmss"); }
                if (o != null && b[0] == 1) {
                    if (o.status == 10) o.status = 11;
                    o.money = String.format(Locale.US, "%.1f", Integer.parseInt(String.format("%02x%02x%02x", b[5], b[6], b[7])) / 10.0);
                }
                link.send(0x8001, new Body().u16(ser).u16(id).u8(0).bytes());
                break;
            }
            case 0x0B01: case 0x0B07: case 0x0B08: {
                int oid = i32(b, 0);
                link.send(0xFB80, new Body().u16(ser).u16(id).u8(0).i32(oid).bytes());
                StubServer.Order o = srv.order(oid);
                if (id == 0x0B01 && o != null) grab(link, d, o, len < 5 || b[4] != 0);
                o = mine(d, oid);
                if (o != null && id != 0x0B01) {
                    o.status = id == 0x0B07 ? 3 : 6;
                    o.endTime = StubServer.now("yyMMddHHmmss");
                }
                break;
            }
            default: // 0x0002 heartbeat, 0x8001 / 0xFB00 acks: nothing to answer
                break;
        }
        if (id != 0x8001 && id != 0xFB00)
            System.out.println(String.format(Locale.US, "RECV %s 0x%04X %d bytes", t.id, id, len)
                    + (id == 0x0200 ? String.format(Locale.US, " at %.6f %.6f", t.lat, t.lng) : ""));
    }

    private void grab(Link link, StubServer.Driver d, StubServer.Order o, boolean accept) {
        if (d != null && o.driver == null && o.status == 1) {
            o.driver = d;
            o.status = o.type == 2 ? (accept ? 12 : 13) : 2;
            if (!accept) return;
        } else if (d == null || o.driver != d || o.status == 13) {
            link.send(0x8B01, new Body().i32(o.id).bytes()); // taken by another driver
            return;
        }
        StubServer.Person p = srv.data.passenger;
        link.send(0x8B01, new Body().i32(o.id).u8(o.type).raw(bcd(o.bookTime)).i32(deg(o.slng)).i32(deg(o.slat))
                .i32(deg(o.elng)).i32(deg(o.elat)).u16(0).str(p.phone, StandardCharsets.UTF_8)
                .str(o.startAddress, StandardCharsets.UTF_8).str(p.name, StandardCharsets.UTF_8)
                .str(o.endAddress, StandardCharsets.UTF_8).bytes());
    }

    private StubServer.Order mine(StubServer.Driver d, int oid) {
        StubServer.Order o = srv.order(oid);
        return o != null && d != null && o.driver == d ? o : null;
    }

    // ---- framing ----

    class Link implements Runnable {
        final Socket socket;
        String tid = "000000000000";

        Link(Socket socket) { this.socket = socket; }

        public void run() {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            boolean in = false;
            try (InputStream is = new BufferedInputStream(socket.getInputStream())) {
                for (int c; (c = is.read()) >= 0; ) {
                    if (c != 0x7E) { if (in) buf.write(c); continue; }
                    if (in && buf.size() > 0) {
                        byte[] f = unescape(buf.toByteArray());
                        byte x = 0;
                        for (int i = 0; i < f.length - 1; i++) x ^= f[i];
                        if (f.length >= 13 && x == f[f.length - 1] && u16(f, 2) == f.length - 13)
                            synchronized (srv) { receive(this, f); }
                        in = false;
                    } else in = true;
                    buf.reset();
                }
            } catch (IOException ignored) {
                // link closed
            }
            synchronized (srv) {
                links.remove(this);
                Term t = terms.get(tid);
                if (t != null && t.link == this) t.link = null;
            }
            close();
        }

        synchronized void send(int id, byte[] body) {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            byte[] head = new Body().u16(id).u16(body.length).raw(bcd(tid)).u16(++serial).raw(body).bytes();
            byte x = 0;
            f.write(0x7E);
            for (int i = 0; i <= head.length; i++) {
                byte c = i < head.length ? head[i] : x;
                x ^= c;
                if (c == 0x7E || c == 0x7D) { f.write(0x7D); f.write(c == 0x7E ? 2 : 1); } else f.write(c);
            }
            f.write(0x7E);
            try {
                OutputStream os = socket.getOutputStream();
                os.write(f.toByteArray());
                os.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    static class Body {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Body u8(int v) { out.write(v); return this; }
        Body u16(int v) { return u8(v >> 8).u8(v); }
        Body i32(int v) { return u16(v >> 16).u16(v); }
        Body raw(byte[] b) { out.write(b, 0, b.length); return this; }
        Body str(String s, Charset cs) { return raw(s.getBytes(cs)).u8(0); }
        byte[] bytes() { return out.toByteArray(); }
    }

    private static byte[] unescape(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == 0x7D && i + 1 < in.length && (in[i + 1] == 1 || in[i + 1] == 2)) out.write(in[++i] == 2 ? 0x7E : 0x7D);
            else out.write(in[i]);
        }
        return out.toByteArray();
    }

    private static byte[] bcd(String digits) {
        byte[] r = new byte[digits.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        return r;
    }

    private static int deg(double v) { return (int) Math.round(v * 600000); }

    private static int u16(byte[] b, int o) { return (b[o] & 0xff) << 8 | b[o + 1] & 0xff; }

    private static int i32(byte[] b, int o) { return u16(b, o) << 16 | u16(b, o + 2); }
}
