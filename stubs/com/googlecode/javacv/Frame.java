/*
 * Stand-in for com.googlecode.javacv.Frame (JavaCV, not served by any registry): one decoded
 * video frame, as ImageFromMp4Action reads it from FFmpegFrameGrabber.
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core;

/**
 * 動画の１フレーム。
 */
public class Frame {

	/** 画像（画像の無いフレームは null） */
	public opencv_core.IplImage image;

	/** フレームの番号（0から） */
	private final int number;

	Frame(opencv_core.IplImage image, int number) {
		this.image = image;
		this.number = number;
	}

	@Override
	public String toString() {
		if (image == null) {
			return "Frame[" + number + " no image]";
		}
		return "Frame[" + number + " " + image.cvSize().width() + "x" + image.cvSize().height() + "]";
	}
}
