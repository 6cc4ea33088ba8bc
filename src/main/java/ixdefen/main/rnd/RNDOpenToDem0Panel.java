package ixdefen.main.rnd;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.main.AppMediator;
import ixdefen.main.sl2.SL2Open0Panel;

/**
 * RND(.rnd) を開いて点群を表示するフォーム。間引き、範囲、点の色は SL2 と同じに指定する
 */
public class RNDOpenToDem0Panel extends SL2Open0Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param title タイトル（メニュー名）
	 * @param classNameAction アクションのクラス名
	 * @param iniFile パラメータファイル (null ならば標準のファイル)
	 * @param jFileChooser ファイルチューザ
	 * @param appMediator アプリケーションの仲介者
	 */
	public RNDOpenToDem0Panel(String title, String classNameAction, File iniFile, JFileChooser jFileChooser,
			AppMediator appMediator) {
		super(title, classNameAction, iniFile, jFileChooser, appMediator, false);
	}
}
