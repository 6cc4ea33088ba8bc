/*
 * Stand-in for com.googlecode.javacv.cpp.opencv_core (JavaCV's old package name, which no registry
 * serves). Only the members ImageFromMp4Action and ImageToVideo0Action call: an IplImage holds one
 * video frame as a java.awt.image.BufferedImage (the frames come from and go to org.bytedeco.javacv,
 * see FFmpegFrameGrabber and FFmpegFrameRecorder in the parent folder).
 */
package com.googlecode.javacv.cpp;

import java.awt.image.BufferedImage;

/**
 * 画像の入れ物。
 */
public class opencv_core {

	/**
	 * １フレームの画像。
	 */
	public static class IplImage {

		private final BufferedImage bufferedImage;

		private IplImage(BufferedImage bufferedImage) {
			this.bufferedImage = bufferedImage;
		}

		/**
		 * 画像の写しから作る（後で元の画像を変えても、この画像は変わらない）。
		 * @param bufferedImage 画像
		 * @return 画像
		 */
		public static IplImage createFrom(BufferedImage bufferedImage) {
			BufferedImage copy = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(),
				BufferedImage.TYPE_3BYTE_BGR);
			copy.getGraphics().drawImage(bufferedImage, 0, 0, null);
			return new IplImage(copy);
		}

		/** 画像の大きさ */
		public CvSize cvSize() {
			return new CvSize(bufferedImage.getWidth(), bufferedImage.getHeight());
		}

		/** 画像 */
		public BufferedImage getBufferedImage() {
			return bufferedImage;
		}
	}

	/**
	 * 画像の大きさ。
	 */
	public static class CvSize {

		private final int width;
		private final int height;

		CvSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int width() {
			return width;
		}

		public int height() {
			return height;
		}
	}
}
