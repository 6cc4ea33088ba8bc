/*
 * Modal Swing dialog that collects the image folder, input extension (tif, jpg or png), output
 * video path, the fixed mpg output extension and one of three resolutions, which the action reads
 * through the package-private getters. Settings persist through DialogInit keyed by menuName and
 * classNameAction. The four-argument constructor loads them, OK saves them to the default file,
 * and two buttons save or load a chosen file. isOK is cleared by initialize and set only by OK
 * after checkValid passes, which is how the caller tells OK from Cancel.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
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
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

//-----------------------------------------------------------------------------
//バッチ処理(複数メニュー指定)に対応
//-----------------------------------------------------------------------------
public class ImageToVideo0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;							// 親メニュー名称(Dialogを区別するのに用いる)
	/**
	 * Name of the calling action's class; together with menuName it selects the settings
	 * DialogInit reads and writes.
	 */
	private String classNameAction;
	/**
	 * Used by the choose buttons for the parent frame and by updateIni for the report; the
	 * no-argument constructor leaves it null.
	 */
	private AppMediator appMediator;
	/**
	 * The caller's only signal that OK was pressed; it is read after the modal dialog closes.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenImage = new JTextField();
	private final JTextField jTextFieldSaveVideo = new JTextField();

	/**
	 * Holds only the mpg button, so the output extension can never change.
	 */
	private final ButtonGroup buttonGroupFileExtensionSave = new ButtonGroup();
	private final JRadioButton jRadioButtonExtensionOpenJpg = new JRadioButton("jpg");
	private final JRadioButton jRadioButtonExtensionOpenPng = new JRadioButton("png");
	private final JRadioButton jRadioButtonExtensionOpenTif = new JRadioButton("tif");
	/**
	 * Makes tif, jpg and png mutually exclusive for the input listing.
	 */
	private final ButtonGroup buttonGroupFileExtensionOpen = new ButtonGroup();
	private final JRadioButton jRadioButtonExtensionSaveMpg = new JRadioButton("mpg");

	private final ButtonGroup buttonGroupVideoSize = new ButtonGroup();
	private final JRadioButton jRadioButtonVideoSize0720x0480 = new JRadioButton("720 x 480 SD画質");
	private final JRadioButton jRadioButtonVideoSize1920x1080 = new JRadioButton("1920 x 1080 Full-HD\t");
	private final JRadioButton jRadioButtonVideoSizeSameToImage = new JRadioButton("変換元の画像と同じサイズ");

	//-------------------------------------------------------------------------
	// コンストラクタ
	//-------------------------------------------------------------------------
	public ImageToVideo0Dialog() {
		JPanel contentPanel = new JPanel();
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));

		JPanel panelPath = new JPanel();
		contentPanel.add(panelPath, BorderLayout.NORTH);
		panelPath.setLayout(new GridLayout(3, 0, 0, 0));

		JPanel panelOpenImage = new JPanel();
		panelPath.add(panelOpenImage);
		panelOpenImage.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelOpenImage.setLayout(new BorderLayout(0, 0));

		jTextFieldOpenImage.setHorizontalAlignment(SwingConstants.LEFT);
		panelOpenImage.add(jTextFieldOpenImage, BorderLayout.CENTER);
		jTextFieldOpenImage.setColumns(10);

		JButton JButtonSelectOpenImage = new JButton("選択");
		JButtonSelectOpenImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Hands the chooser the input text field to fill with the picked folder.
				DialogOpen.selectOpenTif(false, jTextFieldOpenImage, 0, appMediator.getLandFrame());
			}
		});
		panelOpenImage.add(JButtonSelectOpenImage, BorderLayout.EAST);

		JPanel panelFileExtensionOpen = new JPanel();
		panelPath.add(panelFileExtensionOpen);
		panelFileExtensionOpen.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイルの拡張子（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelFileExtensionOpen.setLayout(new GridLayout(0, 3, 0, 0));

		// tif is only the initial choice; a settings file read in the constructor can replace it.
		jRadioButtonExtensionOpenTif.setSelected(true);
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenTif);
		panelFileExtensionOpen.add(jRadioButtonExtensionOpenTif);
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenJpg);
		panelFileExtensionOpen.add(jRadioButtonExtensionOpenJpg);
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenPng);
		panelFileExtensionOpen.add(jRadioButtonExtensionOpenPng);

		JPanel panelPathSave = new JPanel();
		contentPanel.add(panelPathSave, BorderLayout.SOUTH);
		panelPathSave.setLayout(new GridLayout(2, 0, 0, 0));

		JPanel panelFileExtensionSave = new JPanel();
		panelPathSave.add(panelFileExtensionSave);
		panelFileExtensionSave.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "動画ファイルの拡張子（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelFileExtensionSave.setLayout(new GridLayout(0, 3, 0, 0));

		// The only output choice, so getFileExtensionSave always finds it selected.
		jRadioButtonExtensionSaveMpg.setSelected(true);
		buttonGroupFileExtensionSave.add(jRadioButtonExtensionSaveMpg);
		panelFileExtensionSave.add(jRadioButtonExtensionSaveMpg);

		JPanel panelSaveVideo = new JPanel();
		panelPathSave.add(panelSaveVideo);
		panelSaveVideo.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "動画ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSaveVideo.setLayout(new BorderLayout(0, 0));

		jTextFieldSaveVideo.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveVideo.setColumns(10);
		panelSaveVideo.add(jTextFieldSaveVideo, BorderLayout.CENTER);

		JButton buttonSelectSaveVideo = new JButton("選択");
		buttonSelectSaveVideo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Hands the chooser the output text field to fill with the chosen video path.
				DialogSave.selectSaveMpg(true, jTextFieldSaveVideo, appMediator.getLandFrame());
			}
		});
		panelSaveVideo.add(buttonSelectSaveVideo, BorderLayout.EAST);

		JPanel panel = new JPanel();
		contentPanel.add(panel);
		panel.setLayout(new BorderLayout(0, 0));

		JPanel panel_1 = new JPanel( );
		panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "保存する動画の解像度(幅x高さ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.add(panel_1);
		panel_1.setLayout(new GridLayout(3, 0, 0, 0));

		buttonGroupVideoSize.add(jRadioButtonVideoSize0720x0480);
		// 720 x 480 is the default resolution until settings are read.
		jRadioButtonVideoSize0720x0480.setSelected(true);
		panel_1.add(jRadioButtonVideoSize0720x0480);

		buttonGroupVideoSize.add(jRadioButtonVideoSize1920x1080);
		panel_1.add(jRadioButtonVideoSize1920x1080);

		buttonGroupVideoSize.add(jRadioButtonVideoSizeSameToImage);
		panel_1.add(jRadioButtonVideoSizeSameToImage);

		JPanel buttonPane = new JPanel();
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));	// 中央寄せ 5px 5px

		JButton JButtonOk = new JButton("OK");
		JButtonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				processButtonOk();
			}
		});
		buttonPane.add(JButtonOk);

		JButton JButtonCancel = new JButton("キャンセル");
		JButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				processButtonCancel();
			}
		});
		buttonPane.add(JButtonCancel);

		JButton buttonInitSave = new JButton("設定を保存");
		buttonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				processButtonInitSave();
			}
		});
		buttonPane.add(buttonInitSave);

		JButton buttonInitOpen = new JButton("設定を開く");
		buttonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				processButtonInitOpen();
			}
		});
		buttonPane.add(buttonInitOpen);

		JButton helpButton = new JButton();
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The string is the key for this dialog's help page.
				DialogHelp.processHelp("ImageToVideo0Dialog");
			}
		});
		helpButton.setText("ヘルプ");
		buttonPane.add(helpButton);
	}

	//-------------------------------------------------------------------------
	// コンストラクタ
	//-------------------------------------------------------------------------
	public ImageToVideo0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		// Builds the widgets first so that updateIni below has fields and buttons to fill.
		this();
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");

		//--------------------------------------------
		// 親メニュー名を記憶
		//--------------------------------------------
		this.menuName = menuName;
		this.classNameAction = classNameAction;		// Dialogを呼んだ側のクラス名
		this.appMediator = appMediator;

		//--------------------------------------------
		// 閉じるとDialogを破棄する
		//--------------------------------------------
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		//--------------------------------------------
		// モーダルDialogにする
		//--------------------------------------------
		this.setModal(true);

		//--------------------------------------------
		// iniファイルを読む
		//--------------------------------------------
		updateIni(true, fileIni);

		Chk.wrt("ImageToVideo0Dialog::ImageToVideo0Dialog menuName=" + menuName);
	}


	/**
	 * Reads or writes settings. With isRead true, the file is loaded first and then each widget is
	 * filled from it. With isRead false, each widget's value goes into dialogInit and is then
	 * saved. The key strings are the names stored in the file, so changing any of them, including
	 * the mpg button's key, stops older files from restoring that widget.
	 */
	void updateIni(boolean isRead, File fileInit) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		if (isRead) {
			if (fileInit == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileInit.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		dialogInit.updateIni(jTextFieldOpenImage, "jTextFieldOpenImage", isRead);
		dialogInit.updateIni(jRadioButtonExtensionOpenTif, "jRadioButtonExtensionOpenTif", isRead);
		dialogInit.updateIni(jRadioButtonExtensionOpenJpg, "jRadioButtonExtensionOpenJpg", isRead);
		dialogInit.updateIni(jRadioButtonExtensionOpenPng, "jRadioButtonExtensionOpenPng", isRead);

		dialogInit.updateIni(jRadioButtonVideoSize0720x0480, "jRadioButtonVideoSize0720x0480", isRead);
		dialogInit.updateIni(jRadioButtonVideoSize1920x1080, "jRadioButtonVideoSize1920x1080", isRead);
		dialogInit.updateIni(jRadioButtonVideoSizeSameToImage, "jRadioButtonVideoSizeSameToImage", isRead);

		dialogInit.updateIni(jRadioButtonExtensionSaveMpg, "jRadioButtonExtensionSaveTif", isRead);
		dialogInit.updateIni(jTextFieldSaveVideo, "jTextFieldSaveVideo", isRead);

		if (!isRead) {
			if (fileInit == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileInit.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {}

	/**
	 * Must run before each show so that a stale true from the previous OK is not read again.
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * Only the input folder is required; an empty save path passes here, and the action then skips
	 * writing the video.
	 */
	private boolean checkValid() {
		//--- 画像ファイル入力フォルダ ---
		if (!SwingUtil.checkString(menuName,  "画像ファイル入力フォルダ", jTextFieldOpenImage)) return false;

		return true;
	}

	boolean isOK() {
		return isOK;
	}

	//--------------------------------------------------
	// 開く画像ファイルパス
	//--------------------------------------------------
	String getOpenImage() {
		return jTextFieldOpenImage.getText();
	}
	//--------------------------------------------------
	// 開く画像ファイル拡張子
	//--------------------------------------------------
	String getFileExtensionOpen() {
		// Buttons are checked in the order tif, jpg, png. If none is selected, the error is logged
		// and tif is used.
		if (jRadioButtonExtensionOpenTif.isSelected()) return "tif";
		if (jRadioButtonExtensionOpenJpg.isSelected()) return "jpg";
		if (jRadioButtonExtensionOpenPng.isSelected()) return "png";
		ErrorLog.println("ImageToVideo0Dialog::getFileExtensionOpen unknown");
		return "tif";
	}

	//--------------------------------------------------
	// 保存動画ファイル拡張子
	//--------------------------------------------------
	String getFileExtensionSave() {
		if (jRadioButtonExtensionSaveMpg.isSelected()) return "mpg";
		ErrorLog.println("ImageToVideo0Dialog::getFileExtensionSave unknown");
		return "mpg";
	}

	//--------------------------------------------------
	// 保存動画の解像度
	//--------------------------------------------------
	boolean isVideoSize0720x0480() {
		// The action checks these in the order 720 x 480, 1920 x 1080, then same-as-image, and
		// falls back to 720 x 480 if none is true.
		return jRadioButtonVideoSize0720x0480.isSelected();
	}
	boolean isVideoSize1920x1080() {
		return jRadioButtonVideoSize1920x1080.isSelected();
	}
	boolean isVideoSizeSameToImage() {
		return jRadioButtonVideoSizeSameToImage.isSelected();
	}

	//--------------------------------------------------
	// 保存動画ファイルパス
	//--------------------------------------------------
	String getSaveVideo() {
		// Returned as typed; the action treats an empty string as "no video".
		return jTextFieldSaveVideo.getText();
	}

	/**
	 * Centres the dialog over the frame, then clamps it onto the screen, so pack must already have
	 * run for getSize to be real. Example: a frame at (100,100) sized 1000x800 and a dialog of
	 * 400x300 give (100+300, 100+250) = (400,350), then each coordinate is kept between 0 and the
	 * screen size minus the dialog size.
	 */
	void setLocationToCenter(JFrame landFrame) {
		Dimension dialog = this.getSize();
		Dimension frame = landFrame.getSize();
		Dimension desktop = this.getToolkit().getScreenSize();

		Point location = landFrame.getLocation();
		location.translate((frame.width - dialog.width) / 2, (frame.height - dialog.height) / 2);
		location.x = Math.max(0,  Math.min(location.x,  desktop.width - this.getSize().width ));
		location.y = Math.max(0,  Math.min(location.y,  desktop.height - this.getSize().height ));
		this.setLocation(location.x, location.y);
	}

	//-----------------------------------------------------------------------------
	//ボタン押し
	//-----------------------------------------------------------------------------
	private void processButtonOk() {		// Dlg-OK
		// Invalid input keeps the dialog open with isOK still false.
		if (!checkValid()) return;
		// Saves to the default settings before closing, so the next run starts from these values.
		updateIni(false, null);

		isOK = true;
		dispose();
	}

	private void processButtonCancel() {	// Dlg-Cancel
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the chooser was cancelled. A saved file does not close the dialog or
		// change isOK.
		if (file == null) return;
		updateIni(false, file);
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file == null) return;
		// Loading refills every widget from the chosen file, replacing unsaved edits.
		updateIni(true, file);
	}
}
