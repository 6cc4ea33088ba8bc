package ixdefen.file.sim;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.LandReport;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Util;

/**
 * SIMA共通フォーマット(.sim)を書き出す<br>
 * 書式は SIMReader と同じ。制限付き(ライセンスなし)の場合は、各レコードの約80%を書き出す。
 */
public class SIMWriter {

	/** 改行 */
	private static final String LINE_SEPARATOR = "\r\n";
	/** 距離・標高の小数点以下の桁数 */
	private static final int DECIMAL_PLACE_3 = 3;

	private StringBuilder sb;

	/**
	 * SIMファイルを書き出す
	 * @param fileName 出力ファイル
	 * @param simData 書き出すデータ
	 * @param landReport 報告先
	 * @param isLimited 制限付き(ライセンスなし)の場合true、約80%を書き出す
	 * @return 書き出せた場合true
	 */
	public boolean writeSimFile(String fileName, SIMData simData, LandReport landReport, boolean isLimited) {
		sb = new StringBuilder();
		line("G00", "01", simData.getFileName());

		SIMPoint[] simPoint = simData.getSimPointArray();
		if (simPoint != null) {
			line("Z00", "座標ﾃﾞｰﾀ");
			line("A00");
			for (int ii = 0; ii < simPoint.length; ii++) {
				if (!Util.isLicense80Output(ii, isLimited)) continue;
				SIMPoint point = simPoint[ii];
				String strZ = point.getStrZ();
				line("A01", Integer.toString(point.getPointNumber()), nonNull(point.getPointName()), point.getStrY(),
						point.getStrX(), (strZ == null) ? "" : strZ);
			}
			line("A99");
		}

		SIMField[] simField = simData.getFieldArray();
		if (simField != null) {
			line("Z00", "区画ﾃﾞｰﾀ");
			for (int ii = 0; ii < simField.length; ii++) {
				if (!Util.isLicense80Output(ii, isLimited)) continue;
				SIMField field = simField[ii];
				line("D00", Integer.toString(field.getFieldNumber()), nonNull(field.getPlaceName()),
						field.isClosed() ? "1" : "2");
				writeNumbers(simData, field.getPointNumber());
				line("D99");
			}
		}

		SIMRoute[] simRoute = simData.getRouteArray();
		if (simRoute != null) {
			line("Z00", "路線ﾃﾞｰﾀ");
			for (int ii = 0; ii < simRoute.length; ii++) {
				if (!Util.isLicense80Output(ii, isLimited)) continue;
				SIMRoute route = simRoute[ii];
				line("F00", Integer.toString(route.getRouteNumber()), Integer.toString(route.getGroupNumber()),
						nonNull(route.getRouteName()), Integer.toString(route.getRouteKind()),
						nonNull(route.getStartDistance()), nonNull(route.getStationPitch()),
						nonNull(route.getMiddlePitch()));
				writeNumbers(simData, route.getPointNumber());
				line("F99");
			}
		}

		SIMVertical[] simVertical = simData.getSimVertical();
		if (simVertical != null) {
			line("Z00", "縦断成果");
			for (SIMVertical vertical : simVertical) {
				writeVertical(vertical, isLimited);
			}
		}

		SIMCross[] simCross = simData.getSimCrossArray();
		if (simCross != null) {
			line("Z00", "横断成果");
			for (int ii = 0; ii < simCross.length; ii++) {
				if (!Util.isLicense80Output(ii, isLimited)) continue;
				SIMCross cross = simCross[ii];
				line("H00", nonNull(cross.getRouteNumber()), nonNull(cross.getRouteName()),
						nonNull(cross.getStationName()));
				Polyline3d polyline3d = cross.getPolyline3d();
				for (int jj = 0; jj < polyline3d.size(); jj++) {
					line("H01", Integer.toString(jj + 1), Fmt.fmt(polyline3d.xpoints[jj], DECIMAL_PLACE_3),
							Fmt.fmt(polyline3d.zpoints[jj], DECIMAL_PLACE_3));
				}
				line("H99");
			}
		}

		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), SIMReader.CHARSET));
			pw.print(sb.toString());
			pw.flush();
			if (pw.checkError()) {
				landReport.report(4, fileName + " の書き込みでエラーが発生しました");
				return false;
			}
		} catch (IOException e) {
			landReport.report(4, fileName + " に書き込めません");
			ErrorLog.println("SIMWriter::writeSimFile IOException " + e.getMessage());
			return false;
		} finally {
			if (pw != null) pw.close();
		}
		return true;
	}

	/**
	 * 縦断成果。断面が無い場合は線形の(Y,Z)を(追加距離,標高)とする
	 */
	private void writeVertical(SIMVertical vertical, boolean isLimited) {
		line("K00", nonNull(vertical.getRouteNumber()), nonNull(vertical.getRouteName()));
		Polyline2d section = vertical.getPolyline2dSection();
		double[] distance;
		double[] height;
		int size;
		if (section != null) {
			size = section.size();
			distance = section.getX();
			height = section.getY();
		} else {
			Polyline3d polyline3d = vertical.getPolyline3d();
			size = polyline3d.size();
			distance = polyline3d.getY();
			height = polyline3d.getZ();
		}
		String[] stationName = vertical.getStationName();
		int[] type = vertical.getType();
		for (int ii = 0; ii < size; ii++) {
			if (!Util.isLicense80Output(ii, isLimited)) continue;
			String name = (stationName != null && ii < stationName.length && stationName[ii] != null)
					? stationName[ii] : "No." + ii;
			String typeString = (type != null && ii < type.length) ? Integer.toString(type[ii]) : "";
			line("K01", name, Fmt.fmt(distance[ii], DECIMAL_PLACE_3), Fmt.fmt(height[ii], DECIMAL_PLACE_3),
					typeString);
		}
		line("K99");
	}

	/**
	 * 構成点(B01)を書き出す
	 */
	private void writeNumbers(SIMData simData, int[] pointNumber) {
		if (pointNumber == null) return;
		for (int ii = 0; ii < pointNumber.length; ii++) {
			SIMPoint simPoint = simData.getSimPoint(pointNumber[ii]);
			String name = (simPoint == null) ? "" : simPoint.getPointNameForMessage();
			line("B01", Integer.toString(pointNumber[ii]), name);
		}
	}

	/**
	 * 1レコード。各項目の後にカンマを付ける
	 */
	private void line(String code, String... items) {
		sb.append(code).append(',');
		for (String item : items) {
			sb.append(item).append(',');
		}
		sb.append(LINE_SEPARATOR);
	}

	private static String nonNull(String string) {
		return (string == null) ? "" : string;
	}
}
