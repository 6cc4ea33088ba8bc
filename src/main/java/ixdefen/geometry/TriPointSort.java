package ixdefen.geometry;

import java.util.Arrays;

/**
 * <p/>
 * <p>タイトル: TriPointSort</p>
 * <p/>
 * <p>説明: 分割したクラス</p>
 */
public class TriPointSort {

	/**
	 * 三次元面積の大きい順の三角形を返す
	 * @param triPoint
	 * @return
	 */
	public static TriPoint[] sortFromLargeArea3D(final TriPoint[] triPoint){

		//nullまたは0個はnullを返す
		if(triPoint == null || triPoint.length == 0){
			// Null or empty gives null. A single triangle returns the same array, not a copy.
			return null;
		}
		//1個は検討に値しない
		//もとの1個配列を返す
		if(triPoint.length == 1){
			return triPoint;
		}

		//三次元面積の大きい順にソート
			final TriPointSort.DataSetFromLargeArea3D[] dataSet =
					new TriPointSort.DataSetFromLargeArea3D[triPoint.length];
			for(int ii = 0; ii < triPoint.length; ii++){
				// Area is computed once per triangle here, so the comparator does not recompute it
				// during the sort.
				dataSet[ii] = new TriPointSort.DataSetFromLargeArea3D(triPoint[ii]);
			}

			// Arrays.sort on objects is stable, so triangles with equal area keep their input
			// order.
			Arrays.sort(dataSet);

		//ソート済み三角形を格納
		final TriPoint[] ans = new TriPoint[triPoint.length];
		for(int ii = 0; ii < ans.length; ii++){
			ans[ii] = dataSet[ii].triPoint;
		}
		return ans;

	}	//end of func


	/**
	 * 三次元面積の小さい順の三角形を返す
	 * @param triPoint
	 * @return
	 */
	public static TriPoint[] sortFromSmallArea3D(final TriPoint[] triPoint){

		//nullまたは0個はnullを返す
		if(triPoint == null || triPoint.length == 0){
			return null;
		}
		//1個は検討に値しない
		//もとの1個配列を返す
		if(triPoint.length == 1){
			return triPoint;
		}
		//三次元面積の小さい順にソート
		final TriPointSort.DataSetFromSmallArea3D[] dataSet =
						new TriPointSort.DataSetFromSmallArea3D[triPoint.length];
		for(int ii = 0; ii < triPoint.length; ii++){
			dataSet[ii] = new TriPointSort.DataSetFromSmallArea3D(triPoint[ii]);
		}
		Arrays.sort(dataSet);

		//ソート済み三角形を格納
		final TriPoint[] ans = new TriPoint[triPoint.length];
		for(int ii = 0; ii < ans.length; ii++){
			ans[ii] = dataSet[ii].triPoint;
		}
		return ans;

	}	//end of func


	/**
	 * 三次元面積が大きいものからソートする
	 */
	private static class DataSetFromLargeArea3D implements Comparable {

		/**
		 * TIN
		 */
		TriPoint triPoint;

		/**
		 * 三角形の三次元の面積(m2)
		 */
		private double area3D;

		/**
		 * コンストラクタ
		 * @param triPoint
		 */
		DataSetFromLargeArea3D(final TriPoint triPoint){
			this.triPoint = triPoint;
			this.area3D = triPoint.getArea3D();
		}

		/**
		 * 比較関数<大きい順>
		 * @param o
		 * @return int
		 */
		@Override
		public int compareTo(final Object o){

			final TriPointSort.DataSetFromLargeArea3D obj =
						(TriPointSort.DataSetFromLargeArea3D)o;
			// Reversed comparison gives descending order. NaN areas compare as equal to
			// everything.
			if(this.area3D > obj.area3D){
				return -1;
			}
			if(this.area3D < obj.area3D){
				return 1;
			}
			else{
				return 0;
			}

		}

	} // end of private class


	/**
	 * 三次元面積が小さいものからソートする
	 */
	private static class DataSetFromSmallArea3D implements Comparable {

		/**
		 * TIN
		 */
		TriPoint triPoint;

		/**
		 * 三角形の三次元の面積(m2)
		 */
		private double area3D;

		/**
		 * コンストラクタ
		 * @param triPoint
		 */
		DataSetFromSmallArea3D(final TriPoint triPoint){
			this.triPoint = triPoint;
			this.area3D = triPoint.getArea3D();
		}

		/**
		 * 比較関数<小さい順>
		 * @param o
		 * @return int
		 */
		@Override
		public int compareTo(final Object o){

			final TriPointSort.DataSetFromSmallArea3D obj =
					(TriPointSort.DataSetFromSmallArea3D)o;
			// Natural comparison gives ascending order. NaN areas compare as equal to everything.
			if(this.area3D < obj.area3D){
				return -1;
			}
			if(this.area3D > obj.area3D){
				return 1;
			}
			else{
				return 0;
			}

		}

	} // end of private class


}	//end of class
