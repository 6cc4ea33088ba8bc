package ixdefen.file.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * DMファイルを書く。１レコードは84バイトで、CR LF が続く。
 * <pre>
 * 図郭レコード(1)(2)(3)、図郭レコード(4)を作成・修正ごと（{@link DMSheetMain}）
 * 要素グループヘッダレコード（{@link DMGroup}）
 *   要素レコード（{@link DMElem}）
 *     座標レコード
 *       二次元 4点ごと：X(10) Y(10)
 *       三次元 3点ごと：X(10) Y(10) Z(8)
 *       X は北向き、Y は東向きの座標値を座標値の単位の整数にする
 *     注記(E7)は座標レコードの後に注記レコード
 *       方向角(5、0.1度) 字高(4) 字間(4) 線号(2) 縦書き(1) 文字列（続きは次のレコード）
 *     属性(E8)は座標レコードの後に属性データの文字列のレコード
 *     グリッド(G)は標高値12個ごと 各7桁
 *     TIN(T)は三角形１つが63桁（頂点ごとに図郭の左下からの X(7) Y(7) と Z(7)）
 * </pre>
 * 等高線は、三次元座標レコードにしないときは二次元座標レコードにし、標高をミリメートル単位で
 * 属性数値に書く。座標レコードを持たない点(E5)は座標を要素レコードの空き領域に書く。
 */
public class DMWriter
{
	/** 書き出し形式 */
	private static final int MODE_NORMAL = 0;
	private static final int MODE_EXTEND = 1;
	private static final int MODE_NORMAL_TO_EXTEND = 2;
	private static final int MODE_EXTEND_TO_NORMAL = 3;

	private static final byte[] CRLF = { 0x0d, 0x0a };

	private DMData dmData;
	private boolean contourIs3DRecord;
	private boolean pointHasCoordRecord;
	private boolean typicalPointZero;
	private boolean attributeValueSpace;
	/** バージョン2にする */
	private boolean isVersion2 = false;
	/** 文字列をUTF-8にする */
	private boolean isUTF8 = false;
	private Charset charset;
	private double ratioXY;
	private double ratioZ;
	private Rect2d sheetRect;

	/**
	 * @param dmData 書くDMデータ
	 * @param contourIs3DRecord 等高線を三次元座標レコードにするとき true
	 * @param pointHasCoordRecord 点(E5)に座標レコードを付けるとき true
	 * @param typicalPointZero 面(E1)の代表点を0にするとき true
	 * @param attributeValueSpace 属性数値の無い要素は属性数値を空白にするとき true（false は0）
	 */
	public DMWriter(DMData dmData, boolean contourIs3DRecord, boolean pointHasCoordRecord,
		boolean typicalPointZero, boolean attributeValueSpace)
	{
		this.dmData = dmData;
		this.contourIs3DRecord = contourIs3DRecord;
		this.pointHasCoordRecord = pointHasCoordRecord;
		this.typicalPointZero = typicalPointZero;
		this.attributeValueSpace = attributeValueSpace;
	}

	/** DMのバージョンを2にする */
	public void setDmVersionNumberTo_2()
	{
		isVersion2 = true;
	}

	/** 文字列をUTF-8で書く */
	public void setSaveCharacterCodeUTF8_true()
	{
		isUTF8 = true;
	}

	/**
	 * 書く準備。文字コード・座標値の単位・図郭を決める
	 */
	public void setUp()
	{
		charset = Charset.forName(isUTF8 ? "UTF-8" : "Windows-31J");
		ratioXY = dmData.getCoordRatioXY();
		ratioZ = dmData.getCoordRatioZ();
		sheetRect = dmData.getSheetRect();
	}

	/**
	 * DMファイルを書く
	 * @param path 書くファイル
	 * @param mode 0:通常 1:拡張 2:通常から拡張 3:拡張から通常
	 * @param reportable 報告先
	 * @param isLimited 要素の数を制限するとき true（試用）
	 * @return 書けたとき true
	 */
	public boolean writeDmFile(String path, int mode, Reportable reportable, boolean isLimited)
	{
		return writeDmFile(path, mode, new DMWriterOption(), reportable, isLimited);
	}

	/**
	 * DMファイルを書く
	 * @param path 書くファイル
	 * @param mode 0:通常 1:拡張 2:通常から拡張 3:拡張から通常
	 * @param option 追加の指定
	 * @param reportable 報告先
	 * @param isLimited 要素の数を制限するとき true（試用）
	 * @return 書けたとき true
	 */
	public boolean writeDmFile(String path, int mode, DMWriterOption option, Reportable reportable, boolean isLimited)
	{
		if(charset == null){ setUp(); }
		boolean isExtend = (mode == MODE_EXTEND || mode == MODE_NORMAL_TO_EXTEND);
		if(mode < MODE_NORMAL || MODE_EXTEND_TO_NORMAL < mode){
			ErrorLog.println("DMWriter::writeDmFile mode=" + mode);
			isExtend = dmData.isFromExtendDm();
		}
		// 書く要素の数（試用では8割。グリッド・TINは要素の中で8割にする）
		int elemCountAll = 0;
		boolean hasExtendElem = false;
		for(DMElem elem : dmData.getElemList()){
			if(!elem.isDeleted()){
				if(elem instanceof DMGridElem || elem instanceof DMTinElem){ hasExtendElem = true; }else{ elemCountAll++; }
			}
		}
		// グリッド・TINを加えた通常のDMは拡張DMとして書く（拡張から通常への変換だけが除く）
		boolean isToExtend = (mode == MODE_NORMAL && !isExtend && hasExtendElem);
		if(isToExtend){ isExtend = true; }
		int[] remain = { Util.getCount80(elemCountAll, isLimited) };
		int[] skipped = { 0 };

		ArrayList<byte[]> records = new ArrayList<byte[]>();
		createSheetRecords(records, isExtend);
		for(DMGroup group : dmData.getGroupList()){
			writeGroup(group, records, isExtend, option, isLimited, remain, skipped);
		}

		File file = new File(path);
		OutputStream out = null;
		try{
			out = new BufferedOutputStream(new FileOutputStream(file));
			for(byte[] record : records){
				out.write(record);
				out.write(CRLF);
			}
			out.close();
			out = null;
		}catch(IOException e){
			e.printStackTrace();
			if(reportable != null){ reportable.report(4, file.getAbsolutePath() + " 書き込みに失敗しました"); }
			return false;
		}finally{
			if(out != null){
				try{ out.close(); }catch(IOException e){ e.printStackTrace(); }
			}
		}
		if(reportable != null){
			if(elemCountAll != 0 && remain[0] <= 0 && isLimited){
				reportable.report(6, file.getName() + " ライセンスが無いので要素の8割を保存しました 要素数="
					+ Fmt.insertComma(Util.getCount80(elemCountAll, isLimited)) + " / " + Fmt.insertComma(elemCountAll));
			}
			if(isToExtend){
				reportable.report(3, file.getName() + " グリッド・TINがあるので拡張DMとして保存しました");
			}
			if(skipped[0] > 0){
				reportable.report(4, file.getName() + " 拡張DMの要素(グリッド・TIN)は通常のDMに書けないので除きました 要素数="
					+ Fmt.insertComma(skipped[0]));
			}
		}
		return true;
	}

	/*==================================================================*
		図郭レコード
	 *==================================================================*/
	private void createSheetRecords(ArrayList<byte[]> records, boolean isExtend)
	{
		DMSheetMain main = dmData.getDmSheetMain();
		char versionChar = isVersion2 ? '2' : main.getVersionChar();
		// 図郭レコード(1)
		RecordBuilder r1 = new RecordBuilder(charset);
		r1.ascii("M1");
		r1.text(main.getSheetNumber(), 8, false);
		r1.text(main.getSheetName(), 20, true);
		r1.ascii(Fmt.fmt(main.getMapLevel(), 5));
		r1.ascii(Fmt.fmt(main.getCoordSystem(), 2));
		r1.ascii(Fmt.fmt(main.getCoordUnit(), 3));
		r1.ascii(Fmt.fmt(main.getModifyCount(), 2));
		r1.ascii(fit(main.getDateCreate(), 4));
		r1.text(main.getRemark(), 21, true);
		r1.ascii(String.valueOf(versionChar));
		r1.ascii(isExtend ? "1" : " ");
		records.add(r1.toBytes());
		// 図郭レコード(2)
		RecordBuilder r2 = new RecordBuilder(charset);
		r2.ascii("M2");
		for(int ii = 0; ii < 2; ii++){
			boolean isFirst = (ii == 0);
			r2.ascii(fit(main.getCoordB0(isFirst), DMSheetMain.COORD_LENGTH));
			r2.ascii(fit(main.getCoordB1(isFirst), DMSheetMain.COORD_LENGTH));
			r2.ascii(fit(main.getCoordB2(isFirst), DMSheetMain.COORD_LENGTH));
			r2.ascii(fit(main.getCoordB3(isFirst), DMSheetMain.COORD_LENGTH));
		}
		records.add(r2.toBytes());
		// 図郭レコード(3)
		RecordBuilder r3 = new RecordBuilder(charset);
		r3.ascii("M3");
		for(int direction = 1; direction <= 8; direction++){
			r3.text(main.getNextSheet(direction), 8, false);
		}
		records.add(r3.toBytes());
		// 図郭レコード(4)
		for(int ii = 0; ii < main.getDmSheetSubSize(); ii++){
			DMSheetSub sub = main.getDmSheetSub(ii);
			RecordBuilder r4 = new RecordBuilder(charset);
			r4.ascii("M4");
			r4.ascii(Fmt.fmt(sub.getModifyNumber(), 2));
			r4.ascii(fit(sub.getDateWork(), 4));
			r4.text(sub.getPlanOrganization(), 30, true);
			r4.text(sub.getWorkOrganization(), 30, true);
			r4.text(sub.getSheetFraction(), DMSheetSub.FRACTION_LENGTH, false);
			records.add(r4.toBytes());
		}
	}

	/** 左詰めで長さを合わせる */
	private static String fit(String value, int length)
	{
		StringBuffer buf = new StringBuffer(value == null ? "" : value);
		if(buf.length() > length){ buf.setLength(length); }
		while(buf.length() < length){ buf.append(' '); }
		return buf.toString();
	}

	/*==================================================================*
		要素グループ
	 *==================================================================*/
	private void writeGroup(DMGroup group, ArrayList<byte[]> records, boolean isExtend, DMWriterOption option,
		boolean isLimited, int[] remain, int[] skipped)
	{
		ArrayList<byte[]> body = new ArrayList<byte[]>();
		int elemCount = 0;
		for(DMElem elem : group.getElemList()){
			if(elem.isDeleted()){ continue; }
			// グリッド・TINは要素の中で8割にするので、要素の数の制限から外す
			boolean isTrimmedInside = elem instanceof DMGridElem || elem instanceof DMTinElem;
			if(isLimited && remain[0] <= 0 && !isTrimmedInside){ continue; }
			if(!isExtend && (elem instanceof DMGridElem || elem instanceof DMTinElem)){
				skipped[0]++;
				continue;
			}
			if(createElementRecords(elem, body, isExtend, option, isLimited)){
				elemCount++;
				if(!isTrimmedInside){ remain[0]--; }
			}
		}
		int headerIndex = records.size();
		records.add(null);
		records.addAll(body);
		int countBefore = records.size();
		for(DMGroup sub : group.getGroupList()){
			writeGroup(sub, records, isExtend, option, isLimited, remain, skipped);
		}
		int recordCount = body.size() + (records.size() - countBefore);
		records.set(headerIndex, ascii(group.createHeaderRecord(elemCount, recordCount)));
	}

	/*==================================================================*
		要素
	 *==================================================================*/
	private boolean createElementRecords(DMElem elem, ArrayList<byte[]> out, boolean isExtend,
		DMWriterOption option, boolean isLimited)
	{
		if(elem instanceof DMGridElem){
			return createGridRecords((DMGridElem)elem, out, isLimited);
		}
		if(elem instanceof DMTinElem){
			return createTinRecords((DMTinElem)elem, out, isLimited);
		}
		// 要素レコードの写しを書き換える
		DMElem work = (DMElem)elem.clone();
		if(work.getElementRecord() == null){
			work.elementRecord = DMElem.createBlankRecord(work.getRecordTypeForBlank());
		}
		work.setField(DMElem.COL_CLASS_CODE, 4, Fmt.fmt(elem.getClassCode(), 4));
		if(!isExtend){
			// 通常のDMには拡張の項目を書かない
			work.setField(DMElem.COL_REGION_CLASS, DMElem.RECORD_LENGTH - DMElem.COL_REGION_CLASS, "");
		}else{
			if(option.isRegionClassificationSpace){ work.setField(DMElem.COL_REGION_CLASS, 2, ""); }
			if(option.isInformationClassificationSpace){ work.setField(DMElem.COL_INFO_CLASS, 2, ""); }
		}
		ArrayList<byte[]> follow = new ArrayList<byte[]>();
		int dataCount;
		if(elem instanceof DMPolyline){
			DMPolyline p = (DMPolyline)elem;
			boolean is3DRecord = is3DRecord(p, option);
			if(p.isContour() && !is3DRecord && p.is3D()){
				// 等高線の標高はミリメートル単位で属性数値に書く
				work.setAttributeValueString(Fmt.fmt((int)Math.round(p.getFirstZ() * 1000.0), DMElem.ATTRIBUTE_LENGTH));
			}
			writeCoordinates(p.getCount(), p.getX(), p.getY(), p.getZ(), is3DRecord, follow);
			setRealDataKind(work, is3DRecord);
			dataCount = p.getCount();
			if(p.isE1()){
				writeTypicalPoint(work, p);
			}
		}else if(elem instanceof DMArc){
			DMArc a = (DMArc)elem;
			boolean is3DRecord = a.is3D() || option.isCoordinate3DRecord;
			writeCoordinates(a.getPointCount(), a.getPointX(), a.getPointY(), a.getPointZ(), is3DRecord, follow);
			setRealDataKind(work, is3DRecord);
			dataCount = a.getPointCount();
		}else if(elem instanceof DMPoint){
			DMPoint p = (DMPoint)elem;
			if(pointHasCoordRecord){
				follow.add(ascii(formatPoint3D(p.getCoordX(), p.getCoordY(), p.getCoordZ(), p.is3D())));
				work.setRealDataKind(1);
				dataCount = 1;
			}else{
				work.setField(DMElem.COL_FREE_SPACE, 28, formatPoint3D(p.getCoordX(), p.getCoordY(), p.getCoordZ(), p.is3D()));
				work.setRealDataKind(0);
				dataCount = 0;
			}
		}else if(elem instanceof DMDirection){
			DMDirection d = (DMDirection)elem;
			boolean is3DRecord = d.is3D() || option.isCoordinate3DRecord;
			double[] x = { d.getCoordX(), d.getDirectionX() };
			double[] y = { d.getCoordY(), d.getDirectionY() };
			double[] z = { d.getCoordZ(), d.getDirectionZ() };
			writeCoordinates(2, x, y, z, is3DRecord, follow);
			setRealDataKind(work, is3DRecord);
			dataCount = 2;
		}else if(elem instanceof DMAnnotation){
			DMAnnotation a = (DMAnnotation)elem;
			follow.add(ascii(formatPoint3D(a.getCoordX(), a.getCoordY(), a.getCoordZ(), a.is3D())));
			String param = Fmt.fmt((int)Math.round(a.getDirectionDegree() * 10.0), 5)
				+ Fmt.fmt(a.getTextHeight(), 4) + Fmt.fmt(a.getTextSpace(), 4) + Fmt.fmt(a.getLineSize(), 2)
				+ (a.isTategaki() ? "1" : "0");
			writeText(param, a.getAnnotation(), follow);
			setRealDataKind(work, a.is3D());
			dataCount = a.getAnnotation().length();
			if(option.isAnnotationAttributeValueIsZero && StringUtil.isSpaceAll(work.getAttributeString())){
				work.setAttributeValueString(Fmt.fmt(0, DMElem.ATTRIBUTE_LENGTH));
			}
		}else if(elem instanceof DMAttribute){
			DMAttribute a = (DMAttribute)elem;
			follow.add(ascii(formatPoint3D(a.getCoordX(), a.getCoordY(), a.getCoordZ(), a.is3D())));
			writeText("", a.getAttributeData(), follow);
			setRealDataKind(work, a.is3D());
			dataCount = a.getAttributeData().length();
		}else{
			ErrorLog.println("DMWriter::createElementRecords unknown " + elem);
			return false;
		}
		// 属性数値の無い要素
		if(StringUtil.isSpaceAll(work.getAttributeString())){
			work.setAttributeValueString(attributeValueSpace ? "" : Fmt.fmt(0, DMElem.ATTRIBUTE_LENGTH));
		}
		work.setCounts(dataCount, follow.size());
		out.add(encodeElementRecord(work.getElementRecord()));
		out.addAll(follow);
		return true;
	}

	/** 三次元座標レコードにするか */
	private boolean is3DRecord(DMPolyline p, DMWriterOption option)
	{
		if(option.isCoordinate3DRecord){ return true; }
		if(!p.is3D()){ return false; }
		if(p.isContour()){ return contourIs3DRecord; }
		return true;
	}

	/** 実データ区分を書いた座標レコードの次元に合わせる。6は三次元のまま残す */
	private static void setRealDataKind(DMElem work, boolean is3DRecord)
	{
		char kind = work.getRealDataKindChar();
		if(is3DRecord){
			if(kind != '6'){ work.setRealDataKind(3); }
		}else{
			work.setRealDataKind(2);
		}
	}

	/** 面の代表点を空き領域に書く */
	private void writeTypicalPoint(DMElem work, DMPolyline p)
	{
		if(typicalPointZero){
			work.setField(DMElem.COL_FREE_SPACE, 20, formatInt(0, 10) + formatInt(0, 10));
			return;
		}
		Point3d refer = p.getReferPoint(true);
		if(refer == null){ return; }
		work.setField(DMElem.COL_FREE_SPACE, 20, formatX(refer.y) + formatX(refer.x));
	}

	/*==================================================================*
		座標レコード
	 *==================================================================*/
	private String formatX(double value)
	{
		return formatInt(Math.round(value / ratioXY), 10);
	}

	private String formatZ(double value)
	{
		return formatInt(Math.round(value / ratioZ), 8);
	}

	private static String formatInt(long value, int length)
	{
		String s = Long.toString(value);
		if(s.length() > length){
			// 入らない値は9を並べる（負は先頭を-）
			ErrorLog.println("DMWriter::formatInt overflow value=" + value);
			StringBuffer nines = new StringBuffer(length);
			nines.append(value < 0 ? '-' : '9');
			while(nines.length() < length){ nines.append('9'); }
			return nines.toString();
		}
		return Fmt.pad(length, s);
	}

	/** 三次元の１点（Ｚが無いときは空白） */
	private String formatPoint3D(double x, double y, double z, boolean is3D)
	{
		return formatX(y) + formatX(x) + (is3D ? formatZ(z) : "        ");
	}

	private void writeCoordinates(int count, double[] x, double[] y, double[] z, boolean is3DRecord,
		ArrayList<byte[]> out)
	{
		int perRecord = is3DRecord ? 3 : 4;
		StringBuffer buf = new StringBuffer(DMElem.RECORD_LENGTH);
		for(int ii = 0; ii < count; ii++){
			buf.append(formatX(y[ii]));
			buf.append(formatX(x[ii]));
			if(is3DRecord){ buf.append(formatZ(z[ii])); }
			if((ii + 1) % perRecord == 0 || ii == count - 1){
				out.add(ascii(buf.toString()));
				buf.setLength(0);
			}
		}
	}

	/**
	 * 文字列のレコード。最初のレコードは前置きの後に続け、残りは次のレコードへ。文字の途中では分けない
	 */
	private void writeText(String prefix, String text, ArrayList<byte[]> out)
	{
		RecordBuilder builder = new RecordBuilder(charset);
		builder.ascii(prefix);
		for(int ii = 0; ii < text.length(); ){
			int codePoint = text.codePointAt(ii);
			String one = new String(Character.toChars(codePoint));
			byte[] bytes = one.getBytes(charset);
			if(builder.length() + bytes.length > DMElem.RECORD_LENGTH){
				out.add(builder.toBytes());
				builder = new RecordBuilder(charset);
			}
			builder.bytes(bytes);
			ii += Character.charCount(codePoint);
		}
		out.add(builder.toBytes());
	}

	/*==================================================================*
		グリッド・TIN
	 *==================================================================*/
	private boolean createGridRecords(DMGridElem grid, ArrayList<byte[]> out, boolean isLimited)
	{
		double[] altitude = grid.getElevationForSave();
		if(altitude == null){ return false; }
		out.add(ascii(grid.elementRecord));
		StringBuffer buf = new StringBuffer(DMElem.RECORD_LENGTH);
		for(int ii = 0; ii < altitude.length; ii++){
			// 試用では10点のうち2点を未定義(-999)にする
			double z = Util.isLicense80Output(ii, isLimited) ? altitude[ii] : -999.0;
			buf.append(formatInt(Math.round(z / ratioZ), 7));
			if((ii + 1) % 12 == 0 || ii == altitude.length - 1){
				out.add(ascii(buf.toString()));
				buf.setLength(0);
			}
		}
		return true;
	}

	private boolean createTinRecords(DMTinElem tin, ArrayList<byte[]> out, boolean isLimited)
	{
		TriPoint[] triPoint = tin.getTriPointArray(isLimited);
		if(triPoint == null){ return false; }
		StringBuffer record = new StringBuffer(tin.elementRecord);
		String count = Fmt.fmt(triPoint.length, 6);
		for(int ii = 0; ii < 6; ii++){ record.setCharAt(21 + ii, count.charAt(ii)); }
		out.add(ascii(record.toString()));
		StringBuffer stream = new StringBuffer();
		for(int ii = 0; ii < triPoint.length; ii++){
			Point3d[] apex = { triPoint[ii].apex0, triPoint[ii].apex1, triPoint[ii].apex2 };
			for(int jj = 0; jj < 3; jj++){
				stream.append(formatInt(Math.round((apex[jj].y - sheetRect.minY) / ratioXY), 7));
				stream.append(formatInt(Math.round((apex[jj].x - sheetRect.minX) / ratioXY), 7));
				stream.append(formatInt(Math.round(apex[jj].z / ratioZ), 7));
			}
		}
		for(int start = 0; start < stream.length(); start += DMElem.RECORD_LENGTH){
			out.add(ascii(stream.substring(start, Math.min(stream.length(), start + DMElem.RECORD_LENGTH))));
		}
		return true;
	}

	/*==================================================================*
		バイト列
	 *==================================================================*/
	/** ASCIIのレコード（84バイトに空白で詰める） */
	private byte[] ascii(String record)
	{
		RecordBuilder builder = new RecordBuilder(charset);
		builder.ascii(record);
		return builder.toBytes();
	}

	/** 要素レコード。空き領域だけは文字コードで書く */
	private byte[] encodeElementRecord(String record)
	{
		RecordBuilder builder = new RecordBuilder(charset);
		builder.ascii(record.substring(0, DMElem.COL_FREE_SPACE));
		builder.text(StringUtil.removeLastSpace(record.substring(DMElem.COL_FREE_SPACE)),
			DMElem.RECORD_LENGTH - DMElem.COL_FREE_SPACE, true);
		return builder.toBytes();
	}

	/**
	 * １レコードのバイト列を作る
	 */
	private static class RecordBuilder
	{
		private final byte[] buf = new byte[DMElem.RECORD_LENGTH];
		private int length = 0;
		private final Charset charset;

		RecordBuilder(Charset charset)
		{
			this.charset = charset;
			for(int ii = 0; ii < buf.length; ii++){ buf[ii] = ' '; }
		}

		int length(){ return length; }

		void ascii(String s)
		{
			for(int ii = 0; ii < s.length() && length < buf.length; ii++){
				char c = s.charAt(ii);
				buf[length++] = (c < 0x80) ? (byte)c : (byte)'?';
			}
		}

		void bytes(byte[] b)
		{
			for(int ii = 0; ii < b.length && length < buf.length; ii++){
				buf[length++] = b[ii];
			}
		}

		/**
		 * 文字列を決まったバイト数で書く。入らない文字は書かない
		 * @param isWholeCharacter 文字の途中で切らないとき true
		 */
		void text(String s, int byteLength, boolean isWholeCharacter)
		{
			int end = Math.min(length + byteLength, buf.length);
			String v = (s == null) ? "" : s;
			for(int ii = 0; ii < v.length(); ){
				int codePoint = v.codePointAt(ii);
				byte[] b = new String(Character.toChars(codePoint)).getBytes(charset);
				if(length + b.length > end){ break; }
				for(int jj = 0; jj < b.length; jj++){ buf[length++] = b[jj]; }
				ii += Character.charCount(codePoint);
			}
			length = end;
		}

		byte[] toBytes(){ return buf.clone(); }
	}

	/*==================================================================*
		インデックスファイル
	 *==================================================================*/
	/**
	 * インデックスファイルを書く
	 * <pre>
	 * I1  0- 1 "I1"  2- 3 座標系  4-33 計画機関名  34-37 西暦年  38-67 作業規程名
	 *     68 DMのバージョン  69 転位の有無  70 間断の有無  71 拡張DMの有無  72-75 図郭の数
	 * I2  0- 1 "I2"  2-81 図郭識別番号 8桁 × 10
	 * I3  0- 1 "I3"  2- 5 使用分類コード  6- 9 標準の分類コード
	 *     10-19 レコードタイプ1から10の使用の有無  20 座標次元区分
	 * </pre>
	 * @param path 書くファイル
	 * @param dmIndexRec インデックスの内容
	 * @param isUTF8 文字列をUTF-8にするとき true
	 * @param hasExtendData 拡張DMがあるとき true
	 * @param reportable 報告先
	 * @return 書けたとき true
	 */
	public static boolean writeIndexFile(String path, DMIndexRec dmIndexRec, boolean isUTF8,
		boolean hasExtendData, Reportable reportable)
	{
		Charset charset = Charset.forName(isUTF8 ? "UTF-8" : "Windows-31J");
		ArrayList<byte[]> records = new ArrayList<byte[]>();
		String[] sheetNumber = dmIndexRec.getSheetNumber();
		int sheetCount = (sheetNumber == null) ? 0 : sheetNumber.length;
		RecordBuilder r1 = new RecordBuilder(charset);
		r1.ascii("I1");
		r1.ascii(Fmt.fmt(dmIndexRec.getCoordSystem(), 2));
		r1.text(dmIndexRec.getPlanOrganization(), 30, true);
		r1.text(dmIndexRec.getWestYear(), 4, false);
		r1.text(dmIndexRec.getWorkRule(), 30, true);
		int version = dmIndexRec.getDmVersionNumber();
		r1.ascii(version < 0 ? " " : String.valueOf(version % 10));
		r1.ascii(dmIndexRec.getHasShift() ? "1" : "0");
		r1.ascii(dmIndexRec.getHasHidden() ? "1" : "0");
		r1.ascii(hasExtendData ? "1" : "0");
		r1.ascii(Fmt.fmt(sheetCount, 4));
		records.add(r1.toBytes());
		for(int start = 0; start < sheetCount; start += 10){
			RecordBuilder r2 = new RecordBuilder(charset);
			r2.ascii("I2");
			for(int ii = start; ii < Math.min(sheetCount, start + 10); ii++){
				r2.text(sheetNumber[ii], 8, false);
			}
			records.add(r2.toBytes());
		}
		boolean[][] flag = dmIndexRec.getUseDataTypeFlag();
		for(int code = 0; code < flag.length; code++){
			if(flag[code] == null){ continue; }
			RecordBuilder r3 = new RecordBuilder(charset);
			r3.ascii("I3");
			r3.ascii(Fmt.fmt(code, 4));
			r3.ascii(Fmt.fmt(DMIndexRec.getStandardCode(code, dmIndexRec, null), 4));
			for(int type = 1; type <= 10; type++){
				r3.ascii(flag[code][type] ? "1" : "0");
			}
			r3.ascii(String.valueOf(dmIndexRec.getCoordDimensionKind(code)));
			records.add(r3.toBytes());
		}
		File file = new File(path);
		try{
			OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			try{
				for(byte[] record : records){
					out.write(record);
					out.write(CRLF);
				}
			}finally{
				out.close();
			}
		}catch(IOException e){
			e.printStackTrace();
			if(reportable != null){ reportable.report(4, file.getAbsolutePath() + " 書き込みに失敗しました"); }
			return false;
		}
		if(reportable != null){ reportable.reportSave(file, "図郭の数=" + sheetCount); }
		return true;
	}
}
