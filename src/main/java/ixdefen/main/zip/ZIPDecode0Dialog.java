/*
 * Modal Swing dialog that collects the extraction settings: file or folder input, the input path,
 * whether to use a per-archive subfolder, and the output folder. Each setting is loaded and saved
 * through DialogInit under a key equal to the control's field name. Loading happens in the
 * constructor; saving happens on OK or through the save-settings button. The owning action reads
 * results through the package-private getters after setVisible returns, and isOK tells it whether
 * OK closed the dialog. The same instance is reused, so initialize must run before each show to
 * clear the earlier result.
 */
package ixdefen.main.zip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * <p>
 * <strong>処理の概要：</strong><br>
 * ZIP解凍の設定を入力するモーダルダイアログ<br>
 * 入力ファイル／フォルダ、出力フォルダ、子フォルダの作成有無を指定する<br>
 */
class ZIPDecode0Dialog extends JDialog {

	/**	シリアライズID */
	private static final long serialVersionUID = 1L	;

	private	AppMediator	appMediator	;
	/**
	 * Set to true only in processButtonOk, after validation and saving; Cancel sets it false, and
	 * a window close leaves it as initialize set it.
	 */
	private	boolean			isOK		;
	private	String			menuName	;
	private	String			classNameAction	;

	// ＜選択1＞　ZIPファイル／フォルダ（ファイル or フォルダ）
	private	final	JTextField	jTextFieldOpenKmz	=	new	JTextField()	;
	// ＜選択2＞　出力フォルダ（フォルダ）
	private	final	JTextField	jTextFieldSaveAny 	=	new	JTextField()	;
	
	// ＜フッタ＞　ＯＫキャンセルヘルプ
	private		final	JPanel				jPanelSouth	=	new	JPanel	(	)	;
	private		final	JButton				jButtonOk	=	new	JButton	(	)	;
	private		final	JButton				jButtonCancel	=	new	JButton	(	)	;
	// ＜中身＞　＜選択1＞＜選択2＞
	private		final	JPanel				jPanelCenter	=	new	JPanel	(	)	;
	private		final	BorderLayout			borderLayout	=	new		BorderLayout	(	)	;
	
	// ＜選択1＞　ZIPファイル／フォルダ（ファイル or フォルダ）
	private		final	JButton				jButtonOpenKmz		=	new	JButton	(	)	;
	private		final	JPanel				jPanelOpenKmz		=	new	JPanel	(	)	;
	private		final	BorderLayout			borderLayoutOpenKmz	=	new	BorderLayout	()	;
	// ＜フッタ＞　設定を保存　設定を開く　ヘルプ
	private		final	JButton				jButtonInitSave	=	new	JButton	(	)	;
	private		final	JButton				jButtonInitOpen	=	new	JButton	(	)	;
	private		final	JButton				jButtonHelp	=	new	JButton	(	"ヘルプ"	)	;
	private		final	JLabel				jLabelSpace0	=	new	JLabel	(	""	)	;
	// ＜選択2＞　出力フォルダ（フォルダ）
	private		final	JButton				jButtonSaveAny	=	new	JButton	(	)	;
	// ＜選択3＞　入力はファイルorフォルダ
	private		final	JPanel				jPanelFileOrFolder	=	new	JPanel	()	;
	private		final	JRadioButton			jRadioButtonFileOrFolderFile	=	new	JRadioButton	(	"ファイルを指定"	)	;
	private		final	JRadioButton			jRadioButtonFileOrFolderFolder	=	new	JRadioButton	(	"フォルダを指定"	)	;
	/**
	 * Each radio pair sits in a ButtonGroup, so selecting one member clears the other.
	 */
	private		final	ButtonGroup			buttonGroupFileOrFolder	=	new	ButtonGroup	(	)	;
	// ＜選択4＞　子フォルダを作る
	private		final	JPanel				jPanelSaveFolder	=	new	JPanel()	;
	private		final	JRadioButton			jRadioButtonSaveFolderFalse	=	new	JRadioButton	(	"作らない"	)	;
	private		final	JRadioButton			jRadioButtonSaveFolderTrue	=	new	JRadioButton	(	"作る"		)	;
	private		final	ButtonGroup			buttonGroupMethod	=	new	ButtonGroup	(	)	;

	/**
	 処理：
	 <ul>
	 <li>分類：constructor ダイアログ画面生成
	 </ul>
	*/
	ZIPDecode0Dialog(	String			menuName			,
						String			classNameAction		,
						File			iniFile				,
						AppMediator		appMediator			)	{
		// jbInit must run before updateIni because loading writes into the controls it creates.
		// Values loaded from the file then override the defaults jbInit selects. An exception from
		// jbInit is only printed, and construction continues.
		super	(	);
		setTitle	(	menuName	+	" --- 「バッチ処理(複数メニュー指定)」対応"	)	;
		this		.	menuName	=	menuName	;
		this		.	classNameAction	=	classNameAction	;
		this		.	appMediator		=	appMediator	;
		try	{
			jbInit	(	)	;
		}	catch	(	Exception	e	)	{
			e	.	printStackTrace	(	)	;
		}
		updateIni (	true	, iniFile	)	;
	}

	/* 項目の有効／無効の切り替え（対象項目なし） */
	private		void			updateEnabled(	)	{
	}

	/**
	 設定ファイルの読み込み（load = true）または保存（load = false）
	 iniFileがnullの場合は既定の設定ファイルを使う
	*/
	void		updateIni		(	boolean		load		,
			File		iniFile		)	{
		// Loading reads the file first and then pushes values into each control. Saving first
		// pulls every control's value and only then writes the file, which is why reading and
		// writing sit on opposite sides of the per-control calls. A null iniFile means the default
		// settings file in both directions.
		DialogInit		dialogInit		=	new	DialogInit	(	menuName	,
				classNameAction		)	;
		if	(	load	)	{
			//　iniファイル読み込み
			if ( iniFile == null)
				dialogInit.readFile	(	)	;
			else
				dialogInit.readFile	(
				iniFile	.	getAbsolutePath	(	)	,
				appMediator	.	getLandReport	(	)	)	;
		}
		// Each control uses the same key string for loading and saving.
		dialogInit	.	updateIni	(	     jRadioButtonFileOrFolderFile		,
				"jRadioButtonFileOrFolderFile"		,
				load	)	;
		dialogInit	.	updateIni	(		jRadioButtonFileOrFolderFolder	,
				"jRadioButtonFileOrFolderFolder"	,
				load	)	;
		dialogInit	.	updateIni	(		jTextFieldOpenKmz	,
				"jTextFieldOpenKmz"	,
				load	)	;
		dialogInit	.	updateIni	(		jRadioButtonSaveFolderFalse	,
				"jRadioButtonSaveFolderFalse"	,
				load	)	;
		dialogInit	.	updateIni	(		jRadioButtonSaveFolderTrue	,
				"jRadioButtonSaveFolderTrue"	,
				load	)	;
		// ＜選択2＞　出力フォルダ
		dialogInit	.	updateIni	(		jTextFieldSaveAny	,
				"jTextFieldSaveAny"	,
				load	)	;

		if	(	!	load	)	{
			//　iniファイル保存
		    if ( iniFile == null)
		        dialogInit.saveFile	(	)	;
		    else
		        dialogInit.saveFile	(
		                iniFile	.	getAbsolutePath	(	)	,
		                appMediator	.	getLandReport	(	)	)	;
		} else {
			updateEnabled	(	)	;
		}
	}

	/**
	 ダイアログを開く前に結果をリセットする
	*/
	void		initialize(	)	{
		// The action calls this before each show; without it a reused dialog would still report
		// the previous OK.
		isOK	=	false	;
	}

	/**
	 処理：入力チェック
	*/
	private		boolean			checkValid	(	)	{
		// Only the input path is validated here. The output folder and the file or folder choice
		// are checked later by the action, when it processes the settings.
		if	(	!	SwingUtil	.	checkString	(	menuName	,
				"KMZファイル入力フォルダ"			,
				jTextFieldOpenKmz					)	)	{
			return	false	;
		}
		return	true	;
	}

	boolean		isOK (	)	{
		return	isOK ;
	}

	/**
	 * The getters read the live control state. They still work after dispose, because dispose
	 * releases the window resources but keeps the components and their values.
	 */
	boolean		isFileOrFolderFile		(	)	{
		return	jRadioButtonFileOrFolderFile.isSelected ( ) ;}
	String		getOpenZip		(	)	{
		return	jTextFieldOpenKmz.getText ( ) ;}

	boolean		isSaveFolderFalse		(	)	{
		return	jRadioButtonSaveFolderFalse.isSelected ( ) ;}
	boolean		isSaveFolderTrue		(	)	{
		return	jRadioButtonSaveFolderTrue.isSelected ( ) ;}
	String		getSaveAny		(	)	{
		return	jTextFieldSaveAny.getText ( ) ;}

	// 親フレームの中央に配置
	void		setLocationToCenter	(	JFrame		frame	)	{
		// ダイアログのサイズ
		Dimension		dialogSize	=	this	.	getSize	(	)	; 
		// 親フレームのサイズ
		Dimension		frameSize	=	frame	.	getSize	(	)	; 
		// スクリーンの大きさ
		Dimension		screenSize	=	getToolkit	(	)	.	getScreenSize	(	)	;
		//　左上隅の x, y座標
		Point			p	=	frame	.	getLocation	(	)	;
		// ダイアログを中心に調整
		p	.	translate	(	(	frameSize	.	width	-	dialogSize	.	width	)	/	2	,
				(	frameSize	.	height	-	dialogSize	.	height			)	/	2	)	;
		// ダイアログの一部がスクリーン外に出る場合は表示を調整
		p		.	x	=	Math	.	max	(	0	,
				Math	.	min	(	p	.	x	,
						screenSize	.	width		-
						getSize	(	)	.	width		)	)	;
		// The dialog is centred on the frame and then clamped to the screen. For example, a frame
		// at (100, 50) sized 800x600 and a dialog of 400x300 give p = (300, 200). Each coordinate
		// is then limited to the range from 0 to screen size minus dialog size, and forced to 0
		// when the dialog is larger than the screen.
		p		.	y	=	Math	.	max	(	0	,
				Math	.	min	(	p	.	y	,
						screenSize	.	height	-
						getSize	(	)	.	height		)	)	;
		// The size used above comes from getSize, so pack must have run first, as the action does
		// before calling this method.
		setLocation	(	p	.	x	,
				p	.	y	)	;
	}

	/**
	 処理：画面項目の生成と配置
	 */
	private		void		jbInit	(	)	throws	Exception	{
		getContentPane	(	)	.	setLayout	(	borderLayout	)	;
		/*
		 * ＜フッタ＞　ＯＫキャンセル
		 */
		jButtonOk	.	setText		(	"OK"	)	;
		jButtonOk	.	addActionListener	(	new	ActionListener	(	)	{
			public	void	actionPerformed	(	ActionEvent		ae	)	{
				processButtonOk	(	)	;
			}
		}	)	;
		jButtonCancel	.	setText		(	"キャンセル"	)	;
		jButtonCancel	.	addActionListener	(	new	ActionListener	(	)	{
			public	void	actionPerformed	(	ActionEvent		ae	)	{
				processButtonCancel	(	)	;
			}
		}	)	;
		// A window close disposes the dialog without touching isOK, so it acts like Cancel.
		setDefaultCloseOperation	(	JFrame	.	DISPOSE_ON_CLOSE	)	;
		// Modality makes setVisible(true) block in the caller until dispose runs.
		setModal	(	true	)	;
		/*
		 * ＜フッタ＞　設定を保存　設定を開く
		 */
		jButtonInitSave	.	setText		(	"設定を保存"	)	;
		jButtonInitSave	.	addActionListener	(	new	ActionListener	(	)	{
			public void actionPerformed ( ActionEvent ae ) {
				processButtonInitSave	(	)	;
			}
		}	)	;
		jButtonInitOpen	.	setText		(	"設定を開く"	)	;
		jButtonInitOpen	.	addActionListener	(	new	ActionListener	(	)	{
			public void actionPerformed ( ActionEvent ae ) {
				processButtonInitOpen ( ) ;
			}
		}	)	;
		/*
		 * ＜選択1＞　ZIPファイル／フォルダ
		 */
		jTextFieldOpenKmz	.	setHorizontalAlignment	(	SwingConstants	.	LEFT	)	;
		jButtonOpenKmz		.	setText		(	"選択..."	)	;
		// The chooser mode follows the file/folder radio button at click time, so changing the
		// radio changes what the next selection picks.
		jButtonOpenKmz		.	addActionListener	(	new	ActionListener	(	)	{
			public void actionPerformed ( ActionEvent ae ) {
				// ファイル指定ならファイル、フォルダ指定ならフォルダを選択
				DialogOpen.selectOpenZip (
								jRadioButtonFileOrFolderFile.isSelected(	) ,
								jTextFieldOpenKmz ,
								appMediator.getLandFrame	(	)	)	;
			}}	)	;
		// Rows fill in the order panels are added: file/folder choice, input path, blank spacer,
		// subfolder choice, output folder.
		jPanelCenter.setLayout ( new GridLayout ( 5 , 1 , 0 , 0 ) ) ;
		// ＜選択3＞　ファイルorフォルダ
		jPanelFileOrFolder.setBorder ( new TitledBorder ( UIManager.getBorder ( "TitledBorder.border" ) , "入力のファイル指定あるいはフォルダ指定" , TitledBorder.LEADING , TitledBorder.TOP , null , new Color ( 0 , 0 , 0 ) ) ) ;
		jPanelCenter.add ( jPanelFileOrFolder ) ;
		jPanelFileOrFolder.setLayout ( new GridLayout ( 0 , 2 , 0 , 0 ) ) ;
		buttonGroupFileOrFolder.add ( jRadioButtonFileOrFolderFile ) ;
		jPanelFileOrFolder.add ( jRadioButtonFileOrFolderFile ) ;
		buttonGroupFileOrFolder.add ( jRadioButtonFileOrFolderFolder ) ;
		// Folder input and no subfolder are the defaults until a settings file overrides them.
		jRadioButtonFileOrFolderFolder.setSelected ( true ) ;
		jPanelFileOrFolder.add ( jRadioButtonFileOrFolderFolder ) ;
		// ＜選択1＞
			jPanelOpenKmz.setBorder ( new TitledBorder ( UIManager.getBorder ( "TitledBorder.border" ) , "ZIPファイル（入力）" , TitledBorder.LEADING , TitledBorder.TOP , null , new Color ( 0 , 0 , 0 ) ) ) ;
			jPanelOpenKmz.setLayout ( borderLayoutOpenKmz ) ;
			jPanelOpenKmz.add ( jTextFieldOpenKmz	,BorderLayout.CENTER ) ;
			jPanelOpenKmz.add ( jButtonOpenKmz		,BorderLayout.EAST	) ;
			jPanelCenter.add ( jPanelOpenKmz ) ;
		// 空行
		jPanelCenter.add ( jLabelSpace0 ) ;
		// ＜選択4＞　子フォルダを作る
		jPanelSaveFolder.setBorder ( new TitledBorder ( UIManager.getBorder ( "TitledBorder.border" ) , "出力フォルダの子フォルダ" , TitledBorder.LEADING , TitledBorder.TOP , null , new Color ( 0 , 0 , 0 ) ) ) ;
		jPanelCenter.add ( jPanelSaveFolder ) ;
		jPanelSaveFolder.setLayout ( new GridLayout ( 0 , 2 , 0 , 0 ) ) ;
		buttonGroupMethod.add ( jRadioButtonSaveFolderFalse ) ;
		jRadioButtonSaveFolderFalse.setSelected ( true ) ;
		jPanelSaveFolder.add ( jRadioButtonSaveFolderFalse ) ;
		buttonGroupMethod.add ( jRadioButtonSaveFolderTrue ) ;
		jPanelSaveFolder.add ( jRadioButtonSaveFolderTrue ) ;
		// ＜選択2＞　出力フォルダ
		JPanel			jPanelSaveAny	=	new	JPanel	(	)	;
		jPanelSaveAny		.	setBorder	(	new	TitledBorder	(	UIManager	.	getBorder	(	"TitledBorder.border"	)	,
				"ファイル（出力フォルダ）"	,
				TitledBorder	.	LEADING				,
				TitledBorder	.	TOP					,
				null									,
				new		Color	(	0			,
						0	,	0	)		)		)	;
		jPanelCenter	.	add	(	jPanelSaveAny	)	;
		jPanelSaveAny	.	setLayout	(	new	BorderLayout	(	)	)	;
		jTextFieldSaveAny	.	setHorizontalAlignment	(	SwingConstants	.	LEFT	)	;
		jPanelSaveAny	.	add	(	jTextFieldSaveAny	,	BorderLayout	.	CENTER	)	;
			jButtonSaveAny		.	addActionListener	(	new	ActionListener	(	)	{
				public void actionPerformed ( ActionEvent ae ) {
					DialogSave.selectSaveAny (
							false ,
							jTextFieldSaveAny ,
							appMediator.getLandFrame	(	)	)	;
				}}	)	;
			jButtonSaveAny		.	setText		(	"選択..."	)	;
			jPanelSaveAny		.	add			(	jButtonSaveAny		,	BorderLayout	.	EAST	)	;
		/*
		 * ＜フッタ＞　OK　キャンセル　設定を保存　設定を開く　ヘルプ
		 */
		jPanelSouth .add ( jButtonOk		,null			) ;
		jPanelSouth .add ( jButtonCancel	,null			) ;
		jPanelSouth .add ( jButtonInitSave	,null			) ;
		jPanelSouth .add ( jButtonInitOpen	,null			) ;
		// フレーム下端に接するJPanel
		getContentPane	(	)	.	add	(	jPanelSouth	,	BorderLayout	.	SOUTH	)	;
		jButtonHelp .addActionListener ( new ActionListener ( ) {
			public void actionPerformed (	ActionEvent ae) {
				DialogHelp.processHelp ( "ZIPDecode0Dialog" ) ;
			}}) ;
		jPanelSouth.add ( jButtonHelp ) ;
		getContentPane	(	)	.	add	(	jPanelCenter	,	BorderLayout	.	CENTER	)	;
	}

	/**
	 処理：OK　入力チェック後、設定を保存して閉じる
	 */
	private		void		processButtonOk	(	)	{
		// A failed check leaves the dialog open. On success the settings are saved to the default
		// file before isOK is set and the dialog is disposed.
		if	(	!	checkValid	(	)		)	{
			return	;
		}
		updateIni ( false , null ) ;
		isOK	=	true	;
		dispose	(	)	;
	}

	/**
	 処理：キャンセル
	 */
	private		void		processButtonCancel	(	)	{
		// Nothing is saved, but the edited values stay in the reused dialog for its next opening.
		isOK	=	false	;
		dispose	(	)	;
	}

	/**
	 処理：選択したファイルへ設定を保存
	 */
	private		void		processButtonInitSave	(	)	{
		// A null file skips saving entirely.
		File	file	=				DialogInit	.	getFileSave	(	menuName	,	this	)	;
		if	(	file	!=	null	)	{
			this	.	updateIni ( false , file ) ;	// 保存
		}
	}

	/**
	 処理：選択したファイルから設定を読み込む
	 */
	private		void		processButtonInitOpen	(	)	{
		// Loading replaces the current control values while the dialog stays open.
		File	file	=				DialogInit	.	getFileOpen	(	menuName	,	this	)	;
		if	(	file	!=	null	)	{
			this	.	updateIni ( true , file ) ;	// 読み込み
		}
	}
}
