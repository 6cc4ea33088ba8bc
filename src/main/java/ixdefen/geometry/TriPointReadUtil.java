/*
 * Reads TIN triangles from the .txt files in a directory and keeps only those whose center point
 * falls inside a rectangle or a circle. readTinTxtInCircle first calls readTinTxtInRectangle with
 * the circle's bounding square, then filters that result again by distance from the circle's
 * center. readTinTxtInRectangle lists the text files, optionally narrows them to sheet files
 * touching the rectangle, reads each file, and collects the triangles whose center lies in the
 * rectangle. While it runs it updates the progress fields of the optional MeasurableAction, and
 * both methods return null rather than an empty array when nothing is found.
 */
package ixdefen.geometry;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtilFile;

/**
 * <p>タイトル: TriPointReadUtil</p>
 * <p>説明: TINデータのみ読み込むユーティリティ</p>
 */
public class TriPointReadUtil {

	/**
	 * TINファイルを読み込み指定円内のデータを抽出する
	 * @param fileOpenTinTxtDir
	 * @param isdesign
	 * @param cx
	 * @param cy
	 * @param radius1
	 * @param measureAction
	 * @param f_center
	 * @param report_object
	 * @return 
	 */
	public static TriPoint[] readTinTxtInCircle(final File fileOpenTinTxtDir,
								final boolean isdesign,
								final double cx, final double cy, final double radius1,
								final MeasurableAction measureAction,
								final Component f_center,
								final Reportable report_object){

		{
		Chk.wrt("TriPointReadUtil::readTinTxtInCircle radius1 = " + radius1);
		}

		// The bounding square is read first, so file selection and the cheaper rectangle test cut
		// the data before the circle test; for example, cx=100, cy=50 and radius1=10 give the
		// square (90,40)-(110,60).
		final TriPoint[] triPoint0 = readTinTxtInRectangle(
							fileOpenTinTxtDir, isdesign,
							new Rect2d(cx - radius1, cy - radius1, cx + radius1, cy + radius1),
							measureAction, f_center, report_object);
		// Null here means either no files were found or no triangle center fell in the square; it
		// is passed up unchanged.
		if(triPoint0 == null){
			Chk.wrt("TriPointReadUtil::readTinTxtInCircle triPoint0 is null");
			return null;
		}

		{
		Chk.wrt("TriPointReadUtil::readTinTxtInCircle triPoint0.length = " +
													Fmt.insertComma(triPoint0.length));
		}

		{
		//いったん正方形(事前抽出サイズ)から円で切り出し直し

		final double radiusPow2 = radius1 * radius1;
		// A single Point3d is passed to getCenter for every triangle, so its coordinates are valid
		// only within the current iteration.
		final Point3d center = new Point3d();
		final ArrayList<TriPoint> list = new ArrayList<TriPoint>(triPoint0.length);
		for(int ii = 0; ii < triPoint0.length; ii++){
			triPoint0[ii].getCenter(center);
			final double ddx = center.x - cx;
			final double ddy = center.y - cy;
			// Squared distance is compared with the squared radius, which avoids a square root,
			// and a point exactly on the circle is kept; for example, a center at (106,58) with
			// cx=100, cy=50 and radius 10 gives 36+64=100, which is not above 100, so it is kept.
			if(ddx * ddx + ddy * ddy <= radiusPow2){
				list.add(triPoint0[ii]);
			}
		}

		final int size = list.size();
		{
		Chk.wrt("TriPointReadUtil::readTinTxtInCircle size = " + Fmt.insertComma(size));
		}

		if(size == 0){
			Chk.wrt("TriPointReadUtil::readTinTxtInCircle size is zero");
			return null;
		}

		{
		final TriPoint[] triPoint1 = TriPointUtil.systemArraycopy(list);
		// Fraction of the square's triangles that lie in the circle, used only for the log;
		// triPoint0.length is non-zero here because size is positive.
		double percent = (double)size / (double)triPoint0.length;

		{
		Chk.wrt("TriPointReadUtil::readTinTxtInCircle percent = " + Fmt.fmt(percent * 100.0, 3));
		}

		return triPoint1;
		}

		}	//end of 円切出

	}	//end of func


	/**
	 * TINデータ(.txt)を読み込む
	 * 矩形内に中心がある三角形のみ残す
	 *
	 * @param fileOpenTinTxtDir 設定入力するtxt書類があるディレクトリ
	 * @param isdesign          trueのとき矩形にかかる図郭のファイルのみ読む
	 * @param rectangleArea     切り出す矩形
	 * @param measureAction
	 * @param f_center
	 * @param report_object
	 * @return
	 */
	public static TriPoint[] readTinTxtInRectangle(final File fileOpenTinTxtDir, final boolean isdesign,
												   final Rect2d rectangleArea, final MeasurableAction measureAction,
												   final Component f_center,
												   final Reportable report_object){

		//TXTファイルを列挙
		final File[] fileOpenTinTxt0 = TXTFileUtil.listupTxtFiles(fileOpenTinTxtDir,
				report_object);

		//ファイルが一個もない
		if(fileOpenTinTxt0 == null){
			// A null listing is returned without any report, unlike the empty sheet-selection case
			// below.
			return null;

		}

		//矩形を用いて内部，境界と接触するだけは残す
		final File[] fileOpenTinTxt1;

		// When isdesign is true, only files whose sheet area touches the rectangle are read;
		// otherwise every listed file is read.
		if(isdesign){
		fileOpenTinTxt1 = SheetUtilFile.selectFileInRectangle(fileOpenTinTxt0, rectangleArea);

		//ファイルが一個もない
		if(fileOpenTinTxt1 == null){
			//エラー扱いとする
			Chk.wrt("TriPointReadUtil::readTinTxtInRectangle fileOpenTinTxt1 is null");
			report_object.report(4,
				fileOpenTinTxtDir.getAbsolutePath() + " ファイル名が図郭名のTIN(.txt)がありません");
			return null;
		}

		}
		else{
			fileOpenTinTxt1 = fileOpenTinTxt0;
		}

		final ArrayList<TriPoint> list = new ArrayList<TriPoint>(10000000);

		if(measureAction != null){
			// measureCountAll is the file count, while measureCountCurrent below is the zero-based
			// index and the message shows ii + 1.
			measureAction.measureCountAll = fileOpenTinTxt1.length;
		}

		//中心点
		final Point3d center = new Point3d();

		for(int ii = 0; ii < fileOpenTinTxt1.length; ii++){

			///////////////////////////////////////////////////////////////////////////////////////////
			//経過書き込み
			///////////////////////////////////////////////////////////////////////////////////////////

			final String currentStr
								   = Integer.toString(ii + 1) + " / " + fileOpenTinTxt1.length + " " + fileOpenTinTxt1[ii].getName();

			if(measureAction != null){
				measureAction.measureCountCurrent = ii;
				measureAction.measureString1 = currentStr;
			}

			///////////////////////////////////////////////////////////////////////////////////////////
			//TINデータ読み込み
			///////////////////////////////////////////////////////////////////////////////////////////
			final TriPoint[] triPoint =
								 TINTxtReaderUtil.createTriPointArray(fileOpenTinTxt1[ii],
												report_object, true);

			// A file that yields null is skipped, and the remaining files are still read.
			if(triPoint == null){
				continue;
			}

			{
			Chk.wrt("TriPointReadUtil::readTinTxtInRectangle ii = " + ii + " " +
								fileOpenTinTxt1[ii].getAbsolutePath() + " triPoint.length = " +
								triPoint.length);
			}

			///////////////////////////////////////////////////////////////////////////////////////////
			//矩形内の三角形を追加
			///////////////////////////////////////////////////////////////////////////////////////////
			for(int pp = 0; pp < triPoint.length; pp++){

				// The rectangle test is inclusive on all four sides, so a center lying exactly on
				// an edge is kept.
				triPoint[pp].getCenter(center);

				///////////////////////////////////////////////////////////////////////////////////////
				//矩形により三角形を除く
				///////////////////////////////////////////////////////////////////////////////////////
				if(rectangleArea.minX <= center.x && center.x <= rectangleArea.maxX &&
				   rectangleArea.minY <= center.y && center.y <= rectangleArea.maxY){
					list.add(triPoint[pp]);
				}

			}//end of pp

		}

		{
		final int size = list.size();
		Chk.wrt("TriPointReadUtil::readTinTxtInRectangle size = " + Fmt.insertComma(size));

		// Null is returned for an empty result, matching the other not-found cases.
		if(size == 0){
			return null;
		}

		return TriPointUtil.systemArraycopy(list);
		}

	}	//end of func


}	//end of class
