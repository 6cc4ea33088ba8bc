package ixdefen.util;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;

/**
 * チェックの結果（確認済み、要確認などの項目の並び）。チェックパネルが一覧にし、
 * 全体の範囲で図を動かす。
 */
public class CheckInfo {

	/** 標高が無いときの値。範囲のZに入れない */
	private static final double UNDEF_ELEVATION = -999.0;

	/** 同じ位置とみなす距離（チェックリストの照合） */
	private static final double TOLERANCE_XY = 0.01;

	/** 項目 */
	private final ArrayList<CheckSet> checkSets;

	/**
	 * コンストラクタ
	 * @param capacity 項目数の見込み
	 */
	public CheckInfo(int capacity) {
		checkSets = new ArrayList<CheckSet>(Math.max(capacity, 1));
	}

	//--------------------------------------------------------------------
	// 項目を足す
	//--------------------------------------------------------------------

	/**
	 * 項目を足す。
	 * @param number 番号
	 * @param message メッセージ
	 * @param source 対象のデータ（DMの要素、ポリライン、点など。無ければnull）
	 * @param point3d 位置（無ければnull）
	 * @param polyline3d 形（無ければnull）
	 * @return 足した項目
	 */
	public CheckSet addInfo(int number, String message, Object source, Point3d point3d,
		Polyline3d polyline3d) {
		CheckSet checkSet = new CheckSet(number, message, source, point3d, polyline3d);
		checkSets.add(checkSet);
		return checkSet;
	}

	/**
	 * 形の無い項目を足す。
	 * @param number 番号
	 * @param message メッセージ
	 * @param source 対象のデータ（無ければnull）
	 * @param point3d 位置（無ければnull）
	 * @return 足した項目
	 */
	public CheckSet addInfo(int number, String message, Object source, Point3d point3d) {
		return addInfo(number, message, source, point3d, null);
	}

	/**
	 * 番号の無い項目を足す。番号は今の項目数に1を足したもの。
	 * @param message メッセージ
	 * @param source 対象のデータ（無ければnull）
	 * @param point3d 位置（無ければnull）
	 * @return 足した項目
	 */
	public CheckSet addInfo(String message, Object source, Point3d point3d) {
		return addInfo(checkSets.size() + 1, message, source, point3d, null);
	}

	/**
	 * 項目を足す。ライセンスが無い場合は、10項目のうち2項目（{@link Util#isLicense80Output(int, boolean)}
	 * で出力しないもの）の対象、位置、形を伏せる（メッセージだけ残す）。
	 * @param number 番号
	 * @param message メッセージ
	 * @param source 対象のデータ
	 * @param point3d 位置
	 * @param polyline3d 形
	 * @param hasLicense ライセンスがある場合true
	 * @return 足した項目
	 */
	public CheckSet addInfo(int number, String message, Object source, Point3d point3d,
		Polyline3d polyline3d, boolean hasLicense) {
		if (!Util.isLicense80Output(checkSets.size(), !hasLicense)) {
			return addInfo(number, message, null, null, null);
		}
		return addInfo(number, message, source, point3d, polyline3d);
	}

	/**
	 * 形の無い項目を足す。ライセンスが無い場合の扱いは
	 * {@link #addInfo(int, String, Object, Point3d, Polyline3d, boolean)} と同じ。
	 * @param number 番号
	 * @param message メッセージ
	 * @param source 対象のデータ
	 * @param point3d 位置
	 * @param hasLicense ライセンスがある場合true
	 * @return 足した項目
	 */
	public CheckSet addInfo(int number, String message, Object source, Point3d point3d,
		boolean hasLicense) {
		return addInfo(number, message, source, point3d, null, hasLicense);
	}

	/**
	 * 他のチェック結果の項目を後ろに足す。
	 * @param checkInfo チェック結果（nullは何もしない）
	 */
	public void merge(CheckInfo checkInfo) {
		if (checkInfo != null && checkInfo != this) {
			checkSets.addAll(checkInfo.checkSets);
		}
	}

	//--------------------------------------------------------------------
	// 参照
	//--------------------------------------------------------------------

	/** 項目数 */
	public int size() {
		return checkSets.size();
	}

	/**
	 * 項目。
	 * @param index 0からの順番
	 * @return 項目
	 */
	public CheckSet getCheckSet(int index) {
		return checkSets.get(index);
	}

	/**
	 * 全項目の位置と形を囲む範囲。標高-999以下はZの範囲に入れない。
	 * @return 範囲、位置も形も無い場合はnull
	 */
	public Rect3d getRect3d() {
		Rect3d rect3d = new Rect3d();
		for (int ii = 0; ii < checkSets.size(); ii++) {
			CheckSet checkSet = checkSets.get(ii);
			Point3d point3d = checkSet.getPoint3d();
			if (point3d != null) {
				if (point3d.z > UNDEF_ELEVATION) {
					rect3d.expand(point3d);
				} else {
					rect3d.expand(point3d.x, point3d.y);
				}
			}
			rect3d.expand(checkSet.getPolyline3d(), false);
		}
		if (!rect3d.isValidXY()) {
			return null;
		}
		return rect3d;
	}

	/**
	 * 全項目のメッセージをレポートに書く。
	 * @param reportable レポート
	 */
	public void report(Reportable reportable) {
		for (int ii = 0; ii < checkSets.size(); ii++) {
			reportable.report(3, checkSets.get(ii).getMessage());
		}
	}

	//--------------------------------------------------------------------
	// チェックリストの判定
	//--------------------------------------------------------------------

	/**
	 * 読み込んだチェックリストで判定がOKの項目と、メッセージが同じで位置が同じ（XYの差が0.01以内、
	 * 位置が無いものどうしも同じ）項目をOKにする。
	 * @param checkInfoRead 読み込んだチェックリスト
	 * @return OKにした項目、一つも無い場合はnull
	 */
	public CheckInfo appendStatusOK(CheckInfo checkInfoRead) {
		if (checkInfoRead == null) {
			return null;
		}
		CheckInfo checkInfoOK = new CheckInfo(checkSets.size());
		for (int ii = 0; ii < checkSets.size(); ii++) {
			CheckSet checkSet = checkSets.get(ii);
			for (int jj = 0; jj < checkInfoRead.size(); jj++) {
				CheckSet checkSetRead = checkInfoRead.getCheckSet(jj);
				if (checkSetRead.isOK() && isSame(checkSet, checkSetRead)) {
					checkSet.setOK(true);
					checkInfoOK.checkSets.add(checkSet);
					break;
				}
			}
		}
		if (checkInfoOK.size() == 0) {
			return null;
		}
		return checkInfoOK;
	}

	/** メッセージと位置が同じか */
	private static boolean isSame(CheckSet checkSet0, CheckSet checkSet1) {
		String message0 = StringUtil.removeLastSpace(StringUtil.removeFirstSpace(checkSet0.getMessage()));
		String message1 = StringUtil.removeLastSpace(StringUtil.removeFirstSpace(checkSet1.getMessage()));
		if (message0 == null || message1 == null) {
			if (message0 != message1) {
				return false;
			}
		} else if (!message0.equals(message1)) {
			return false;
		}
		Point3d point0 = checkSet0.getPoint3d();
		Point3d point1 = checkSet1.getPoint3d();
		if (point0 == null || point1 == null) {
			return point0 == point1;
		}
		return Math.abs(point0.x - point1.x) <= TOLERANCE_XY && Math.abs(point0.y - point1.y) <= TOLERANCE_XY;
	}
}
