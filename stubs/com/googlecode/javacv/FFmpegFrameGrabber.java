/*
 * Stand-in for com.googlecode.javacv.FFmpegFrameGrabber (JavaCV, not served by any registry).
 * It hands the decoding on to jcodec (org.jcodec:jcodec, jcodec-javase): FrameGrab reads the
 * video track of an MP4/MOV (H.264) file frame by frame and AWTUtil turns each frame into a
 * BufferedImage.
 */
package com.googlecode.javacv;

import java.io.File;
import java.io.IOException;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.AWTUtil;

import com.googlecode.javacv.cpp.opencv_core;

/**
 * 動画ファイルからフレームを順に取り出す（jcodec で復号する）。
 */
public class FFmpegFrameGrabber extends FrameGrabber {

	private final File file;
	private FileChannelWrapper channel;
	private FrameGrab frameGrab;
	private int frameNumber;
	private int imageWidth;
	private int imageHeight;

	public FFmpegFrameGrabber(File file) {
		this.file = file;
	}

	@Override
	public void start() throws Exception {
		try {
			channel = NIOUtils.readableChannel(file);
			frameGrab = FrameGrab.createFrameGrab(channel);
		} catch (IOException | JCodecException | RuntimeException e) {
			release();
			throw new Exception(file.getAbsolutePath() + " の動画を開けません", e);
		}
		if (frameGrab.getMediaInfo() != null && frameGrab.getMediaInfo().getDim() != null) {
			imageWidth = frameGrab.getMediaInfo().getDim().getWidth();
			imageHeight = frameGrab.getMediaInfo().getDim().getHeight();
		}
		frameNumber = 0;
	}

	@Override
	public Frame grabFrame() throws Exception {
		if (frameGrab == null) {
			throw new Exception("start していません");
		}
		Picture picture;
		try {
			picture = frameGrab.getNativeFrame();
		} catch (IOException | RuntimeException e) {
			throw new Exception(file.getAbsolutePath() + " のフレーム " + frameNumber + " を読めません", e);
		}
		if (picture == null) {
			return null;
		}
		Frame frame = new Frame(opencv_core.IplImage.createFrom(AWTUtil.toBufferedImage(picture)), frameNumber);
		imageWidth = frame.image.cvSize().width();
		imageHeight = frame.image.cvSize().height();
		frameNumber++;
		return frame;
	}

	@Override
	public void stop() throws Exception {
		frameGrab = null;
	}

	@Override
	public void release() throws Exception {
		frameGrab = null;
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				throw new Exception(file.getAbsolutePath() + " を閉じられません", e);
			} finally {
				channel = null;
			}
		}
	}

	/** 画像の幅（start の後） */
	public int getImageWidth() {
		return imageWidth;
	}

	/** 画像の高さ（start の後） */
	public int getImageHeight() {
		return imageHeight;
	}

	/** 画像の色（jcodec はカラーで返す） */
	public ImageMode getImageMode() {
		return ImageMode.COLOR;
	}
}
