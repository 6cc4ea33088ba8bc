/*
 * Stand-in for com.googlecode.javacv.FrameGrabber (JavaCV's old package name, which no registry
 * serves): the members ImageFromMp4Action calls (start, grabFrame, stop, release, the image mode
 * and the exception type). FFmpegFrameGrabber hands them on to org.bytedeco.javacv.
 */
package com.googlecode.javacv;

/**
 * 動画からフレームを順に取り出す。
 */
public abstract class FrameGrabber {

	/** 画像の色 */
	public enum ImageMode {
		COLOR, GRAY, RAW
	}

	/** 取り出しの失敗 */
	public static class Exception extends java.lang.Exception {
		private static final long serialVersionUID = 1L;

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** 動画を開く */
	public abstract void start() throws Exception;

	/**
	 * 次のフレームを取り出す。
	 * @return フレーム、終わりなら null
	 */
	public abstract Frame grabFrame() throws Exception;

	/** 取り出しを終える */
	public abstract void stop() throws Exception;

	/** 動画を閉じる */
	public abstract void release() throws Exception;
}
