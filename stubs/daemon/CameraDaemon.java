package daemon;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the camera daemon, which runs on the phone at 127.0.0.1 UDP 6037 and relays to the
 * cameras (a host and a device, not rebuilt). It serves one camera: it keeps the id of each status
 * request, and answers an SD card list request to 127.0.0.1:6038 with that camera's recordings,
 * or with a non-zero result for a wrong password (1) or another camera (2).
 */
public class CameraDaemon implements Closeable {

	/** Recordings that fit in one 1514-byte reply beside its 19 bytes of header, TLVs and end. */
	static final int TIMES_PER_PACKET = (1514 - 19) / 4;

	public final List<String> statusRequests = new CopyOnWriteArrayList<String>();

	private final String camId;
	private final String password;
	private final long[] times;
	private final DatagramSocket socket;
	private final Thread thread;

	/** times: the camera's recordings, as UNIX seconds. */
	public CameraDaemon(String camId, String password, long... times) throws IOException {
		this.camId = camId;
		this.password = password;
		this.times = times;
		socket = new DatagramSocket(6037, InetAddress.getByName("127.0.0.1"));
		thread = new Thread(this::serve, "camera daemon");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		byte[] buf = new byte[1514];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		try {
			while (true) {
				socket.receive(p);
				// TLVs from byte 6 up to the end byte FE: type, length, value
				Map<Integer, String> values = new HashMap<Integer, String>();
				for (int i = 6; i + 1 < p.getLength() - 1; i += 2 + (buf[i + 1] & 0xff)) {
					values.put((int) buf[i], new String(buf, i + 2, buf[i + 1] & 0xff, StandardCharsets.US_ASCII).replace("\0", ""));
				}
				if (buf[5] == 0x13) {
					statusRequests.add(values.get(2));
				} else if (buf[5] == 0x4E) {
					// as a network would, give the phone a moment to listen on 6038
					Thread.sleep(300);
					reply(!camId.equals(values.get(2)) ? 2 : password.equals(values.get(3)) ? 0 : 1);
				}
			}
		} catch (IOException | InterruptedException e) {
			// closed
		}
	}

	/**
	 * Sends the list in as many packets as it takes: TLV 9 result, 102 the list's byte length,
	 * 103 the 4-byte little-endian times, 104 = 1 on the last packet and 0 before. The length field counts
	 * the bytes before the end byte, so that the reader takes every TLV.
	 */
	private void reply(int result) throws IOException {
		int sent = 0;
		do {
			int n = result == 0 ? Math.min(TIMES_PER_PACKET, times.length - sent) : 0;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0xAB, (byte) 0xCD, 0, 0, 1, 0x4F, 9, 1, (byte) result });
			if (result == 0) {
				out.write(new byte[] { 102, 2, (byte) (n * 4 >> 8), (byte) (n * 4), 103, (byte) (n * 4) });
				for (int k = sent; k < sent + n; k++) {
					for (int b = 0; b < 4; b++) {
						out.write((int) (times[k] >> 8 * b));
					}
				}
				sent += n;
				out.write(new byte[] { 104, 1, (byte) (sent == times.length ? 1 : 0) });
			}
			out.write(0xFE);
			byte[] pkt = out.toByteArray();
			pkt[2] = (byte) (pkt.length - 1 >> 8);
			pkt[3] = (byte) (pkt.length - 1);
			socket.send(new DatagramPacket(pkt, pkt.length, InetAddress.getByName("127.0.0.1"), 6038));
		} while (result == 0 && sent < times.length);
	}

	/** Returns once 6037 is free: on the JVM that waits for the thread that reads it. */
	@Override
	public void close() {
		socket.close();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
