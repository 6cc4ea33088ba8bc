package ixdefen.file.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

import ixdefen.geometry.Rect3d;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.AppInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * LASファイルを書く。ヘッダは元のヘッダ (版、スケール、オフセット、System Identifier 等) を引き継ぎ、
 * 点数、反射の順番ごとの点数、範囲、作成日は書く点から求め直す。
 */
public class LASWriter {

	/** 点を書くごとに進み具合を更新する間隔 */
	private static final int PROGRESS_STEP = 10000;

	/**
	 * LASファイルを保存します。ライセンスが無いときは10点中8点だけ保存する
	 * @param lasHeader 元のヘッダ、nullなら版1.2、スケール0.001
	 * @param lasPoint 点
	 * @param generationSoftware Generating Software (32バイト)、nullならこのアプリケーションの名前
	 * @param numberOfVariableLengthRecords Variable Length Records の数
	 * @param pointDataFormatID 書く点データ形式 (0～10)
	 * @param variableLengthRecord Variable Length Records のバイト列、nullなら無し
	 * @param file 保存するファイル
	 * @param hasLicense ライセンスがあるか
	 * @param progress 進み具合を示す MeasurableAction、または記録に残す見出しの文字列、null可
	 * @return 保存した点数、保存しなかったときは0以下
	 */
	public int saveLasFile1(LASHeader lasHeader, LASPoint[] lasPoint, byte[] generationSoftware,
			long numberOfVariableLengthRecords, int pointDataFormatID, byte[] variableLengthRecord,
			File file, boolean hasLicense, Object progress) {
		if (lasPoint == null || lasPoint.length == 0) {
			ErrorLog.println("LASWriter::saveLasFile1 no point for " + file.getAbsolutePath());
			return 0;
		}
		if (pointDataFormatID < 0 || pointDataFormatID >= LASHeader.POINT_RECORD_LENGTH.length) {
			ErrorLog.println("LASWriter::saveLasFile1 not yet support pointDataFormatID = " + pointDataFormatID);
			return -1;
		}
		LASPoint[] points = LASPointUtil.reduceForLicense(lasPoint, hasLicense);
		MeasurableAction action = null;
		if (progress instanceof MeasurableAction) {
			action = (MeasurableAction) progress;
			action.measureCountAll = points.length;
			action.measureCountCurrent = 0;
		} else if (progress != null) {
			Chk.wrt("LASWriter::saveLasFile1 " + progress + " " + file.getAbsolutePath());
		}

		LASHeader header = createHeader(lasHeader, points, generationSoftware, numberOfVariableLengthRecords, pointDataFormatID, variableLengthRecord);
		int recordLength = header.getPointDataRecordLength();
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file), 1 << 16)) {
			out.write(header.toBytes());
			out.write(header.getVariableLengthRecord());
			byte[] record = new byte[recordLength];
			ByteBuffer bb = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
			for (int ii = 0; ii < points.length; ii++) {
				writePoint(header, points[ii], bb);
				out.write(record);
				if (action != null && ii % PROGRESS_STEP == 0) {
					action.measureCountCurrent = ii;
					if (action.measureCanceled) {
						break;
					}
				}
			}
		} catch (IOException e) {
			ErrorLog.println("LASWriter::saveLasFile1 " + file.getAbsolutePath() + " " + e);
			return -1;
		}
		if (action != null && action.measureCanceled) {
			// 途中までのファイルは残さない
			if (!file.delete()) {
				ErrorLog.println("LASWriter::saveLasFile1 cannot delete " + file.getAbsolutePath());
			}
			return 0;
		}
		return points.length;
	}

	/**
	 * 書くためのヘッダを作ります
	 */
	private LASHeader createHeader(LASHeader lasHeader, LASPoint[] points, byte[] generationSoftware,
			long numberOfVariableLengthRecords, int pointDataFormatID, byte[] variableLengthRecord) {
		LASHeader header = (lasHeader != null) ? lasHeader.copy() : new LASHeader();
		header.setPointDataFormatID(pointDataFormatID);
		// 点データ形式が求める版: 形式4,5は1.3以上、6～10は1.4
		int minor = header.getVersionMinor0();
		if (pointDataFormatID >= 6) {
			minor = 4;
		} else if (pointDataFormatID >= 4) {
			minor = Math.max(minor, 3);
		}
		header.setVersion(1, minor);
		if (generationSoftware != null) {
			header.setGenerationSoftware(generationSoftware);
		} else {
			String name = AppInfo.getApplicationName();
			header.setGenerationSoftware((name == null ? "" : name).getBytes(java.nio.charset.StandardCharsets.US_ASCII));
		}
		if (header.getSystemIdentifier().length() == 0) {
			header.setSystemIdentifier("OTHER");
		}
		Calendar calendar = Calendar.getInstance();
		header.setFileCreation(calendar.get(Calendar.DAY_OF_YEAR), calendar.get(Calendar.YEAR));
		header.setVariableLengthRecords(numberOfVariableLengthRecords, variableLengthRecord);
		header.setOffsetToPointData(LASHeader.getHeaderSizeForVersion(minor) + header.getVariableLengthRecord().length);

		Rect3d rect3d = new Rect3d();
		long[] byReturn = new long[15];
		for (int ii = 0; ii < points.length; ii++) {
			rect3d.expand(points[ii]);
			int returnNumber = getReturns(points[ii], pointDataFormatID)[0];
			int maxReturn = pointDataFormatID >= 6 ? 15 : 5;
			if (1 <= returnNumber && returnNumber <= maxReturn) {
				byReturn[returnNumber - 1]++;
			}
		}
		header.setNumberOfPointRecords(points.length, byReturn);

		// 元のスケールとオフセットで整数に収まらないときは、オフセットを範囲の最小にする
		double sx = header.getScaleX(), sy = header.getScaleY(), sz = header.getScaleZ();
		if (isDegree(rect3d)) {
			// 緯度経度の点は、元のスケールが平面直角座標のもの (0.001など) でも0.0000001度まで残す
			sx = Math.min(sx, SCALE_DEGREE);
			sy = Math.min(sy, SCALE_DEGREE);
		}
		double ox = header.getOffsetX(), oy = header.getOffsetY(), oz = header.getOffsetZ();
		if (lasHeader == null || !fits(rect3d.minX, rect3d.maxX, sx, ox)) ox = Math.floor(rect3d.minX);
		if (lasHeader == null || !fits(rect3d.minY, rect3d.maxY, sy, oy)) oy = Math.floor(rect3d.minY);
		if (lasHeader == null || !fits(rect3d.minZ, rect3d.maxZ, sz, oz)) oz = Math.floor(rect3d.minZ);
		header.setScaleOffset(sx, sy, sz, ox, oy, oz);
		// 範囲は書いた整数を戻した値にする
		header.setRect3d(new Rect3d(
				toInt(rect3d.minX, sx, ox) * sx + ox, toInt(rect3d.minY, sy, oy) * sy + oy, toInt(rect3d.minZ, sz, oz) * sz + oz,
				toInt(rect3d.maxX, sx, ox) * sx + ox, toInt(rect3d.maxY, sy, oy) * sy + oy, toInt(rect3d.maxZ, sz, oz) * sz + oz));
		return header;
	}

	/** 緯度経度のスケール (度) */
	private static final double SCALE_DEGREE = 0.0000001;

	/**
	 * 点の範囲が緯度経度 (Xが経度、Yが緯度、度) で、経度と緯度の幅が0.0000001度で整数に収まるか
	 */
	private static boolean isDegree(Rect3d rect3d) {
		return -180.0 <= rect3d.minX && rect3d.maxX <= 360.0 && -90.0 <= rect3d.minY && rect3d.maxY <= 90.0
				&& (rect3d.maxX - Math.floor(rect3d.minX)) / SCALE_DEGREE < Integer.MAX_VALUE
				&& (rect3d.maxY - Math.floor(rect3d.minY)) / SCALE_DEGREE < Integer.MAX_VALUE;
	}

	private static boolean fits(double min, double max, double scale, double offset) {
		double a = (min - offset) / scale;
		double b = (max - offset) / scale;
		return Integer.MIN_VALUE < a && b < Integer.MAX_VALUE;
	}

	private static int toInt(double value, double scale, double offset) {
		return (int) Math.round((value - offset) / scale);
	}

	/**
	 * 点の Return Number と Number of Returns
	 * @return {Return Number, Number of Returns}
	 */
	private static int[] getReturns(LASPoint p, int pointDataFormatID) {
		byte b = p.getByte5678();
		boolean isNewLayout = (p.getLasHeader() != null) ? p.getLasHeader().getPointDataFormatID1() >= 6 : pointDataFormatID >= 6;
		if (isNewLayout) {
			return new int[] {b & 0x0F, (b >> 4) & 0x0F};
		}
		return new int[] {b & 0x07, (b >> 3) & 0x07};
	}

	/**
	 * 点を1つレコードにします
	 */
	private void writePoint(LASHeader header, LASPoint p, ByteBuffer bb) {
		int format = header.getPointDataFormatID1();
		boolean pointIsNewLayout = (p.getLasHeader() != null) ? p.getLasHeader().getPointDataFormatID1() >= 6 : format >= 6;
		int[] returns = getReturns(p, format);
		byte byte5678 = p.getByte5678();
		byte byte9012 = p.getByte9012();
		bb.position(0);
		bb.putInt(toInt(p.x, header.getScaleX(), header.getOffsetX()));
		bb.putInt(toInt(p.y, header.getScaleY(), header.getOffsetY()));
		bb.putInt(toInt(p.z, header.getScaleZ(), header.getOffsetZ()));
		bb.putShort((short) p.getIntensity());
		if (format < 6) {
			// Return Number 3bit, Number of Returns 3bit, Scan Direction Flag, Edge of Flight Line
			byte flags = pointIsNewLayout
					? (byte) ((returns[0] & 0x07) | ((returns[1] & 0x07) << 3) | (byte9012 & 0xC0))
					: byte5678;
			bb.put(flags);
			bb.put((byte) ((p.getClassification() & 0x1F) | ((byte9012 & 0x07) << 5)));
			bb.put(p.getScanAngleRank());
			bb.put(p.getUserData());
			bb.putShort((short) p.getPointSourceID());
			if (format == 1 || format == 3 || format == 4 || format == 5) {
				bb.putDouble(p.getGPSTimes());
			}
		} else {
			byte returnsByte = pointIsNewLayout ? byte5678 : (byte) ((returns[0] & 0x0F) | ((returns[1] & 0x0F) << 4));
			byte flagsByte = pointIsNewLayout ? byte9012 : (byte) ((byte9012 & 0x07) | (byte5678 & 0xC0));
			bb.put(returnsByte);
			bb.put(flagsByte);
			bb.put(p.getClassification());
			bb.put(p.getUserData());
			bb.putShort(p.getScanAngleShort());
			bb.putShort((short) p.getPointSourceID());
			bb.putDouble(p.getGPSTimes());
		}
		if (header.hasRGB()) {
			bb.putShort((short) Math.max(p.colorR, 0));
			bb.putShort((short) Math.max(p.colorG, 0));
			bb.putShort((short) Math.max(p.colorB, 0));
		}
		if (header.hasNIR()) {
			bb.putShort((short) Math.max(p.colorNIR, 0));
		}
		if (header.hasWavePacket()) {
			byte[] wave = p.getWaveformPacket29();
			if (wave != null && wave.length == 29) {
				bb.put(wave);
			} else {
				bb.put(new byte[29]);
			}
		}
	}
}
