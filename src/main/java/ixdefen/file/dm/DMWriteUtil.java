/*
 * Writes DMData to DM files and converts fixed-length text fields in a byte buffer from Shift_JIS
 * to UTF-8. saveDmfile takes the record-layout flags from the data, builds a DMWriter, calls
 * setUp, then writes with output method 1 for extended data or 0 otherwise, returning false on any
 * failure. saveDmFileGrid first builds a fresh DMData from a JGD grid, fills it through
 * DMGridElemUtil, and writes it the same way with method 1 or 2. change_SJIS_to_UTF8 rewrites a
 * byte range in place, dropping trailing characters until the UTF-8 form fits.
 */
package ixdefen.file.dm;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;

import java.io.File;
import java.io.UnsupportedEncodingException;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.EncodingSet;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class DMWriteUtil
{

    /*==========================================
		対象のDMDataをDMファイルに保存
	 *==========================================*/
	public static boolean saveDmfile(DMData saveTargetData, File saveTarget, boolean isOverwriteMode
										, Reportable warningShowdevice)
	{
		// Uses a default DMWriterOption.
		return saveDmfile(saveTargetData, saveTarget, isOverwriteMode, new DMWriterOption(), warningShowdevice);
	}
	public static boolean saveDmfile(DMData saveTargetData, File saveTarget, boolean isOverwriteMode
										, DMWriterOption option, Reportable warningShowdevice)
	{
		// These flags go to DMWriter in this order; saveDmFileGrid passes pointHasCoordRecord in
		// the first slot instead of a contour flag.
		boolean isContourIs3D			= saveTargetData.getContourIs3DRecord();
		boolean pointHasCoordRecord	= saveTargetData.getPointHasCoordRecord();
		boolean typicalPointZero	= saveTargetData.getTypicalPointZero();
		boolean attributeRecord255		= saveTargetData.getAttributeValueSpace();
		DMWriter writer = new DMWriter(saveTargetData
						, isContourIs3D
						, pointHasCoordRecord
						,  typicalPointZero
						, attributeRecord255);
		writer.setUp();
		int fileOutputMethod;
		try{
			if(saveTargetData.isFromExtendDm() == true){
				// フリーコード拡張出力
				fileOutputMethod = 1;
			}else{
				// ＯＤ値連番出力
				fileOutputMethod = 0;
			}
	        // This overload receives the negation of isOverwriteMode as its last argument.
	        boolean isSuccess= writer.writeDmFile(saveTarget.getAbsolutePath(), fileOutputMethod
											,option, warningShowdevice, !isOverwriteMode);
			if(isSuccess == false){ return(false); }				// エラー入出力例外になった場合
			// Reached only on success; warningShowdevice is used without a null check here and in
			// the OutOfMemoryError branch, so callers must pass one.
			warningShowdevice.reportSave(saveTarget,null);
		}catch(IncorrectFormatException e){
			e.printStackTrace();
			return(false);
		}catch(ParsingErrorException e){
			// 実行時エラー
			e.printStackTrace();
			return(false);
		}catch(OutOfMemoryError e){
			// Asks for a collection before reporting, then sends the level-4 message and a level-2
			// report with null text.
			System.gc();
			warningShowdevice.report(4
									, "メモリ不足で処理を中断しました");
			warningShowdevice.report(2, null);
			return(false);
    	}
		return(true);
	}
    /*==========================================
		ＪＧＤグリッド座標をグリッドデータ保存
	 *==========================================*/
	public static boolean saveDmFileGrid(RectGridXY rectGridXY, int fileOutputMethod, String title0
								, Rect2d boundingBox
								, File saveTarget, Reportable warning, boolean isOverwriteMode,CheckInfo compareData)
	{
		// ＪＧＤグリッドデータからＤＭデータを生成
		String fileName = saveTarget.getAbsolutePath();
		String simpleFileName = saveTarget.getName();
		// 先頭２文字を除いた部分をデータ名とする
		String dataName = title0.substring(2, title0.length());
		int gridHeaderLength = dataName.length();
		for(int i = gridHeaderLength; i < 8; i++){
			// 余りの空間はスペースで詰める
			dataName = dataName + " ";
		}
		String title = StringUtil.getFullString(title0, false);
		DMData generatedDmData =  new DMData(
				true
				,fileName,simpleFileName
				, dataName, title
				, fileOutputMethod, false, "", boundingBox
				, false , false,"0000"
				, "0000", 0, "", ""
				, 1, 0, 0
				, "");
		// データからDMFileを作成する
		int numberOfGridRecord = DMGridElemUtil.setGridToDmData(rectGridXY, generatedDmData,compareData);
		// A count of zero or less is logged and aborts before any file is written.
		if(numberOfGridRecord <= 0){
			ErrorLog.println("DMWriteUtil::saveDmFileGrid fail setGridToDmData");
			return(false);
		}

		boolean pointHasCoordRecord	= generatedDmData.getPointHasCoordRecord();
		boolean typicalPointZero 		= generatedDmData.getTypicalPointZero();
		boolean attributeRecord255 	= generatedDmData.getAttributeValueSpace();
		DMWriter writer = new DMWriter(generatedDmData
							, pointHasCoordRecord, pointHasCoordRecord, typicalPointZero
							, attributeRecord255);
		writer.setUp();
		// The fileOutputMethod parameter is overwritten here; the caller's value reaches only the
		// DMData constructor.
		if(generatedDmData.isFromExtendDm() == true){
			// フリーコード拡張出力
			fileOutputMethod = 1;
		}else{
			// 定型CD出力
			fileOutputMethod = 2;
		}
		// This writeDmFile overload takes no option and gets isOverwriteMode unnegated.
		boolean isSuccess= writer.writeDmFile(saveTarget.getAbsolutePath()
										, fileOutputMethod, warning, isOverwriteMode);
		if(isSuccess == false){ return(false); }				// エラー入出力例外になった場合
		warning.reportSave(saveTarget
				,  "グリッドヘッダレコードの数=" + Fmt.insertComma(numberOfGridRecord));
		return(true);
	}

	/*==========================================================
		Shift_JISのバイト列をUTF-8のバイト列に置き換える
			指定長に収まらない場合は末尾の文字を削って収め、その旨を通知する
	 *==========================================================*/
	static void change_SJIS_to_UTF8(byte[] file, int startPointer, int length,Reportable warning)
	{
		// 対象範囲のバイト列を抜き出す
		byte[] predB0 = new byte[length];
		// startPointer+length must lie inside file or the copy throws
		// ArrayIndexOutOfBoundsException.
		for(int i = 0; i < length; i++){
			predB0[i] = file[startPointer+i];
		}
		String predString;
		try{
			predString  = new String(predB0,"Shift_JIS");
		}catch(UnsupportedEncodingException e){
			ErrorLog.println("DMWriteUtil::change_SJIS_to_UTF8 fail to string");
			e.printStackTrace();
			return;
		}
		// All early returns leave file untouched: text that is empty after trailing spaces are
		// removed, or that StringUtil.isFullString rejects, is not converted.
		if(predString == null){
			ErrorLog.println("DMWriteUtil::change_SJIS_to_UTF8 stringShiftJIS is null");
			return;
		}
		Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 stringShiftJIS = [" + predString + "]");
		String trimmedString = StringUtil.removeLastSpace(predString);
		if(trimmedString == null){ return; }
		if(trimmedString.length() == 0){ return; }
		Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 stringShiftJIS = [" + trimmedString + "]");
		Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 stringShiftJIS.length = " + trimmedString.length());
		if(StringUtil.isFullString(trimmedString) == false){
			// 変換しない
			Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 isFullString false for " + trimmedString);
			return;
		}
		// The result is only logged; conversion goes on either way.
		boolean isSjisString = StringUtil.isSpecifiedCharacterCode(trimmedString, "Shift_JIS");
		if(isSjisString == false){
			Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 status = " + isSjisString);
		}
		// Prefilled with spaces so any bytes the UTF-8 text does not fill are space-padded.
		byte[] bTmp = new byte[length];
		for(int i = 0; i < bTmp.length; i++){
			// 空白で初期化
			bTmp[i] = ' ';
		}
		boolean converted = true;
		Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 stringShiftJIS = [" + trimmedString + "]");
		int lengthTmp = trimmedString.length();
		Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 lengthTmp = " + lengthTmp);
		// 指定長に収まるまで末尾の文字を削る
		for(int ii = 0; ii < lengthTmp; ii++){
			// Each pass drops one more character from the end: with length 6, "あいう" (6 bytes in
			// Shift_JIS, 9 in UTF-8) fails, then "あい" (6 bytes) fits, is copied, and converted
			// stays false. If no prefix fits, bTmp stays all spaces.
			String stringTmp = trimmedString.substring(0, lengthTmp-ii);
			byte[] byteTmp;
			try {
				byteTmp = stringTmp.getBytes(EncodingSet.ENCODING_UTF8);
			} catch (UnsupportedEncodingException e) {
				ErrorLog.println("DMWriteUtil::change_SJIS_to_UTF8 fail to byteTmp");
				e.printStackTrace();
				return;
			}
			if(byteTmp.length <= length){
				for(int jj = 0; jj < byteTmp.length; jj++){
					bTmp[jj] = byteTmp[jj];
				}
				break;
			}
			converted = false;
			Chk.wrt("DMWriteUtil::change_SJIS_to_UTF8 ii = " + ii + " overflow for stringShiftJIS = ["
													 + trimmedString + "]");
		}
		try {
			// Decoded only for the log line and the warning text, which shows the original and the
			// shortened string.
			String decodedString = new String(bTmp,"UTF-8");
			Chk.wrt("DMWriteUtil::change_SJIS decodedText = [" + decodedString + "]");
			if(converted == false && warning != null){
				String stringWithoutSpace = StringUtil.removeLastSpace(decodedString);
				warning.report(4
						, "ShiftJISからUTF-8への変換で、文字列が全て変換できません　「"
						+ trimmedString + "」⇒「" + stringWithoutSpace
						+ "」");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Written back even when characters were dropped, always overwriting exactly length bytes.
		for(int jj = 0; jj < length; jj++){
			file[startPointer + jj] = bTmp[jj];
		}
	}

	/**
		指定範囲のバイト列がShift_JISの文字列として解釈できる場合はtrue
	 */
	public static boolean is_byte_part_SJIS(byte[] file, int startPointer, int length,Reportable warning)
	{
		// 対象範囲のバイト列を抜き出す
		byte[] predB0 = new byte[length];
		// Reads only; file is not changed, and an unsupported encoding gives false instead of an
		// exception.
		for(int i = 0; i < predB0.length; i++){
			predB0[i] = file[startPointer + i];
		}
		String predString = null;
		try{
			predString  = new String(predB0,"Shift_JIS");
		}catch(UnsupportedEncodingException e){
			return(false);
		}
		if(predString == null){
			return(false);
		}
		return(StringUtil.isSpecifiedCharacterCode(predString, "Shift_JIS"));
	}


}
