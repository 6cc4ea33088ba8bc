package ixdefen.file.out;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.vecmath.Point2d;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * PatchJGD（地殻変動の補正）の入出力ファイルの static method を持つ
 */
public class OUTFileUtil
{
	/**
	 * 補正量の格子で座標を補正する。格子点の属性に「東向きの補正量,北向きの補正量」（メートル）を持ち、
	 * 囲む４つの格子点から双一次補間する。
	 * @param x 東向きの座標
	 * @param y 北向きの座標
	 * @param jgdPatchSet 補正量の格子
	 * @param isForward 補正量を加えるとき true、引くとき false
	 * @return 補正した座標。格子の外や補正量の無い格子点を含むときは null
	 */
	public static Point2d transformByPatchJGD(double x, double y, RectGridXY jgdPatchSet, boolean isForward)
	{
		if(jgdPatchSet == null){ return null; }
		int ii = jgdPatchSet.getIndexX(x);
		int jj = jgdPatchSet.getIndexY(y);
		if(ii < 0 || jj < 0 || ii + 1 >= jgdPatchSet.getNumberX() || jj + 1 >= jgdPatchSet.getNumberY()){
			return null;
		}
		double[][] shift = new double[4][];
		int[][] index = { { ii, jj }, { ii + 1, jj }, { ii, jj + 1 }, { ii + 1, jj + 1 } };
		for(int kk = 0; kk < 4; kk++){
			shift[kk] = parseShift(jgdPatchSet.getAttribute(index[kk][0], index[kk][1]));
			if(shift[kk] == null){ return null; }
		}
		double s = (x - jgdPatchSet.getCoordX(ii)) / jgdPatchSet.getPitchX();
		double t = (y - jgdPatchSet.getCoordY(jj)) / jgdPatchSet.getPitchY();
		double dx = (1 - s) * (1 - t) * shift[0][0] + s * (1 - t) * shift[1][0] + (1 - s) * t * shift[2][0] + s * t * shift[3][0];
		double dy = (1 - s) * (1 - t) * shift[0][1] + s * (1 - t) * shift[1][1] + (1 - s) * t * shift[2][1] + s * t * shift[3][1];
		double sign = isForward ? 1.0 : -1.0;
		return new Point2d(x + sign * dx, y + sign * dy);
	}

	/** 「東向き,北向き」の補正量 */
	private static double[] parseShift(String attribute)
	{
		if(attribute == null){ return null; }
		String[] token = StringUtil.parseCommaToString(attribute);
		if(token == null || token.length < 2){ return null; }
		if(!StringUtil.isNumber(token[0].trim()) || !StringUtil.isNumber(token[1].trim())){ return null; }
		return new double[]{ StringUtil.parseDouble(token[0]), StringUtil.parseDouble(token[1]) };
	}

	/**
	 * 範囲の格子点の経緯度を、PatchJGDの入力ファイル（１行に点番号・緯度・経度、度）に書く
	 * @param rect2d 平面直角座標の範囲（xは東向き）
	 * @param gridSize 格子の間隔（メートル）
	 * @param coordSystem 平面直角座標系の番号
	 * @param file 書くファイル
	 * @param reportable 報告先
	 * @return 書いた点の数。書けなかったときは -1
	 */
	public static int saveTxtFile00(Rect2d rect2d, double gridSize, int coordSystem, File file, Reportable reportable)
	{
		if(gridSize <= 0.0){
			reportable.report(4, "グリッドの間隔が0以下です");
			return -1;
		}
		RectGridXY rectGridXY = new RectGridXY(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, gridSize, false);
		int count = 0;
		PrintStream printStream;
		try{
			printStream = new PrintStream(file, "Windows-31J");
		}catch(FileNotFoundException | UnsupportedEncodingException e){
			e.printStackTrace();
			reportable.report(4, file.getAbsolutePath() + " 開くことができません");
			return -1;
		}
		try{
			for(int jj = 0; jj < rectGridXY.getNumberY(); jj++){
				for(int ii = 0; ii < rectGridXY.getNumberX(); ii++){
					if(!BL2XY.calcBL(rectGridXY.getCoordX(ii), rectGridXY.getCoordY(jj), coordSystem)){ continue; }
					count++;
					printStream.println(count + " "
						+ String.format(Locale.ROOT, "%.9f", Math.toDegrees(BL2XY.radianB)) + " "
						+ String.format(Locale.ROOT, "%.9f", Math.toDegrees(BL2XY.radianL)));
				}
			}
		}finally{
			printStream.close();
		}
		reportable.reportSave(file, "点の数=" + Fmt.insertComma(count));
		return count;
	}
}
