package ixdefen.main.shp;

import java.io.File;

import ixdefen.main.AppMediator;

/**
 * シェープのレコードを残す Dialog。フィールドの値が条件に合うレコードを選ぶ
 */
class SHPDeleteRecord2Dialog extends SHPDeleteRecord1Dialog {
	private static final long serialVersionUID = 1L;

	SHPDeleteRecord2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, file, appMediator, false);
	}
}
