package ixdefen.tin;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;

/**
 * TIN(.txt)の読み込み。形式は TINTxtWriter を参照(9列、または先頭が分類コードの10列。
 * 区切りはカンマか空白)。数値でない行や列数の違う行は読み飛ばす。
 */
public class TINTxtReaderUtil{

	/**
	 * １行を三角形にする。
	 * @return 三角形。形式が違えばnull
	 */
	static TriPoint parseLine(String line, boolean isCounterclockwise){
		String[] token = line.trim().split("[,\\s]+");
		if(token.length != 9 && token.length != 10) return null;
		int offset = token.length - 9;
		double[] v = new double[9];
		int layer = 0;
		try{
			if(offset == 1) layer = (int)Double.parseDouble(token[0]);
			for(int ii = 0; ii < 9; ii++) v[ii] = Double.parseDouble(token[offset + ii]);
		}catch(NumberFormatException e){
			return null;
		}
		Point3d p0 = new Point3d(v[0], v[1], v[2]);
		Point3d p1 = new Point3d(v[3], v[4], v[5]);
		Point3d p2 = new Point3d(v[6], v[7], v[8]);
		TriPoint triPoint = new TriPoint(p0, p1, p2);
		if(isCounterclockwise && TriPointTile.area2D(triPoint) < 0.0) triPoint = new TriPoint(p0, p2, p1);
		triPoint.setLayer(layer);
		return triPoint;
	}

	/**
	 * TIN(.txt)を読んで三角形をリストに加える。
	 * @param reader 進み具合(読んだバイト数)を知らせる(nullなら知らせない)
	 * @return 読めたらtrue
	 */
	static boolean read(File file, boolean isCounterclockwise, ArrayList<TriPoint> list, Reportable reportable, TINTxtReader reader){
		int skip = 0;
		try(BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))){
			String line;
			long bytes = 0;
			while((line = br.readLine()) != null){
				bytes += line.length() + 1;
				if(reader != null){
					if(reader.isCanceled()) return false;
					reader.setRead(bytes, file.length());
				}
				if(line.trim().length() == 0) continue;
				TriPoint triPoint = parseLine(line, isCounterclockwise);
				if(triPoint == null){
					skip++;
					continue;
				}
				list.add(triPoint);
			}
		}catch(IOException e){
			ErrorLog.println("TINTxtReaderUtil::read " + e);
			if(reportable != null) reportable.report(4, file.getAbsolutePath() + " を読めません " + e.getMessage());
			return false;
		}
		if(skip > 0){
			Chk.wrt("TINTxtReaderUtil::read skip line count = " + skip + " " + file.getAbsolutePath());
			if(reportable != null) reportable.report(4, file.getAbsolutePath() + " TIN(.txt)の形式でない行の数 = " + Fmt.insertComma(skip));
		}
		return true;
	}

	/**
	 * TIN(.txt)を読んで三角形の配列にする。
	 * @param isCounterclockwise 三角形を上から見て左回りにそろえる
	 * @return 三角形。読めないか三角形が無ければnull
	 */
	public static TriPoint[] createTriPointArray(File file, Reportable reportable, boolean isCounterclockwise){
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(10000);
		if(!read(file, isCounterclockwise, list, reportable, null)) return null;
		if(list.isEmpty()){
			if(reportable != null) reportable.report(4, file.getAbsolutePath() + " 三角ポリゴンがありません");
			return null;
		}
		if(reportable != null) reportable.reportOpen(file, "三角ポリゴン数=" + Fmt.insertComma(list.size()));
		return list.toArray(new TriPoint[list.size()]);
	}

	/**
	 * TIN(.txt)を読み、重心が矩形内(辺上を含む)の三角形で TriPointTile を作る。
	 * @param measurableAction 進み具合(ファイルの数)を知らせる(nullなら知らせない)
	 * @return 三角形が無ければnull
	 */
	public static TriPointTile createTriPointTileInRectangle(File[] file, Rect2d rect2d,
			MeasurableAction measurableAction, Reportable reportable){
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(10000);
		Point3d center = new Point3d();
		if(measurableAction != null) measurableAction.measureCountAll = file.length;
		for(int ii = 0; ii < file.length; ii++){
			if(measurableAction != null){
				if(measurableAction.measureCanceled) return null;
				measurableAction.measureCountCurrent = ii;
				measurableAction.measureString1 = (ii + 1) + " / " + file.length + " " + file[ii].getName();
			}
			TriPoint[] triPoint = createTriPointArray(file[ii], reportable, true);
			if(triPoint == null) continue;
			for(int jj = 0; jj < triPoint.length; jj++){
				if(rect2d != null){
					triPoint[jj].getCenter(center);
					if(center.x < rect2d.minX || center.x > rect2d.maxX || center.y < rect2d.minY || center.y > rect2d.maxY) continue;
				}
				list.add(triPoint[jj]);
			}
		}
		if(list.isEmpty()) return null;
		return TriPointTileUtil.createTriPointTile(list);
	}

	/**
	 * フォルダの TIN(.txt)ごとの範囲を調べる。
	 * @param measurableAction 進み具合(ファイルの数)を知らせる(nullなら知らせない)
	 * @param parent 進み具合を表示する親(nullなら表示しない)
	 * @param title 進み具合の表示の題
	 * @param isRecursive 下のフォルダも調べる
	 * @return 範囲。TIN(.txt)が無ければnull
	 */
	public static TINTxtRectInfo[] createTinTxtReaderInfo(File directory, MeasurableAction measurableAction,
			Component parent, String title, Reportable reportable, boolean isRecursive){
		ArrayList<File> files = new ArrayList<File>();
		listTxtFile(directory, isRecursive, files);
		if(files.isEmpty()){
			if(reportable != null) reportable.report(4, directory.getAbsolutePath() + " にTIN(.txt)がありません");
			return null;
		}
		if(parent != null && measurableAction != null) new Monitor(measurableAction, title).spawn(parent);
		ArrayList<TINTxtRectInfo> result = new ArrayList<TINTxtRectInfo>(files.size());
		if(measurableAction != null) measurableAction.measureCountAll = files.size();
		for(int ii = 0; ii < files.size(); ii++){
			if(measurableAction != null){
				if(measurableAction.measureCanceled) return null;
				measurableAction.measureCountCurrent = ii;
				measurableAction.measureString1 = title + " " + (ii + 1) + " / " + files.size() + " " + files.get(ii).getName();
			}
			ArrayList<TriPoint> list = new ArrayList<TriPoint>(10000);
			if(!read(files.get(ii), false, list, reportable, null) || list.isEmpty()) continue;
			Rect3d rect3d = new Rect3d();
			for(int jj = 0; jj < list.size(); jj++){
				TriPoint t = list.get(jj);
				rect3d.expand(t.apex0.x, t.apex0.y, t.apex0.z);
				rect3d.expand(t.apex1.x, t.apex1.y, t.apex1.z);
				rect3d.expand(t.apex2.x, t.apex2.y, t.apex2.z);
			}
			result.add(new TINTxtRectInfo(files.get(ii), rect3d));
		}
		if(result.isEmpty()) return null;
		return result.toArray(new TINTxtRectInfo[result.size()]);
	}

	private static void listTxtFile(File directory, boolean isRecursive, ArrayList<File> result){
		File[] files = directory.listFiles();
		if(files == null) return;
		java.util.Arrays.sort(files);
		for(int ii = 0; ii < files.length; ii++){
			if(files[ii].isDirectory()){
				if(isRecursive) listTxtFile(files[ii], true, result);
			}else if(files[ii].getName().toLowerCase().endsWith(".txt")){
				result.add(files[ii]);
			}
		}
	}
}
