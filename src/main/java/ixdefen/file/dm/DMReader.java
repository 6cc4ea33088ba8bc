package ixdefen.file.dm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.MeasurableReader;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DMファイルとインデックスファイルを読む。レコードの形式は {@link DMWriter} を参照。
 */
public class DMReader extends MeasurableReader
{
	private static final int RECORD = DMElem.RECORD_LENGTH;

	/** 読んでいるファイル */
	private String fileName;
	/** レコード */
	private ArrayList<byte[]> records;
	/** 次に読むレコードの番号 */
	private int cursor;
	/** 文字列の文字コード */
	private Charset charset;
	/** 古いDM（バージョンが空白）の文字列はJISのことがある */
	private boolean isOldVersion;
	private double ratioXY;
	private double ratioZ;

	public DMReader()
	{
		super();
	}

	/*==================================================================*
		レコード
	 *==================================================================*/
	/**
	 * ファイルを84バイトのレコードに分ける。各レコードの後は CR LF（最後のレコードは無くてもよい）
	 */
	private void readRecords(File file) throws DMFormatException, FileNotFoundException
	{
		if(!file.exists()){
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		byte[] bytes;
		try{
			bytes = Files.readAllBytes(file.toPath());
		}catch(IOException e){
			throw new DMFormatException(file.getAbsolutePath() + " 読み込みに失敗しました");
		}
		measureFileSize = bytes.length;
		records = new ArrayList<byte[]>(bytes.length / (RECORD + 2) + 1);
		int offset = 0;
		int line = 1;
		while(offset < bytes.length){
			if(bytes.length - offset < RECORD){
				throw new DMFormatException(file.getAbsolutePath() + " " + line + "行が" + RECORD + "バイトに足りません");
			}
			byte[] record = new byte[RECORD];
			System.arraycopy(bytes, offset, record, 0, RECORD);
			for(int ii = 0; ii < RECORD; ii++){
				if(record[ii] == 0x0d || record[ii] == 0x0a){
					throw new DMFormatException(file.getAbsolutePath() + " " + line + "行が" + RECORD + "バイトではありません");
				}
			}
			offset += RECORD;
			if(offset < bytes.length){
				if(bytes.length - offset < 2 || bytes[offset] != 0x0d || bytes[offset + 1] != 0x0a){
					throw new DMFormatException(file.getAbsolutePath() + " " + line + "行の" + (RECORD + 1)
						+ "バイトがCR LFではありません");
				}
				offset += 2;
			}
			records.add(record);
			measureByteCount = offset;
			line++;
		}
		cursor = 0;
	}

	private byte[] next() throws DMFormatException
	{
		if(cursor >= records.size()){
			throw new DMFormatException(fileName + " レコードが足りません（" + (cursor + 1) + "行）");
		}
		return records.get(cursor++);
	}

	private static String ascii(byte[] record, int start, int length)
	{
		return new String(record, start, length, StandardCharsets.ISO_8859_1);
	}

	private static String type(byte[] record)
	{
		return ascii(record, 0, 2);
	}

	/** 文字列の項目。後ろの空白は除く */
	private String text(byte[] record, int start, int length)
	{
		String s;
		if(isOldVersion && isJisBytes(record, start, length)){
			int end = start + length;
			while(end > start && record[end - 1] == ' '){ end--; }
			s = DMReadUtil.byte2FullString(record, start, (end - start) / 2 * 2, true);
		}else{
			s = new String(record, start, length, charset);
		}
		String trimmed = StringUtil.removeLastSpace(s);
		return (trimmed == null) ? "" : trimmed;
	}

	/** 空白を除くと偶数バイトで、全てJISの２バイト文字の範囲のとき true */
	private static boolean isJisBytes(byte[] record, int start, int length)
	{
		int end = start + length;
		while(end > start && record[end - 1] == ' '){ end--; }
		if(end == start || (end - start) % 2 != 0){ return false; }
		for(int ii = start; ii < end; ii++){
			if(record[ii] < 0x21 || record[ii] > 0x7e){ return false; }
		}
		return true;
	}

	private int parseInt(byte[] record, int start, int length, String name) throws DMFormatException
	{
		String s = ascii(record, start, length);
		if(StringUtil.isSpaceAll(s)){ return 0; }
		if(!StringUtil.isIntegerNumberWithSpace(s)){
			throw new DMFormatException(fileName + " " + cursor + "行の" + name + "[" + s + "]が整数ではありません");
		}
		return StringUtil.parseInt(s);
	}

	private static boolean isBlank(byte[] record, int start, int length)
	{
		return StringUtil.isSpaceAll(ascii(record, start, length));
	}

	/*==================================================================*
		DMファイル
	 *==================================================================*/
	/**
	 * DMファイルを読む
	 * @param fileName ファイルのパス
	 * @param colorTablePath 分類コードの表示色のCSV（null は灰色）
	 * @param isReportFormat 形式（バージョン、拡張DM、座標レコード）を報告するとき true
	 * @param clipRect この矩形に掛かる要素だけを読む（null は全て）
	 * @param enableClassCode 読む分類コード（添字、null は全て）
	 * @param dmIndexRec 使用分類コードを標準の分類コードにするインデックス（null は変えない）
	 * @param checkInfo 分類コードを変えた要素を登録する（null は登録しない）
	 * @param reportable 報告先
	 * @param isReadGrid グリッド(G)を読むとき true
	 * @param isReadTin TIN(T)を読むとき true
	 * @param encoding 文字列の文字コード（null はバージョン2がUTF-8、それ以外はShift_JIS）
	 * @return DMデータ
	 */
	public DMData readDmFile0(String fileName, String colorTablePath, boolean isReportFormat,
		Rect2d clipRect, boolean[] enableClassCode, DMIndexRec dmIndexRec, CheckInfo checkInfo,
		Reportable reportable, boolean isReadGrid, boolean isReadTin, String encoding)
		throws DMFormatException, FileNotFoundException
	{
		resetMeasure();
		File file = new File(fileName);
		this.fileName = file.getAbsolutePath();
		readRecords(file);
		if(records.isEmpty()){
			throw new DMFormatException(this.fileName + " レコードがありません");
		}
		// 図郭レコード(1)
		byte[] r1 = next();
		if(type(r1).compareTo("M1") != 0){
			throw new DMFormatException(this.fileName + " 1行目が図郭レコード(1)ではありません");
		}
		char versionChar = (char)r1[67];
		isOldVersion = (versionChar == ' ');
		if(encoding != null){
			charset = Charset.forName(encoding);
		}else{
			charset = Charset.forName(versionChar == '2' ? "UTF-8" : "Windows-31J");
		}
		DMSheetMain main = new DMSheetMain(
			StringUtil.removeLastSpace(ascii(r1, 2, 8)), text(r1, 10, 20),
			parseInt(r1, 30, 5, "地図情報レベル"), parseInt(r1, 35, 2, "座標系"),
			parseInt(r1, 37, 3, "座標値の単位"), parseInt(r1, 40, 2, "修正回数"),
			ascii(r1, 42, 4), text(r1, 46, 21), versionChar, r1[68] == '1');
		while(cursor < records.size() && records.get(cursor)[0] == 'M'){
			readSheetRecord(next(), main);
		}
		DMData dmData = new DMData(this.fileName, file.getName(), main);
		ratioXY = dmData.getCoordRatioXY();
		ratioZ = dmData.getCoordRatioZ();

		int[] found = new int[4];
		ArrayList<DMGroup> openGroups = new ArrayList<DMGroup>();
		while(cursor < records.size()){
			byte[] record = next();
			measureByteCount = (long)cursor * (RECORD + 2);
			if(measureIsCanceled){
				throw new DMFormatException(this.fileName + " 読み込みを中止しました");
			}
			if(record[0] == 'H' && record[1] == ' '){
				readGroupHeader(record, dmData, openGroups);
				continue;
			}
			if(openGroups.isEmpty()){
				throw new DMFormatException(this.fileName + " " + cursor + "行の前に要素グループヘッダレコードがありません");
			}
			DMElem elem = readElement(record, dmData, isReadGrid, isReadTin, found);
			if(elem == null){ continue; }
			if(!isEnabled(elem, clipRect, enableClassCode)){ continue; }
			if(dmIndexRec != null){
				int standard = DMIndexRec.getStandardCode(elem.getClassCode(), dmIndexRec, reportable);
				if(standard != elem.getClassCode()){
					if(checkInfo != null){
						checkInfo.addInfo(0, dmData.getFileName() + " 使用分類コード=" + elem.getClassCode()
							+ " を標準の分類コード=" + standard + " にしました", elem, DMElemUtil.createPoint3dForCheckedList(elem));
					}
					elem.classCode = (short)standard;
				}
			}
			openGroups.get(openGroups.size() - 1).getElemList().add(elem);
			dmData.updateNextRecogNumber(elem.getRecogNumberInt());
		}
		// 読んだ形式
		dmData.setContourIs3DRecord(found[0] > 0);
		dmData.setPointHasCoordRecord(found[1] > 0);
		dmData.setTypicalPointZero(found[2] > 0);
		dmData.setAttributeValueSpace(found[3] > 0 || !dmData.hasElement());
		if(colorTablePath != null){
			DMColorTable dmColorTable = new DMColorTable();
			dmColorTable.initialize(new File(colorTablePath), reportable);
			dmData.setDmColorTable(dmColorTable);
		}
		dmData.resetEditCount();
		measureIsReadDone = true;
		if(isReportFormat && reportable != null){
			reportable.report(3, dmData.getFileName()
				+ " DMのバージョン=[" + versionChar + "]"
				+ (dmData.isFromExtendDm() ? " 拡張DM" : "")
				+ " 要素数=" + Fmt.insertComma(dmData.getElementCount())
				+ " 等高線の三次元座標レコード=" + dmData.getContourIs3DRecord()
				+ " 点の座標レコード=" + dmData.getPointHasCoordRecord());
		}
		return dmData;
	}

	/** 図郭レコード(2)(3)(4) */
	private void readSheetRecord(byte[] record, DMSheetMain main) throws DMFormatException
	{
		String type = type(record);
		if(type.compareTo("M2") == 0){
			for(int ii = 0; ii < 2; ii++){
				for(int jj = 0; jj < 4; jj++){
					int start = 2 + (ii * 4 + jj) * DMSheetMain.COORD_LENGTH;
					String value = ascii(record, start, DMSheetMain.COORD_LENGTH);
					if(!StringUtil.isSpaceAll(value) && !StringUtil.isNumber(value.trim())){
						throw new DMFormatException(fileName + " 図郭レコード(2)の図郭座標[" + value + "]が数値ではありません");
					}
					main.setCoordB(ii == 0, jj, value);
				}
			}
		}else if(type.compareTo("M3") == 0){
			for(int direction = 1; direction <= 8; direction++){
				main.setNextSheet(direction, ascii(record, 2 + (direction - 1) * 8, 8));
			}
		}else if(type.compareTo("M4") == 0){
			main.addDmSheetSub(new DMSheetSub(parseInt(record, 2, 2, "修正番号"), ascii(record, 4, 4),
				text(record, 8, 30), text(record, 38, 30), ascii(record, 68, DMSheetSub.FRACTION_LENGTH)));
		}else{
			throw new DMFormatException(fileName + " " + cursor + "行の図郭レコードの種類[" + type + "]が不明です");
		}
	}

	/** 要素グループヘッダレコード */
	private void readGroupHeader(byte[] record, DMData dmData, ArrayList<DMGroup> openGroups)
		throws DMFormatException
	{
		int classCode = parseInt(record, 2, 4, "分類コード");
		int level = (record[6] >= '1' && record[6] <= '9') ? record[6] - '0' : 1;
		int digitalKind = (record[7] >= '0' && record[7] <= '9') ? record[7] - '0' : 9;
		DMGroup group = new DMGroup(classCode, level, ascii(record, 8, 4), digitalKind, dmData);
		while(openGroups.size() >= level){
			openGroups.remove(openGroups.size() - 1);
		}
		if(openGroups.isEmpty()){
			dmData.getGroupList().add(group);
		}else{
			openGroups.get(openGroups.size() - 1).getGroupList().add(group);
		}
		openGroups.add(group);
	}

	/** 要素レコードの文字列。空き領域は文字コードで読む */
	private String elementRecord(byte[] record)
	{
		StringBuffer buf = new StringBuffer(RECORD);
		buf.append(ascii(record, 0, DMElem.COL_FREE_SPACE));
		String free = new String(record, DMElem.COL_FREE_SPACE, RECORD - DMElem.COL_FREE_SPACE, charset);
		buf.append(free);
		if(buf.length() > RECORD){ buf.setLength(RECORD); }
		while(buf.length() < RECORD){ buf.append(' '); }
		return buf.toString();
	}

	/**
	 * 要素を読む
	 * @param found [0]三次元座標レコードの等高線 [1]座標レコードのある点 [2]代表点が0の面 [3]属性数値が空白
	 * @return 読まない要素は null
	 */
	private DMElem readElement(byte[] record, DMData dmData, boolean isReadGrid, boolean isReadTin, int[] found)
		throws DMFormatException
	{
		int classCode = parseInt(record, 2, 4, "分類コード");
		if(record[0] == 'G'){
			return readGrid(record, classCode, dmData, isReadGrid);
		}
		if(record[0] == 'T'){
			return readTin(record, classCode, dmData, isReadTin);
		}
		if(record[0] != 'E' || record[1] < '1' || record[1] > '8'){
			throw new DMFormatException(fileName + " " + cursor + "行のレコードタイプ[" + type(record) + "]が不明です");
		}
		int recordType = record[1] - '0';
		String elementRecord = elementRecord(record);
		char kind = (char)record[DMElem.COL_REAL_DATA_KIND];
		boolean is3DRecord = (kind == '3' || kind == '6');
		int dataCount = parseInt(record, DMElem.COL_DATA_COUNT, 4, "データ数");
		int recordCount = parseInt(record, DMElem.COL_RECORD_COUNT, 4, "レコード数");
		if(isBlank(record, DMElem.COL_ATTRIBUTE, DMElem.ATTRIBUTE_LENGTH)){ found[3]++; }
		switch(recordType){
		case 1:
		case 2:{
			double[][] xyz = readCoordinates(dataCount, is3DRecord, recordCount);
			boolean is3D = is3DRecord;
			if(DMInfo.isContour(classCode)){
				if(is3DRecord){
					found[0]++;
				}else{
					String attribute = ascii(record, DMElem.COL_ATTRIBUTE, DMElem.ATTRIBUTE_LENGTH);
					if(!StringUtil.isSpaceAll(attribute) && StringUtil.isIntegerNumberWithSpace(attribute)){
						// 二次元座標レコードの等高線の標高は属性数値（ミリメートル）
						double z = StringUtil.parseInt(attribute) / 1000.0;
						for(int ii = 0; ii < dataCount; ii++){ xyz[2][ii] = z; }
						is3D = true;
					}
				}
			}
			if(recordType == 1 && ascii(record, DMElem.COL_FREE_SPACE, 20).compareTo("         0         0") == 0){
				found[2]++;
			}
			return new DMPolyline(elementRecord, classCode, dataCount, xyz[0], xyz[1], xyz[2], is3D, dmData);
		}
		case 3:
		case 4:{
			int need = (recordType == 3) ? 2 : 3;
			if(dataCount != need){
				throw new DMFormatException(fileName + " " + cursor + "行の" + (recordType == 3 ? "円" : "円弧")
					+ "のデータ数が" + need + "ではありません");
			}
			double[][] xyz = readCoordinates(dataCount, is3DRecord, recordCount);
			return new DMArc(elementRecord, classCode, dataCount, xyz[0], xyz[1], xyz[2], is3DRecord, dmData);
		}
		case 5:{
			double[] point;
			if(kind == '1'){
				if(recordCount != 1){
					throw new DMFormatException(fileName + " " + cursor + "行の点のレコード数が1ではありません");
				}
				point = readPoint(next(), 0);
				found[1]++;
			}else{
				point = readPoint(record, DMElem.COL_FREE_SPACE);
				skip(recordCount);
			}
			boolean is3D = !Double.isNaN(point[2]);
			return new DMPoint(elementRecord, classCode, point[0], point[1], is3D ? point[2] : DMData.UNDEFINED_Z,
				is3D, null, dmData);
		}
		case 6:{
			if(dataCount != 2){
				throw new DMFormatException(fileName + " " + cursor + "行の方向のデータ数が2ではありません");
			}
			double[][] xyz = readCoordinates(2, is3DRecord, recordCount);
			return new DMDirection(elementRecord, classCode, xyz[0][0], xyz[1][0], xyz[2][0],
				xyz[0][1], xyz[1][1], xyz[2][1], is3DRecord, dmData);
		}
		case 7:{
			if(recordCount < 2){
				throw new DMFormatException(fileName + " " + cursor + "行の注記のレコード数が2未満です");
			}
			double[] point = readPoint(next(), 0);
			byte[] param = next();
			int angle10 = parseInt(param, 0, 5, "方向角");
			int textHeight = parseInt(param, 5, 4, "字高");
			int textSpace = parseInt(param, 9, 4, "字間");
			int lineSize = parseInt(param, 13, 2, "線号");
			boolean tategaki = (param[15] == '1');
			String annotation = readText(param, 16, recordCount - 2, dataCount);
			boolean is3D = !Double.isNaN(point[2]);
			return new DMAnnotation(elementRecord, classCode, point[0], point[1], is3D ? point[2] : DMData.UNDEFINED_Z,
				is3D, annotation, angle10 / 10.0, textHeight, textSpace, lineSize, tategaki, dmData);
		}
		default:{
			if(recordCount < 2){
				throw new DMFormatException(fileName + " " + cursor + "行の属性のレコード数が2未満です");
			}
			double[] point = readPoint(next(), 0);
			String attributeData = readText(next(), 0, recordCount - 2, dataCount);
			boolean is3D = !Double.isNaN(point[2]);
			return new DMAttribute(elementRecord, classCode, point[0], point[1], is3D ? point[2] : DMData.UNDEFINED_Z,
				is3D, attributeData, dmData);
		}
		}
	}

	private void skip(int recordCount) throws DMFormatException
	{
		for(int ii = 0; ii < recordCount; ii++){ next(); }
	}

	/**
	 * 文字列。最初のレコードは start から、続くレコードは先頭から
	 * @param moreRecords 続くレコードの数
	 * @param count 文字数
	 */
	private String readText(byte[] first, int start, int moreRecords, int count) throws DMFormatException
	{
		StringBuffer buf = new StringBuffer(text(first, start, RECORD - start));
		for(int ii = 0; ii < moreRecords; ii++){
			buf.append(text(next(), 0, RECORD));
		}
		if(buf.length() > count){ buf.setLength(count); }
		while(buf.length() < count){ buf.append(' '); }
		return buf.toString();
	}

	/** 座標値（整数）をメートルにする */
	private double coord(byte[] record, int start, int length, double ratio) throws DMFormatException
	{
		String s = ascii(record, start, length);
		if(!StringUtil.isIntegerNumberWithSpace(s) || StringUtil.isSpaceAll(s)){
			throw new DMFormatException(fileName + " " + cursor + "行の座標値[" + s + "]が整数ではありません");
		}
		return Long.parseLong(s.trim()) * ratio;
	}

	/**
	 * 三次元の１点（X北 Y東 Z）。Ｚが空白のときは NaN
	 * @return {x東, y北, z}
	 */
	private double[] readPoint(byte[] record, int start) throws DMFormatException
	{
		double north = coord(record, start, 10, ratioXY);
		double east = coord(record, start + 10, 10, ratioXY);
		double z = isBlank(record, start + 20, 8) ? Double.NaN : coord(record, start + 20, 8, ratioZ);
		return new double[]{ east, north, z };
	}

	/**
	 * 座標レコードを読む
	 * @return {x[], y[], z[]}。二次元はＺが-999
	 */
	private double[][] readCoordinates(int count, boolean is3DRecord, int recordCount) throws DMFormatException
	{
		int perRecord = is3DRecord ? 3 : 4;
		int width = is3DRecord ? 28 : 20;
		int need = (count + perRecord - 1) / perRecord;
		if(need != recordCount){
			throw new DMFormatException(fileName + " " + cursor + "行の要素のレコード数" + recordCount
				+ "がデータ数" + count + "に合いません");
		}
		double[] x = new double[count];
		double[] y = new double[count];
		double[] z = new double[count];
		byte[] record = null;
		for(int ii = 0; ii < count; ii++){
			int index = ii % perRecord;
			if(index == 0){ record = next(); }
			int start = index * width;
			y[ii] = coord(record, start, 10, ratioXY);
			x[ii] = coord(record, start + 10, 10, ratioXY);
			z[ii] = is3DRecord ? coord(record, start + 20, 8, ratioZ) : DMData.UNDEFINED_Z;
		}
		return new double[][]{ x, y, z };
	}

	/** グリッド(G) */
	private DMElem readGrid(byte[] record, int classCode, DMData dmData, boolean isRead) throws DMFormatException
	{
		DMGridElem grid = new DMGridElem(ascii(record, 0, RECORD), classCode, dmData);
		int numberY = grid.getNumberOfLines();
		int numberX = grid.getNumberOfColumns();
		if(numberX <= 0 || numberY <= 0){
			throw new DMFormatException(fileName + " " + cursor + "行のグリッドの格子の数が0です");
		}
		int valueCount = numberX * numberY;
		int recordCount = (valueCount + 11) / 12;
		if(!isRead){
			skip(recordCount);
			return null;
		}
		double pitchY = grid.getCellSizeLine(ratioXY);
		double pitchX = grid.getCellSizeColumn(ratioXY);
		Rect2d sheet = dmData.getSheetRect();
		double minX = sheet.minX + grid.getGridOriginMathX(ratioXY);
		double minY = sheet.minY + grid.getGridOriginMathY(ratioXY);
		RectGridXY rectGridXY = new RectGridXY(minX, minY, minX + pitchX * (numberX - 1),
			minY + pitchY * (numberY - 1), pitchX, pitchY, false);
		byte[] values = null;
		for(int ii = 0; ii < valueCount; ii++){
			if(ii % 12 == 0){ values = next(); }
			rectGridXY.setAltitude(ii % numberX, ii / numberX, coord(values, (ii % 12) * 7, 7, ratioZ));
		}
		grid.setRectGridXy(rectGridXY);
		return grid;
	}

	/** TIN(T) */
	private DMElem readTin(byte[] record, int classCode, DMData dmData, boolean isRead) throws DMFormatException
	{
		int count = parseInt(record, 21, 6, "三角形の数");
		int recordCount = (count * 63 + RECORD - 1) / RECORD;
		if(!isRead){
			skip(recordCount);
			return null;
		}
		StringBuffer stream = new StringBuffer(recordCount * RECORD);
		for(int ii = 0; ii < recordCount; ii++){
			stream.append(ascii(next(), 0, RECORD));
		}
		byte[] bytes = stream.toString().getBytes(StandardCharsets.ISO_8859_1);
		Rect2d sheet = dmData.getSheetRect();
		DMTinElem tin = new DMTinElem(ascii(record, 0, RECORD), classCode, count, dmData);
		for(int ii = 0; ii < count; ii++){
			Point3d[] apex = new Point3d[3];
			for(int jj = 0; jj < 3; jj++){
				int start = ii * 63 + jj * 21;
				double north = sheet.minY + coord(bytes, start, 7, ratioXY);
				double east = sheet.minX + coord(bytes, start + 7, 7, ratioXY);
				apex[jj] = new Point3d(east, north, coord(bytes, start + 14, 7, ratioZ));
			}
			tin.addTriPoint(new TriPoint(apex[0], apex[1], apex[2]));
		}
		return tin;
	}

	/** 範囲と分類コードで読む要素か */
	private static boolean isEnabled(DMElem elem, Rect2d clipRect, boolean[] enableClassCode)
	{
		int code = elem.getClassCode();
		if(enableClassCode != null && (code < 0 || code >= enableClassCode.length || !enableClassCode[code])){
			return false;
		}
		if(clipRect == null){ return true; }
		Rect2d rect = new Rect2d();
		if(elem instanceof DMPolyline){
			((DMPolyline)elem).getRectangle(rect);
		}else if(elem instanceof DMArc){
			rect.expand(((DMArc)elem).getApproxPolyline());
		}else if(elem instanceof DMTuple){
			rect.expand(((DMTuple)elem).getCoordX(), ((DMTuple)elem).getCoordY());
		}else{
			return true;
		}
		return rect.isIntersect(clipRect);
	}

	/*==================================================================*
		インデックスファイル
	 *==================================================================*/
	/**
	 * インデックスファイルを読む（形式は {@link DMWriter#writeIndexFile}）
	 * @param fileName ファイルのパス
	 * @param reportable 報告先
	 * @return インデックスの内容
	 */
	public DMIndexRec readIndexFile(String fileName, Reportable reportable) throws DMFormatException
	{
		resetMeasure();
		File file = new File(fileName);
		this.fileName = file.getAbsolutePath();
		try{
			readRecords(file);
		}catch(FileNotFoundException e){
			throw new DMFormatException(this.fileName + " がありません");
		}
		if(records.isEmpty()){
			throw new DMFormatException(this.fileName + " レコードがありません");
		}
		byte[] r1 = next();
		if(type(r1).compareTo("I1") != 0){
			throw new DMFormatException(this.fileName + " 1行目がインデックスレコードではありません");
		}
		charset = Charset.forName("Windows-31J");
		isOldVersion = false;
		char versionChar = (char)r1[68];
		int version = ('0' <= versionChar && versionChar <= '9') ? versionChar - '0' : -1;
		ArrayList<String> readRecord = new ArrayList<String>(records.size());
		for(byte[] record : records){
			readRecord.add(new String(record, charset));
		}
		DMIndexRec dmIndexRec = new DMIndexRec(parseInt(r1, 2, 2, "座標系"), text(r1, 4, 30), text(r1, 34, 4),
			text(r1, 38, 30), version, readRecord);
		dmIndexRec.setHasShift(r1[69] == '1');
		dmIndexRec.setHasHidden(r1[70] == '1');
		ArrayList<String> sheetNumber = new ArrayList<String>();
		while(cursor < records.size()){
			byte[] record = next();
			String type = type(record);
			if(type.compareTo("I2") == 0){
				for(int ii = 0; ii < 10; ii++){
					String number = ascii(record, 2 + ii * 8, 8);
					if(!StringUtil.isSpaceAll(number)){ sheetNumber.add(StringUtil.removeLastSpace(number)); }
				}
			}else if(type.compareTo("I3") == 0){
				int codeUse = parseInt(record, 2, 4, "使用分類コード");
				int codeStandard = parseInt(record, 6, 4, "標準の分類コード");
				dmIndexRec.setStandardCode(codeUse, codeStandard);
				for(int recordType = 1; recordType <= 10; recordType++){
					if(record[9 + recordType] == '1'){ dmIndexRec.setUseDataTypeFlag(codeUse, recordType); }
				}
				char dimension = (char)record[20];
				dmIndexRec.setCoordDimensionKindDmDmi(codeUse, ('0' <= dimension && dimension <= '9') ? dimension - '0' : 0);
			}else{
				throw new DMFormatException(this.fileName + " " + cursor + "行のレコードの種類[" + type + "]が不明です");
			}
		}
		dmIndexRec.setSheetNumber(sheetNumber.toArray(new String[sheetNumber.size()]));
		measureIsReadDone = true;
		if(reportable != null){
			reportable.report(3, this.fileName + " 図郭の数=" + sheetNumber.size());
		}
		return dmIndexRec;
	}
}
