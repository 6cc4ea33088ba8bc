package ixdefen.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.TriPointChecker;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**
 * <p>タイトル: TriPointCorrect</p>
 * <p>説明: TINデータの補正等</p>
 */
public class TriPointCorrect {

	//平面面積がゼロに近いとみなす値
	private static final double SMALL_AREA_2D = 0.000001;//(m2)


	/**
	 * 同一三角形の削除
	 * @param triPoint0 入力のTINデータ
	 * @param additionalCheckGatherInfo
	 * @param checkGatherInfo
	 * @return 同一三角形のないTINデータ
	 */
	public static TriPoint[] processDeleteSameTriangle(final TriPoint[] triPoint0,
										final CheckInfo additionalCheckGatherInfo,
										final CheckInfo checkGatherInfo)
	{
		//全体矩形を求める処理
		final Rect2d rectTotal = new Rect2d();
		// The bounds cover every input triangle, so the checker built from them can index any
		// triangle. triPoint0 must be non-null here; it is not checked.
		rectTotal.expand(triPoint0);

		//TIN三角形チェックのためのチェック部位データ初期化処理
		final TriPointChecker checker = new TriPointChecker(rectTotal, triPoint0.length);
		int countSame = 0;//同一があった個数計数のためのカウンタ

		//三角形データ追加
		for(int ii = 0; ii < triPoint0.length; ii++){

			//すでにでてきた三角形と同一がある
			if(checker.hasSameTriangle(triPoint0[ii]) == true){
				countSame++;
			}
			else{
				//すでに追加されている三角形と異なるので、追加のみ
				checker.addTriPoint(triPoint0[ii]);
			}

		}//end of ii

		if(countSame == 0){
			Chk.wrt("TriPointCorrect::processDeleteSameTriangle countSame is zero");
		}
		else{
			Chk.wrt("TriPointCorrect::processDeleteSameTriangle countSame = " + countSame);
		}

		// With no duplicates the caller gets the very same input array back, not a copy.
		if(countSame == 0){
			return triPoint0;
		}

		//作り直したデータを求める
		final TriPoint[] triPoint1 = checker.getTriPointAll();

		{
			Chk.wrt("TriPointCorrect::processDeleteSameTriangle triPoint0.length = " +
															Fmt.insertComma(triPoint0.length));
			Chk.wrt("TriPointCorrect::processDeleteSameTriangle triPoint1.length = " +
															Fmt.insertComma(triPoint1.length));
		}

		// Holds only the first occurrence of each repeated triangle, in the order the checker
		// gives them back.
		return triPoint1;

	}	//end of func


	/**
	 * 平面面積がゼロに近い三角形の削除
	 * @param triPoint0 入力のTINデータ
	 * @param additionalCheckGatherInfo
	 * @param checkGatherInfo
	 * @return  答えのTINデータ
	 */
	public static TriPoint[] processDeleteZeroArea2D(final TriPoint[] triPoint0,
											final CheckInfo additionalCheckGatherInfo,
											final CheckInfo checkGatherInfo)
	{
		//答え格納用
		final ArrayList<TriPoint> list = new ArrayList<TriPoint>(triPoint0.length);
		int countAreaZero = 0;//面積ゼロだったカウンタ

		// A triangle is kept when its plan area is at least SMALL_AREA_2D (1e-6 m2). A right
		// triangle with 1 mm legs has 0.5e-6 m2 and is dropped. Input order is kept.
		for(int ii = 0; ii < triPoint0.length; ii++){

			//面積がゼロに近くないものをコピーする
			if(triPoint0[ii].getArea2D() >= SMALL_AREA_2D){
				list.add(triPoint0[ii]);
			}

			//面積がゼロに近い三角形を数える
			else{
				countAreaZero++;
			}

		}//end of ii

		//答えが入力と完全一致
		if(countAreaZero == 0){
			// Nothing was dropped, so the input array itself is returned.
			return triPoint0;
		}

		//答えの配列を作る
		final TriPoint[] triPoint1 = TriPointUtil.systemArraycopy(list);

		{

		{
			Chk.wrt("TriPointCorrect::processDeleteZeroArea2D triPoint0.length = " +
												Fmt.insertComma(triPoint0.length));
			Chk.wrt("TriPointCorrect::processDeleteZeroArea2D triPoint1.length = " +
												Fmt.insertComma(triPoint1.length));
		}

		return triPoint1;
		}

	}	//end of func


	/**
	 * 重複した水平投影の三角形を除く
	 * @param triPoint0
	 * @param additionalCheckGatherInfo
	 * @param checkGatherInfo
	 * @return
	 */
	public static TriPoint[] processDeleteOverlap(final TriPoint[] triPoint0,
										  final CheckInfo additionalCheckGatherInfo,
										  final CheckInfo checkGatherInfo)
	{
		//nullまたは0個はエラーとしてnullを返す
		if(triPoint0 == null || triPoint0.length == 0){
			ErrorLog.println(
									"TriPointCorrect::processDeleteOverlap " +
									"triPoint0 is null");
			// Unlike the other two methods, null or empty input gives null rather than the input.
			return null;
		}

		//1個は検討に値しない
			//もとの1個配列を返す
		if(triPoint0.length == 1){
			return triPoint0;
		}

		//面積が大きいものから優先的に検討するためのソート
			//三次元の面積の大きいものから
		final TriPoint[] triPoint1 = TriPointSort.sortFromLargeArea3D(triPoint0);

		//全体矩形を求める処理
		final Rect2d rectTotal = new Rect2d();
		rectTotal.expand(triPoint1);

		//チェッカ準備
		final TriPointChecker checker = new TriPointChecker(rectTotal, triPoint1.length);

		//重複を除いた後データ配列
		final ArrayList<TriPoint> listAnswerPnt =
					new ArrayList<TriPoint>(triPoint1.length);

		//中心点
		final Point3d center = new Point3d();

		// Largest 3D area goes first, so where plan views overlap the larger triangle is kept and
		// the later, smaller one is dropped.
		for(int ii = 0; ii < triPoint1.length; ii++){
			triPoint1[ii].getCenter(center);
			// A result of -999 or below is taken to mean no kept triangle covers this center yet.
			// Only the center is tested, so overlaps that miss the center survive.
			final double minZ = checker.getElevation(center.x, center.y);

			//大きいものから順に、中心点にすでに三角形があるものは
			//チェッカにも答へも入れない
			if(minZ <= -999.0){
				checker.addTriPoint(triPoint1[ii]);
				listAnswerPnt.add(triPoint1[ii]);
			}
		}

		//重複がなかった（答へ代入せず）
		if(triPoint1.length == listAnswerPnt.size()){
				// Returns the original, unsorted array. Only the reduced result is in
				// descending-area order.
				return triPoint0;
			}

		//重複があった
		else{
			final TriPoint[] triPoint2 = TriPointUtil.systemArraycopy(listAnswerPnt);

			{
			Chk.wrt("TriPointCorrect::processDeleteOverlap triPoint0.length = " +
											Fmt.insertComma(triPoint0.length));
			Chk.wrt("TriPointCorrect::processDeleteOverlap triPoint2.length = " +
											Fmt.insertComma(triPoint2.length));
			}

			return triPoint2;

		}


	}	//end of func


}	// end of class
