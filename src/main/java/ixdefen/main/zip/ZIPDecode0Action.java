/*
 * Drives ZIP extraction from a menu. Either processDialog (interactive) or processDialogForBatch
 * (reads a settings file) first prepares one reused ZIPDecode0Dialog, and this must happen before
 * process00, because the chain process01 → process05 reads the dialog's current values. process03
 * resolves the input as a single ZIP file or as the ZIP files listed from a folder, and passes
 * each one through process04 (extension check) to process05 (extraction). Errors go to landReport
 * at level 4 and stop that input; settings and progress go out at level 3.
 */
package ixdefen.main.zip;

import java.io.File;

import ixdefen.file.zip.ZIPFileFilter;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
　ZIPファイルを解凍するメニューのアクション
　<処理1> ダイアログを開く
　<処理2> 解凍を実行する
 */
public class ZIPDecode0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String		MENU_NAME	=	"ZIPを解凍" ;

	private ZIPDecode0Dialog		zipDecode0Dialog			;

	public ZIPDecode0Action(boolean isEnabled, AppMediator appMediator) {
		super( MENU_NAME, isEnabled, appMediator ) ;
	}
	/**
	 * Sets the inherited hasLicense flag. Each branch only ever assigns true, and the final
	 * assignment makes the flag true on every call.
	 */
	private void processCheckLicense() {
		if ( OptOpt.option_survey_5gru_20230216() ) {
			hasLicense	=	true	;
		}
		if ( OptOpt.option_ituro_sa_email_ne_jp_20230226() ) {
			hasLicense	=	true	;
		}
		if ( OptOpt.option_oki_k_yoronchosashi_com_20230301() ) {
			hasLicense	=	true	;
		}
		if ( OptOpt.option_hamada_chosashi_com_20230308() ) {
			hasLicense	=	true	;
		}
		if ( OptOpt.option_sunsun_mtd_biglobe_ne_jp_20230320() ) {
			hasLicense	=	true	;
		}
		if ( OptOpt.option_t_k_c_minami_clock_ocn_ne_jp_20230331() ) {
			hasLicense	=	true	;
		}
		// ライセンスを持っている場合
		if ( AppOpt.isLicenseOK() ) {
			hasLicense	=	true	;
		}
		// ライセンス判定に関わらず有効とする
		hasLicense	=	true	;
	}

	/*
	ダイアログを開く
	 → OK押下でtrueを返す
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense() ;
		//　ライセンスがない場合はメッセージ表示して継続するか選択する
		if ( ! hasLicense ) {
			if ( ! appMediator.showConfirmDialog( MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します" ) ) {
				return	false	;
			}
		}
		final		String		classNameAction	=	Util	.	getClassName	(	)	;
		LandFrame		landFrame			=	appMediator	.	getLandFrame	(	)	;
		// The dialog is built, packed and centred only on first use and then reused. On reuse it
		// keeps the field values last left in it, because initialize clears only the OK result.
		if	(	zipDecode0Dialog	==	null	)	{
			zipDecode0Dialog	=	new		ZIPDecode0Dialog	(	MENU_NAME		,
					classNameAction		,
					null				,
					appMediator			)	;
			zipDecode0Dialog	.	initialize	(	)	;
			zipDecode0Dialog	.	pack		(	)	;
			zipDecode0Dialog	.	setLocationToCenter	(	landFrame	)	;
		} else {
			// ダイアログを初期化
			zipDecode0Dialog	.	initialize	(	)	;
		}
		// setVisible blocks here until the modal dialog is disposed by OK, Cancel or the window
		// close. isOK is therefore read after the user has finished, and a plain window close
		// leaves it false.
		zipDecode0Dialog	.	setVisible	(	true	)	;	// モーダルダイアログ
		if	(	!	zipDecode0Dialog	.	isOK	(	)	)	return	false	;
		return	true	;
	}
	/**
	バッチ処理用：ダイアログを表示せず、設定ファイルからダイアログの項目を読み込む
	 */
	public void processDialogForBatch( File iniFile , Reportable landReport ) {
		processCheckLicense() ;
		final		String		classNameAction		=
								Util	.	getClassName	(	)	;
		LandFrame		landFrame	=
								appMediator	.	getLandFrame	(	)	;
		// The dialog is never shown in batch mode. On first use the constructor loads iniFile (the
		// default settings file when it is null); on later calls updateIni reloads it into the
		// existing controls, and process00 then reads those values.
		if	(	zipDecode0Dialog	==	null	)	{
			zipDecode0Dialog	=	new		ZIPDecode0Dialog	(	MENU_NAME		,
						classNameAction		,
						iniFile			,
						appMediator		)	;
			zipDecode0Dialog	.	initialize	(	)	;
			zipDecode0Dialog	.	pack		(	)	;
			// 画面中央
			zipDecode0Dialog	.	setLocationToCenter	(	landFrame 	)	;
		}	else	{
			// 設定ファイルを読み込む
			zipDecode0Dialog	.	updateIni	(	true , iniFile	)	;
			zipDecode0Dialog	.	initialize	(	)	;
		}
	}

	/**	00処理 */
	@Override
	public boolean process00( CheckInfo checkInfoBef, CheckInfo checkInfoAft, Rect3d initRect ) {
		// Always returns true; failures inside the chain are only reported to landReport.
		process01	(	checkInfoBef , checkInfoAft , initRect	)	;
		return	true ;
	}

	/**01 ライセンス確認 */
	public	void		process01	(	CheckInfo		checkInfoBef	,
		CheckInfo		checkInfoAft	,
		Rect3d			initRect	)	{
		if	(	!	hasLicense		)	{
			landReport	.	report	(	4,
			menuName	+	" - "	+
			"ライセンスが設定されていません"		)	;
			// 処理を続ける
		}
		process02 ( checkInfoBef , checkInfoAft , initRect ) ;
	}

	/** 02 ダイアログの設定を出力 */
	public	void		process02	(	CheckInfo		checkInfoBef	,
		CheckInfo		checkInfoAft	,
		Rect3d			initRect	)	{
		// Both radio states are logged so the report records which subfolder mode the run used.
		boolean			saveFolderFalse	=	zipDecode0Dialog	.	isSaveFolderFalse	(	)	;
		boolean			saveFolderTrue	=	zipDecode0Dialog	.	isSaveFolderTrue	(	)	;
		landReport	.	report	(	3	, 
									"子フォルダを作らない = "	+	saveFolderFalse	)	;
		landReport	.	report	(	3	, 
									"子フォルダを作る = "	+	saveFolderTrue	)	;
		process03 ( checkInfoBef , checkInfoAft , initRect ) ;
	}

	/**03 入力ファイル／フォルダの確認 */
	private	void		process03	(	CheckInfo		checkInfoBef	,
		CheckInfo		checkInfoAft	,
		Rect3d			initRect	)	{
		//　出力フォルダを取得
		File			saveFolder	=	null	;
		// An empty output path leaves saveFolder null. The input checks below still run and
		// report, but process04 is then skipped, so nothing is extracted.
		String			strFolder	=
				zipDecode0Dialog	.	getSaveAny (	)	;
		if	(	strFolder	!=	null	&&
				strFolder	.	length	(	)	>	0	)	{
			saveFolder	=	new	File	(	strFolder	)	;
			// A missing output folder ends the run before any input is examined.
			if	(	!	saveFolder	.	exists	(	)	)	{
				landReport	.	report	(	4,
						strFolder	+	" 出力フォルダがありません"		)	;
				return	;
			} else {
				landReport	.	report	(	3,
						"出力フォルダ "	+
						saveFolder	.	getAbsolutePath()		)	;
			}
		}
		//　１．ZIPファイルが選択された場合
		if ( zipDecode0Dialog.isFileOrFolderFile ( ) ) {
			// ZIP入力ファイルを取得
			strFolder = zipDecode0Dialog.getOpenZip ( ) ;
			if (	strFolder	==	null	||
				strFolder	.	length	(	)	==	0	)	{
				landReport	.	report	(	4,
				"入力ファイルが指定されていません"			)	;
				return	;
			}
			File			file	=	new	File	(	strFolder	)	;
			if	(	!	file		.	exists	(	)	)	{
				landReport	.	report	(	4,
						strFolder	+	" ファイルがありません"
						)	;
				return	;
			}
			// A directory path entered while file mode is selected fails here.
			if	(	!	file	.	isFile	(	)	)	{
				landReport	.	report	(	4,
						strFolder	+	" ファイルではありません"
						)	;
				return	;
			}
			if	(	saveFolder	!=	null	)	{
				process04 ( file , saveFolder , checkInfoBef , checkInfoAft ) ;
			}
			return	;
		}
		//　２．ZIPフォルダが選択された場合
		strFolder	=	zipDecode0Dialog	.	getOpenZip (	)	;
		if	(	strFolder	==	null	||
				strFolder	.	length	(	)	==	0	)	{
			landReport	.	report	(	4,
			"入力フォルダが指定されていません"			)	;
			return	;
		}
		File			folderKmz	=	new	File	(	strFolder	)	;
		if	(	!	folderKmz	.	exists	(	)	)	{
			landReport	.	report	(	4,
					strFolder	+	" フォルダがありません"
					)	;
			return	;
		}
		if	(	!	folderKmz		.	isDirectory	(	)	)	{
			landReport	.	report	(	4,
					strFolder	+	" フォルダではありません"
					)	;
			return	;
		}
		//　フォルダから、ZIPファイルの配列を取得
		File[] files =
				ZIPFileFilter	.	listZipFiles	(	folderKmz	,
						landReport			)	;
		// ZIPファイルがなければnullが返る
		if	(	files	==	null	)	{
			landReport	.	report	(	4,
					strFolder	+	" フォルダにZIPファイルがありません"
					)	;
			return	;
		}
		landReport	.	report	(	3,
				"ZIP入力フォルダ "	+
				folderKmz	.	getAbsolutePath (	)	)	;
		// 進捗表示用の件数
		measureCountAll		=	files	.	length	;
		// measureCountAll, measureCountCurrent and measureString0 are inherited progress fields
		// set before each archive. For example, with 3 files the second pass sets current to 1 and
		// the string to "2 / 3 name.zip".
		for	(	int		i	=	0	;	i	<	files	.	length	;	i	++	)	{
			measureCountCurrent	=	i		;	// 進捗
			measureString0 =	// 測定文字列
					(	i	+	1	)	+	" / "	+
					files	.	length			+
					" "	+	files	[	i	]	.	getName (	) ; 
			if	(	saveFolder	!=	null	)	{
				process04 ( files [ i ] , saveFolder , checkInfoBef , checkInfoAft ) ;
				// The last report row is shown after each archive rather than once at the end of
				// the loop.
				appMediator.showReportLastRow ( ) ;
			}
		}
	}

	/**04 拡張子の確認 */
	private	void		process04	(	File			zipFile		,
		File			saveFolder	,
		CheckInfo		checkInfoBef	,
		CheckInfo		checkInfoAft	)	{
		//　拡張子がzipでない場合はエラーにする
		String			extension	=
				StringUtil	.	getExtension	(	zipFile	.	getName	(	)	)	;
		// The comparison ignores case, so ZIP or Zip pass. In file mode this is the only extension
		// check applied to the chosen file.
		if	(	extension	.	compareToIgnoreCase	(	"zip"	)	!=	0		)	{
			landReport	.	report	(	4,
					zipFile		.	getAbsolutePath	(	)	+	" 拡張子がzipではありません"
					)	;
			return	;
		}
		Chk				.	wrt			(	"ZIPDecode0Action::process04 extension "	+
				extension		)	;
		process05 ( zipFile , saveFolder , checkInfoBef , checkInfoAft ) ;
	}

	/**05 解凍 */
	private	void		process05	(	File			zipFile		,
		File			saveFolder	,
		CheckInfo		checkInfoBef	,
		CheckInfo		checkInfoAft	)	{
		// In subfolder mode, extraction goes to saveFolder joined with this body name. With the
		// no-subfolder choice, every archive from a folder run extracts straight into saveFolder,
		// so equal entry paths from different archives meet at the same location.
		String		zipFileName	=
				StringUtil	.	getBodyName	(	zipFile		. 
						getName	(	)	)	;
		// 子フォルダを作らないを選択した場合は、出力フォルダ直下に解凍
		boolean		saveFolderFalse	=	zipDecode0Dialog	.	isSaveFolderFalse (	)	;
		zipDecode0Dialog	.	isSaveFolderTrue	(	)	;
		File			saveFolderSub	;
		if	(	saveFolderFalse	)
			saveFolderSub	=	saveFolder	;
		else
			saveFolderSub	=	new	File	(	saveFolder			,
						zipFileName		)	;
		// saveFolderSub is passed as built; this class never creates the subfolder itself.
		ZIPUtil		.	decodeZipFile	(	zipFile			,
				saveFolderSub	,
				landReport	)	;
	}

}
