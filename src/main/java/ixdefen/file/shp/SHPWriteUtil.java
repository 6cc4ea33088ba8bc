package ixdefen.file.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.EncodingSet;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * シェープファイル（.shp, .shx, .dbf）を書き出す。
 * 生きているレコードだけを書き、ライセンスの無いときはレコードを間引く。
 */
public class SHPWriteUtil {

	/** 点のファイルのIDフィールドの長さ */
	private static final int FIELD_LENGTH_ID = 9;

	/**
	 * 書き出す。文字セットは元のファイルの .cpg（無ければ Windows-31J）で、.cpg があったときは書き出す先にも作る
	 * @param shpData データ
	 * @param file 書き出す .shp
	 * @param reportable 報告先
	 * @param message 保存の報告に添える文字列
	 * @param isTrial ライセンスが無いならば true（レコードを間引く）
	 * @return 書き出せたら true
	 */
	public static boolean writeShpFile(SHPData shpData, File file, Reportable reportable, String message, boolean isTrial) {
		return writeWithCpg(shpData, shpData.getRecordArrayAlive(), file, reportable, message, isTrial);
	}

	/**
	 * レコードを書き出す。文字セットは元のファイルの .cpg（無ければ Windows-31J）で、.cpg があったときは書き出す先にも作る
	 */
	private static boolean writeWithCpg(SHPData shpData, SHPRecord[] records, File file, Reportable reportable,
			String message, boolean isTrial) {
		String encoding = CPGWriterUtil.getEncodingString0(shpData.getFullName(), reportable);
		if (!write(shpData, records, file, encoding, reportable, message, isTrial)) {
			return false;
		}
		if (!EncodingSet.ENCODING_WINDOWS_31J.equals(encoding)) {
			CPGWriter.writeCpgFile(file, encoding, reportable);
		}
		return true;
	}

	/**
	 * ポリライン・ポリゴンのデータのレコードの範囲を書き出す
	 * @param fullName 書き出す .shp のフルパス
	 * @param shpData データ
	 * @param firstIndex 最初のレコードの番号 (0から)
	 * @param lastIndex 最後のレコードの番号 (-1 ならば最後まで)
	 * @param withDeleted true ならば削除されたレコードも書く
	 * @param reportable 報告先
	 * @param isTrial ライセンスが無いならば true（レコードを間引く）
	 * @return 書き出せたら true
	 */
	public static boolean writeShpPoly(String fullName, SHPData shpData, int firstIndex, int lastIndex,
			boolean withDeleted, Reportable reportable, boolean isTrial) {
		if (!shpData.isPoly()) {
			reportable.report(4, fullName + " ポリライン・ポリゴンのデータではありません");
			return false;
		}
		SHPRecord[] records = selectRecords(shpData, firstIndex, lastIndex, withDeleted);
		String message = "レコード数=" + Fmt.insertComma(records == null ? 0 : records.length);
		return writeWithCpg(shpData, records, new File(fullName), reportable, message, isTrial);
	}

	/**
	 * 点のデータのレコードの範囲を書き出す
	 * @param fullName 書き出す .shp のフルパス
	 * @param shpData データ
	 * @param firstIndex 最初のレコードの番号 (0から)
	 * @param lastIndex 最後のレコードの番号 (-1 ならば最後まで)
	 * @param withDeleted true ならば削除されたレコードも書く
	 * @param reportable 報告先
	 * @param message 保存の報告に添える文字列
	 * @param isTrial ライセンスが無いならば true（レコードを間引く）
	 * @return 書き出せたら true
	 */
	public static boolean writeShpPoint(String fullName, SHPData shpData, int firstIndex, int lastIndex,
			boolean withDeleted, Reportable reportable, String message, boolean isTrial) {
		if (!shpData.isPoint() && !shpData.isMultiPoint()) {
			reportable.report(4, fullName + " 点のデータではありません");
			return false;
		}
		SHPRecord[] records = selectRecords(shpData, firstIndex, lastIndex, withDeleted);
		return writeWithCpg(shpData, records, new File(fullName), reportable, message, isTrial);
	}

	/**
	 * 範囲のレコード。削除されたものを除くときは生きているものだけ
	 * @return レコード、無ければ null
	 */
	private static SHPRecord[] selectRecords(SHPData shpData, int firstIndex, int lastIndex, boolean withDeleted) {
		ArrayList<SHPRecord> recordList = shpData.getRecordList();
		int last = (lastIndex < 0) ? recordList.size() - 1 : Math.min(lastIndex, recordList.size() - 1);
		ArrayList<SHPRecord> list = new ArrayList<SHPRecord>();
		for (int ii = Math.max(firstIndex, 0); ii <= last; ii++) {
			SHPRecord record = recordList.get(ii);
			if (withDeleted || record.hasAliveElem()) {
				list.add(record);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new SHPRecord[list.size()]);
	}

	/**
	 * 文字セットを指定して書き出す（.cpg は書かない）
	 * @param shpData データ
	 * @param file 書き出す .shp
	 * @param encoding .dbf の文字セット
	 * @param reportable 報告先
	 * @param message 保存の報告に添える文字列
	 * @param isTrial ライセンスが無いならば true（レコードを間引く）
	 * @return 書き出せたら true
	 */
	public static boolean writeShpFile(SHPData shpData, File file, String encoding, Reportable reportable,
			String message, boolean isTrial) {
		return write(shpData, shpData.getRecordArrayAlive(), file, encoding, reportable, message, isTrial);
	}

	/**
	 * レコードを書き出す
	 */
	private static boolean write(SHPData shpData, SHPRecord[] records, File file, String encoding,
			Reportable reportable, String message, boolean isTrial) {
		if (records == null) {
			reportable.report(4, file.getAbsolutePath() + " 書き出すレコードがありません");
			return false;
		}
		int countAll = records.length;
		records = SHPRecordUtil.thinOutForLicense(records, !isTrial);
		Charset charset;
		try {
			charset = Charset.forName(encoding);
		} catch (IllegalArgumentException e) {
			reportable.report(4, file.getAbsolutePath() + " 文字セット「" + encoding + "」は使えません");
			return false;
		}
		if (file.exists() && !file.canWrite()) {
			reportable.report(4, file.getAbsolutePath() + "の書き込みが禁止されています");
			return false;
		}
		int shapeType = shpData.getShapeType();
		if (!SHPDef.isSupported(shapeType)) {
			reportable.report(4, file.getAbsolutePath() + " 形状タイプ " + shapeType + " は書き出せません");
			return false;
		}

		// 各レコードの内容
		byte[][] contents = new byte[records.length][];
		double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE,
				Double.MAX_VALUE, -Double.MAX_VALUE, 0.0, 0.0 };
		for (int ii = 0; ii < records.length; ii++) {
			contents[ii] = createContent(shapeType, records[ii], box);
		}
		if (box[0] > box[2]) {
			java.util.Arrays.fill(box, 0.0);
		}
		if (box[4] > box[5]) {
			box[4] = 0.0;
			box[5] = 0.0;
		}

		File shxFile = new File(StringUtil.getChangedExtension(file.getAbsolutePath(), "shx"));
		File dbfFile = new File(StringUtil.getChangedExtension(file.getAbsolutePath(), "dbf"));
		try {
			// .shp, .shx
			long shpLength = SHPReader.HEADER_LENGTH;
			for (byte[] content : contents) {
				shpLength += 8 + content.length;
			}
			OutputStream shp = new BufferedOutputStream(new FileOutputStream(file));
			OutputStream shx = null;
			try {
				shx = new BufferedOutputStream(new FileOutputStream(shxFile));
				shp.write(createHeader(shapeType, shpLength, box));
				shx.write(createHeader(shapeType, SHPReader.HEADER_LENGTH + 8L * records.length, box));
				int offset = SHPReader.HEADER_LENGTH;
				ByteBuffer recordHeader = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
				for (int ii = 0; ii < contents.length; ii++) {
					recordHeader.clear();
					recordHeader.putInt(ii + 1);
					recordHeader.putInt(contents[ii].length / 2);
					shp.write(recordHeader.array());
					shp.write(contents[ii]);
					recordHeader.clear();
					recordHeader.putInt(offset / 2);
					recordHeader.putInt(contents[ii].length / 2);
					shx.write(recordHeader.array());
					offset += 8 + contents[ii].length;
				}
			} finally {
				shp.close();
				if (shx != null) {
					shx.close();
				}
			}
			// .dbf
			OutputStream dbf = new BufferedOutputStream(new FileOutputStream(dbfFile));
			try {
				writeDbf(dbf, shpData.getDbfData(), records, charset, reportable);
			} finally {
				dbf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			reportable.report(4, file.getAbsolutePath() + " 保存に失敗しました");
			return false;
		}
		reportable.reportSave(file, message);
		if (isTrial) {
			reportable.report(3, file.getName() + " ライセンスが無いので、レコード " + Fmt.insertComma(countAll)
					+ " のうち " + Fmt.insertComma(records.length) + " を保存しました");
		}
		return true;
	}

	/**
	 * .shp, .shx のヘッダ（100バイト）
	 */
	private static byte[] createHeader(int shapeType, long fileLength, double[] box) {
		ByteBuffer buffer = ByteBuffer.allocate(SHPReader.HEADER_LENGTH);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putInt(SHPReader.FILE_CODE);
		for (int ii = 0; ii < 5; ii++) {
			buffer.putInt(0);
		}
		buffer.putInt((int) (fileLength / 2));
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(1000);
		buffer.putInt(shapeType);
		for (int ii = 0; ii < 8; ii++) {
			buffer.putDouble(box[ii]);
		}
		return buffer.array();
	}

	/**
	 * レコードの内容。box（Xmin,Ymin,Xmax,Ymax,Zmin,Zmax）を広げる
	 */
	private static byte[] createContent(int shapeType, SHPRecord record, double[] box) {
		boolean hasZ = SHPDef.hasZ(shapeType);
		boolean hasM = SHPDef.hasM(shapeType);
		if (SHPDef.isPoint(shapeType)) {
			SHPPoint[] points = record.getShpPointAlive();
			if (points == null) {
				return createNullContent();
			}
			if (points.length > 1) {
				Chk.wrt("SHPWriteUtil::createContent point count=" + points.length + " first only");
			}
			SHPPoint point = points[0];
			ByteBuffer buffer = allocate(4 + 16 + (hasZ ? 16 : 0) + (hasM && !hasZ ? 8 : 0));
			buffer.putInt(shapeType);
			buffer.putDouble(point.getCoordX());
			buffer.putDouble(point.getCoordY());
			expandBox(box, point.getCoordX(), point.getCoordY());
			if (hasZ) {
				buffer.putDouble(point.getCoordZ());
				expandBoxZ(box, point.getCoordZ());
				buffer.putDouble(0.0);
			} else if (hasM) {
				buffer.putDouble(0.0);
			}
			return buffer.array();
		}
		// マルチポイント、ポリライン、ポリゴン
		int partCount;
		int pointCount = 0;
		ArrayList<double[]> xyz = new ArrayList<double[]>();
		int[] parts;
		if (SHPDef.isMultiPoint(shapeType)) {
			SHPPoint[] points = record.getShpPointAlive();
			if (points == null) {
				return createNullContent();
			}
			partCount = 0;
			parts = new int[0];
			for (SHPPoint point : points) {
				xyz.add(new double[] { point.getCoordX(), point.getCoordY(), point.getCoordZ() });
			}
			pointCount = points.length;
		} else {
			SHPPolyline[] polylines = record.getShpPolylineAlive();
			if (polylines == null) {
				return createNullContent();
			}
			partCount = polylines.length;
			parts = new int[partCount];
			for (int pp = 0; pp < partCount; pp++) {
				parts[pp] = pointCount;
				SHPPolyline polyline = polylines[pp];
				for (int ii = 0; ii < polyline.getCount(); ii++) {
					xyz.add(new double[] { polyline.getX()[ii], polyline.getY()[ii], polyline.getZ()[ii] });
				}
				pointCount += polyline.getCount();
			}
		}
		double[] recordBox = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE,
				Double.MAX_VALUE, -Double.MAX_VALUE };
		for (double[] p : xyz) {
			expandBox(recordBox, p[0], p[1]);
			expandBoxZ(recordBox, p[2]);
			expandBox(box, p[0], p[1]);
			if (hasZ) {
				expandBoxZ(box, p[2]);
			}
		}
		boolean isMulti = SHPDef.isMultiPoint(shapeType);
		int size = 4 + 32 + 4 + (isMulti ? 0 : 4 + 4 * partCount) + 16 * pointCount;
		if (hasM) {
			size += 16 + 8 * pointCount;
		}
		if (hasZ) {
			size += 16 + 8 * pointCount;
		}
		ByteBuffer buffer = allocate(size);
		buffer.putInt(shapeType);
		for (int ii = 0; ii < 4; ii++) {
			buffer.putDouble(recordBox[ii]);
		}
		if (!isMulti) {
			buffer.putInt(partCount);
		}
		buffer.putInt(pointCount);
		for (int part : parts) {
			buffer.putInt(part);
		}
		for (double[] p : xyz) {
			buffer.putDouble(p[0]);
			buffer.putDouble(p[1]);
		}
		if (hasZ) {
			buffer.putDouble(recordBox[4]);
			buffer.putDouble(recordBox[5]);
			for (double[] p : xyz) {
				buffer.putDouble(p[2]);
			}
		}
		if (hasM) {
			for (int ii = 0; ii < pointCount + 2; ii++) {
				buffer.putDouble(0.0);
			}
		}
		return buffer.array();
	}

	private static ByteBuffer allocate(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] createNullContent() {
		return allocate(4).putInt(SHPDef.TYPE_NULL).array();
	}

	private static void expandBox(double[] box, double x, double y) {
		box[0] = Math.min(box[0], x);
		box[1] = Math.min(box[1], y);
		box[2] = Math.max(box[2], x);
		box[3] = Math.max(box[3], y);
	}

	private static void expandBoxZ(double[] box, double z) {
		box[4] = Math.min(box[4], z);
		box[5] = Math.max(box[5], z);
	}

	/**
	 * .dbf を書く
	 */
	private static void writeDbf(OutputStream out, DBFData dbfData, SHPRecord[] records, Charset charset,
			Reportable reportable) throws IOException {
		String[] names = dbfData.getFieldNames();
		char[] types = dbfData.getFieldType();
		int[] lengths = dbfData.getFieldLength();
		int[] decimals = dbfData.getDecimalLength();
		int fieldCount = names.length;
		int recordLength = 1;
		for (int ii = 0; ii < fieldCount; ii++) {
			recordLength += lengths[ii];
		}
		int headerLength = 32 + 32 * fieldCount + 1;

		ByteBuffer header = ByteBuffer.allocate(headerLength).order(ByteOrder.LITTLE_ENDIAN);
		Calendar calendar = Calendar.getInstance();
		header.put((byte) 0x03);
		header.put((byte) (calendar.get(Calendar.YEAR) - 1900));
		header.put((byte) (calendar.get(Calendar.MONTH) + 1));
		header.put((byte) calendar.get(Calendar.DAY_OF_MONTH));
		header.putInt(records.length);
		header.putShort((short) headerLength);
		header.putShort((short) recordLength);
		header.position(29);
		// 言語ドライバID: Shift_JIS (コードページ932)
		header.put(isShiftJis(charset) ? (byte) 0x13 : (byte) 0x00);
		header.position(32);
		for (int ii = 0; ii < fieldCount; ii++) {
			byte[] field = new byte[32];
			byte[] name = clipBytes(names[ii], 10, charset);
			System.arraycopy(name, 0, field, 0, name.length);
			field[11] = (byte) types[ii];
			field[16] = (byte) lengths[ii];
			field[17] = (byte) decimals[ii];
			header.put(field);
		}
		header.put((byte) 0x0d);
		out.write(header.array());

		byte[] row = new byte[recordLength];
		for (SHPRecord record : records) {
			java.util.Arrays.fill(row, (byte) ' ');
			String[] values = record.getValues();
			int position = 1;
			for (int ii = 0; ii < fieldCount; ii++) {
				String value = (ii < values.length) ? values[ii] : null;
				byte[] bytes = formatValue(value, types[ii], lengths[ii], decimals[ii], charset, names[ii], reportable);
				System.arraycopy(bytes, 0, row, position, bytes.length);
				position += lengths[ii];
			}
			out.write(row);
		}
		out.write(0x1a);
	}

	private static boolean isShiftJis(Charset charset) {
		String name = charset.name();
		return name.equalsIgnoreCase("Shift_JIS") || name.equalsIgnoreCase(EncodingSet.ENCODING_WINDOWS_31J);
	}

	/**
	 * フィールドの値のバイト列（長さはフィールドの長さ、文字は左寄せ、数値は右寄せ）
	 */
	private static byte[] formatValue(String value, char type, int length, int decimal, Charset charset,
			String fieldName, Reportable reportable) {
		byte[] bytes = new byte[length];
		java.util.Arrays.fill(bytes, (byte) ' ');
		if (value == null) {
			return bytes;
		}
		switch (type) {
		case 'N':
		case 'F':
			String number = StringUtil.removeLastSpace(StringUtil.removeFirstSpace(value));
			if (number.length() > length && StringUtil.isNumberExponent(number)) {
				double dd = StringUtil.parseDouble(number);
				for (int place = Math.min(decimal, 15); place >= 0 && number.length() > length; place--) {
					number = Fmt.fmt(dd, place);
				}
			}
			if (number.length() > length) {
				reportable.report(4, "フィールド「" + fieldName + "」の値「" + value + "」がフィールド長="
						+ length + "に入りません");
				java.util.Arrays.fill(bytes, (byte) '*');
				return bytes;
			}
			byte[] digits = number.getBytes(charset);
			System.arraycopy(digits, 0, bytes, length - digits.length, digits.length);
			return bytes;
		default:
			byte[] text = clipBytes(value, length, charset);
			System.arraycopy(text, 0, bytes, 0, text.length);
			return bytes;
		}
	}

	/**
	 * 文字列を文字の境目で maxLength バイト以下に切り詰めたバイト列
	 */
	private static byte[] clipBytes(String string, int maxLength, Charset charset) {
		byte[] bytes = string.getBytes(charset);
		if (bytes.length <= maxLength) {
			return bytes;
		}
		int end = string.length();
		while (end > 0 && bytes.length > maxLength) {
			end--;
			bytes = string.substring(0, end).getBytes(charset);
		}
		return bytes;
	}

	/**
	 * 点を、1から番号を振ったIDフィールドだけを持つシェープファイルに書き出す
	 * @param file 書き出す .shp
	 * @param point3d 点
	 * @param fieldNameID IDのフィールド名
	 * @param is3D true ならば PointZ、false ならば Point
	 * @param isTrial ライセンスが無いならば true（レコードを間引く）
	 * @param reportable 報告先
	 * @return 書き出せたら true
	 */
	public static boolean writeShpPoint3d(File file, Point3d[] point3d, String fieldNameID, boolean is3D,
			boolean isTrial, Reportable reportable) {
		SHPData shpData = createIdData(is3D ? 11 : 1, file, fieldNameID, reportable);
		for (int ii = 0; ii < point3d.length; ii++) {
			SHPRecord record = shpData.createNewRecord();
			record.setAttributeInt(fieldNameID, ii + 1);
			record.addElement(new SHPPoint(point3d[ii].x, point3d[ii].y, point3d[ii].z, is3D, true, record));
			shpData.addRecord(record, true);
		}
		return writeShpFile(shpData, file, reportable, "点の数=" + Fmt.insertComma(point3d.length), isTrial);
	}

	/**
	 * ポリラインを、1から番号を振ったIDフィールドを持つシェープファイルに書き出し、.prj も書く
	 * @param file 書き出す .shp
	 * @param polyline3d ポリライン
	 * @param is3D true ならば PolyLineZ、false ならば PolyLine
	 * @param coordSystemNumber .prj の平面直角座標系の系番号 (0 ならば経緯度)
	 * @param reportable 報告先
	 * @param isTrial ライセンスが無いならば true（レコードを間引く）
	 * @return 書き出せたら true
	 */
	public static boolean writeShpPolyline(File file, Polyline3d[] polyline3d, boolean is3D, int coordSystemNumber,
			Reportable reportable, boolean isTrial) {
		String fieldNameID = "ID";
		SHPData shpData = createIdData(is3D ? 13 : 3, file, fieldNameID, reportable);
		for (int ii = 0; ii < polyline3d.length; ii++) {
			SHPRecord record = shpData.createNewRecord();
			record.setAttributeInt(fieldNameID, ii + 1);
			record.addElement(new SHPPolyline((Polyline3d) polyline3d[ii].clone(), is3D, true, record));
			shpData.addRecord(record, true);
		}
		if (!writeShpFile(shpData, file, reportable, "ポリラインの数=" + Fmt.insertComma(polyline3d.length), isTrial)) {
			return false;
		}
		return PRJWriter.writePrjFile(file.getAbsolutePath(), coordSystemNumber, reportable);
	}

	private static SHPData createIdData(int shapeType, File file, String fieldNameID, Reportable reportable) {
		SHPData shpData = new SHPData(shapeType, file.getName(), file.getAbsolutePath(),
				new String[] { fieldNameID }, new char[] { 'N' }, new int[] { FIELD_LENGTH_ID }, new int[] { 0 },
				null, null, reportable);
		shpData.setEditable();
		return shpData;
	}
}
