package jp.co.welratro.application.panel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * ドローンの飛行計画のパネル。選んだポリラインを飛行コースとし、カメラの設定で視野の四角錐と地表(LOD)の交線
 * (撮影範囲)を求めて表示し({@link DroneFlightPlan0Process})、コースと撮影範囲を保存する。
 * 値は DialogInit で設定ファイルに保存し、次に開いたときに戻す。
 */
public class DroneFlightPlan0Panel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** 題 */
	static final String TAB_NAME = "ドローン飛行計画";
	private static JDialog dialog = null;

	private final String tabName;
	private final AppMediator appMediator;
	private final DroneFlightPlan0Process droneFlightPlan0Process;

	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldFocalLength = new JTextField("8.8");
	private final JTextField jTextFieldFileW = new JTextField("13.2");
	private final JTextField jTextFieldFileH = new JTextField("8.8");
	private final JTextField jTextFieldPixelX = new JTextField("5472");
	private final JTextField jTextFieldPixelY = new JTextField("3648");
	private final ButtonGroup buttonGroupCameraElevation = new ButtonGroup();
	private final JRadioButton jRadioButtonCameraElevationOriginal = new JRadioButton("ポリラインの標高");
	private final JRadioButton jRadioButtonCameraElevationOffset = new JRadioButton("ポリラインの標高に加える(m)");
	private final JRadioButton jRadioButtonCameraElevationLevel = new JRadioButton("一定の標高(m)");
	private final JTextField jTextFieldCameraElevationOffset = new JTextField("50.0");
	private final JTextField jTextFieldCameraElevationLevel = new JTextField("100.0");
	private final JTextField jTextFieldDegreeRolling = new JTextField("0.0");
	private final JTextField jTextFieldDegreePitching = new JTextField("0.0");
	private final JTextField jTextFieldSamplingCount = new JTextField("2");
	private final JCheckBox jCheckBoxDisplayIntersectionPolyline = new JCheckBox("四角錐と地形の交線(撮影範囲)をチェック一覧に出す");
	private final JCheckBox jCheckBoxDisplayIntersectionPixel = new JCheckBox("１画素の撮影範囲をチェック一覧に出す");

	/**
	 * @param tabName 題
	 * @param appMediator AppMediator
	 */
	public DroneFlightPlan0Panel(String tabName, AppMediator appMediator) {
		this.tabName = tabName;
		this.appMediator = appMediator;
		this.droneFlightPlan0Process = new DroneFlightPlan0Process(this, tabName, appMediator);
		jbInit();
		updateIni(true);
	}

	/**
	 * パネルを入れた窓を出す。2度目からは同じ窓を出す。
	 * @param appMediator AppMediator
	 */
	public static void showDialog(AppMediator appMediator) {
		if (dialog == null) {
			dialog = new JDialog(appMediator.getLandFrame(), TAB_NAME, false);
			dialog.getContentPane().add(new DroneFlightPlan0Panel(TAB_NAME, appMediator));
			dialog.pack();
			dialog.setLocationRelativeTo(appMediator.getLandFrame());
		}
		dialog.setVisible(true);
	}

	private static JPanel titled(String title, java.awt.Component... component) {
		JPanel jPanel = new JPanel(new GridLayout(1, 0, 0, 0));
		jPanel.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		for (java.awt.Component c : component) {
			jPanel.add(c);
		}
		return jPanel;
	}

	private JButton button(String text, ActionListener actionListener) {
		JButton jButton = new JButton(text);
		jButton.addActionListener(actionListener);
		return jButton;
	}

	private void jbInit() {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout(0, 0));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		buttonGroupCameraElevation.add(jRadioButtonCameraElevationOriginal);
		buttonGroupCameraElevation.add(jRadioButtonCameraElevationOffset);
		buttonGroupCameraElevation.add(jRadioButtonCameraElevationLevel);
		jRadioButtonCameraElevationOffset.setSelected(true);
		jCheckBoxDisplayIntersectionPolyline.setSelected(true);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(titled("平面直角座標系番号(緯度経度の保存)", jComboBoxCoordSystemNumber));
		jPanelCenter.add(titled("焦点距離(mm)", jTextFieldFocalLength));
		jPanelCenter.add(titled("撮像素子の幅・高さ(mm)", jTextFieldFileW, jTextFieldFileH));
		jPanelCenter.add(titled("画素数 横・縦", jTextFieldPixelX, jTextFieldPixelY));
		JPanel jPanelElevation = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelElevation.setBorder(new TitledBorder(null, "カメラの標高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelElevation.add(jRadioButtonCameraElevationOriginal);
		jPanelElevation.add(new JPanel());
		jPanelElevation.add(jRadioButtonCameraElevationOffset);
		jPanelElevation.add(jTextFieldCameraElevationOffset);
		jPanelElevation.add(jRadioButtonCameraElevationLevel);
		jPanelElevation.add(jTextFieldCameraElevationLevel);
		jPanelCenter.add(jPanelElevation);
		jPanelCenter.add(titled("ローリング・ピッチング(度)", jTextFieldDegreeRolling, jTextFieldDegreePitching));
		jPanelCenter.add(titled("ポリラインの区間ごとのサンプリング数", jTextFieldSamplingCount));
		jPanelCenter.add(jCheckBoxDisplayIntersectionPolyline);
		jPanelCenter.add(jCheckBoxDisplayIntersectionPixel);
		add(jPanelCenter, BorderLayout.CENTER);

		JPanel jPanelSouth = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelSouth.add(button("表示", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (checkValid()) {
					updateIni(false);
					droneFlightPlan0Process.processDisplay0(tabName + " 表示");
				}
			}
		}));
		jPanelSouth.add(button("ヘルプ", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DroneFlightPlan0Panel");
			}
		}));
		jPanelSouth.add(button("飛行経路を保存 CSV(緯度経度)", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				droneFlightPlan0Process.processSavePolylineCsvBl();
			}
		}));
		jPanelSouth.add(button("飛行経路を保存 SHP(緯度経度)", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				droneFlightPlan0Process.processSavePolylineShpBl();
			}
		}));
		jPanelSouth.add(button("飛行経路を保存 KML", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				droneFlightPlan0Process.processSavePolylineKmlBl(true);
			}
		}));
		jPanelSouth.add(button("視野の四角錐を保存 KML", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				droneFlightPlan0Process.processSavePolylineKmlBl(false);
			}
		}));
		jPanelSouth.add(button("撮影範囲を保存 KML", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				droneFlightPlan0Process.processSaveBoundaryKmlBl();
			}
		}));
		jPanelSouth.add(button("撮影範囲を保存 LandXML", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				droneFlightPlan0Process.processSaveBoundaryLandXml();
			}
		}));
		add(jPanelSouth, BorderLayout.SOUTH);
	}

	/** isRead が true なら設定ファイルを読み込み、false なら設定ファイルへ保存する */
	void updateIni(boolean isRead) {
		DialogInit dialogInit = new DialogInit(tabName, "DroneFlightPlan0Panel");
		if (isRead) {
			dialogInit.readFile();
		}
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldFocalLength, "jTextFieldFocalLength", isRead);
		dialogInit.updateIni(jTextFieldFileW, "jTextFieldFileW", isRead);
		dialogInit.updateIni(jTextFieldFileH, "jTextFieldFileH", isRead);
		dialogInit.updateIni(jTextFieldPixelX, "jTextFieldPixelX", isRead);
		dialogInit.updateIni(jTextFieldPixelY, "jTextFieldPixelY", isRead);
		dialogInit.updateIni(jRadioButtonCameraElevationOriginal, "jRadioButtonCameraElevationOriginal", isRead);
		dialogInit.updateIni(jRadioButtonCameraElevationOffset, "jRadioButtonCameraElevationOffset", isRead);
		dialogInit.updateIni(jRadioButtonCameraElevationLevel, "jRadioButtonCameraElevationLevel", isRead);
		dialogInit.updateIni(jTextFieldCameraElevationOffset, "jTextFieldCameraElevationOffset", isRead);
		dialogInit.updateIni(jTextFieldCameraElevationLevel, "jTextFieldCameraElevationLevel", isRead);
		dialogInit.updateIni(jTextFieldDegreeRolling, "jTextFieldDegreeRolling", isRead);
		dialogInit.updateIni(jTextFieldDegreePitching, "jTextFieldDegreePitching", isRead);
		dialogInit.updateIni(jTextFieldSamplingCount, "jTextFieldSamplingCount", isRead);
		dialogInit.updateIni(jCheckBoxDisplayIntersectionPolyline, "jCheckBoxDisplayIntersectionPolyline", isRead);
		dialogInit.updateIni(jCheckBoxDisplayIntersectionPixel, "jCheckBoxDisplayIntersectionPixel", isRead);
		if (!isRead) {
			dialogInit.saveFile();
		}
	}

	/** 入力のチェック。数値でない欄があれば警告する */
	private boolean checkValid() {
		JTextField[] positive = { jTextFieldFocalLength, jTextFieldFileW, jTextFieldFileH, jTextFieldPixelX, jTextFieldPixelY,
			jTextFieldSamplingCount };
		for (JTextField jTextField : positive) {
			String text = jTextField.getText().trim();
			if (!StringUtil.isNumber(text) || StringUtil.parseDouble(text) <= 0.0) {
				JOptionPane.showMessageDialog(this, "焦点距離、撮像素子、画素数、サンプリング数は正の数値にしてください", tabName,
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		JTextField[] number = { jTextFieldCameraElevationOffset, jTextFieldCameraElevationLevel, jTextFieldDegreeRolling,
			jTextFieldDegreePitching };
		for (JTextField jTextField : number) {
			if (!StringUtil.isNumber(jTextField.getText().trim())) {
				JOptionPane.showMessageDialog(this, "カメラの標高、ローリング、ピッチングは数値にしてください", tabName,
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/** 平面直角座標系番号（1～19） */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** 焦点距離(mm) */
	double getFocalLength() {
		return StringUtil.parseDouble(jTextFieldFocalLength.getText().trim());
	}

	/** 撮像素子の幅(mm) */
	double getFileW() {
		return StringUtil.parseDouble(jTextFieldFileW.getText().trim());
	}

	/** 撮像素子の高さ(mm) */
	double getFileH() {
		return StringUtil.parseDouble(jTextFieldFileH.getText().trim());
	}

	/** 画素数 横 */
	double getPixelX() {
		return StringUtil.parseDouble(jTextFieldPixelX.getText().trim());
	}

	/** 画素数 縦 */
	double getPixelY() {
		return StringUtil.parseDouble(jTextFieldPixelY.getText().trim());
	}

	/** カメラの標高はポリラインの標高か */
	boolean isCameraElevationOriginal() {
		return jRadioButtonCameraElevationOriginal.isSelected();
	}

	/** カメラの標高はポリラインの標高に加えるか */
	boolean isCameraElevationOffset() {
		return jRadioButtonCameraElevationOffset.isSelected();
	}

	/** ポリラインの標高に加える高さ(m) */
	double getCameraElevationOffset() {
		return StringUtil.parseDouble(jTextFieldCameraElevationOffset.getText().trim());
	}

	/** カメラの標高は一定か */
	boolean isCameraElevationLevel() {
		return jRadioButtonCameraElevationLevel.isSelected();
	}

	/** 一定の標高(m) */
	double getCameraElevationLevel() {
		return StringUtil.parseDouble(jTextFieldCameraElevationLevel.getText().trim());
	}

	/** ローリング(度) */
	double getDegreeRolling() {
		return StringUtil.parseDouble(jTextFieldDegreeRolling.getText().trim());
	}

	/** ピッチング(度) 真下からの傾き */
	double getDegreePitching() {
		return StringUtil.parseDouble(jTextFieldDegreePitching.getText().trim());
	}

	/** ポリラインの区間ごとのサンプリング数 */
	int getSamplingCount() {
		return StringUtil.parseInt(jTextFieldSamplingCount.getText().trim());
	}

	/** １画素の撮影範囲をチェック一覧に出すか */
	boolean isDisplayIntersectionPixel() {
		return jCheckBoxDisplayIntersectionPixel.isSelected();
	}

	/** 四角錐と地形の交線(撮影範囲)をチェック一覧に出すか */
	boolean isDisplayIntersectionPolyline() {
		return jCheckBoxDisplayIntersectionPolyline.isSelected();
	}
}
