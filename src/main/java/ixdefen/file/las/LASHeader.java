package ixdefen.file.las;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ixdefen.geometry.Rect3d;

/**
 * LASファイルのヘッダ (Public Header Block) と Variable Length Records。
 * 版 1.0～1.4 の並び (1.0～1.2 は227バイト、1.3 は235バイト、1.4 は375バイト) を読み書きする。
 * 点の座標は X = 整数値 * scale + offset で求める。
 */
public class LASHeader {

	/** ファイルの先頭 "LASF" */
	public static final String FILE_SIGNATURE = "LASF";
	/** 版 1.0～1.2 のヘッダのバイト数 */
	public static final int HEADER_SIZE_12 = 227;
	/** 版 1.3 のヘッダのバイト数 */
	public static final int HEADER_SIZE_13 = 235;
	/** 版 1.4 のヘッダのバイト数 */
	public static final int HEADER_SIZE_14 = 375;
	/** 点データ形式 0～10 の標準の点レコードのバイト数 */
	static final int[] POINT_RECORD_LENGTH = {20, 28, 26, 34, 57, 63, 30, 36, 38, 59, 67};

	private int fileSourceID = 0;
	private int globalEncoding = 0;
	private byte[] guid = new byte[16];
	private int versionMajor = 1;
	private int versionMinor = 2;
	private byte[] systemIdentifier = new byte[32];
	private byte[] generatingSoftware = new byte[32];
	private int fileCreationDayOfYear = 0;
	private int fileCreationYear = 0;
	private int headerSize = HEADER_SIZE_12;
	private long offsetToPointData = HEADER_SIZE_12;
	private long numberOfVariableLengthRecords = 0;
	private int pointDataFormatID = 0;
	private int pointDataRecordLength = 20;
	private long numberOfPointRecords = 0;
	private long[] numberOfPointsByReturn = new long[15];
	private double scaleX = 0.001, scaleY = 0.001, scaleZ = 0.001;
	private double offsetX = 0, offsetY = 0, offsetZ = 0;
	private double maxX, minX, maxY, minY, maxZ, minZ;
	private long startOfWaveformDataPacketRecord = 0;
	private long startOfFirstExtendedVariableLengthRecord = 0;
	private long numberOfExtendedVariableLengthRecords = 0;
	/** ヘッダの後ろから点データの前までのバイト列 (VLRs) */
	private byte[] variableLengthRecord = new byte[0];

	/**
	 * 空のヘッダ (版1.2、点データ形式0、スケール0.001)
	 */
	public LASHeader() {
	}

	/**
	 * ヘッダのバイト列を解析します
	 * @param bytes ファイル先頭からのバイト列 (Header Size 以上)
	 * @return 解析できたか。"LASF" で始まらない、短い、版や形式が範囲外のときは false
	 */
	boolean parse(byte[] bytes, int length, StringBuilder error) {
		if (length < HEADER_SIZE_12) {
			error.append("ヘッダが短すぎます (").append(length).append("バイト)");
			return false;
		}
		ByteBuffer bb = ByteBuffer.wrap(bytes, 0, length).order(ByteOrder.LITTLE_ENDIAN);
		String signature = new String(bytes, 0, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
		if (!FILE_SIGNATURE.equals(signature)) {
			error.append("先頭が「LASF」ではありません");
			return false;
		}
		bb.position(4);
		fileSourceID = bb.getShort() & 0xFFFF;
		globalEncoding = bb.getShort() & 0xFFFF;
		bb.get(guid);
		versionMajor = bb.get() & 0xFF;
		versionMinor = bb.get() & 0xFF;
		if (versionMajor != 1 || versionMinor > 4) {
			error.append("未対応の版 ").append(versionMajor).append('.').append(versionMinor);
			return false;
		}
		bb.get(systemIdentifier);
		bb.get(generatingSoftware);
		fileCreationDayOfYear = bb.getShort() & 0xFFFF;
		fileCreationYear = bb.getShort() & 0xFFFF;
		headerSize = bb.getShort() & 0xFFFF;
		offsetToPointData = bb.getInt() & 0xFFFFFFFFL;
		numberOfVariableLengthRecords = bb.getInt() & 0xFFFFFFFFL;
		// 1.4 の圧縮ビット(上位2ビット)は除く
		pointDataFormatID = bb.get() & 0x3F;
		pointDataRecordLength = bb.getShort() & 0xFFFF;
		numberOfPointRecords = bb.getInt() & 0xFFFFFFFFL;
		for (int ii = 0; ii < 5; ii++) {
			numberOfPointsByReturn[ii] = bb.getInt() & 0xFFFFFFFFL;
		}
		scaleX = bb.getDouble();
		scaleY = bb.getDouble();
		scaleZ = bb.getDouble();
		offsetX = bb.getDouble();
		offsetY = bb.getDouble();
		offsetZ = bb.getDouble();
		maxX = bb.getDouble();
		minX = bb.getDouble();
		maxY = bb.getDouble();
		minY = bb.getDouble();
		maxZ = bb.getDouble();
		minZ = bb.getDouble();
		if (versionMinor >= 3 && headerSize >= HEADER_SIZE_13 && length >= HEADER_SIZE_13) {
			startOfWaveformDataPacketRecord = bb.getLong();
		}
		if (versionMinor >= 4 && headerSize >= HEADER_SIZE_14 && length >= HEADER_SIZE_14) {
			startOfFirstExtendedVariableLengthRecord = bb.getLong();
			numberOfExtendedVariableLengthRecords = bb.getInt() & 0xFFFFFFFFL;
			long count64 = bb.getLong();
			// 1.4 では旧来の32ビットの点数が0のとき64ビットの点数を使う
			if (numberOfPointRecords == 0 || pointDataFormatID >= 6) {
				numberOfPointRecords = count64;
			}
			long[] byReturn64 = new long[15];
			for (int ii = 0; ii < 15; ii++) {
				byReturn64[ii] = bb.getLong();
			}
			if (pointDataFormatID >= 6 || byReturn64[0] != 0) {
				numberOfPointsByReturn = byReturn64;
			}
		}
		if (pointDataFormatID > 10) {
			error.append("未対応の点データ形式 ").append(pointDataFormatID);
			return false;
		}
		if (headerSize < HEADER_SIZE_12 || offsetToPointData < headerSize) {
			error.append("Header Size ").append(headerSize).append(" / Offset to point data ").append(offsetToPointData).append(" が不正です");
			return false;
		}
		if (pointDataRecordLength < POINT_RECORD_LENGTH[pointDataFormatID]) {
			error.append("Point Data Record Length ").append(pointDataRecordLength).append(" が点データ形式 ").append(pointDataFormatID).append(" には短すぎます");
			return false;
		}
		if (scaleX == 0 || scaleY == 0 || scaleZ == 0) {
			error.append("スケールが0です");
			return false;
		}
		return true;
	}

	/**
	 * ヘッダをバイト列にします (版に合わせた長さ)
	 */
	byte[] toBytes() {
		int size = getHeaderSizeForVersion(versionMinor);
		ByteBuffer bb = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		bb.put(FILE_SIGNATURE.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		bb.putShort((short) fileSourceID);
		bb.putShort((short) globalEncoding);
		bb.put(guid);
		bb.put((byte) versionMajor);
		bb.put((byte) versionMinor);
		bb.put(systemIdentifier);
		bb.put(generatingSoftware);
		bb.putShort((short) fileCreationDayOfYear);
		bb.putShort((short) fileCreationYear);
		bb.putShort((short) size);
		bb.putInt((int) offsetToPointData);
		bb.putInt((int) numberOfVariableLengthRecords);
		bb.put((byte) pointDataFormatID);
		bb.putShort((short) pointDataRecordLength);
		// 形式6以上、または32ビットを超える点数は旧来の欄を0にする
		boolean legacy = pointDataFormatID < 6 && numberOfPointRecords <= 0xFFFFFFFFL;
		bb.putInt(legacy ? (int) numberOfPointRecords : 0);
		for (int ii = 0; ii < 5; ii++) {
			bb.putInt(legacy ? (int) numberOfPointsByReturn[ii] : 0);
		}
		bb.putDouble(scaleX).putDouble(scaleY).putDouble(scaleZ);
		bb.putDouble(offsetX).putDouble(offsetY).putDouble(offsetZ);
		bb.putDouble(maxX).putDouble(minX).putDouble(maxY).putDouble(minY).putDouble(maxZ).putDouble(minZ);
		if (size >= HEADER_SIZE_13) {
			bb.putLong(startOfWaveformDataPacketRecord);
		}
		if (size >= HEADER_SIZE_14) {
			bb.putLong(startOfFirstExtendedVariableLengthRecord);
			bb.putInt((int) numberOfExtendedVariableLengthRecords);
			bb.putLong(numberOfPointRecords);
			for (int ii = 0; ii < 15; ii++) {
				bb.putLong(numberOfPointsByReturn[ii]);
			}
		}
		return bb.array();
	}

	/**
	 * 版の小番号からヘッダのバイト数
	 */
	static int getHeaderSizeForVersion(int versionMinor) {
		if (versionMinor >= 4) return HEADER_SIZE_14;
		if (versionMinor == 3) return HEADER_SIZE_13;
		return HEADER_SIZE_12;
	}

	/**
	 * 書き出し用に複製します (VLRとGUID等もそのまま)
	 */
	LASHeader copy() {
		LASHeader h = new LASHeader();
		h.fileSourceID = fileSourceID;
		h.globalEncoding = globalEncoding;
		h.guid = guid.clone();
		h.versionMajor = versionMajor;
		h.versionMinor = versionMinor;
		h.systemIdentifier = systemIdentifier.clone();
		h.generatingSoftware = generatingSoftware.clone();
		h.fileCreationDayOfYear = fileCreationDayOfYear;
		h.fileCreationYear = fileCreationYear;
		h.headerSize = headerSize;
		h.offsetToPointData = offsetToPointData;
		h.numberOfVariableLengthRecords = numberOfVariableLengthRecords;
		h.pointDataFormatID = pointDataFormatID;
		h.pointDataRecordLength = pointDataRecordLength;
		h.numberOfPointRecords = numberOfPointRecords;
		h.numberOfPointsByReturn = numberOfPointsByReturn.clone();
		h.scaleX = scaleX; h.scaleY = scaleY; h.scaleZ = scaleZ;
		h.offsetX = offsetX; h.offsetY = offsetY; h.offsetZ = offsetZ;
		h.maxX = maxX; h.minX = minX; h.maxY = maxY; h.minY = minY; h.maxZ = maxZ; h.minZ = minZ;
		h.variableLengthRecord = variableLengthRecord.clone();
		return h;
	}

	/**
	 * @return Point Data Format ID (0～10)
	 */
	public int getPointDataFormatID1() {
		return pointDataFormatID;
	}

	void setPointDataFormatID(int pointDataFormatID) {
		this.pointDataFormatID = pointDataFormatID;
		this.pointDataRecordLength = POINT_RECORD_LENGTH[pointDataFormatID];
	}

	/**
	 * @return Point Data Record Length (追加バイトを含む)
	 */
	public int getPointDataRecordLength() {
		return pointDataRecordLength;
	}

	/**
	 * @return Variable Length Records の数
	 */
	public long getNumberOfVariableLengthRecords() {
		return numberOfVariableLengthRecords;
	}

	void setVariableLengthRecords(long number, byte[] bytes) {
		this.numberOfVariableLengthRecords = number;
		this.variableLengthRecord = bytes == null ? new byte[0] : bytes.clone();
	}

	/**
	 * @return Variable Length Records のバイト列 (ヘッダの後ろから点データの前まで)
	 */
	public byte[] getVariableLengthRecord() {
		return variableLengthRecord;
	}

	void setVariableLengthRecord(byte[] bytes) {
		this.variableLengthRecord = bytes;
	}

	/**
	 * @return Generating Software (32バイト)
	 */
	public byte[] getGenerationSoftware0() {
		return generatingSoftware;
	}

	void setGenerationSoftware(byte[] bytes) {
		generatingSoftware = new byte[32];
		if (bytes != null) {
			System.arraycopy(bytes, 0, generatingSoftware, 0, Math.min(32, bytes.length));
		}
	}

	void setSystemIdentifier(String string) {
		systemIdentifier = new byte[32];
		byte[] bytes = string.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		System.arraycopy(bytes, 0, systemIdentifier, 0, Math.min(32, bytes.length));
	}

	/**
	 * @return Global Encoding (bit0 が 1 なら GPS時刻は Adjusted Standard GPS Time)
	 */
	public int getGlobalEncoding() {
		return globalEncoding;
	}

	void setGlobalEncoding(int globalEncoding) {
		this.globalEncoding = globalEncoding;
	}

	/**
	 * @return 版の大番号
	 */
	public int getVersionMajor0() {
		return versionMajor;
	}

	/**
	 * @return 版の小番号
	 */
	public int getVersionMinor0() {
		return versionMinor;
	}

	void setVersion(int major, int minor) {
		this.versionMajor = major;
		this.versionMinor = minor;
		this.headerSize = getHeaderSizeForVersion(minor);
	}

	/**
	 * @return Header Size
	 */
	public int getHeaderSize() {
		return headerSize;
	}

	/**
	 * @return Offset to point data
	 */
	public long getOffsetToPointData() {
		return offsetToPointData;
	}

	void setOffsetToPointData(long offsetToPointData) {
		this.offsetToPointData = offsetToPointData;
	}

	/**
	 * @return 点数
	 */
	public long getNumberOfPointRecords() {
		return numberOfPointRecords;
	}

	void setNumberOfPointRecords(long numberOfPointRecords, long[] byReturn) {
		this.numberOfPointRecords = numberOfPointRecords;
		this.numberOfPointsByReturn = byReturn.clone();
	}

	/**
	 * @return 反射の順番ごとの点数 (15個)
	 */
	public long[] getNumberOfPointsByReturn() {
		return numberOfPointsByReturn;
	}

	/** @return X のスケール */
	public double getScaleX() { return scaleX; }
	/** @return Y のスケール */
	public double getScaleY() { return scaleY; }
	/** @return Z のスケール */
	public double getScaleZ() { return scaleZ; }
	/** @return X のオフセット */
	public double getOffsetX() { return offsetX; }
	/** @return Y のオフセット */
	public double getOffsetY() { return offsetY; }
	/** @return Z のオフセット */
	public double getOffsetZ() { return offsetZ; }

	void setScaleOffset(double sx, double sy, double sz, double ox, double oy, double oz) {
		scaleX = sx; scaleY = sy; scaleZ = sz;
		offsetX = ox; offsetY = oy; offsetZ = oz;
	}

	void setRect3d(Rect3d rect3d) {
		minX = rect3d.minX; minY = rect3d.minY; minZ = rect3d.minZ;
		maxX = rect3d.maxX; maxY = rect3d.maxY; maxZ = rect3d.maxZ;
	}

	/**
	 * @return ヘッダに記録された範囲
	 */
	public Rect3d getRect3dHeader() {
		return new Rect3d(minX, minY, minZ, maxX, maxY, maxZ);
	}

	/**
	 * @return 点データ形式が RGB を持つか (2,3,5,7,8,10)
	 */
	public boolean hasRGB() {
		switch (pointDataFormatID) {
		case 2: case 3: case 5: case 7: case 8: case 10:
			return true;
		default:
			return false;
		}
	}

	/**
	 * @return 点データ形式が NIR を持つか (8,10)
	 */
	public boolean hasNIR() {
		return pointDataFormatID == 8 || pointDataFormatID == 10;
	}

	/**
	 * @return 点データ形式が GPS時刻を持つか (0と2以外)
	 */
	public boolean hasGpsTime() {
		return pointDataFormatID != 0 && pointDataFormatID != 2;
	}

	/**
	 * @return 点データ形式が波形パケットを持つか (4,5,9,10)
	 */
	public boolean hasWavePacket() {
		return pointDataFormatID == 4 || pointDataFormatID == 5 || pointDataFormatID == 9 || pointDataFormatID == 10;
	}

	/**
	 * @return GPS時刻が GPS Week Time (週の始めからの秒) か。Global Encoding の bit0 が 0 のとき
	 */
	public boolean isGpsTimeWeek() {
		return (globalEncoding & 1) == 0;
	}

	/**
	 * @return System Identifier の文字列
	 */
	public String getSystemIdentifier() {
		return LASFileUtil.toText(systemIdentifier);
	}

	/**
	 * @return Generating Software の文字列
	 */
	public String getGenerationSoftware() {
		return LASFileUtil.toText(generatingSoftware);
	}

	/**
	 * @return File Source ID
	 */
	public int getFileSourceID() {
		return fileSourceID;
	}

	/**
	 * @return 作成日 (年の通日)
	 */
	public int getFileCreationDayOfYear() {
		return fileCreationDayOfYear;
	}

	/**
	 * @return 作成年
	 */
	public int getFileCreationYear() {
		return fileCreationYear;
	}

	void setFileCreation(int dayOfYear, int year) {
		this.fileCreationDayOfYear = dayOfYear;
		this.fileCreationYear = year;
	}
}
