package ixdefen.main.dxf;

import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.main.AppMediator;
import ixdefen.util.Fmt;

/**
 * 処理に使うDXFファイルを、3D表示やデータの一覧に加えずに読む。
 */
public class DXFReadUtil {

	/**
	 * DXFファイルを読む。報告はアプリケーションのレポートへ、読み込みの進み具合はメイン画面に出す
	 * @return 読めないときは null
	 */
	public static DXFData readDxfFileWithoutDisplay(File file, AppMediator appMediator) {
		return readDxfFileWithoutDisplay(file, false, appMediator);
	}

	/**
	 * DXFファイルを読む。報告はアプリケーションのレポートへ、読み込みの進み具合はメイン画面に出す
	 * @param log 読んだレイヤとエンティティの数をレポートに書くとき true
	 * @return 読めないときは null
	 */
	public static DXFData readDxfFileWithoutDisplay(File file, boolean log, AppMediator appMediator) {
		DXFData dxfData = DXFReaderUtil.readDxfFile(file, appMediator.getLandReport(), appMediator.getLandFrame());
		if (dxfData != null && log) {
			appMediator.getLandReport().report(3, file.getAbsolutePath()
			    + " レイヤ数=" + Fmt.insertComma(dxfData.getDxfLayerSize())
			    + " エンティティ数=" + Fmt.insertComma(dxfData.countEntity(false)));
		}
		return dxfData;
	}
}
