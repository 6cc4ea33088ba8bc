package ixdefen.main.dm;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogInit;

/**
 * 拡張DM化 Dialog
 */
class DMToExtendDmDialog extends DMDialogBase {
	private static final long serialVersionUID = 1L;

	private final int[][] directionCounts = new int[2][];
	private final int[][] annotationCounts = new int[2][];
	private final int[][] elemCounts = new int[2][];
	private JCheckBox jCheckBoxRotateDirection;
	private JTextField jTextFieldRotateDirection;
	private JRadioButton jRadioButtonRotateDirectionLeft;
	private JRadioButton jRadioButtonRotateDirectionRight;
	private JCheckBox jCheckBoxChangeFigure;
	private JTextField jTextFieldChangeFigure;
	private JTextField jTextFieldFigureKind0;
	private JTextField jTextFieldFigureKind1;
	private JCheckBox jCheckBoxContourAnnotation;
	private JTextField jTextFieldContourAnnotation;
	private JCheckBox jCheckBoxAnnotationTo73xx;
	private JTextField jTextFieldAnnotationTo73xx;
	private JTextField jTextFieldDistanceAnnotationTo73xx;
	private JCheckBox jCheckBoxAnnotationAlti;
	private JCheckBox jCheckBoxAnnotation2Point;
	private JTextField jTextFieldInputCsvFile;

	DMToExtendDmDialog(String menuName, int[] polylineCountA, int[] polylineCountB, int[] directionCountA,
			int[] directionCountB, int[] annotationCountA, int[] annotationCountB, int[] elemCountA, int[] elemCountB,
			boolean isExtendDm, LandFrame landFrame, AppMediator appMediator) {
		super(menuName, null, appMediator);
		setCounts(directionCountA, directionCountB, annotationCountA, annotationCountB, elemCountA, elemCountB,
				isExtendDm);
		build(null);
	}

	private void setCounts(int[] directionCountA, int[] directionCountB, int[] annotationCountA,
			int[] annotationCountB, int[] elemCountA, int[] elemCountB, boolean isExtendDm) {
		directionCounts[0] = directionCountA;
		directionCounts[1] = directionCountB;
		annotationCounts[0] = annotationCountA;
		annotationCounts[1] = annotationCountB;
		elemCounts[0] = elemCountA;
		elemCounts[1] = elemCountB;
		this.isExtendDm = isExtendDm;
	}

	@Override
	protected void createCenter(JPanel jPanelCenter) {
		jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));
		JPanel panel0 = titled(jPanelCenter, "方向(E6)", 1);
		jCheckBoxRotateDirection = check(panel0, "方向(E6)の方向を回転する", false);
		enableOnChange(jCheckBoxRotateDirection);
		jTextFieldRotateDirection = codeRow(jPanelCenter, "回転する方向(E6)の分類コード（カンマ区切り）", directionCounts);
		JPanel panel2 = titled(jPanelCenter, "回転", 2);
		ButtonGroup group2 = new ButtonGroup();
		jRadioButtonRotateDirectionLeft = radio(panel2, group2, "左周り90度", true);
		jRadioButtonRotateDirectionRight = radio(panel2, group2, "右周り90度", false);
		enableOnChange(jRadioButtonRotateDirectionLeft, jRadioButtonRotateDirectionRight);
		JPanel panel3 = titled(jPanelCenter, "図形区分", 1);
		jCheckBoxChangeFigure = check(panel3, "図形区分を変更する", false);
		enableOnChange(jCheckBoxChangeFigure);
		jTextFieldChangeFigure = codeRow(jPanelCenter, "図形区分を変更する分類コード（カンマ区切り）", elemCounts);
		jTextFieldFigureKind0 = fieldRow(jPanelCenter, "図形区分(変換元)", "0");
		jTextFieldFigureKind1 = fieldRow(jPanelCenter, "図形区分(変換先)", "1");
		JPanel panel7 = titled(jPanelCenter, "等高線注記", 1);
		jCheckBoxContourAnnotation = check(panel7, "等高線注記の分類コードを71##にする", false);
		enableOnChange(jCheckBoxContourAnnotation);
		jTextFieldContourAnnotation = codeRow(jPanelCenter, "等高線注記の分類コード（カンマ区切り）", annotationCounts);
		JPanel panel9 = titled(jPanelCenter, "標高点", 1);
		jCheckBoxAnnotationTo73xx = check(panel9, "注記の分類コード8173等を、図化機測定による標高点(分類コード=7312)等に変更する", false);
		enableOnChange(jCheckBoxAnnotationTo73xx);
		jTextFieldAnnotationTo73xx = codeRow(jPanelCenter, "標高の注記の分類コード（カンマ区切り）", annotationCounts);
		jTextFieldDistanceAnnotationTo73xx = fieldRow(jPanelCenter, "標高点を探す水平距離（メートル）", "5.0");
		JPanel panel12 = titled(jPanelCenter, "注記", 2);
		jCheckBoxAnnotationAlti = check(panel12, "注記(等高線数値と基準点等)の属性数値に標高値を記録する", false);
		jCheckBoxAnnotation2Point = check(panel12, "注記(E7)を点(E5)に変更する", false);
		enableOnChange(jCheckBoxAnnotationAlti, jCheckBoxAnnotation2Point);
		jTextFieldInputCsvFile = pathRow(jPanelCenter, "注記を点への変換対応表のCSVファイル（入力ファイル）", true, true, EXT_CSV);
	}

	@Override
	protected void updateIniFields(DialogInit dialogInit, boolean isRead) {
		dialogInit.updateIni(jCheckBoxRotateDirection, "jCheckBoxRotateDirection", isRead);
		dialogInit.updateIni(jTextFieldRotateDirection, "jTextFieldRotateDirection", isRead);
		dialogInit.updateIni(jRadioButtonRotateDirectionLeft, "jRadioButtonRotateDirectionLeft", isRead);
		dialogInit.updateIni(jRadioButtonRotateDirectionRight, "jRadioButtonRotateDirectionRight", isRead);
		dialogInit.updateIni(jCheckBoxChangeFigure, "jCheckBoxChangeFigure", isRead);
		dialogInit.updateIni(jTextFieldChangeFigure, "jTextFieldChangeFigure", isRead);
		dialogInit.updateIni(jTextFieldFigureKind0, "jTextFieldFigureKind0", isRead);
		dialogInit.updateIni(jTextFieldFigureKind1, "jTextFieldFigureKind1", isRead);
		dialogInit.updateIni(jCheckBoxContourAnnotation, "jCheckBoxContourAnnotation", isRead);
		dialogInit.updateIni(jTextFieldContourAnnotation, "jTextFieldContourAnnotation", isRead);
		dialogInit.updateIni(jCheckBoxAnnotationTo73xx, "jCheckBoxAnnotationTo73xx", isRead);
		dialogInit.updateIni(jTextFieldAnnotationTo73xx, "jTextFieldAnnotationTo73xx", isRead);
		dialogInit.updateIni(jTextFieldDistanceAnnotationTo73xx, "jTextFieldDistanceAnnotationTo73xx", isRead);
		dialogInit.updateIni(jCheckBoxAnnotationAlti, "jCheckBoxAnnotationAlti", isRead);
		dialogInit.updateIni(jCheckBoxAnnotation2Point, "jCheckBoxAnnotation2Point", isRead);
		dialogInit.updateIni(jTextFieldInputCsvFile, "jTextFieldInputCsvFile", isRead);
	}

	@Override
	protected void updateEnabled() {
		jTextFieldRotateDirection.setEnabled(jCheckBoxRotateDirection.isSelected());
		jTextFieldChangeFigure.setEnabled(jCheckBoxChangeFigure.isSelected());
		jTextFieldContourAnnotation.setEnabled(jCheckBoxContourAnnotation.isSelected());
		jTextFieldAnnotationTo73xx.setEnabled(jCheckBoxAnnotationTo73xx.isSelected());
		jTextFieldInputCsvFile.setEnabled(jCheckBoxAnnotation2Point.isSelected());
	}

	boolean isRotateDirection() {
		return jCheckBoxRotateDirection.isSelected();
	}

	int getRotateDirection(boolean[] selected) {
		return getCodes(jTextFieldRotateDirection, selected);
	}

	boolean isRotateDirectionLeft() {
		return jRadioButtonRotateDirectionLeft.isSelected();
	}

	boolean isRotateDirectionRight() {
		return jRadioButtonRotateDirectionRight.isSelected();
	}

	boolean isChangeFigure() {
		return jCheckBoxChangeFigure.isSelected();
	}

	int getChangeFigure(boolean[] selected) {
		return getCodes(jTextFieldChangeFigure, selected);
	}

	int getFigureKind0() {
		return getInt(jTextFieldFigureKind0);
	}

	int getFigureKind1() {
		return getInt(jTextFieldFigureKind1);
	}

	boolean isContourAnnotation() {
		return jCheckBoxContourAnnotation.isSelected();
	}

	int getContourAnnotation(boolean[] selected) {
		return getCodes(jTextFieldContourAnnotation, selected);
	}

	boolean isAnnotationTo73xx() {
		return jCheckBoxAnnotationTo73xx.isSelected();
	}

	int getAnnotationTo73xx(boolean[] selected) {
		return getCodes(jTextFieldAnnotationTo73xx, selected);
	}

	double getDistanceAnnotationTo73xx() {
		return getDouble(jTextFieldDistanceAnnotationTo73xx);
	}

	boolean isAnnotationAlti() {
		return jCheckBoxAnnotationAlti.isSelected();
	}

	boolean isAnnotation2Point() {
		return jCheckBoxAnnotation2Point.isSelected();
	}

	String getInputCsvFile() {
		return jTextFieldInputCsvFile.getText();
	}

	void initialize(int[] polylineCountA, int[] polylineCountB, int[] directionCountA, int[] directionCountB,
			int[] annotationCountA, int[] annotationCountB, int[] elemCountA, int[] elemCountB, boolean isExtendDm) {
		setCounts(directionCountA, directionCountB, annotationCountA, annotationCountB, elemCountA, elemCountB,
				isExtendDm);
		initialize();
	}
}
