/*
 * Stand-in for com.googlecode.javacv.FrameRecorder (JavaCV, not served by any registry): the
 * exception type ImageToVideo0Action catches. FFmpegFrameRecorder does the work with jcodec.
 */
package com.googlecode.javacv;

/**
 * フレームを順に動画へ書く。
 */
public abstract class FrameRecorder {

	/** 書き込みの失敗 */
	public static class Exception extends java.lang.Exception {
		private static final long serialVersionUID = 1L;

		public Exception(String message) {
			super(message);
		}

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
