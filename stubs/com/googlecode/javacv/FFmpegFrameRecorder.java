/*
 * Stand-in for com.googlecode.javacv.FFmpegFrameRecorder (JavaCV, not served by any registry).
 * It hands the encoding on to jcodec (org.jcodec:jcodec, jcodec-javase): AWTSequenceEncoder
 * writes H.264 frames into an MP4/MOV file. Only the members ImageToVideo0Action calls.
 */
package com.googlecode.javacv;

import java.io.File;
import java.io.IOException;

import org.jcodec.api.awt.AWTSequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Rational;

import com.googlecode.javacv.cpp.opencv_core;

/**
 * 画像を H.264 の動画（MP4, MOV）に書く（jcodec で符号化する）。
 * 画像は幅と高さに合わせて描き直す。
 */
public class FFmpegFrameRecorder extends FrameRecorder {

	private final File file;
	private final int imageWidth;
	private final int imageHeight;
	private String format;
	private double frameRate = 30;
	private long timestamp = 0;
	private String preset;
	private FileChannelWrapper channel;
	private AWTSequenceEncoder encoder;

	/**
	 * @param file 保存する動画
	 * @param imageWidth 幅
	 * @param imageHeight 高さ
	 * @param audioChannels 音声のチャンネル数（音声は書かないので 0）
	 */
	public FFmpegFrameRecorder(File file, int imageWidth, int imageHeight, int audioChannels) {
		this.file = file;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		if (audioChannels != 0) {
			throw new IllegalArgumentException("音声は書けません audioChannels=" + audioChannels);
		}
	}

	/** 動画の形式（mp4, mov, m4v） */
	public void setFormat(String format) {
		this.format = format;
	}

	/** 1秒当たりのフレーム数 */
	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	/**
	 * 符号化の選択。jcodec の符号化は速さを選べないので、preset は記録に残すだけ。
	 */
	public void setVideoOption(String key, String value) {
		if ("preset".equals(key)) {
			preset = value;
		} else {
			throw new IllegalArgumentException("符号化の選択 " + key + " は使えません");
		}
	}

	/** 最初のフレームの時刻（jcodec は 0 から数えるので 0 だけ） */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void start() throws Exception {
		if (format != null && !format.equalsIgnoreCase("mp4") && !format.equalsIgnoreCase("mov")
			&& !format.equalsIgnoreCase("m4v")) {
			throw new Exception("動画の形式 " + format + " は保存できません（mp4, mov, m4v）");
		}
		if (timestamp != 0) {
			throw new Exception("最初のフレームの時刻は 0 にして下さい timestamp=" + timestamp);
		}
		try {
			channel = NIOUtils.writableChannel(file);
			// 1000 分の 1 フレームの単位で、整数でないフレーム率（29.97 など）も表す
			encoder = new AWTSequenceEncoder(channel, Rational.R((int) Math.round(frameRate * 1000), 1000));
		} catch (IOException e) {
			throw new Exception(file.getAbsolutePath() + " に動画を書けません (preset=" + preset + ")", e);
		}
	}

	/** 画像を１フレーム書く */
	public void record(opencv_core.IplImage image) throws Exception {
		if (encoder == null) {
			throw new Exception("start していません");
		}
		java.awt.image.BufferedImage source = image.getBufferedImage();
		java.awt.image.BufferedImage frame = source;
		if (source.getWidth() != imageWidth || source.getHeight() != imageHeight
			|| source.getType() != java.awt.image.BufferedImage.TYPE_3BYTE_BGR) {
			frame = new java.awt.image.BufferedImage(imageWidth, imageHeight,
				java.awt.image.BufferedImage.TYPE_3BYTE_BGR);
			frame.getGraphics().drawImage(source, 0, 0, imageWidth, imageHeight, null);
		}
		try {
			encoder.encodeImage(frame);
		} catch (IOException | RuntimeException e) {
			throw new Exception(file.getAbsolutePath() + " にフレームを書けません", e);
		}
	}

	/** 動画を書き終えて閉じる */
	public void stop() throws Exception {
		if (encoder == null) {
			return;
		}
		try {
			encoder.finish();
		} catch (IOException e) {
			throw new Exception(file.getAbsolutePath() + " を書き終えられません", e);
		} finally {
			encoder = null;
			try {
				channel.close();
			} catch (IOException e) {
				throw new Exception(file.getAbsolutePath() + " を閉じられません", e);
			}
		}
	}
}
