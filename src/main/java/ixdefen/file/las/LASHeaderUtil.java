package ixdefen.file.las;

import java.util.ArrayList;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class LASHeaderUtil {

	/**
	 * This maps a point data format to one that carries RGB. Format 0 becomes 2, 1 becomes 3, 4 becomes 5
	 * and 6 becomes 7; formats 2, 3, 5, 7 and 8 are kept. A level-6 notice is sent only when the
	 * ID changes and report is non-null. Any other ID is logged and returned unchanged.
	 */
	public static int getPointDataFormatIdWithColor(int pointDataFormatID, Reportable report){
		int pointDataFormatIdWithColor = 0;
		switch(pointDataFormatID){
		case 0:
			if (report!=null){
				report.report(6, "Point Data Format ID 0 -> 2");					
			}
			pointDataFormatIdWithColor = 2;
			break;
		case 1:
			if (report!=null){
				report.report(6, "Point Data Format ID 1 -> 3");					
			}
			pointDataFormatIdWithColor = 3;
			break;
		case 2:
			pointDataFormatIdWithColor = 2;
			break;
		case 3:
			pointDataFormatIdWithColor = 3;
			break;
		case 4:
			if (report!=null){
				report.report(6, "Point Data Format ID 4 -> 5");					
			}
			pointDataFormatIdWithColor = 5;
			break;
		case 5:
			pointDataFormatIdWithColor = 5;
			break;
		case 6:
			if (report!=null){
				report.report(6, "Point Data Format ID 6 -> 7");					
			}
			pointDataFormatIdWithColor = 7;
			break;
		case 7:
			pointDataFormatIdWithColor = 7;
			break;
		case 8:
			pointDataFormatIdWithColor = 8;
			break;
		default:
			ErrorLog.println("LASHeaderUtil::getPointDataFormatIdWithColor not yet suuport pointDataFormatID = " + pointDataFormatID);
			pointDataFormatIdWithColor  = pointDataFormatID;
			break;
		}
		return pointDataFormatIdWithColor;
	}


	/**
	 * 配列に変換
	 * @param lasHeaders
	 * @return 空のときはnull
	 */
	public static LASHeader [] systemArraycopy(ArrayList lasHeaders){
		if (lasHeaders.isEmpty())	return null;
		Object [] arrayObj = lasHeaders.toArray();
		LASHeader [] lasHeader = new LASHeader[arrayObj.length];
		System.arraycopy(arrayObj, 0, lasHeader, 0, arrayObj.length);
		return lasHeader;
	}
}
