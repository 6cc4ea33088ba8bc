package ixdefen.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.TriPoint;
import ixdefen.main.LandReport;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**
 * TIN(.txt)の保存。
 */
public class TINTxtWriterUtil{

	/**
	 * 9列の TIN(.txt)を保存して報告する。三角形は左回りにそろえる。
	 * @param hasLicense false なら約80%だけ保存する
	 * @return 保存できたらtrue
	 */
	public static boolean saveTinTxt(TriPoint[] triPoint, File file, boolean hasLicense, LandReport landReport){
		return saveTinTxt(triPoint, file, false, hasLicense, landReport);
	}

	/**
	 * TIN(.txt)を保存して報告する。三角形は左回りにそろえる。
	 * @param isFirstClassCode 先頭列に分類コードを書く10列にする
	 * @param hasLicense false なら約80%だけ保存する
	 * @return 保存できたらtrue
	 */
	public static boolean saveTinTxt(TriPoint[] triPoint, File file, boolean isFirstClassCode,
			boolean hasLicense, LandReport landReport){
		if(triPoint == null || triPoint.length == 0){
			ErrorLog.println("TINTxtWriterUtil::saveTinTxt no triangle " + file);
			return false;
		}
		TINTxtWriter writer = new TINTxtWriter(new ArrayList<TriPoint>(Arrays.asList(triPoint)));
		if(!writer.writeTxtFile(file.getAbsolutePath(), true, false, isFirstClassCode, landReport, !hasLicense)){
			return false;
		}
		if(landReport != null){
			landReport.reportSave(file, "三角ポリゴン数=" + Fmt.insertComma(triPoint.length));
		}
		return true;
	}
}
