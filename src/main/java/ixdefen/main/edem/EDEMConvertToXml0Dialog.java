package ixdefen.main.edem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;

/**
 * EDEMConvertToXml0Dialog
 */
public class EDEMConvertToXml0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String title;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	private final JCheckBox jCheckBoxSaveKml = new JCheckBox("出力 KML");
	private final JTextField jTextFieldOpenEdem = new JTextField();
	private final JButton jButtonOpenEdem = new JButton("選択...");
	private final JTextField jTextFieldSaveXml = new JTextField();
	private final JButton jButtonSaveXml = new JButton("選択...");
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JTextField jTextFieldString_metaDataID_fmdid = new JTextField(10);
	private final JTextField jTextFieldString_fid_fgoid = new JTextField(10);
	private final JTextField jTextFieldString_lfSpanFr = new JTextField(10);
	private final JTextField jTextFielddString_devDate = new JTextField(10);
	private final JTextField jTextFieldString_orgMDId = new JTextField(10);
	private final JTextField jTextFieldString_createdDate = new JTextField(10);
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file Iniファイル. null ならば標準のファイル
	 * @param appMediator AppMediator
	 */
	public EDEMConvertToXml0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.title = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Iniファイルの読み込み
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		setModal(true);
		jCheckBoxSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		JPanel jPanelOpenEdem = new JPanel(new BorderLayout(0, 0));
		jPanelOpenEdem.setBorder(new TitledBorder(null, "入力E-DEM", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenEdem.add(jTextFieldOpenEdem, BorderLayout.CENTER);
		jButtonOpenEdem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenEdem(false, jTextFieldOpenEdem, EDEMConvertToXml0Dialog.this);
			}
		});
		jPanelOpenEdem.add(jButtonOpenEdem, BorderLayout.EAST);
		JPanel jPanelSaveXml = new JPanel(new BorderLayout(0, 0));
		jPanelSaveXml.setBorder(new TitledBorder(null, "出力XML", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveXml.add(jTextFieldSaveXml, BorderLayout.CENTER);
		jButtonSaveXml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveXml(false, jTextFieldSaveXml, EDEMConvertToXml0Dialog.this);
			}
		});
		jPanelSaveXml.add(jButtonSaveXml, BorderLayout.EAST);
		JPanel jPanelSaveKml = new JPanel(new BorderLayout(0, 0));
		jPanelSaveKml.setBorder(new TitledBorder(null, "出力 KML", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jButtonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, EDEMConvertToXml0Dialog.this);
			}
		});
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		JPanel jPanelString_metaDataID_fmdid = new JPanel(new BorderLayout(0, 0));
		jPanelString_metaDataID_fmdid.setBorder(new TitledBorder(null, "メタデータID（fmdid）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelString_metaDataID_fmdid.add(jTextFieldString_metaDataID_fmdid, BorderLayout.CENTER);
		JPanel jPanelString_fid_fgoid = new JPanel(new BorderLayout(0, 0));
		jPanelString_fid_fgoid.setBorder(new TitledBorder(null, "地物ID（fid、fgoid）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelString_fid_fgoid.add(jTextFieldString_fid_fgoid, BorderLayout.CENTER);
		JPanel jPanelString_lfSpanFr = new JPanel(new BorderLayout(0, 0));
		jPanelString_lfSpanFr.setBorder(new TitledBorder(null, "存続期間の開始日時（lfSpanFr）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelString_lfSpanFr.add(jTextFieldString_lfSpanFr, BorderLayout.CENTER);
		JPanel jPaneldString_devDate = new JPanel(new BorderLayout(0, 0));
		jPaneldString_devDate.setBorder(new TitledBorder(null, "データ整備日（devDate）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPaneldString_devDate.add(jTextFielddString_devDate, BorderLayout.CENTER);
		JPanel jPanelString_orgMDId = new JPanel(new BorderLayout(0, 0));
		jPanelString_orgMDId.setBorder(new TitledBorder(null, "取得元メタデータID（orgMDId）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelString_orgMDId.add(jTextFieldString_orgMDId, BorderLayout.CENTER);
		JPanel jPanelString_createdDate = new JPanel(new BorderLayout(0, 0));
		jPanelString_createdDate.setBorder(new TitledBorder(null, "作成日（出力ファイル名の末尾）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelString_createdDate.add(jTextFieldString_createdDate, BorderLayout.CENTER);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxSaveKml);
		jPanelCenter.add(jPanelOpenEdem);
		jPanelCenter.add(jPanelSaveXml);
		jPanelCenter.add(jPanelSaveKml);
		jPanelCenter.add(jPanelString_metaDataID_fmdid);
		jPanelCenter.add(jPanelString_fid_fgoid);
		jPanelCenter.add(jPanelString_lfSpanFr);
		jPanelCenter.add(jPaneldString_devDate);
		jPanelCenter.add(jPanelString_orgMDId);
		jPanelCenter.add(jPanelString_createdDate);
		JPanel jPanelSouth = new JPanel();
		JButton jButtonOK = new JButton("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("EDEMConvertToXml0Dialog");
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Ini ファイルをダイアログに設定します
	 * @param isRead 読み込みか
	 * @param file Iniファイル. null ならば標準のファイル
	 */
	public void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxSaveKml, "jCheckBoxSaveKml", isRead);
		dialogInit.updateIni(jTextFieldOpenEdem, "jTextFieldOpenEdem", isRead);
		dialogInit.updateIni(jTextFieldSaveXml, "jTextFieldSaveXml", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jTextFieldString_metaDataID_fmdid, "jTextFieldString_metaDataID_fmdid", isRead);
		dialogInit.updateIni(jTextFieldString_fid_fgoid, "jTextFieldString_fid_fgoid", isRead);
		dialogInit.updateIni(jTextFieldString_lfSpanFr, "jTextFieldString_lfSpanFr", isRead);
		dialogInit.updateIni(jTextFielddString_devDate, "jTextFielddString_devDate", isRead);
		dialogInit.updateIni(jTextFieldString_orgMDId, "jTextFieldString_orgMDId", isRead);
		dialogInit.updateIni(jTextFieldString_createdDate, "jTextFieldString_createdDate", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * コンポーネントの有効無効を設定します
	 */
	void updateEnabled() {
	}

	/**
	 * ダイアログの入力を初期化します
	 */
	public void initialize() {
		updateEnabled();
		isOK = false;
	}

	/**
	 * OKが押されたかを返します
	 */
	public boolean isOK() {
		return isOK;
	}

	/**
	 * 出力 KMLか
	 */
	public boolean isSaveKml() {
		return jCheckBoxSaveKml.isSelected();
	}

	/**
	 * 入力E-DEMを返します
	 */
	public String getOpenEdem() {
		return jTextFieldOpenEdem.getText();
	}

	/**
	 * 出力XMLを返します
	 */
	public String getSaveXml() {
		return jTextFieldSaveXml.getText();
	}

	/**
	 * 出力 KMLを返します
	 */
	public String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * メタデータID（fmdid）を返します
	 */
	public String getString_metaDataID_fmdid() {
		return jTextFieldString_metaDataID_fmdid.getText();
	}

	/**
	 * 地物ID（fid、fgoid）を返します
	 */
	public String getString_fid_fgoid() {
		return jTextFieldString_fid_fgoid.getText();
	}

	/**
	 * 存続期間の開始日時（lfSpanFr）を返します
	 */
	public String getString_lfSpanFr() {
		return jTextFieldString_lfSpanFr.getText();
	}

	/**
	 * データ整備日（devDate）を返します
	 */
	public String getdString_devDate() {
		return jTextFielddString_devDate.getText();
	}

	/**
	 * 取得元メタデータID（orgMDId）を返します
	 */
	public String getString_orgMDId() {
		return jTextFieldString_orgMDId.getText();
	}

	/**
	 * 作成日（出力ファイル名の末尾）を返します
	 */
	public String getString_createdDate() {
		return jTextFieldString_createdDate.getText();
	}

	/**
	 * ダイアログの入力をレポートに書きます
	 */
	public void reportDialog(LandReport landReport) {
		landReport.report(3, "出力 KML = " + jCheckBoxSaveKml.isSelected());
		landReport.report(3, "入力E-DEM = " + jTextFieldOpenEdem.getText());
		landReport.report(3, "出力XML = " + jTextFieldSaveXml.getText());
		landReport.report(3, "出力 KML = " + jTextFieldSaveKml.getText());
		landReport.report(3, "メタデータID（fmdid） = " + jTextFieldString_metaDataID_fmdid.getText());
		landReport.report(3, "地物ID（fid、fgoid） = " + jTextFieldString_fid_fgoid.getText());
		landReport.report(3, "存続期間の開始日時（lfSpanFr） = " + jTextFieldString_lfSpanFr.getText());
		landReport.report(3, "データ整備日（devDate） = " + jTextFielddString_devDate.getText());
		landReport.report(3, "取得元メタデータID（orgMDId） = " + jTextFieldString_orgMDId.getText());
		landReport.report(3, "作成日（出力ファイル名の末尾） = " + jTextFieldString_createdDate.getText());
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		return true;
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	public void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - dialogSize.width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - dialogSize.height));
		this.setLocation(p.x, p.y);
	}

	/**
	 * OK button が押された
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * Cancel button が押された
	 */
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}

	/**
	 * Init save button が押された
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Init open button が押された
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
