package jp.co.welratro.application.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.vecmath.Point3d;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Fmt;

/**
 * スクリーンショット(水平方向)Dialog。新しい視点、撮影の視野角、画像の大きさ（3D表示の倍数）、
 * 画像を保存するフォルダと名前の接頭辞、視線を保存する KML と平面直角座標系、
 * 視線を要確認一覧に入れるかを決める。
 */
class LineOfSight2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final String menuName;
	private final AppMediator appMediator;
	private boolean isOK;

	private final JTextField jTextFieldVisualPointX = new JTextField(12);
	private final JTextField jTextFieldVisualPointY = new JTextField(12);
	private final JTextField jTextFieldVisualPointZ = new JTextField(12);
	private final JTextField jTextFieldViewingAngleDegree = new JTextField("45", 4);
	private final JRadioButton[] jRadioButtonImageSize = new JRadioButton[5];
	private final ButtonGroup buttonGroupImageSize = new ButtonGroup();
	private final JTextField jTextFieldSaveTif = new JTextField(30);
	private final JTextField jTextFieldPrefix = new JTextField("LS", 8);
	private final JTextField jTextFieldSaveKml = new JTextField(30);
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JCheckBox jCheckBoxDisplayConfirm = new JCheckBox("視線と視野を要確認一覧に入れる", true);

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator このアプリケーションの仲介者
	 */
	LineOfSight2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true);
	}

	private void jbInit() throws Exception {
		setModal(true);
		JPanel jPanelPoint = new JPanel(new GridLayout(4, 2, 4, 2));
		jPanelPoint.setBorder(new TitledBorder("新しい視点 (初めは今の視点)"));
		jPanelPoint.add(new JLabel("測量X"));
		jPanelPoint.add(jTextFieldVisualPointY);
		jPanelPoint.add(new JLabel("測量Y"));
		jPanelPoint.add(jTextFieldVisualPointX);
		jPanelPoint.add(new JLabel("標高値"));
		jPanelPoint.add(jTextFieldVisualPointZ);
		jPanelPoint.add(new JLabel("視野角(左右) 度"));
		jPanelPoint.add(jTextFieldViewingAngleDegree);

		JPanel jPanelSize = new JPanel(new GridLayout(1, 5, 0, 0));
		jPanelSize.setBorder(new TitledBorder("画像の大きさ (3D表示の倍数)"));
		for (int ii = 0; ii < jRadioButtonImageSize.length; ii++) {
			jRadioButtonImageSize[ii] = new JRadioButton("×" + (ii + 1));
			buttonGroupImageSize.add(jRadioButtonImageSize[ii]);
			jPanelSize.add(jRadioButtonImageSize[ii]);
		}
		jRadioButtonImageSize[0].setSelected(true);

		JPanel jPanelTif = new JPanel(new BorderLayout());
		jPanelTif.setBorder(new TitledBorder("画像を保存するフォルダ (空ならば保存しない) と名前の接頭辞"));
		jPanelTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		JPanel jPanelTifEast = new JPanel();
		JButton jButtonSaveTif = new JButton("選択...");
		jButtonSaveTif.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jPanelTifEast.add(jButtonSaveTif);
		jPanelTifEast.add(jTextFieldPrefix);
		jPanelTif.add(jPanelTifEast, BorderLayout.EAST);

		JPanel jPanelKml = new JPanel(new BorderLayout());
		jPanelKml.setBorder(new TitledBorder("視線をKMLに保存 (空ならば保存しない)"));
		jPanelKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		JButton jButtonSaveKml = new JButton("選択...");
		jButtonSaveKml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		JPanel jPanelKmlEast = new JPanel();
		jPanelKmlEast.add(jButtonSaveKml);
		jPanelKmlEast.add(jComboBoxCoordSystemNumber);
		jPanelKml.add(jPanelKmlEast, BorderLayout.EAST);

		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelSize);
		jPanelCenter.add(jPanelTif);
		jPanelCenter.add(jPanelKml);
		jPanelCenter.add(jCheckBoxDisplayConfirm);

		JButton jButtonOK = new JButton("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				isOK = false;
				dispose();
			}
		});
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LineOfSight2Dialog");
			}
		});
		JPanel jPanelSouth = new JPanel();
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelPoint, BorderLayout.NORTH);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 設定を読み込む・保存する。視点は毎回今の視点から始めるので保存しない。
	 * @param isRead 読み込みか
	 */
	private void updateIni(boolean isRead) {
		DialogInit dialogInit = new DialogInit(menuName, "LineOfSight2Action");
		if (isRead) {
			dialogInit.readFile();
		}
		dialogInit.updateIni(jTextFieldViewingAngleDegree, "jTextFieldViewingAngleDegree", isRead);
		for (int ii = 0; ii < jRadioButtonImageSize.length; ii++) {
			dialogInit.updateIni(jRadioButtonImageSize[ii], "jRadioButtonImageSizeX" + (ii + 1), isRead);
		}
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);
		dialogInit.updateIni(jTextFieldPrefix, "jTextFieldPrefix", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxDisplayConfirm, "jCheckBoxDisplayConfirm", isRead);
		if (!isRead) {
			dialogInit.saveFile();
		}
	}

	/**
	 * ダイアログの入力を初期化します。視点は今の3D表示の視点にします。
	 */
	void initialize() {
		Point3d eye = (appMediator.getTrunkScene() == null) ? null : appMediator.getTrunkScene().getEyePoint();
		if (eye != null) {
			jTextFieldVisualPointX.setText(Fmt.fmt(eye.x, 3));
			jTextFieldVisualPointY.setText(Fmt.fmt(eye.y, 3));
			jTextFieldVisualPointZ.setText(Fmt.fmt(eye.z, 3));
		}
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	double getVisualPointX() {
		return Double.parseDouble(jTextFieldVisualPointX.getText().trim());
	}

	double getVisualPointY() {
		return Double.parseDouble(jTextFieldVisualPointY.getText().trim());
	}

	double getVisualPointZ() {
		return Double.parseDouble(jTextFieldVisualPointZ.getText().trim());
	}

	int getViewingAngleDegree() {
		return Integer.parseInt(jTextFieldViewingAngleDegree.getText().trim());
	}

	boolean isImageSizeX1() {
		return jRadioButtonImageSize[0].isSelected();
	}

	boolean isImageSizeX2() {
		return jRadioButtonImageSize[1].isSelected();
	}

	boolean isImageSizeX3() {
		return jRadioButtonImageSize[2].isSelected();
	}

	boolean isImageSizeX4() {
		return jRadioButtonImageSize[3].isSelected();
	}

	boolean isImageSizeX5() {
		return jRadioButtonImageSize[4].isSelected();
	}

	String getSaveTif() {
		return jTextFieldSaveTif.getText().trim();
	}

	String getPrefix() {
		return jTextFieldPrefix.getText().trim();
	}

	String getSaveKml() {
		return jTextFieldSaveKml.getText().trim();
	}

	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	boolean isDisplayConfirm() {
		return jCheckBoxDisplayConfirm.isSelected();
	}

	/**
	 * 入力のチェックをします
	 */
	private boolean checkValid() {
		JTextField[] numbers = { jTextFieldVisualPointX, jTextFieldVisualPointY, jTextFieldVisualPointZ };
		for (JTextField field : numbers) {
			if (!SwingUtil.checkString(menuName, "視点", field)) {
				return false;
			}
			try {
				Double.parseDouble(field.getText().trim());
			} catch (NumberFormatException e) {
				appMediator.showWarningDialog(menuName, "視点が数値ではありません");
				return false;
			}
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "視野角", jTextFieldViewingAngleDegree)) {
			return false;
		}
		try {
			int angle = getViewingAngleDegree();
			if (angle >= 180) {
				appMediator.showWarningDialog(menuName, "視野角は180度より小さくしてください");
				return false;
			}
		} catch (NumberFormatException e) {
			appMediator.showWarningDialog(menuName, "視野角は整数にしてください");
			return false;
		}
		return true;
	}

	/**
	 * ダイアログの位置を親の真ん中に移動させます
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Dimension scrSize = getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, scrSize.width - getSize().width));
		p.y = Math.max(0, Math.min(p.y, scrSize.height - getSize().height));
		setLocation(p.x, p.y);
	}

	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false);
		isOK = true;
		dispose();
	}
}
