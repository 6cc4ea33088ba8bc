package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.GridLayout;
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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 法務局の地図XMLからSIMA共通フォーマット のダイアログ。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
class JPGISMinjiXmlToSimDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;

	/** 地図XMLの入力フォルダ */
	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JPanel jPanelOpenXml = new JPanel();
	private final JCheckBox jCheckBoxTransformReferencePoint = new JCheckBox("基準点を座標データにする");
	private final JCheckBox jCheckBoxTransformBoundaryPoint = new JCheckBox("筆界点を座標データにし、筆を画地にする");
	private final JCheckBox jCheckBoxRemveFeature01 = new JCheckBox("地番が「地区外」で始まる筆は変換しない");
	private final JCheckBox jCheckBoxRemveFeature02 = new JCheckBox("地番が「別図」で始まる筆は変換しない");
	/** SIMA共通フォーマットファイル(.sim)の出力フォルダ */
	private final JTextField jTextFieldSaveSim = new JTextField();
	private final JButton jButtonSaveSim = new JButton("選択...");
	private final JPanel jPanelSaveSim = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	JPGISMinjiXmlToSimDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = getClass().getName();
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("JPGISMinjiXmlToSimDialog");
			}
		});
		setModal(true);
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));

		jPanelOpenXml.setBorder(new TitledBorder(null, "地図XMLの入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenXml);
		jPanelOpenXml.setLayout(new BorderLayout(0, 0));
		jButtonOpenXml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jPanelCenter.add(jCheckBoxTransformReferencePoint);
		jCheckBoxTransformReferencePoint.setSelected(true);
		jPanelCenter.add(jCheckBoxTransformBoundaryPoint);
		jCheckBoxTransformBoundaryPoint.setSelected(true);
		jPanelCenter.add(jCheckBoxRemveFeature01);
		jCheckBoxRemveFeature01.setSelected(true);
		jPanelCenter.add(jCheckBoxRemveFeature02);
		jCheckBoxRemveFeature02.setSelected(true);
		jPanelSaveSim.setBorder(new TitledBorder(null, "SIMA共通フォーマットファイル(.sim)の出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveSim);
		jPanelSaveSim.setLayout(new BorderLayout(0, 0));
		jButtonSaveSim.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveSim(false, jTextFieldSaveSim, appMediator.getLandFrame());
			}
		});
		jPanelSaveSim.add(jTextFieldSaveSim, BorderLayout.CENTER);
		jPanelSaveSim.add(jButtonSaveSim, BorderLayout.EAST);
	}

	/** isRead が true なら設定ファイルを読み込み、false なら設定ファイルへ保存する */
	void updateIni(boolean isRead, File fileIni) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		dialogInit.updateIni(jCheckBoxTransformReferencePoint, "jCheckBoxTransformReferencePoint", isRead);
		dialogInit.updateIni(jCheckBoxTransformBoundaryPoint, "jCheckBoxTransformBoundaryPoint", isRead);
		dialogInit.updateIni(jCheckBoxRemveFeature01, "jCheckBoxRemveFeature01", isRead);
		dialogInit.updateIni(jCheckBoxRemveFeature02, "jCheckBoxRemveFeature02", isRead);
		dialogInit.updateIni(jTextFieldSaveSim, "jTextFieldSaveSim", isRead);
		if (!isRead) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	void initialize() {
		updateEnabled();
		// 前の OK が残らないよう、閉じるボタンで閉じたときはキャンセルになる
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/** 地図XMLの入力フォルダ */
	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/** 基準点を座標データにする */
	boolean isTransformReferencePoint() {
		return jCheckBoxTransformReferencePoint.isSelected();
	}

	/** 筆界点を座標データにし、筆を画地にする */
	boolean isTransformBoundaryPoint() {
		return jCheckBoxTransformBoundaryPoint.isSelected();
	}

	/** 地番が「地区外」で始まる筆は変換しない */
	boolean isRemveFeature01() {
		return jCheckBoxRemveFeature01.isSelected();
	}

	/** 地番が「別図」で始まる筆は変換しない */
	boolean isRemveFeature02() {
		return jCheckBoxRemveFeature02.isSelected();
	}

	/** SIMA共通フォーマットファイル(.sim)の出力フォルダ */
	String getSaveSim() {
		return jTextFieldSaveSim.getText();
	}

	/** 入力のチェック */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "地図XMLの入力フォルダ", jTextFieldOpenXml)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "SIMA共通フォーマットファイル(.sim)の出力フォルダ", jTextFieldSaveSim)) {
			return false;
		}
		return true;
	}

	/** 親の真ん中に置き、画面の外にはみ出さないようにする */
	void setLocationToCenter(JFrame frame) {
		SwingUtil.setLocationToCenter(this, frame);
	}

	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
