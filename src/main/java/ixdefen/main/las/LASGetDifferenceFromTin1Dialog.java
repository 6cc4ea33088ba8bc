package ixdefen.main.las;

import java.io.File;

import ixdefen.main.AppMediator;

/**
 * TINからの標高差(LAS)逆変換 のダイアログ (項目は LASGetDifferenceFromTin0Dialog と同じ)
 */
class LASGetDifferenceFromTin1Dialog extends LASGetDifferenceFromTin0Dialog {

	LASGetDifferenceFromTin1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, file, appMediator);
	}
}
