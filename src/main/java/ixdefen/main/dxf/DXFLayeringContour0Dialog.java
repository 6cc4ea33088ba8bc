/*
 * Builds a modal Swing dialog that collects the settings for sorting contour polylines in a DXF
 * input into two layers: one for index contours (計曲線) and one for intermediate contours (主曲線). The
 * constructor lays out the components in jbInit and then loads saved values into them with
 * updateIni(true, file). OK runs checkValid, writes every component back to the default settings
 * file with updateIni(false, null), sets isOK and disposes the dialog. A caller is expected to
 * call initialize before showing the dialog, then read isOK and the getters once it closes.
 * updateIni serves both directions over one list of component keys, so loading and saving stay
 * symmetric.
 */
package ixdefen.main.dxf;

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
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * 
 * 等高線のポリラインを計曲線と主曲線のレイヤに分けるダイアログ
 * 
 */
class DXFLayeringContour0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title prefix, as the settings key passed to DialogInit, and as the caption for
	 * validation messages and settings file dialogs.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Only processButtonOK sets this to true, after validation and the settings save succeed;
	 * initialize and Cancel reset it to false.
	 */
	private boolean isOK;
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();

	private final JPanel jPanelOpenDxf = new JPanel();
	private final JButton jButtonOpenDxf = new JButton();
	private final BorderLayout bl_jPanelOpenDxf = new BorderLayout();
	private final BorderLayout bl_jPanelSaveDxf = new BorderLayout();

	private final JButton jButtonSaveDxf = new JButton();
	private final JPanel jPanelSaveDxf = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JRadioButton jRadioButtonProcessLayering = new JRadioButton();

	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();

	private final JPanel jPanelLayerName = new JPanel();
	private final JTextField jTextFieldLayerNameDst7101 = new JTextField();
	private final JTextField jTextFieldLayerNameDst7102 = new JTextField();
	private final JTextField jTextFieldLayerNameSrc = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelContourSpacing = new JPanel();
	private final JRadioButton jRadioButtonContourSpacing001000 = new JRadioButton("1m");
	private final JRadioButton jRadioButtonContourSpacing002000 = new JRadioButton("2m");
	private final ButtonGroup buttonGroupContourSpacing = new ButtonGroup();
	/**
	 * If jbInit throws, the stack trace is printed and construction continues, so updateIni still
	 * runs on whatever was built; a null file means the default settings file.
	 */
	DXFLayeringContour0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator)
	{
		super();
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		updateIni(true, file);
	}

	/**
	 * コンポーネント初期化
	 * @throws Exception 例外
	 */
	private void jbInit() throws Exception
	{
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonCancel();
			}
		});
		// Because the dialog is modal, setVisible(true) blocks the caller until dispose is called,
		// after which isOK and the getters can be read.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonInitOpen();
			}
		});
		
		jTextFieldOpenDxf.setHorizontalAlignment(JTextField.LEFT);

		JPanel panel;
		
		jPanelOpenDxf.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"DXFファイル(入力)",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelOpenDxf.setLayout(bl_jPanelOpenDxf);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				
				// The File radio button decides whether a file or a folder is chosen, and the
				// result is written into jTextFieldOpenDxf.
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		
		// Eight rows for the eight children added below, in this order: file or folder choice,
		// input, spacer, process and source layer, destination layers, spacing, spacer, output;
		// the blank labels use up whole rows as vertical gaps.
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
		
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		
		
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		// File mode is the built-in default; updateIni(true, ...) in the constructor may overwrite
		// it with a stored choice.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenDxf.setText("選択...");
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenDxf);
		jPanelCenter.add(jLabelSpace0);
		
		panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "処理と対象のレイヤ名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		// This group holds only one button, and a ButtonGroup does not let the user deselect it,
		// so it stays selected unless loaded settings clear it.
		buttonGroupMapLevel.add(jRadioButtonProcessLayering);
		jRadioButtonProcessLayering.setSelected(true);
		jRadioButtonProcessLayering.setText("等高線のポリラインをレイヤ分け");
		panel.add(jRadioButtonProcessLayering, BorderLayout.WEST);

		// These built-in layer names are defaults only; updateIni replaces them when a stored
		// value is loaded.
		jTextFieldLayerNameSrc.setText("7102");
		jTextFieldLayerNameSrc.setHorizontalAlignment(JTextField.LEFT);
		panel.add(jTextFieldLayerNameSrc);
		jTextFieldSaveDxf.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveDxf.setText("選択...");
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		
		jPanelLayerName.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "計曲線と主曲線のレイヤ名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelLayerName);
		jPanelLayerName.setLayout(new GridLayout(0, 2, 0, 0));

		jTextFieldLayerNameDst7101.setText("S-BGD-HICN");
		jTextFieldLayerNameDst7101.setHorizontalAlignment(JTextField.LEFT);
		jPanelLayerName.add(jTextFieldLayerNameDst7101);

		jTextFieldLayerNameDst7102.setText("S-BGD-LWCN");
		jTextFieldLayerNameDst7102.setHorizontalAlignment(JTextField.LEFT);
		jPanelLayerName.add(jTextFieldLayerNameDst7102);
		jPanelContourSpacing.setBorder(new TitledBorder(null, "等高線の間隔", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelContourSpacing);
		jPanelContourSpacing.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupContourSpacing.add(jRadioButtonContourSpacing001000);
		// Selecting 1m as the default means one spacing button starts selected, so the spacing
		// getters do not fall through to their error branch on a fresh dialog.
		jRadioButtonContourSpacing001000.setSelected(true);
		jRadioButtonContourSpacing001000.setToolTipText("1m");
		jPanelContourSpacing.add(jRadioButtonContourSpacing001000);

		buttonGroupContourSpacing.add(jRadioButtonContourSpacing002000);
		jRadioButtonContourSpacing002000.setToolTipText("2m");
		jPanelContourSpacing.add(jRadioButtonContourSpacing002000);
		jPanelCenter.add(jLabelSpace1);
		jPanelSaveDxf.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"DXFファイル(出力)",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));

		jPanelSaveDxf.setLayout(bl_jPanelSaveDxf);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		// The help key is the class name passed as a literal string, so renaming the class does
		// not change which help page opens.
		jButtonHelp.addActionListener(new java.awt.event.ActionListener(){public void actionPerformed(ActionEvent e){DialogHelp.processHelp("DXFLayeringContour0Dialog");}});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}
	
	/**
	 * 初期化データ読み込み／設定
	 * @param read 初期化読み込み／設定
	 * @param file 設定ファイル(nullならデフォルト)
	 */
	void updateIni(boolean read, File file)
	{
		// The order matters: on read, the settings file is loaded into dialogInit before the
		// per-component calls copy values into the widgets; on write, those calls copy widget
		// values into dialogInit before it is saved.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (read)
		{
			if (file == null)
			{
				dialogInit.readFile();
			}
			else
			{
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string is the name under which the value is stored, so changing any of these
		// strings stops values saved under the previous key from loading.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", read);

		dialogInit.updateIni(jRadioButtonProcessLayering, "jRadioButtonProcessApproximate", read);
		dialogInit.updateIni(jTextFieldLayerNameSrc, "jTextFieldLayerNameSrc", read);
		dialogInit.updateIni(jTextFieldLayerNameDst7101, "jTextFieldLayerNameDst7101", read);
		dialogInit.updateIni(jTextFieldLayerNameDst7102, "jTextFieldLayerNameDst7102", read);
		dialogInit.updateIni(jRadioButtonContourSpacing001000, "jRadioButtonContourSpacing001000", read);
		dialogInit.updateIni(jRadioButtonContourSpacing002000, "jRadioButtonContourSpacing002000", read);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", read);
		if (!read)
		{
			if (file == null)
			{
				dialogInit.saveFile();
			}
			else
			{
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else
		{
			// After loading, enabled states are refreshed to match the restored radio buttons;
			// saving changes no widget, so it needs no refresh.
			updateEnabled();
		}
	}
	 
	/**
	 * 入力コンポーネント有効化の更新
	 */
	private void updateEnabled()
	{
	}

	/**
	 * 初期化 ダイアログ 表示前に呼びます
	 */
	void initialize()
	{
		// Clears isOK so that a dialog reused after an earlier OK does not report success unless
		// OK is pressed again.
		updateEnabled();
		isOK = false;
	}

	/**
	 * ダイアログがＯＫで閉じられたか
	 * @return ダイアログがＯＫで閉じられたか
	 */
	boolean isOK()
	{
		return isOK;
	}
	/**
	 * 入力がファイル指定か
	 * @return true/false
	 */
	boolean isFileOrFolderFile()
	{
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	/**
	 * OpenDXFファイル取得
	 * @return OpenDXFファイル
	 */
	String getOpenDxf()
	{
		return jTextFieldOpenDxf.getText();
	}
	/**
	 * 標高線レイヤ名取得
	 * @return 標高線レイヤ名
	 */
	String getLayerNameSrc()
	{
		// A null from the field is turned into an empty string, so callers never receive null; the
		// same guard appears in both destination layer getters.
		String str = jTextFieldLayerNameSrc.getText();
		if (str == null)
		{
			str = "";
		}
		return str;
	}
	/**
	 * 7101レイヤ名取得
	 * @return 7101レイヤ名
	 */
	String getLayerNameDst7101()
	{
		String str = jTextFieldLayerNameDst7101.getText();
		if (str == null)
		{
			str = "";
		}
		return str;
	}
	/**
	 * 7102レイヤ名取得
	 * @return 7102レイヤ名
	 */
	String getLayerNameDst7102()
	{
		String str = jTextFieldLayerNameDst7102.getText();
		if (str == null)
		{
			str = "";
		}
		return str;
	}
	/**
	 * 7101の等高線の間隔取得
	 * @return 7101の等高線の間隔
	 */
	final int getConterSpacing7101()
	{
		// The index contour interval is five times the intermediate interval from
		// getConterSpacing7102: 1m gives 5 here and 1 there, and 2m gives 10 here and 2 there.
		if (jRadioButtonContourSpacing001000.isSelected())
		{
			return 5;
		}
		if (jRadioButtonContourSpacing002000.isSelected())
		{
			return 10;
		}
		// Reached only when neither spacing button is selected, for example after loading settings
		// that cleared both; the error is logged and the 1m value is returned.
		ErrorLog.println("DXFLayeringContour0Dialog::getConterSpacing7101 unknown");
		return 5;
	}
	/**
	 * 7102の等高線の間隔取得
	 * @return 7102の等高線の間隔
	 */
	final int getConterSpacing7102()
	{
		// Returns the intermediate contour interval in whole metres, taken directly from the
		// selected button.
		if (jRadioButtonContourSpacing001000.isSelected())
		{
			return 1;
		}
		if (jRadioButtonContourSpacing002000.isSelected())
		{
			return 2;
		}
		ErrorLog.println("DXFLayeringContour0Dialog::getConterSpacing7102 unknown");
		return 1;
	}
	/**
	 * SaveDXFファイル取得
	 * @return SaveDXFファイル
	 */
	String getSaveDxf()
	{
		return jTextFieldSaveDxf.getText();
	}
	
	/**
	 * 表示内容のＯＫ判定
	 * @return 表示内容のＯＫ判定
	 */
	private boolean checkValid()
	{
		// The checks run in a fixed order and stop at the first field that SwingUtil.checkString
		// rejects, so the user is told about one field at a time; menuName and the label are
		// passed as message text.
		if (!SwingUtil.checkString(menuName, "入力", jTextFieldOpenDxf))
		{
			return false;
		}
		if (!SwingUtil.checkString(menuName, "計曲線のレイヤ", jTextFieldLayerNameDst7101))
		{
			return false;
		}
		if (!SwingUtil.checkString(menuName, "主曲線のレイヤ", jTextFieldLayerNameDst7102))
		{
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力", jTextFieldSaveDxf))
		{
			return false;
		}
		
		// Only in folder mode are the input and output paths compared, ignoring case, so "C:\dxf"
		// and "c:\DXF" count as the same folder and are rejected with a warning.
		if (jRadioButtonFileOrFolderFolder.isSelected())
		{
			if (jTextFieldOpenDxf.getText().compareToIgnoreCase(jTextFieldSaveDxf.getText()) == 0)
			{
				appMediator.showWarningDialog("DXFの入力と出力は別ファイル(別フォルダ)を指定して下さい");
				return false;
			}
		}
		return true;
	}

	/**
	 * ウインドウが常に画面の中に入るセンター座標を設定
	 * @param frame 座標を優先するbase画面
	 */
	void setLocationToCenter(JFrame frame)
	{
		// Uses the current sizes, so the dialog should already be sized before this is called; a
		// dialog of size 0×0 is positioned by its top-left corner instead.
		Dimension d0 = this.getSize();
		Dimension d1 = frame.getSize();
		Dimension d2 = this.getToolkit().getScreenSize();
		Point pt = frame.getLocation();
		// For example, a frame at (100, 50) sized 800×600 and a dialog sized 400×300 give
		// (100+200, 50+150) = (300, 200).
		pt.translate((d1.width - d0.width) / 2, (d1.height - d0.height) / 2);
		// Clamping keeps the dialog inside the screen; if the dialog is larger than the screen,
		// the outer max pins it to 0 so its top-left corner stays visible.
		pt.x = Math.max(0, Math.min(pt.x, d2.width - this.getSize().width));
		pt.y = Math.max(0, Math.min(pt.y, d2.height - this.getSize().height));
		this.setLocation(pt.x, pt.y);
	}
	/**
	 * [OK]ボタン処理
	 */
	private void processButtonOK()
	{
		// An invalid form leaves the dialog open with isOK unchanged.
		if (!checkValid())
		{
			return;
		}
		// The current values are stored as the default settings before closing, so the next dialog
		// opens with them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}
	/**
	 * [キャンセル]ボタン処理
	 */
	private void processButtonCancel()
	{
		// Cancel closes without saving, so any edits are lost and the default settings file is
		// left as it was.
		isOK = false;
		dispose();
	}
	/**
	 * [設定を保存]ボタン処理
	 */
	private void processButtonInitSave()
	{
		// A null file ends the action without saving; otherwise the current values are written to
		// the chosen file and the default file is not touched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file == null)
		{
			return;
		}
		updateIni(false, file);
	}
	/**
	 * [設定を開く]ボタン処理
	 */
	private void processButtonInitOpen()
	{
		// Loading overwrites every stored field in the dialog with values from the chosen file,
		// then refreshes enabled states through updateIni.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file == null)
		{
			return;
		}
		updateIni(true, file);
	}
	
}
