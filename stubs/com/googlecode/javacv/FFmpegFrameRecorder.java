/*
 * Stand-in for com.googlecode.javacv.FFmpegFrameRecorder (JavaCV's old package name, which no
 * registry serves). It hands the encoding on to org.bytedeco.javacv.FFmpegFrameRecorder (FFmpeg:
 * the format is the file's extension, such as mpg, mts or mp4), and Java2DFrameConverter turns
 * each image into a frame. Only the members ImageToVideo0Action calls.
 */
package com.googlecode.javacv;

import java.io.File;

import org.bytedeco.javacv.Java2DFrameConverter;

import com.googlecode.javacv.cpp.opencv_core;

/**
 * 画像を動画に書く（FFmpeg で符号化する）。
 */
public class FFmpegFrameRecorder extends FrameRecorder {

	private final org.bytedeco.javacv.FFmpegFrameRecorder recorder;
	private final Java2DFrameConverter converter = new Java2DFrameConverter();

	/**
	 * @param file 保存する動画
	 * @param imageWidth 幅
	 * @param imageHeight 高さ
	 * @param audioChannels 音声のチャンネル数
	 */
	public FFmpegFrameRecorder(File file, int imageWidth, int imageHeight, int audioChannels) {
		recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(file, imageWidth, imageHeight, audioChannels);
	}

	/** 動画の形式（FFmpeg の形式名、または拡張子） */
	public void setFormat(String format) {
		recorder.setFormat(format);
	}

	/** 1秒当たりのフレーム数 */
	public void setFrameRate(double frameRate) {
		recorder.setFrameRate(frameRate);
	}

	/** 符号化の選択（preset など） */
	public void setVideoOption(String key, String value) {
		recorder.setVideoOption(key, value);
	}

	/** 最初のフレームの時刻 */
	public void setTimestamp(long timestamp) {
		recorder.setTimestamp(timestamp);
	}

	public void start() throws Exception {
		try {
			recorder.start();
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}

	/** 画像を１フレーム書く（大きさが違えば動画の大きさにする） */
	public void record(opencv_core.IplImage image) throws Exception {
		try {
			recorder.record(converter.convert(image.getBufferedImage()));
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}

	/** 動画を書き終えて閉じる */
	public void stop() throws Exception {
		try {
			recorder.stop();
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}
}
