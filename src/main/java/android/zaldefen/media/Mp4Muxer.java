/*
 * The native muxer is created on a background thread, so writes before that finishes see -1 and
 * return 0, dropping the data. The field is volatile, so writer threads see the handle that thread
 * stores.
 */
package android.zaldefen.media;

public class Mp4Muxer {
	private volatile long muxer = -1;

	public Mp4Muxer(final String filePath, final int width, final int height, final int frameRate, final int sampleRate) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				muxer = create(filePath, width, height, frameRate, sampleRate);

			}
		}).start();
	}

	public int writeAudio(byte[] buf, int len) {
		return muxer == -1 ? 0 : writeAudioSamples(muxer, buf, len);
	}

	public int writeVideo(byte[] buf, int len, boolean isKeyFrame) {
		return muxer == -1 ? 0 : writeVideoFrame(muxer, buf, len, isKeyFrame ? 1 : 0);
	}

	public void release() {
		if (muxer != -1) {
			destroy(muxer);
			muxer = -1;
		}
	}

	private static native long create(String filePath, int width, int height, int frameRate, int sampleRate);

	private static native void destroy(long muxer);

	private static native int writeVideoFrame(long muxer, byte[] buf, int len, int isKeyFrame);

	private static native int writeAudioSamples(long muxer, byte[] buf, int len);
}
