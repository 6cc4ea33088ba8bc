/*
 * Stand-in for com.googlecode.javacv.FFmpegFrameGrabber (JavaCV's old package name, which no
 * registry serves). It hands the decoding on to org.bytedeco.javacv.FFmpegFrameGrabber (FFmpeg:
 * MP4, MTS, MPG and the other formats FFmpeg reads), and Java2DFrameConverter turns each video
 * frame into a BufferedImage.
 */
package com.googlecode.javacv;

import java.io.File;

import org.bytedeco.javacv.Java2DFrameConverter;

import com.googlecode.javacv.cpp.opencv_core;

/**
 * 動画ファイルからフレームを順に取り出す（FFmpeg で復号する）。
 */
public class FFmpegFrameGrabber extends FrameGrabber {

	private final org.bytedeco.javacv.FFmpegFrameGrabber grabber;
	private final Java2DFrameConverter converter = new Java2DFrameConverter();

	public FFmpegFrameGrabber(File file) {
		grabber = new org.bytedeco.javacv.FFmpegFrameGrabber(file);
	}

	@Override
	public void start() throws Exception {
		try {
			grabber.start();
		} catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}

	@Override
	public Frame grabFrame() throws Exception {
		org.bytedeco.javacv.Frame frame;
		try {
			frame = grabber.grabFrame();
		} catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		if (frame == null) {
			return null;
		}
		// 画像の無いフレーム（音声）は image が null。画像は次のフレームで書き換わるので写しにする
		return new Frame(frame.image == null ? null : opencv_core.IplImage.createFrom(converter.convert(frame)));
	}

	@Override
	public void stop() throws Exception {
		try {
			grabber.stop();
		} catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}

	@Override
	public void release() throws Exception {
		try {
			grabber.release();
		} catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}

	/** 画像の幅（start の後） */
	public int getImageWidth() {
		return grabber.getImageWidth();
	}

	/** 画像の高さ（start の後） */
	public int getImageHeight() {
		return grabber.getImageHeight();
	}

	/** 画像の色 */
	public ImageMode getImageMode() {
		return ImageMode.valueOf(grabber.getImageMode().name());
	}
}
