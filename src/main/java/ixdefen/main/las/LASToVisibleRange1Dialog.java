package ixdefen.main.las;

import java.io.File;

import ixdefen.main.AppMediator;

/**
 * LASから可視範囲(CCTV)1 のダイアログ (項目は LASToVisibleRange0Dialog と同じ)
 */
class LASToVisibleRange1Dialog extends LASToVisibleRange0Dialog {

	LASToVisibleRange1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, file, appMediator);
	}
}
