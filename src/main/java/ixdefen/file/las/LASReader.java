package ixdefen.file.las;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.ProgressMonitorInputStream;

import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MeasurableReader;
import ixdefen.util.Reportable;

/**
 * LASファイル (版1.0～1.4、点データ形式0～10) を読む。
 * 読んだ点は、LASContainer が渡されればその欄のまま、LASPointProcessable が設定されていれば LASPoint で1点ずつ渡し、
 * どちらも無いときは配列にためる (getLasPoint)。
 */
public class LASReader extends MeasurableReader {

	private LASHeader lasHeader = null;
	private LASPointProcessable lasPointProcessable = null;
	private ArrayList<LASPoint> lasPointList = null;

	/**
	 * 読んだ点を1点ずつ受け取るものを設定します。設定すると点を配列にためない
	 * @param lasPointProcessable 受け取るもの
	 */
	public void setLasPointProcessable(LASPointProcessable lasPointProcessable) {
		this.lasPointProcessable = lasPointProcessable;
	}

	/**
	 * @return 最後に読んだヘッダ、読めなかったときはnull
	 */
	public LASHeader getLasHeader() {
		return lasHeader;
	}

	/**
	 * @return 配列にためた点 (LASContainer も LASPointProcessable も無く読んだとき)、無いときはnull
	 */
	LASPoint[] getLasPoint() {
		if (lasPointList == null) return null;
		return lasPointList.toArray(new LASPoint[lasPointList.size()]);
	}

	/**
	 * ヘッダとVariable Length Recordsだけを読みます
	 * @param file LASファイル
	 * @param report 報告先
	 * @param readByRect true ならヘッダの範囲 (最小～最大) が正しいことも確かめる
	 * @return 読めたか
	 */
	public boolean readLasHeader(File file, Reportable report, boolean readByRect) {
		resetMeasure();
		lasHeader = null;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			measureFileSize = file.length();
			LASHeader header = readHeader(file, in, report);
			if (header == null) return false;
			if (readByRect && !header.getRect3dHeader().isValid()) {
				report.report(4, file.getAbsolutePath() + " ヘッダの範囲が不正です " + header.getRect3dHeader());
				return false;
			}
			lasHeader = header;
			return true;
		} catch (IOException e) {
			report.report(4, file.getAbsolutePath() + " を読めません " + e.getMessage());
			ErrorLog.println("LASReader::readLasHeader " + e);
			return false;
		} finally {
			measureIsReadDone = true;
		}
	}

	/**
	 * LASファイルを読みます
	 * @param file LASファイル
	 * @param lasContainer 点の欄を受け取るもの、nullなら LASPointProcessable か配列へ
	 * @param report 報告先
	 * @param readByRect true ならヘッダの範囲の外にある点を読み飛ばす
	 * @param parent 読み込みの進み具合を表示する親、nullなら表示しない
	 * @return 読めたか
	 */
	public boolean readLasFile(File file, LASContainer lasContainer, Reportable report, boolean readByRect, Component parent) {
		resetMeasure();
		lasHeader = null;
		lasPointList = null;
		if (!file.exists()) {
			report.report(4, file.getAbsolutePath() + " がありません");
			return false;
		}
		measureFileSize = file.length();
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			if (parent != null) {
				inputStream = new ProgressMonitorInputStream(parent, "リード " + file.getAbsolutePath(), inputStream);
			}
			DataInputStream in = new DataInputStream(new BufferedInputStream(inputStream, 1 << 16));
			LASHeader header = readHeader(file, in, report);
			if (header == null) return false;
			lasHeader = header;

			int recordLength = header.getPointDataRecordLength();
			long count = header.getNumberOfPointRecords();
			long countInFile = (file.length() - header.getOffsetToPointData()) / recordLength;
			if (countInFile < count) {
				// 点数に足りないときは、ある分だけ読む
				report.report(4, file.getAbsolutePath() + " 点数 " + Fmt.insertComma(count) + " に対して点データが " + Fmt.insertComma(countInFile) + " 点分しかありません");
				count = countInFile;
			}
			if (lasContainer == null && lasPointProcessable == null) {
				lasPointList = new ArrayList<LASPoint>((int) Math.min(count, Integer.MAX_VALUE - 8));
			}
			Rect3d rect3dHeader = header.getRect3dHeader();
			// 座標の丸めで範囲から外れないよう、スケールの半分の余裕を持つ
			rect3dHeader.minX -= header.getScaleX() * 0.5;
			rect3dHeader.minY -= header.getScaleY() * 0.5;
			rect3dHeader.minZ -= header.getScaleZ() * 0.5;
			rect3dHeader.maxX += header.getScaleX() * 0.5;
			rect3dHeader.maxY += header.getScaleY() * 0.5;
			rect3dHeader.maxZ += header.getScaleZ() * 0.5;
			long countOutside = 0;

			byte[] record = new byte[recordLength];
			ByteBuffer bb = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
			for (long ii = 0; ii < count; ii++) {
				if (measureIsCanceled) {
					report.report(4, file.getAbsolutePath() + " 読み込みを中止しました");
					return false;
				}
				in.readFully(record);
				measureByteCount += recordLength;
				if (!readPoint(header, bb, lasContainer, readByRect ? rect3dHeader : null)) {
					countOutside++;
				}
			}
			if (countOutside > 0) {
				report.report(3, file.getName() + " ヘッダの範囲外の点 " + Fmt.insertComma(countOutside) + " 点を読み飛ばしました");
			}
			report.reportOpen(file, "点数=" + Fmt.insertComma(count - countOutside));
			return true;
		} catch (EOFException e) {
			report.report(4, file.getAbsolutePath() + " ファイルが途中で終わっています");
			ErrorLog.println("LASReader::readLasFile " + e);
			return false;
		} catch (IOException e) {
			report.report(4, file.getAbsolutePath() + " を読めません " + e.getMessage());
			ErrorLog.println("LASReader::readLasFile " + e);
			return false;
		} finally {
			measureIsReadDone = true;
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					ErrorLog.println("LASReader::readLasFile close " + e);
				}
			}
		}
	}

	/**
	 * ヘッダとVLRを読み、点データの先頭まで進めます
	 * @return ヘッダ、不正なときはnull (報告済み)
	 */
	private LASHeader readHeader(File file, DataInputStream in, Reportable report) throws IOException {
		long fileLength = file.length();
		if (fileLength < LASHeader.HEADER_SIZE_12) {
			report.report(4, file.getAbsolutePath() + " LASのヘッダより短いファイルです (" + fileLength + "バイト)");
			return null;
		}
		byte[] bytes = new byte[LASHeader.HEADER_SIZE_14];
		in.readFully(bytes, 0, LASHeader.HEADER_SIZE_12);
		int headerSize = ByteBuffer.wrap(bytes, 94, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
		int length = LASHeader.HEADER_SIZE_12;
		if (headerSize > length && headerSize <= fileLength) {
			// 1.3/1.4 の追加部分、またはヘッダ内の利用者の領域
			int rest = Math.min(headerSize, LASHeader.HEADER_SIZE_14) - length;
			in.readFully(bytes, length, rest);
			length += rest;
			in.skipBytes(headerSize - length);
		}
		measureByteCount += Math.max(length, headerSize);

		LASHeader header = new LASHeader();
		StringBuilder error = new StringBuilder();
		if (!header.parse(bytes, length, error)) {
			report.report(4, file.getAbsolutePath() + " LASのヘッダが不正です: " + error);
			return null;
		}
		long offset = header.getOffsetToPointData();
		if (offset > fileLength) {
			report.report(4, file.getAbsolutePath() + " Offset to point data " + offset + " がファイルの大きさを超えています");
			return null;
		}
		byte[] vlr = new byte[(int) (offset - header.getHeaderSize())];
		in.readFully(vlr);
		measureByteCount += vlr.length;
		header.setVariableLengthRecord(vlr);
		Chk.wrt("LASReader::readHeader " + file.getName() + " version " + header.getVersionMajor0() + "." + header.getVersionMinor0()
				+ " format " + header.getPointDataFormatID1() + " points " + header.getNumberOfPointRecords());
		return header;
	}

	/**
	 * 点レコード1つを解析して渡します
	 * @param rect3d nullでなければこの範囲の外の点は渡さない
	 * @return 渡したか
	 */
	private boolean readPoint(LASHeader header, ByteBuffer bb, LASContainer lasContainer, Rect3d rect3d) {
		int format = header.getPointDataFormatID1();
		bb.position(0);
		double x = bb.getInt() * header.getScaleX() + header.getOffsetX();
		double y = bb.getInt() * header.getScaleY() + header.getOffsetY();
		double z = bb.getInt() * header.getScaleZ() + header.getOffsetZ();
		if (rect3d != null && !rect3d.isInsideOn(x, y, z)) {
			return false;
		}
		int intensity = bb.getShort() & 0xFFFF;
		byte byte5678;
		byte byte9012;
		byte classification;
		byte scanAngleRank;
		byte userData;
		short scanAngleShort;
		int pointSourceID;
		double gpsTime = 0.0;
		if (format < 6) {
			byte5678 = bb.get();
			byte classByte = bb.get();
			// 下位5bitが分類、上位3bitが Synthetic, Key-point, Withheld
			classification = (byte) (classByte & 0x1F);
			byte9012 = (byte) ((classByte >> 5) & 0x07);
			scanAngleRank = bb.get();
			userData = bb.get();
			pointSourceID = bb.getShort() & 0xFFFF;
			scanAngleShort = (short) Math.round(scanAngleRank / 0.006);
			if (format == 1 || format == 3 || format == 4 || format == 5) {
				gpsTime = bb.getDouble();
			}
		} else {
			byte5678 = bb.get();
			byte9012 = bb.get();
			classification = bb.get();
			userData = bb.get();
			scanAngleShort = bb.getShort();
			pointSourceID = bb.getShort() & 0xFFFF;
			gpsTime = bb.getDouble();
			scanAngleRank = (byte) Math.round(scanAngleShort * 0.006);
		}
		int red = LASPoint.LAS_COLOR_UNDEFINED, green = LASPoint.LAS_COLOR_UNDEFINED, blue = LASPoint.LAS_COLOR_UNDEFINED, nir = LASPoint.LAS_COLOR_UNDEFINED;
		if (header.hasRGB()) {
			red = bb.getShort() & 0xFFFF;
			green = bb.getShort() & 0xFFFF;
			blue = bb.getShort() & 0xFFFF;
		}
		if (header.hasNIR()) {
			nir = bb.getShort() & 0xFFFF;
		}
		byte[] wavePacket = null;
		if (header.hasWavePacket()) {
			wavePacket = new byte[29];
			bb.get(wavePacket);
		}

		if (lasContainer != null) {
			lasContainer.processLasPoint(header, x, y, z, intensity, byte5678, byte9012, classification, scanAngleRank, userData,
					scanAngleShort, pointSourceID, gpsTime, red, green, blue, nir, wavePacket);
			return true;
		}
		LASPoint lasPoint = new LASPoint(header, x, y, z, intensity, byte5678, byte9012, classification, scanAngleRank, userData,
				scanAngleShort, pointSourceID, gpsTime, red, green, blue, nir, wavePacket);
		if (lasPointProcessable != null) {
			lasPointProcessable.processLasPoint(lasPoint);
		} else {
			lasPointList.add(lasPoint);
		}
		return true;
	}
}
