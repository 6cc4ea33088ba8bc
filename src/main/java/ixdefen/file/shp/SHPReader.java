package ixdefen.file.shp;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.MeasurableReader;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * シェープファイル(.shp)と属性(.dbf)を読み込む。
 * <pre>
 * ヘッダ (100バイト)
 *   0 ファイルコード 9994 (ビッグエンディアン)
 *  24 ファイル長 (16ビットワード, ビッグエンディアン)
 *  28 バージョン 1000 (以下リトルエンディアン)
 *  32 形状タイプ
 *  36 範囲 Xmin, Ymin, Xmax, Ymax, Zmin, Zmax, Mmin, Mmax (double)
 * レコード
 *   レコード番号、内容の長さ (16ビットワード) (ビッグエンディアン)
 *   内容: 形状タイプ、座標 (リトルエンディアン)
 * </pre>
 */
public class SHPReader extends MeasurableReader {

	/** ファイルコード */
	static final int FILE_CODE = 9994;
	/** ヘッダの長さ */
	static final int HEADER_LENGTH = 100;

	/**
	 * 読み込みが中止されたか
	 */
	public boolean isCanceled() {
		return measureIsCanceled;
	}

	/**
	 * シェープファイルと属性を読み込む
	 * @param fullName .shp のフルパス
	 * @param fileName ファイル名
	 * @param elevationNames 標高のフィールド名 (Zの無い形状タイプで、最初に数値のあるフィールドの値をZにする、null ならば使わない)
	 * @param readRect 読み込む範囲 (この範囲に掛かるレコードだけにする、null ならば全て)
	 * @param reportable 報告先
	 * @param showMessage ヘッダの内容を報告するならば true
	 * @param parent 進み具合を示す画面の親 (null ならば示さない)
	 * @return データ、読み込めなければ null
	 */
	public SHPData readShpFile(String fullName, String fileName, String[] elevationNames, Rect2d readRect,
			Reportable reportable, boolean showMessage, Component parent) {
		resetMeasure();
		File shpFile = new File(fullName);
		if (!shpFile.exists() || !shpFile.isFile()) {
			reportable.report(4, "ファイル" + fullName + "がありません");
			return null;
		}
		measureFileSize = shpFile.length();
		if (parent != null) {
			new Monitor(this, fileName).spawn(parent);
		}
		SHPData shpData = null;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(shpFile)));
			try {
				shpData = readShp(in, fullName, fileName, reportable, showMessage);
			} finally {
				in.close();
			}
		} catch (EOFException e) {
			reportable.report(4, "ファイル" + fullName + "が途中で終わっています");
			shpData = null;
		} catch (IOException e) {
			e.printStackTrace();
			reportable.report(4, "ファイル" + fullName + "の読み込みに失敗しました");
			shpData = null;
		} finally {
			if (measureIsCanceled) {
				reportable.report(4, "ファイル" + fullName + "のリードがキャンセルされました");
			}
			measureIsReadDone = true;
		}
		if (shpData == null || measureIsCanceled) {
			return null;
		}

		// 属性
		String dbfName = StringUtil.getChangedExtension(fullName, "dbf");
		DBFReader dbfReader = new DBFReader();
		DBFData dbfData = null;
		if (new File(dbfName).exists()) {
			dbfData = dbfReader.readDbfFile(dbfName, false, shpData, reportable, showMessage, null);
		} else {
			reportable.report(4, "ファイル" + dbfName + "がありません");
		}
		if (dbfData == null) {
			// 属性の無いデータとする
			new DBFData(new File(dbfName).getName(), null, null, null, null, null, null, 0, shpData, reportable);
		} else if (dbfData.getRecordCount() != countShapeRecord) {
			reportable.report(4, fileName + " 図形のレコード数=" + countShapeRecord
					+ " と属性のレコード数=" + dbfData.getRecordCount() + " が違います");
		}

		if (elevationNames != null && elevationNames.length > 0 && !shpData.is3DShapeFile()) {
			setElevationFromField(shpData, elevationNames);
		}
		if (readRect != null) {
			removeOutside(shpData, readRect);
		}
		return shpData;
	}

	/** .shp のレコードの数 */
	private int countShapeRecord = 0;

	/**
	 * .shp を読む
	 */
	private SHPData readShp(DataInputStream in, String fullName, String fileName, Reportable reportable,
			boolean showMessage) throws IOException {
		int fileCode = in.readInt();
		if (fileCode != FILE_CODE) {
			reportable.report(4, fullName + "はシェープファイルではありません (ファイルコード=" + fileCode + ")");
			return null;
		}
		for (int ii = 0; ii < 5; ii++) {
			in.readInt();
		}
		long fileLength = (in.readInt() & 0xffffffffL) * 2L;
		int version = Util.readLittleEndianInt(in);
		int shapeType = Util.readLittleEndianInt(in);
		double[] box = new double[8];
		for (int ii = 0; ii < 8; ii++) {
			box[ii] = Util.readLittleEndianDouble(in);
		}
		measureByteCount += HEADER_LENGTH;
		if (showMessage) {
			reportable.report(3, fileName + " 形状タイプ=" + SHPDef.getName(shapeType) + "(" + shapeType + ")"
					+ " バージョン=" + version);
			reportable.report(3, fileName + " 範囲 X " + Fmt.fmt(box[0], 3) + " ～ " + Fmt.fmt(box[2], 3)
					+ " Y " + Fmt.fmt(box[1], 3) + " ～ " + Fmt.fmt(box[3], 3));
		}
		if (!SHPDef.isSupported(shapeType)) {
			reportable.report(4, fullName + "の形状タイプ " + SHPDef.getName(shapeType) + "(" + shapeType
					+ ") は読み込めません");
			return null;
		}
		if (fileLength != measureFileSize) {
			Chk.wrt("SHPReader::readShp fileLength=" + fileLength + " actual=" + measureFileSize);
		}

		SHPData shpData = new SHPData(shapeType, fileName, fullName);
		shpData.setFileRect(new Rect2d(box[0], box[1], box[2], box[3]));
		countShapeRecord = 0;
		while (measureByteCount + 8 <= measureFileSize) {
			int recordNumber = in.readInt();
			int contentLength = in.readInt() * 2;
			measureByteCount += 8;
			if (contentLength < 4 || measureByteCount + contentLength > measureFileSize) {
				reportable.report(4, fullName + " レコード番号=" + recordNumber + " の内容の長さ=" + contentLength
						+ " が不正です");
				return null;
			}
			byte[] content = new byte[contentLength];
			in.readFully(content);
			measureByteCount += contentLength;
			SHPRecord shpRecord = new SHPRecord(null, shpData);
			shpRecord.setRecordNumber(recordNumber);
			if (!readContent(ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN), shpRecord)) {
				reportable.report(4, fullName + " レコード番号=" + recordNumber + " の内容が不正です");
				return null;
			}
			shpData.addRecord(shpRecord);
			countShapeRecord++;
			if (measureIsCanceled) {
				return null;
			}
		}
		if (showMessage) {
			reportable.report(3, fileName + " レコード数=" + Fmt.insertComma(countShapeRecord));
		}
		return shpData;
	}

	/**
	 * レコードの内容を読み、図形をレコードに加える
	 * @return 内容が足りなければ false
	 */
	private static boolean readContent(ByteBuffer buffer, SHPRecord shpRecord) {
		try {
			int type = buffer.getInt();
			if (type == SHPDef.TYPE_NULL) {
				return true;
			}
			boolean hasZ = SHPDef.hasZ(type);
			if (SHPDef.isPoint(type)) {
				double x = buffer.getDouble();
				double y = buffer.getDouble();
				double z = hasZ ? buffer.getDouble() : SHPPoint.UNDEF_ELEVATION;
				shpRecord.addElement(new SHPPoint(x, y, z, hasZ, true, shpRecord));
				return true;
			}
			if (SHPDef.isMultiPoint(type)) {
				buffer.position(buffer.position() + 32);
				int count = buffer.getInt();
				if (count < 0) {
					return false;
				}
				double[] xy = new double[count * 2];
				for (int ii = 0; ii < xy.length; ii++) {
					xy[ii] = buffer.getDouble();
				}
				double[] z = readZ(buffer, count, hasZ);
				for (int ii = 0; ii < count; ii++) {
					shpRecord.addElement(new SHPPoint(xy[ii * 2], xy[ii * 2 + 1], z[ii], hasZ, true, shpRecord));
				}
				return true;
			}
			if (SHPDef.isPolyline(type) || SHPDef.isPolygon(type)) {
				buffer.position(buffer.position() + 32);
				int partCount = buffer.getInt();
				int pointCount = buffer.getInt();
				if (partCount < 0 || pointCount < 0) {
					return false;
				}
				int[] parts = new int[partCount + 1];
				for (int ii = 0; ii < partCount; ii++) {
					parts[ii] = buffer.getInt();
				}
				parts[partCount] = pointCount;
				double[] xy = new double[pointCount * 2];
				for (int ii = 0; ii < xy.length; ii++) {
					xy[ii] = buffer.getDouble();
				}
				double[] z = readZ(buffer, pointCount, hasZ);
				for (int pp = 0; pp < partCount; pp++) {
					int start = parts[pp];
					int end = parts[pp + 1];
					if (start < 0 || end < start || end > pointCount) {
						return false;
					}
					Polyline3d polyline3d = new Polyline3d(end - start);
					for (int ii = start; ii < end; ii++) {
						polyline3d.add(xy[ii * 2], xy[ii * 2 + 1], z[ii]);
					}
					shpRecord.addElement(new SHPPolyline(polyline3d, hasZ, true, shpRecord));
				}
				return true;
			}
			Chk.wrt("SHPReader::readContent unknown type " + type);
			return false;
		} catch (java.nio.BufferUnderflowException | IllegalArgumentException | NegativeArraySizeException e) {
			return false;
		}
	}

	/** Zの範囲とZの並び。Zが無ければ未定義値の並び */
	private static double[] readZ(ByteBuffer buffer, int count, boolean hasZ) {
		double[] z = new double[count];
		if (!hasZ) {
			java.util.Arrays.fill(z, SHPPoint.UNDEF_ELEVATION);
			return z;
		}
		buffer.position(buffer.position() + 16);
		for (int ii = 0; ii < count; ii++) {
			z[ii] = buffer.getDouble();
		}
		return z;
	}

	/**
	 * Zの無いデータの各レコードのZを、標高のフィールドのうち最初に数値のあるものの値にする
	 */
	private static void setElevationFromField(SHPData shpData, String[] elevationNames) {
		for (SHPRecord record : shpData.getRecordList()) {
			for (String name : elevationNames) {
				String value = record.getAttributeString(name);
				if (value == null) {
					continue;
				}
				value = StringUtil.removeLastSpace(StringUtil.removeFirstSpace(value));
				if (!StringUtil.isNumberExponent(value)) {
					continue;
				}
				record.setZ(StringUtil.parseDouble(value));
				SHPElem[] elems = record.getShpElems();
				if (elems != null) {
					for (SHPElem elem : elems) {
						elem.setTo3D();
					}
				}
				break;
			}
		}
	}

	/**
	 * 範囲に掛からないレコードを除く
	 */
	private static void removeOutside(SHPData shpData, Rect2d readRect) {
		ArrayList<SHPRecord> list = shpData.getRecordList();
		for (int ii = list.size() - 1; ii >= 0; ii--) {
			Rect2d rect2d = list.get(ii).getBoundingBox();
			if (!rect2d.isValid() || !rect2d.isIntersect(readRect)) {
				list.remove(ii);
			}
		}
	}

	/**
	 * ヘッダの形状タイプを読む
	 * @param file .shp ファイル
	 * @return 形状タイプ、読めなければ -1
	 */
	public static int readShpType(File file) {
		double[] header = readHeader(file);
		return (header == null) ? -1 : (int) header[0];
	}

	/**
	 * ヘッダの範囲を読む
	 * @param file .shp ファイル
	 * @return 範囲、読めなければ null
	 */
	public static Rect2d readShpRect(File file) {
		double[] header = readHeader(file);
		if (header == null) {
			return null;
		}
		return new Rect2d(header[1], header[2], header[3], header[4]);
	}

	/**
	 * ヘッダの形状タイプと範囲 (Xmin, Ymin, Xmax, Ymax)
	 */
	private static double[] readHeader(File file) {
		if (file == null || !file.isFile() || file.length() < HEADER_LENGTH) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			try {
				if (in.readInt() != FILE_CODE) {
					return null;
				}
				for (int ii = 0; ii < 6; ii++) {
					in.readInt();
				}
				Util.readLittleEndianInt(in); // version
				double[] header = new double[5];
				header[0] = Util.readLittleEndianInt(in);
				for (int ii = 1; ii < 5; ii++) {
					header[ii] = Util.readLittleEndianDouble(in);
				}
				return header;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Chk.wrt("SHPReader::readHeader " + file.getAbsolutePath() + " " + e);
			return null;
		}
	}
}
