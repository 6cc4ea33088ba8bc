/*
 * Reads a dBASE table from disk into a DBFData. readDbfFile resolves a text encoding through
 * CPGReader, then readHeader parses the 32-byte fixed header and one 32-byte descriptor per field
 * through readFieldDescription, and readRecord decodes each record field by field into the
 * DBFData. The six per-field arrays and the two detected charsets are instance state filled during
 * the header pass and read by the record pass, so readHeader must run before any readRecord. Every
 * consumed byte is added to the inherited measureByteCount, and a cancel flag checked between
 * records ends reading with null.
 */
package ixdefen.file.shp;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MeasurableReader;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * dBASE形式(.dbf)ファイルを読み込む
 */
public class DBFReader extends MeasurableReader {


    /**
     * Parallel arrays indexed by field position, allocated in readHeader only when the header
     * declares at least one field; readRecord reads nothing while fieldType or fieldLength is
     * null.
     */
    private String [] fieldName;
    private char []   fieldType;
    private int []    fieldLength;
    private int []    decimalLength;
    private int []    workAreaID;
    private int []    mdxField;


    /**
     * Charsets guessed by DBFReaderUtil, the first from descriptor name bytes and the second from
     * record field bytes; once set they are not replaced, and they are only attached to the
     * DBFData, while decoding itself uses the encoding string.
     */
    private Charset charsetHeader = null;
    private Charset charsetRecord = null;


    /**
     * 読み込み処理
     */


    public DBFData readDbfFile(String dbfFilename,
	    boolean isHeaderOnly,
	    SHPData shpData,
	    Reportable err,
	    boolean shouldMessage,
	    Component parent)
    {
	// Resets the inherited measurement state; measureFileSize and measureByteCount are then set
	// and advanced for this file alone.
	resetMeasure();
	File dbfFile=new File(dbfFilename);
	if(!dbfFile.exists() || !dbfFile.isFile()){
	    if(err!=null){
		err.report(4, "ファイル"+dbfFilename+"がありません");
	    }
	    return null;
	} else {
	    measureFileSize = dbfFile.length();
	}
	// This encoding string decodes field names and C, D and L values.
	String encoding=CPGReader.getEncodingString(dbfFile, err, shouldMessage);
	DBFData d=null;
	DataInputStream in=null;
	if(parent!=null){
	    // A Monitor is spawned only when a parent component is given; readFieldName passes null,
	    // so it runs without one.
	    new Monitor(this,dbfFilename).spawn(parent);
	}
	try {
	    FileInputStream fi=new FileInputStream(dbfFile);
	    BufferedInputStream bi=new BufferedInputStream(fi);
	    in = new DataInputStream(bi);

	    // readHeader leaves the stream at the first record and fills the field arrays used just
	    // below.
	    int recordCount=readHeader(encoding, in, dbfFile.getAbsolutePath(),
	    	dbfFile.getName(), err, shouldMessage);

	    d= new DBFData(
		    dbfFile.getName(),   // name;
		    fieldName,       // fieldName;
		    fieldType,       // fieldType;
		    fieldLength,     // fieldLength;
		    decimalLength,   // decimalLength;
		    workAreaID,      // workAreaID;
		    mdxField,        // mdxField;
		    recordCount,     // recordCount;
		    shpData,         // SHPData
		    err              // Reportable
		    );
	    // Header-only mode returns the field layout and recordCount without reading records or
	    // checking the end marker.
	    if(!isHeaderOnly){
		for(int ri=0; ri<recordCount; ri++){
		    readRecord(encoding, in, ri, d);
		    // Cancellation is checked after each record; the early return still runs the finally
		    // block, which reports the cancel and marks reading done.
		    if(measureIsCanceled){
			in.close();
			return null;
		    }
		}
		// After the last record a single 0x1a end byte is expected; a different value or a missing
		// byte is only noted through Chk, not treated as an error.
		if(in.available()>0){
		    byte last_byte=in.readByte();
		    measureByteCount+=1;
		    if(last_byte!=(byte)0x1a){
			Chk.wrt("DBFReader::readDbfFile last not EOF ["+last_byte+"]");
		    }
		} else {
		    Chk.wrt("DBFReader::readDbfFile no byte for EOF");
		}
	    }
	    // The setters are called only when detection produced a charset.
	    if(charsetHeader!=null){
	    	d.setCharsetHeader(charsetHeader);	
	    }
	    if(charsetRecord!=null){
	    	d.setCharsetRecord(charsetRecord);	
	    }
	    in.close();
	    // With the cancel flag set, control falls through to the final return null.
	    if(!measureIsCanceled){
		return d;
	    }
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	    err.report(4, "ファイル"+dbfFilename+"を開くことができません");
	    return null;
	} catch (EOFException e){
	    e.printStackTrace();
	    err.report(4, "ファイル"+dbfFilename+"が途中で終わっています");
	    return null;
	} catch (IOException e) {
	    e.printStackTrace();
	    err.report(4, "ファイル"+dbfFilename+"の読み込みに失敗しました");
	    return null;
	} finally {
	    // The finally block runs on every path, including the early returns, so measureIsReadDone
	    // is always set.
	    if(measureIsCanceled){
		err.report(4, "ファイル"+dbfFilename+"リードがキャンセルされました");
	    }
	    measureIsReadDone = true;
	    if(in!=null){
		try {
		    in.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
	return null;
    }


    /**
     * dbfファイルのヘッダを読み込む
     * @param in 入力ストリーム
     * @throws IOException
     */
    private int readHeader(String encoding,
	    DataInputStream in,
	    String dbfPath,
	    String dbfFilename,
	    Reportable err,
	    boolean shouldMessage
	    ) throws IOException
    {
	// The fixed part read here is 32 bytes. headerByte counts these plus one 32-byte descriptor
	// per field and the 0x0d terminator, which is how fieldNum is derived below.
	in.readByte(); // identifier
	measureByteCount+=1;
	byte year  = in.readByte();
	measureByteCount+=1;
	byte month = in.readByte();
	measureByteCount+=1;
	byte day   = in.readByte();
	measureByteCount+=1;
	if(shouldMessage){
	    // The year byte is an offset from 1900; month and day are printed as stored.
	    err.report(3, dbfFilename+" 最終更新日 "+(year+1900)+"年"+month+"月"+day+"日");
	}
	// recordCount drives the record loop in readDbfFile, while lengthOfRecord below is read only
	// to advance the stream, since readRecord takes each field's own length.
	int recordCount=Util.readLittleEndianInt(in);
	measureByteCount+=4;

	int headerByte=Util.readLittleEndianUnsignedShort(in);
	measureByteCount+=2;
	if(headerByte<0){
	    ErrorLog.println("DBFReader::readHeader negative headerByte="+headerByte);
	}
	Util.readLittleEndianShort(in); // lengthOfRecord
	measureByteCount+=2;

	in.readByte(); // controlFlags
	measureByteCount+=1;

	in.readByte(); // reservedArea
	measureByteCount+=1;
	in.readByte(); // reservedArea
	measureByteCount+=1;
	in.readByte(); // reservedArea
	measureByteCount+=1;

	// i runs over the byte offsets 16 to 27, so after this loop and the four reads below the
	// stream sits at offset 32.
	for(int i=16; i<=27; i++){
	    in.readByte(); // reservedArea
	    measureByteCount+=1;
	}

	in.readByte(); // mainFileID
	measureByteCount+=1;
	in.readByte(); // mdxFlag
	measureByteCount+=1;
	in.readByte(); // languageDriverId
	measureByteCount+=1;
	in.readByte(); // reservedArea
	measureByteCount+=1;

	// Example: headerByte 97 gives (97 - 33) / 32 = 2 descriptors; a headerByte of 33 or less
	// gives no descriptors and the next byte is taken as the terminator.
	int fieldNum=(headerByte-33)/32;
	if(fieldNum>0){
	    fieldName   =new String[fieldNum];
	    fieldType   =new char[fieldNum];
	    fieldLength =new int[fieldNum];
	    decimalLength=new int[fieldNum];
	    workAreaID =new int[fieldNum];
	    mdxField =new int[fieldNum];
	    for(int i=0; i<fieldNum; i++){
		readFieldDescription(i, encoding, in, dbfPath, dbfFilename, err, shouldMessage);
	    }
	}

	// A wrong terminator is only logged, and reading continues.
	byte lastByte=in.readByte(); // 0x0d
	measureByteCount+=1;
	if(lastByte!=0x0d){
	    ErrorLog.println("DBFReader::readHeader last not 0x0d");
	}
	return recordCount;
    }

    /**
     * DBFヘッダフィールド情報を読み込む
     *
     * @param index フィールド番号
     * @param in 入力ストリーム
     * @return フィールド長のバイト値
     * @throws IOException
     */
    private int readFieldDescription(int index,
	    String encoding,
	    DataInputStream in,
	    String dbfPath,
	    String dbfFilename,
	    Reportable err,
	    boolean shouldMessage
	    ) throws IOException
    {
	// The whole descriptor is read first; the name occupies bytes 0 to 10, the type is byte 11,
	// the length byte 16, the decimal count byte 17, the work area byte 20 and the MDX flag byte
	// 31.
	byte fd [] = new byte[32];
	for(int i=0; i<32; i++){
	    fd[i] = in.readByte();
	    measureByteCount+=1;
	}
	if(this.charsetHeader==null){
	    // Only the first 10 name bytes are given to the detector, and only until some descriptor
	    // yields a guess.
	    Charset charset=DBFReaderUtil.getCharsetName(fd, 10);
	    if(charset!=null){
		this.charsetHeader=charset;
	    }
	}
	// Byte 10 is expected to end the name; a nonzero value is only logged.
	if(fd[10]!=0){
	    String s=new String(fd, 0, 11);
	    Chk.wrt("DBFReader::readFieldDescription string=["+s+"]");
	}

	// 末尾のnullを除いたフィールド名の長さ
	int len=10;
	// Example: "ID" followed by eight zero bytes stops the loop at index 1, giving len 2; zero
	// bytes before the last nonzero byte are kept.
	for(int i=9; i>=0 && fd[i]==0; i--){
	    len--;
	}
	fieldName[index] = new String(fd, 0, len, encoding);
	fieldType[index] = (char)fd[11];
	// fieldLength sets how many bytes readRecord takes for this column in every record.
	fieldLength[index] = Util.getUnsignedInt(fd[16]);
	decimalLength[index] = Util.getUnsignedInt(fd[17]);
	workAreaID[index] = Util.getUnsignedInt(fd[20]);
	mdxField[index] = Util.getUnsignedInt(fd[31]);

	if(shouldMessage){
	    err.report(3, dbfFilename
		    +" フィールド型="+fieldType[index]
		    +" フィールド長="+Fmt.fmt(fieldLength[index], 3)
		    +" 小数部の長さ="+Fmt.fmt(decimalLength[index], 3)
		    +" 作業領域ID="+Fmt.fmt(workAreaID[index], 3)
		    +" MDXフィールドフラグ="+Fmt.fmt(mdxField[index], 3)
		    +" フィールド名="+fieldName[index]);
	}
	if(fd[18]!=0){
	    Chk.wrt("DBFReader::readFieldDescription field flag val[18]=["+fd[18]+"]");
	}
	if(fd[19]!=0){
	    Chk.wrt("DBFReader::readFieldDescription field flag val[19]=["+fd[19]+"]");
	}

	// Only under option key type '5' is a character-typed IFLAG column reported at level 4; other
	// option values do no field check.
	switch(AppOpt.getOptKeyType()){
	case '5':
	    // field type check
	    if((fieldType[index]=='C')
		    && (fieldName[index].compareTo("IFLAG")==0)){
		err.report(4, dbfPath+"のIFLAGの型は文字です");
	    }
	    break;
	}

	return fd[16];
    }

    /**
     * DBFレコードを読み込む
     *
     * @param in 入力ストリーム
     * @param recordOrder レコードの順番
     * @param dd 読み込み先のDBFデータ
     * @throws IOException
     */
    private void readRecord(String encoding, DataInputStream in, int recordOrder, DBFData dd) throws IOException {
	if(fieldType==null || fieldLength==null){
	    return;
	}

	// The leading deletion flag is only logged; a '*' record is still decoded and stored like any
	// other.
	byte firstByte=in.readByte();
	measureByteCount+=1;
	if(firstByte==' '){
	    // normal
	} else if(firstByte=='*'){
	    // このレコードは削除されている
	    Chk.wrt("DBFReader::readRecord first byte is *");
	} else if(firstByte==0){
	    Chk.wrt("DBFReader::readRecord first byte is null");
	} else {
	    Chk.wrt("DBFReader::readRecord first byte is unknown ["+firstByte+"]");
	}

	for(int i=0; i<fieldType.length; i++){
	    // Zero-length fields consume no bytes and leave their cell unset.
	    if(fieldLength[i]>0){
		byte b[]=new byte[fieldLength[i]];
		for(int j=0; j<fieldLength[i]; j++){
		    b[j] = in.readByte();
		    measureByteCount+=1;
		}

		// charsetRecord comes from the first field, in any record, whose bytes yield a guess.
		if(this.charsetRecord==null){
		    Charset charset=DBFReaderUtil.getCharsetName(b, fieldLength[i]);
		    if(charset!=null){
			this.charsetRecord=charset;
		    }
		}

		switch(fieldType[i]){
		case 'C':
		    if(b[0]==0){
			Chk.wrt("DBFReader::readRecord find C first null column="+i);
		    }
		    // Character values lose trailing spaces only, so leading padding is kept.
		    dd.setData(recordOrder, i, StringUtil.removeLastSpace(new String(b, 0, fieldLength[i], encoding)));
		    break;
		case 'D':
		case 'L':
		    if(b[0]==0){
			Chk.wrt("DBFReader::readRecord find C first null column="+i);
		    }
		    dd.setData(recordOrder, i, StringUtil.removeLastSpace(new String(b, 0, fieldLength[i], encoding)));
		    break;
		case 'F': // float
		case 'N':
		    // Example: an N field of length 5 holding five zero bytes is stored as "0"; if any
		    // later byte is nonzero, the break is skipped and the bytes are decoded as below.
		    if(b[0]==0){
			//  先頭以降もすべてnull値の場合は「0」
			boolean allZero=true;
			for(int bi=1; bi<b.length; bi++){
			    if(b[bi]!=0){
				allZero=false;
				break;
			    }
			}
			if(allZero){
			    dd.setData(recordOrder, i, "0");
			    break;
			}
		    } else if(!((b[0]==' ') || (b[0]=='-') || (('0'<=b[0]) && (b[0]<='9')))){
			Chk.wrt("DBFReader::readRecord find first=["+b[0]+"]");
		    }
		    // Numeric text is trimmed on both sides and decoded with the platform default charset
		    // instead of encoding, so "   12.50" is stored as "12.50".
		    dd.setData(recordOrder, i, StringUtil.removeLastSpace(StringUtil.removeFirstSpace(new String(b, 0, fieldLength[i]))));
		    break;
		default:
		    // Unknown field types are logged and their cell is left unset, but their bytes have
		    // already been consumed, so later fields stay aligned.
		    Chk.wrt("DBFReader::readRecord unknown type "+fieldType[i]);
		    break;
		}
	    }
	}
    }

    /**
     * Reads the whole file, records included, to return its field names; returns null whenever
     * readDbfFile does, and passes no reporter, no parent and no messages.
     */
    public static final String [] readFieldName(String dbf_file){
	DBFReader dr=new DBFReader();
	DBFData dd= dr.readDbfFile(dbf_file, false, null, null, false, null);
	if(dd==null){
	    return null;
	}
	return dd.getFieldNames();
    }
}
