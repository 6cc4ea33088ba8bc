package ixdefen.main.gml.city;

import java.io.File;

import ixdefen.main.AppMediator;

/**
 * CityGMLのPolygonチェック(自己交差) のダイアログ。項目は CityGmlCheckBoundedBy0Dialog と同じ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class CityGmlCheckPolygon4Dialog extends CityGmlCheckBoundedBy0Dialog {

	CityGmlCheckPolygon4Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super(menuName, classNameAction, fileIni, appMediator);
	}
}
