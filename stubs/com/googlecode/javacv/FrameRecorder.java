/*
 * Stand-in for com.googlecode.javacv.FrameRecorder (JavaCV's old package name, which no registry
 * serves): the exception type ImageToVideo0Action catches. FFmpegFrameRecorder hands the work on
 * to org.bytedeco.javacv.
 */
package com.googlecode.javacv;

/**
 * フレームを順に動画へ書く。
 */
public abstract class FrameRecorder {

	/** 書き込みの失敗 */
	public static class Exception extends java.lang.Exception {
		private static final long serialVersionUID = 1L;

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
