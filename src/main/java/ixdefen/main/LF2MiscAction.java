/*
 * Runs one of four LF2 menu commands, chosen by the name the action was built with.
 * actionPerformed checks for loaded data (except for the file-creation command) and opens the
 * report panel. It then either shows a cached dialog and stops, or, for the district-info edit and
 * the metadata report, hands off to spawn. spawn runs preProcess on a new thread, which wraps
 * mainProcess in a wait cursor; mainProcess dispatches to updateHedElem or printXmlDescription,
 * and both read the first LF2Mediator in the mediator's list. The edit path depends on
 * lf2HedDialog having been shown in the same actionPerformed call before spawn copies its inputs.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2HedElem;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.lf2.LF2TxtRec;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

/**
 *
 * LF2 データのその他の情報を扱うアクションクラス
 * ［地区別情報］［地区別情報ファイル作成］［国土調査登記情報］［メタデータ用レポート］の各機能を担う。
 *
 */
public class LF2MiscAction extends AbstractAction {
	private static final long serialVersionUID =	1L ;
	public	static	final	String	MENU_NAME_HED_EDIT		= "地区別情報" ;
	public	static	final	String	MENU_NAME_HED_SAVE		= "地区別情報ファイル作成" ;
	public	static	final	String	MENU_NAME_TXT			= "国土調査登記情報" ;
	public	static	final	String	MENU_NAME_XML			= "メタデータ用レポート" ;
	/**
	 * Fixed at construction; every branch compares it with the MENU_NAME constants, so one
	 * instance only ever runs one command, and a name matching none of them only reaches the error
	 * log.
	 */
	private	String			menuName ;
	private	AppMediator		appMediator ;
	/**
	 * Created lazily on first use and reused afterwards; updateHedElem reads its inputs on the
	 * worker thread, so it must be the dialog that was just confirmed in actionPerformed.
	 */
	private	LF2HedDialog	lf2HedDialog ;
	private	LF2TxtDialog	lf2TxtDialog ;

	public LF2MiscAction(String name, AppMediator appMediator) {
		// The menu label gets "..." appended while menuName keeps the bare name, so all
		// comparisons use the name without the suffix.
		super(name + "...") ;
		this.menuName		= name ;
		this.appMediator	= appMediator ;
	}
	
	public void actionPerformed(ActionEvent event) {
		// メニューに応じたダイアログを起動する｡
		//   地区別情報とメタデータ用レポートは別スレッドで処理を続ける｡

		// サブウィンドウの起動に先立って入力チェック
		LF2Data lf2Data = null ;
		// Skipped for the file-creation command because that dialog is initialized with null and
		// needs no loaded data; every other command reads the first LF2Data and warns and returns
		// when the list is empty.
		if (this.menuName.compareTo(MENU_NAME_HED_SAVE) != 0) {
			// 先頭の LF2 データを得る
			ArrayList lf2MediatorList = this.appMediator.getLf2MediatorList() ;
			int size = lf2MediatorList.size() ;
			if (lf2MediatorList.size() <= 0) {
				appMediator.showWarningDialog(this.menuName, "データがありません") ;
				return ;
			} else {
				LF2Mediator lf2Mediator =
					(LF2Mediator) lf2MediatorList.get(0) ;
				lf2Data = lf2Mediator.getLf2Data() ;
			}
		}

		// レポートパネルを起動する
		this.appMediator.popReportPanel() ;

		// 子ウィンドウをlandFrameの真ん中に表示するため
		LandFrame landFrame = this.appMediator.getLandFrame() ;

		// メニューによって処理を振り分ける
		if (this.menuName.compareTo(MENU_NAME_HED_SAVE) == 0) {
			// 地区別情報ファイル作成
			OptOpt.option_t_upc_com_20240604() ;
			// Three cases for the cached dialog: if none exists yet, build it, pack it and centre
			// it on landFrame; if it is already on screen, return so a second request changes
			// nothing; if it is hidden, re-initialize it and keep its size and position.
			if (this.lf2HedDialog == null) {
				this.lf2HedDialog = new LF2HedDialog(this.menuName, false) ;
				this.lf2HedDialog.initialize(null, this.appMediator) ;
				this.lf2HedDialog.pack() ;
				this.lf2HedDialog.setLocationToCenter(landFrame) ;
			} else if (this.lf2HedDialog.isShowing()) {
				return ;
			} else {
				this.lf2HedDialog.initialize(null, this.appMediator) ;
			}
			this.lf2HedDialog.setVisible(true) ;
			return ;
		} else if (this.menuName.compareTo(MENU_NAME_HED_EDIT) == 0) {
			// 地区別情報
			LF2HedElem data = lf2Data.getHedElem() ;

			if (this.lf2HedDialog == null) {
				this.lf2HedDialog = new LF2HedDialog(this.menuName, true) ;
				this.lf2HedDialog.initialize(data, this.appMediator) ;
				this.lf2HedDialog.pack() ;
				this.lf2HedDialog.setLocationToCenter(landFrame) ;
			} else if (this.lf2HedDialog.isShowing()) {
				return ;
			} else {
				this.lf2HedDialog.initialize(data, this.appMediator) ;
			}
			this.lf2HedDialog.setVisible(true) ;

			// isOK is read straight after setVisible; only when it reports true does control fall
			// through to spawn, which copies the inputs.
			if (this.lf2HedDialog.isOK() == false) {
				return ;
			}
		} else if (this.menuName.compareTo(MENU_NAME_TXT) == 0) {
			// 国土調査登記情報
			// 選択された筆に一致する行を探す (見つからなければ -1)
			Object selectedObject = this.appMediator.getSelectManager().getSelectedObject() ;
			// This index is passed to LF2TxtDialog and stays -1 when there are no records, nothing
			// is selected, the selection is not an LF2Field, or any of its three names is null.
			int ii = -1 ;
			LF2TxtRec[] txtArray = lf2Data.getTxtArray() ;
			if ((txtArray != null)
			 && (selectedObject != null)
			 && (selectedObject instanceof LF2Field)) {
				LF2Field lf2Field = (LF2Field) selectedObject ;
				String placeName	= lf2Field.getPlaceName() ;
				String bigName		= lf2Field.getBigName() ;
				String smallName	= lf2Field.getSmallName() ;
				if ((placeName == null) || (bigName == null) || (smallName == null)) {
					ii = -1 ;
				} else {
					for (ii=0; ii<txtArray.length; ii++) {
						String placeName_2	= txtArray[ii].getPlaceNameValid() ;
						if (placeName_2 == null || placeName_2.length() == 0) {
							continue ;
						}
						if (placeName.compareTo(placeName_2) == 0) {
							String booklet_2	= txtArray[ii].getPlaceRegionValid() ;
							if (booklet_2 == null || booklet_2.length() == 0) {
								continue ;
							}
							// bigName may appear anywhere, but smallName must start after the
							// first character; for example, region "XY" with bigName "X" and
							// smallName "Y" gives indexOf 0 and 1, which is a match, while a
							// region beginning with smallName is rejected.
							if ((booklet_2.indexOf(bigName) >= 0)
							&&  (booklet_2.indexOf(smallName) > 0)) {
								break ;	// 最初の一致を選択する
							}
						}
					}
					// The loop ran off the end without a break, so no record matched.
					if (ii >= txtArray.length) {
						ii = -1 ;
					}
				}
			}
			if (this.lf2TxtDialog == null) {
				this.lf2TxtDialog = new LF2TxtDialog(this.menuName) ;
				this.lf2TxtDialog.initialize(lf2Data, ii, this.appMediator) ;
				this.lf2TxtDialog.pack() ;
				this.lf2TxtDialog.setLocationToCenter(landFrame) ;
			} else if (this.lf2TxtDialog.isShowing()) {
				return ;
			} else {
				this.lf2TxtDialog.initialize(lf2Data, ii, this.appMediator) ;
			}
			this.lf2TxtDialog.setVisible(true) ;
			return ;
		} else if (this.menuName.compareTo(MENU_NAME_XML) == 0) {
			// メタデータ用レポート
			String message = "メタデータ記載のための情報をレポートパネルに表示します\n" +
				"レポートパネルのポップアップメニューでクリップボードにコピーできます" ;
			// Only the metadata report asks for confirmation; declining returns before spawn.
			if (this.appMediator.showConfirmDialog(this.menuName, message) == false) {
				return ;
			}
		} else {
			// ここには来ないが場合分け忘れを捕捉
			ErrorLog.println("LF2MiscAction::actionPerformed menuName="
				+ menuName)
			;
			return ;
		}
		// Only the district edit after OK and the confirmed metadata report reach this point;
		// every other branch returns earlier.
		this.spawn() ;
	}

	/*************************************************************************
	 * preProcess を別スレッドで実行する
	 *************************************************************************/
	private void spawn() {
		// Running off the event thread lets the UI repaint, including the wait cursor, while
		// mainProcess works; nothing waits for or joins this thread.
		Runnable task = new Runnable() {
			public void run() {
				LF2MiscAction.this.preProcess() ;
			}
		};
		Thread thread = new Thread(task) ;
		thread.start() ;	// task を動かす
	}

	private void preProcess() {
		// マウスカーソルをウエイトにセット。処理中のマウスウエイト対策
		LandFrame landFrame = this.appMediator.getLandFrame() ;
		// The saved cursor is restored in finally, so it comes back after success, after
		// out-of-memory, or after any other throwable from mainProcess.
		Cursor cc = landFrame.getCursor() ;
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)) ;

		try {
			this.mainProcess() ;
		} catch (OutOfMemoryError ee) {
			System.gc() ;
			LandReport landReport = this.appMediator.getLandReport() ;	// 出力先指示
			landReport.report(4,
				"メモリ不足のため" + this.menuName + "が実行できませんでした") ;
			landReport.report(2, null) ;
			appMediator.showWarningDialog("メモリ不足で処理を中断しました") ;
			return ;
		} finally {
			landFrame.setCursor(cc) ;
		}
	}

	private void mainProcess() {
		LandReport landReport = this.appMediator.getLandReport() ;	// 出力先指示
		landReport.report(3, this.menuName + "開始...") ;
		this.appMediator.messageToStatusbar(this.menuName + "開始...") ;

		// cic is handed to setCheckInfoChecked with the menu name, and the coordinate list panel
		// opens only if cic holds entries afterwards.
		CheckInfo cic = new CheckInfo(1000) ;

		if (this.menuName.compareTo(MENU_NAME_HED_EDIT) == 0) {
			// 地区別情報
			this.updateHedElem(landReport) ;
		} else if (this.menuName.compareTo(MENU_NAME_XML) == 0) {
			// メタデータ用レポート
			this.printXmlDescription(landReport) ;
		} else {
			ErrorLog.println("LF2MiscAction::mainProcess menuName="
				+ this.menuName)
			;
			// An unknown name returns before the end messages, so no end report line or statusbar
			// message is written.
			return ;
		}

		this.appMediator.setCheckInfoChecked(cic, this.menuName) ;

		landReport.report(3, this.menuName + "終了") ;
		landReport.report(2, null) ;
		this.appMediator.messageToStatusbar(this.menuName + "終了") ;

		if (cic.size() > 0) {
			this.appMediator.popCoordListPanelChecked() ;
		}
		// レポートの最終行を表示しておく
		this.appMediator.showReportLastRow() ;
	}

	private void updateHedElem(LandReport landReport) {
		// 先頭の LF2Data のデータを得る
		ArrayList lf2MediatorList = this.appMediator.getLf2MediatorList() ;
		int size = lf2MediatorList.size() ;
		if (lf2MediatorList.size() <= 0) {
			return ;
		}
		LF2Mediator lf2Mediator =
			(LF2Mediator) lf2MediatorList.get(0) ;
		LF2Data lf2Data = lf2Mediator.getLf2Data() ;
		LF2HedElem lf2HedElem = lf2Data.getHedElem() ;

		// 地区別情報が無ければ新しく作成する
		if (lf2HedElem == null) {
			lf2HedElem = new LF2HedElem() ;
			lf2Data.setHedElem(lf2HedElem) ;
		}

		// ダイアログの入力値をコピーする
		this.lf2HedDialog.updateHedElem(lf2HedElem) ;
	}

	private void printXmlDescription(LandReport landReport) {
		// 先頭の LF2Data のデータを得る
		ArrayList lf2MediatorList = this.appMediator.getLf2MediatorList() ;
		int size = lf2MediatorList.size() ;
		if (lf2MediatorList.size() <= 0) {
			return ;
		}
		LF2Mediator lf2Mediator =
			(LF2Mediator) lf2MediatorList.get(0) ;
		LF2Data lf2Data = lf2Mediator.getLf2Data() ;

		// ファイルのファイル名(拡張子抜き)
		String fileName = lf2Data.getFileName() ;
		// Drops the last four characters, taken as a dot and a three-letter extension; for
		// example, "abc.xyz" gives "abc". Names of four characters or fewer are not reported.
		if (fileName != null && fileName.length() > 4) {
		    fileName = fileName.substring(0, fileName.length() - 4) ;	// 拡張子部分を抜いたファイル識別子
			landReport.report(3, "メタデータファイル識別子=["
				+ fileName + "]")
			;
		}
		//   地図番号（当該ファイルが使用されている地図番号範囲を出力する）
		LF2MapRec[] mapArray = lf2Data.getMapArray() ;
		if ((mapArray != null) && (mapArray.length > 0)) {
		    // Map numbers are joined with "、" in array order; numbers A, B and C give "A、B、C".
		    StringBuffer section = new StringBuffer(mapArray[0].getMapNumber()) ;
		    for (int ii = 1; ii < mapArray.length; ii++) {
		        section.append("、" + mapArray[ii].getMapNumber()) ;
		    }
	        landReport.report(3, "地表の範囲名称=["
	        	+ section.toString() + "]")
	        ;
		}

		// 同名で拡張子の異なる配布データファイルのうち存在するものを出力する
		String fullName = lf2Data.getFullName() ;
		// Builds sibling paths by swapping the extension of the full path, checks each one on
		// disk, and reports the name of each existing file in the fixed order hed, map, pnt, pol,
		// atr, cos, und, lin, tcp, txt.
		if (fullName != null && fullName.length() > 4) {
		    String hedName	= StringUtil.getChangedExtension(fullName, "hed") ;
		    String mapName	= StringUtil.getChangedExtension(fullName, "map") ;
		    String pntName	= StringUtil.getChangedExtension(fullName, "pnt") ;
		    String polName	= StringUtil.getChangedExtension(fullName, "pol") ;
		    String atrName	= StringUtil.getChangedExtension(fullName, "atr") ;
		    String cosName	= StringUtil.getChangedExtension(fullName, "cos") ;
		    String undName	= StringUtil.getChangedExtension(fullName, "und") ;
		    String linName	= StringUtil.getChangedExtension(fullName, "lin") ;
		    String tcpName	= StringUtil.getChangedExtension(fullName, "tcp") ;
		    String txtName	= StringUtil.getChangedExtension(fullName, "txt") ;
			File hedFile	= new File(hedName) ;
			File mapFile	= new File(mapName) ;
			File pntFile	= new File(pntName) ;
			File polFile	= new File(polName) ;
			File atrFile	= new File(atrName) ;
			File cosFile	= new File(cosName) ;
			File undFile	= new File(undName) ;
			File linFile	= new File(linName) ;
			File tcpFile	= new File(tcpName) ;
			File txtFile	= new File(txtName) ;
			if (hedFile.exists() == true) {
				landReport.report(3, "配布データ識別子=["
					+ hedFile.getName() + "]")
				;
			}
			if (mapFile.exists() == true) {
				landReport.report(3, "配布データ識別子=["
					+ mapFile.getName() + "]")
				;
			}
			if (pntFile.exists() == true) {
				landReport.report(3, "配布データ識別子=["
					+ pntFile.getName() + "]")
				;
			}
			if (polFile.exists() == true) {
				landReport.report(3, "配布データ識別子=["
					+ polFile.getName() + "]")
				;
			}
			if (atrFile.exists() == true) {
				landReport.report(3, "配布データ識別子=["
					+ atrFile.getName() + "]")
				;
			}
			if (cosFile.exists() == true) {
				landReport.report(3, "配布データ識別子=["
					+ cosFile.getName() + "]")
				;
			}
			if (undFile.exists() == true) {
				landReport.report(3, "配布データ識別子=["
					+ undFile.getName() + "]")
				;
			}
			if (linFile.exists() == true) {
				landReport.report(3, "配布データ識別子=["
					+ linFile.getName() + "]")
				;
			}
			if (tcpFile.exists() == true) {
				landReport.report(3, "配布データ識別子=["
					+ tcpFile.getName() + "]")
				;
			}
			if (txtFile.exists() == true) {
				landReport.report(3, "配布データ識別子=["
					+ txtFile.getName() + "]")
				;
			}
		}
	}
}
