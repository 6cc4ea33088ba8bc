/*
 * Cuts a RectGridXY into tiles of at most 346 by 346 points and copies the altitudes into a new
 * grid for each tile. Each tile is wrapped in a DMGridElem and numbered in order by a divide
 * number. The tiles are collected in a new group with class code 7500, which is then added to the
 * given DMData. The return value is the number of tiles created.
 */
package ixdefen.file.dm;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;

/**
 * DMGridElem に属する static method が入る 汎用クラス
 */
public class DMGridElemUtil
{
	/**
	 * Most grid points per tile along each axis.
	 */
	private static final int COUNT_346 = 346;

	/**
	 * GRID データを分割して
	 * GRID ファイル用 DMData へ格納する
	 *
	 * @param rectGridXY  GRIDデータ
	 * @param properDmData  DMData
	 *
	 * @param  checkInfo
	 * @return Ｇ要素のレコード数
	 */
	public static int setGridToDmData(
			RectGridXY  rectGridXY,
			DMData      properDmData,
			CheckInfo	checkInfo)		// 仕様外情報を格納する引数
	{
		int numberX = rectGridXY.getNumberX();
		int numberY = rectGridXY.getNumberY();
		double pitchX = rectGridXY.getPitchX();
		double pitchY = rectGridXY.getPitchY();
		Rect2d rect2d = rectGridXY.getRect2d();
		Rect2d orgSheet = properDmData.getSheetRect();

		// Version
		String yearMonth = null;

		// 精度コード
		int firstDigitalCode = properDmData.getFirstDigitalKind();

		// 区画大地物 7500
		DMGroup dm7500 = new DMGroup( 7500, 1, yearMonth, firstDigitalCode, properDmData);

		int countRecord = 0; // Ｇ要素のレコード数
		int numberOfDivide = 1; // 分割番号

		// 縦方向Ｉ
		int ccy = 0;
		// The grid is walked in bands of rows; for example, numberY = 700 gives the bands 0–345,
		// 346–691, and a short last band 692–699, which is clipped to numberY - 1.
		while ( ( ccy * COUNT_346 ) < numberY )
		{
			int yArg0, yArg1;
			yArg0 = ccy * COUNT_346; // 開始
			yArg1 = yArg0 + COUNT_346 - 1;
			if ( yArg1 >= numberY )
			{
				yArg1 = numberY - 1;
			}

			// 横方向Ｊ
			int ccx = 0;
			while ( ( ccx * COUNT_346 ) < numberX )
			{
				int xArg0, xArg1;
				xArg0 = ccx * COUNT_346;
				xArg1 = xArg0 + COUNT_346 - 1;
				if ( xArg1 >= numberX )
				{
					xArg1 = numberX - 1;
				}

				// 領域
				Rect2d rect = new Rect2d(
						rect2d.minX + ( pitchX * xArg0 ),
						rect2d.minY + ( pitchY * yArg0 ),
						rect2d.minX + ( pitchX * xArg1 ),
						rect2d.minY + ( pitchY * yArg1 ) );
				RectGridXY gridXY = new RectGridXY(
						rect.minX, rect.minY, rect.maxX, rect.maxY,
						pitchX, pitchY,
						false );

				int jj = 0;
				for ( int ix = xArg0; ix <= xArg1; ++ix, ++jj )
				{
					int ii = 0;
					for ( int iy = yArg0; iy <= yArg1; ++iy, ++ii )
					{
						// jj and ii are indices within the tile, in the same x-then-y order as
						// getAltitude(ix, iy) on the source grid.
						gridXY.setAltitude( jj, ii, rectGridXY.getAltitude( ix, iy ) );
					} // Y ii
				} // ix

				int coordCode = properDmData.getCoordUnit();

				// numberOfDivide is passed as recordNumber, which DMGridElem splits into a divide
				// number (recordNumber mod 10000) and an iteration count; because yearMonth is
				// null, the record gets the current year and month.
				DMElem dm = new DMGridElem(
						coordCode,
						orgSheet,
						numberOfDivide,
						gridXY,
						yearMonth,
						properDmData );

				dm7500.addElement( dm );

				++numberOfDivide;
				++countRecord;

				++ccx;

			}

			++ccy;
		}

		properDmData.addGroup1( dm7500 );

		Chk.wrt( "DMGridElemUtil::setGridToDmData"
				+ " countRecord=" + countRecord );

		return countRecord;
	} // setGridToDmData

} // class  DMGridElemUtil
