/*
 * Stand-in for com.googlecode.javacv.Frame (JavaCV's old package name, which no registry serves):
 * one decoded video frame, as ImageFromMp4Action reads it from FFmpegFrameGrabber (which takes it
 * from org.bytedeco.javacv).
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core;

/**
 * 動画の１フレーム。
 */
public class Frame {

	/** 画像（画像の無いフレームは null） */
	public opencv_core.IplImage image;

	Frame(opencv_core.IplImage image) {
		this.image = image;
	}
}
