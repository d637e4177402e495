/*
 * Stand-in for the image hosts of posters, logos and backdrops (image.tmdb.org, assets.example, the
 * panel's logo paths): every path answers a small placeholder PNG (64x64, one colour per path, so two
 * pictures can be told apart). Every other stand-in serves the same image under /images/ too.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONObject;

public final class ImageHost extends StandIn {
    static final int SIZE = 64;

    public ImageHost(JSONObject data) {
        super("images", data);
    }

    @Override
    protected void answer(Request request) throws Exception {
        sendPlaceholder(request);
    }

    static void sendPlaceholder(Request request) throws Exception {
        if (!request.method.equals("GET") && !request.method.equals("HEAD")) {
            request.text(405, "text/plain", "Method not allowed");
            return;
        }
        request.bytes(200, "image/png", png(request.path.hashCode()));
    }

    /** A SIZE x SIZE PNG in one grey-blue shade picked by seed. */
    static byte[] png(int seed) throws Exception {
        int shade = 96 + ((seed & 0x7fffffff) % 96);
        byte[] raw = new byte[SIZE * (1 + SIZE * 3)];
        int i = 0;
        for (int y = 0; y < SIZE; y++) {
            raw[i++] = 0;
            for (int x = 0; x < SIZE; x++) {
                raw[i++] = (byte) (shade / 2);
                raw[i++] = (byte) shade;
                raw[i++] = (byte) (shade + 48);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            packed.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(SIZE);
        h.writeInt(SIZE);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", packed.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws Exception {
        out.writeInt(body.length);
        byte[] name = type.getBytes("US-ASCII");
        out.write(name);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}
