package ixdefen.main.shp;

import ixdefen.main.AppMediator;

/**
 * TINとポリラインから任意勾配地点を抽出2 Dialog（抽出0と同じ入力）
 */
class SHPSlopePointFromTin2Dialog extends SHPSlopePointFromTin0Dialog {
	private static final long serialVersionUID = 1L;

	SHPSlopePointFromTin2Dialog(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
}
