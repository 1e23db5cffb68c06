/*
 * Wraps a native MP4 writer handle held as a long, with -1 meaning no handle. The constructor
 * creates the file if it is missing, then opens a handle with fixed audio settings of 2 channels,
 * 16000 and 32000. If the filename is null or file creation fails, the handle stays -1.
 */
package android.zaldefen.media;

import java.io.File;
import java.io.IOException;

import object.kaiputewificam.client.dbg;

public class Mp4Box {
	public static boolean support = true;
	private long mp4box = -1;

	public Mp4Box(String filename, boolean hasAudio, int w, int h, int fps, int bitRate) {
		if (filename != null) {
			File f = new File(filename);
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					dbg.e(e);
					return;
				}
			}
			mp4box = newMp4Box(filename, w, h, fps, bitRate, hasAudio ? 1:0, 2, 16000, 32000);
		}
	}

	public long writeAudioFrame(byte[] audioFrameData, int sec, int usec, int frameNo) {
		// Result codes: -1 when support is off, -2 when there is no handle, -3 for null data,
		// otherwise the native result. The data length is taken from the array itself.
		return support ? (mp4box == -1 ? -2 : (audioFrameData == null ? -3 : writeOneAudioFrame(mp4box, audioFrameData, audioFrameData.length, sec, usec, frameNo))) : -1;
	}

	public long writeVideoFrame(byte[] videoFrameData, boolean isKeyFrame, int sec, int usec, int frameNo) {
		return support ? (mp4box == -1 ? -2 : (videoFrameData == null ? -3 : writeOneVideoFrame(mp4box, videoFrameData, videoFrameData.length, isKeyFrame ? 1:0, sec, usec, frameNo))) : -1;
	}

	public void release() {
		if (support) {
			// Resetting to -1 after freeing makes a second release do nothing, and later writes
			// return -2.
			if (mp4box != -1) {
				freeMp4Box(mp4box);
				mp4box = -1;
			}
		}
	}

	// Native 方法 通畅 start

	/**
	 * 创建 mp4文件
	 * 
	 * @param filename
	 *            文件名称
	 * @param width
	 *            视频宽度
	 * @param height
	 *            视频高度
	 * @param framRate
	 *            视频帧率
	 * @param videoBitRate
	 *            视频码率
	 * @param hasAudio
	 *            是否有音频
	 * @param channelCount
	 *            音频通道数
	 * @param audioRate
	 *            音频采样率
	 * @param aduioBitRate
	 *            音频码率
	 */
	private static native long newMp4Box(String filename, int width, int height, int framRate, int videoBitRate, int hasAudio, int channelCount, int audioRate, int aduioBitRate);

	private static native long freeMp4Box(long pointer);

	private static native long writeOneAudioFrame(long pointer, byte[] data, int nLen, int nTimeNow, int nMSec, int nFrmNo);

	private static native long writeOneVideoFrame(long pointer, byte[] data, int nLen, int nKeyFrame, int nTimeNow, int nMSec, int nFrmNo);
	// Native 方法 通畅 end
}
