/*
 * Stand-in for the camera maker's native P2P library and the cameras it reaches. It is not that
 * library: its cameras are simulated ones that a test or the start example adds with
 * AddSimulatedCamera, and it reports their search results and session states to BridgeService
 * the way the native layer calls back. H.264 frames are decoded with jcodec.
 */
package object.p2pipcam.nativecaller;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.Picture;

import object.kaiputewificam.client.BridgeService;

public class NativeCaller {

	/** A camera that the stand-in answers for. */
	public static class SimulatedCamera {
		public final String did, name, mac, ip, user, pwd;
		public final int port;
		public volatile String apSsid, apPwd;

		SimulatedCamera(String did, String name, String mac, String ip, int port, String user, String pwd) {
			this.did = did;
			this.name = name;
			this.mac = mac;
			this.ip = ip;
			this.port = port;
			this.user = user;
			this.pwd = pwd;
		}
	}

	private static final Map<String, SimulatedCamera> cameras = new ConcurrentHashMap<String, SimulatedCamera>();
	/** Cameras with an open, logged-in session. */
	private static final Map<String, SimulatedCamera> online = new ConcurrentHashMap<String, SimulatedCamera>();
	private static volatile BridgeService callback;
	private static volatile String initString;

	public static SimulatedCamera AddSimulatedCamera(String did, String name, String mac, String ip, int port,
			String user, String pwd) {
		SimulatedCamera camera = new SimulatedCamera(did, name, mac, ip, port, user, pwd);
		cameras.put(did, camera);
		return camera;
	}

	/** Takes every simulated camera off the network. */
	public static void ClearSimulatedCameras() {
		cameras.clear();
		online.clear();
	}

	public static void PPPPSetCallbackContext(BridgeService service) {
		callback = service;
	}

	/** Keeps the init string as it is given. */
	public static int PPPPInitial(String svr) {
		initString = svr;
		return 0;
	}

	public static int PPPPNetworkDetect() {
		return 0;
	}

	public static void Init() {
	}

	/** Ends every session. */
	public static void Free() {
		online.clear();
	}

	public static void StartSearch() {
		for (SimulatedCamera c : cameras.values()) {
			BridgeService bs = callback;
			if (bs != null) {
				bs.SearchResult(1, c.mac, c.name, c.did, c.ip, c.port);
			}
		}
	}

	public static void StopSearch() {
	}

	/**
	 * Connects on its own thread: status 0 (connecting), then 5 (invalid id), 8 (wrong user or
	 * password) or 2 (online).
	 */
	public static int StartPPPP(final String did, final String user, final String pwd) {
		new Thread() {
			public void run() {
				reportStatus(did, 0);
				SimulatedCamera c = did == null ? null : cameras.get(did);
				if (c == null) {
					reportStatus(did, 5);
				} else if (!c.user.equals(user) || !c.pwd.equals(pwd == null ? "" : pwd)) {
					reportStatus(did, 8);
				} else {
					online.put(did, c);
					reportStatus(did, 2);
				}
			}
		}.start();
		return 0;
	}

	private static void reportStatus(String did, int status) {
		BridgeService bs = callback;
		if (bs != null) {
			bs.PPPPMsgNotify(did, 0, status);
		}
	}

	public static int StopPPPP(String did) {
		if (did != null) {
			online.remove(did);
		}
		return 0;
	}

	private static boolean isOnline(String did) {
		return did != null && online.containsKey(did);
	}

	public static int PPPPGetSystemParams(String did, int type) {
		return isOnline(did) ? 1 : 0;
	}

	public static int PPPPCameraControl(String did, int param, int value) {
		return isOnline(did) ? 1 : 0;
	}

	public static int SetAPParam(String did, String ssid, String pwd) {
		SimulatedCamera c = did == null ? null : online.get(did);
		if (c == null) {
			return 0;
		}
		c.apSsid = ssid;
		c.apPwd = pwd;
		return 1;
	}

	/** Reboots the camera, which ends its session. */
	public static int PPPPRebootDevice(String did) {
		return did != null && online.remove(did) != null ? 1 : 0;
	}

	/**
	 * Decodes one H.264 frame into planar YUV 4:2:0 in out; wh gets width and height. Returns the
	 * bytes written, or 0 when the frame cannot be decoded.
	 */
	public static int DecodeH264Frame(byte[] in, int flag, byte[] out, int len, int[] wh) {
		try {
			byte[][] planes = new byte[3][out.length];
			Picture pic = new H264Decoder().decodeFrame(ByteBuffer.wrap(in, 0, len), planes);
			if (pic == null) {
				return 0;
			}
			int w = pic.getWidth(), h = pic.getHeight();
			int pos = 0;
			for (int p = 0; p < 3; p++) {
				int pw = p == 0 ? w : w / 2, ph = p == 0 ? h : h / 2;
				int stride = pic.getPlaneWidth(p);
				byte[] data = pic.getPlaneData(p);
				for (int y = 0; y < ph; y++) {
					for (int x = 0; x < pw; x++) {
						// jcodec stores samples minus 128
						out[pos++] = (byte) (data[y * stride + x] + 128);
					}
				}
			}
			wh[0] = w;
			wh[1] = h;
			return pos;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Converts planar YUV 4:2:0 to RGB565, low byte first, as Bitmap.copyPixelsFromBuffer reads it. */
	public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int w, int h) {
		int uBase = w * h, vBase = uBase + (w / 2) * (h / 2);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = (yuv[y * w + x] & 0xff) - 16;
				int i = (y / 2) * (w / 2) + x / 2;
				int d = (yuv[uBase + i] & 0xff) - 128;
				int e = (yuv[vBase + i] & 0xff) - 128;
				int r = clamp((298 * c + 409 * e + 128) >> 8);
				int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
				int b = clamp((298 * c + 516 * d + 128) >> 8);
				int px = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				rgb[2 * (y * w + x)] = (byte) px;
				rgb[2 * (y * w + x) + 1] = (byte) (px >> 8);
			}
		}
		return 1;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
