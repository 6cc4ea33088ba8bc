/*
 * Modal-capable Swing dialog that picks which SIMA element groups (parcels, single points, routes,
 * longitudinal and cross-section results) to reference and which TIN options to use. The
 * constructor lays out the widgets, shows the caller's info text, packs, then restores saved
 * checkbox states through DialogInit keyed by the dialog title. The caller runs initialize to
 * enable only the available groups, shows the dialog, then checks isOK and reads the choices
 * through getOptions and the is* getters. A disabled checkbox always reads as off. OK stores the
 * current states before disposing; Cancel stores nothing.
 */
package ixdefen.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogInit;
import ixdefen.util.AppOpt;

public class TINCreateSimaDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * True only after OK. Both Cancel and initialize set it back to false, so a reused dialog must
	 * be re-initialized.
	 */
	private boolean isOK;
	private JCheckBox jCheckBoxSimaField = new JCheckBox();
	private JCheckBox jCheckBoxSimaPoint = new JCheckBox();
	private JCheckBox jCheckBoxSimaRoute = new JCheckBox();
	private JCheckBox jCheckBoxSimaVertical = new JCheckBox();
	private JCheckBox jCheckBoxSimaCross = new JCheckBox();
	private JCheckBox jCheckBoxUseSegment = new JCheckBox();
	private JCheckBox jCheckBoxDoVertical = new JCheckBox();
	private JCheckBox jCheckBoxListupOn = new JCheckBox();
	private JTextArea jTextArea1 = new JTextArea();
	private JPanel panelMain = new JPanel();
	private JPanel jPanelSouth = new JPanel();
	private JPanel jPanelCenter = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private JPanel jPanelOption = new JPanel();
	private TitledBorder titledBorder1;
	private JPanel jPanelData = new JPanel();
	private TitledBorder titledBorder2;
	private ButtonGroup buttonGroupObject = new ButtonGroup();
	private BorderLayout borderLayout1 = new BorderLayout();
	private GridLayout gridLayout1 = new GridLayout();
	private GridLayout gridLayout2 = new GridLayout();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	public TINCreateSimaDialog(JFrame owner, String title, boolean modal, String sInfo) {
		super(owner, title, modal);
		try {
			this.jbInit();
			this.initBeforePack(sInfo);
			this.pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs outside the try, so saved states are still restored if layout setup throws. It
		// also refreshes the enablement of the vertical-face checkbox.
		this.updateIni(true);
		// these option key types do not offer the list-up option
		switch(AppOpt.getOptKeyType()) {
		case 47:
		case 48:
		case 50:
			this.jCheckBoxListupOn.setEnabled(false);
			this.jPanelOption.remove(this.jCheckBoxListupOn);
			break;
		}
	}

	public TINCreateSimaDialog() {
		this(null, "", false, "");
	}
	/**
	 * Selections set here are only defaults, since updateIni(true) runs afterwards. The layout
	 * puts the info text at the top, the five data checkboxes above the three option checkboxes in
	 * the centre, and the buttons at the bottom.
	 */
	private void jbInit() throws Exception {
		this.titledBorder1 = new TitledBorder("");
		this.titledBorder2 = new TitledBorder("");
		this.panelMain.setLayout(this.borderLayout1);
		// Giving the read-only area the button background colour makes it look like a label. Its
		// placeholder text is replaced by initBeforePack.
		this.jTextArea1.setBackground(UIManager.getColor("Button.background"));
		this.jTextArea1.setEditable(false);
		this.jTextArea1.setText("jTextArea1");
		this.okButton.setText("OK");
		this.okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		this.cancelButton.setText("キャンセル");
		this.cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		this.jPanelCenter.setLayout(this.gridBagLayout1);
		this.jCheckBoxUseSegment.setSelected(true);
		this.jCheckBoxUseSegment.setText("地図データの線分を三角形の辺にする");
		// Toggling "use map segments as triangle edges" must re-run updateEnabled, because the
		// vertical-face option depends on it.
		this.jCheckBoxUseSegment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxUseSegment_actionPerformed(e);
			}
		});
		this.jCheckBoxDoVertical.setText("垂直な面がある");
		this.jPanelOption.setBorder(this.titledBorder1);
		this.jPanelOption.setLayout(this.gridLayout2);
		this.titledBorder1.setTitle("オプション");
		this.jPanelData.setBorder(this.titledBorder2);
		this.jPanelData.setLayout(this.gridLayout1);
		this.titledBorder2.setTitle("参照する３次元要素");
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.jCheckBoxSimaField.setSelected(true);
		this.jCheckBoxSimaField.setText("画地");
		this.jCheckBoxSimaPoint.setSelected(true);
		this.jCheckBoxSimaPoint.setText("単独点");
		this.jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		this.jCheckBoxSimaVertical.setSelected(true);
		this.jCheckBoxSimaVertical.setText("縦断成果");
		this.jCheckBoxSimaCross.setSelected(true);
		this.jCheckBoxSimaCross.setText("横断成果");
		this.jCheckBoxListupOn.setText("TIN上にのってない線をリストアップする");
		this.gridLayout1.setColumns(1);
		this.gridLayout1.setRows(5);
		this.jCheckBoxSimaRoute.setSelected(true);
		this.jCheckBoxSimaRoute.setText("路線");
		this.gridLayout2.setColumns(1);
		this.gridLayout2.setRows(3);
		this.jPanelData.add(this.jCheckBoxSimaField, null);
		this.jPanelData.add(this.jCheckBoxSimaPoint, null);
		this.jPanelData.add(this.jCheckBoxSimaRoute, null);
		this.jPanelData.add(this.jCheckBoxSimaVertical, null);
		this.jPanelData.add(this.jCheckBoxSimaCross, null);
		this.jPanelOption.add(this.jCheckBoxUseSegment, null);
		this.jPanelOption.add(this.jCheckBoxDoVertical, null);
		this.jPanelOption.add(this.jCheckBoxListupOn, null);
		// Both panels stretch in both directions with equal weight. The internal padding of 199
		// widens the data panel, and -10 shortens it.
		this.jPanelCenter.add(this.jPanelData,   new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 4, 0, 12), 199, -10));
		this.jPanelCenter.add(this.jPanelOption,   new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 4, 12, 12), 25, 0));
		this.jPanelSouth.add(this.okButton, null);
		this.jPanelSouth.add(this.cancelButton, null);
		this.panelMain.add(this.jTextArea1, BorderLayout.NORTH);
		this.panelMain.add(this.jPanelCenter, BorderLayout.CENTER);
		this.panelMain.add(this.jPanelSouth, BorderLayout.SOUTH);
		this.getContentPane().add(this.panelMain);
	}
	/**
	 * Has to run before pack so that the packed size fits the info text.
	 */
	public void initBeforePack(String sInfo){
		this.jTextArea1.setText(sInfo);
	}
	/**
	 * With flgSet true the file is read before the eight per-checkbox calls, and enablement is
	 * refreshed afterwards. With false the same eight checkboxes go through in the same order and
	 * the file is then saved.
	 */
	public void updateIni(boolean flgSet){
		DialogInit dlgIni = new DialogInit(this.getTitle());
		if(flgSet == true){
			dlgIni.readFile();
		}
		dlgIni.updateIni(this.jCheckBoxSimaField,    flgSet);
		dlgIni.updateIni(this.jCheckBoxSimaPoint,    flgSet);
		dlgIni.updateIni(this.jCheckBoxSimaRoute,    flgSet);
		dlgIni.updateIni(this.jCheckBoxSimaVertical, flgSet);
		dlgIni.updateIni(this.jCheckBoxSimaCross,    flgSet);
		dlgIni.updateIni(this.jCheckBoxUseSegment,    flgSet);
		dlgIni.updateIni(this.jCheckBoxDoVertical,    flgSet);
		dlgIni.updateIni(this.jCheckBoxListupOn,    flgSet);
		if(flgSet == false){
			dlgIni.saveFile();
		}else{
			this.updateEnabled();
		}
	}
	/**
	 * The vertical-face checkbox is enabled only while segment use is selected. Because getOptions
	 * checks isEnabled, OPTION_VERTICAL is never set without OPTION_USE_SEGMENT.
	 */
	private void updateEnabled(){
		if(this.jCheckBoxUseSegment.isSelected() == true){
			this.jCheckBoxDoVertical.setEnabled(true);
		}else{
			this.jCheckBoxDoVertical.setEnabled(false);
		}
	}
	/**
	 * Resets isOK and enables each data checkbox from its flag. For example, flgCbRouteEnabled
	 * false makes isRoute return false even if the route box stays ticked.
	 */
	public void initialize(
			boolean flgCbFieldEnabled,
			boolean flgCbPointEnabled,
			boolean flgCbRouteEnabled,
			boolean flgCbVerticalEnabled,
			boolean flgCbCrossEnabled
		){
		this.isOK = false;
		if(flgCbFieldEnabled == true){
			this.jCheckBoxSimaField.setEnabled(true);
		}else{
			this.jCheckBoxSimaField.setEnabled(false);
		}
		if(flgCbPointEnabled == true){
			this.jCheckBoxSimaPoint.setEnabled(true);
		}else{
			this.jCheckBoxSimaPoint.setEnabled(false);
		}
		if(flgCbRouteEnabled == true){
			this.jCheckBoxSimaRoute.setEnabled(true);
		}else{
			this.jCheckBoxSimaRoute.setEnabled(false);
		}
		if(flgCbVerticalEnabled == true){
			this.jCheckBoxSimaVertical.setEnabled(true);
		}else{
			this.jCheckBoxSimaVertical.setEnabled(false);
		}
		if(flgCbCrossEnabled == true){
			this.jCheckBoxSimaCross.setEnabled(true);
		}else{
			this.jCheckBoxSimaCross.setEnabled(false);
		}
		this.updateEnabled();
	}
	public boolean isOK(){
		return this.isOK;
	}
	/**
	 * Only sets options to true and never clears any, so retInfo keeps whatever it already held.
	 * Route, longitudinal and cross-section choices are not written here; callers read them with
	 * isRoute, isVertical and isCross.
	 */
	public void getOptions(TINCreateInfo retInfo){
		if(this.jCheckBoxSimaField.isEnabled() == true && this.jCheckBoxSimaField.isSelected() == true){
			retInfo.setOption(128, true);
		}
		if(this.jCheckBoxSimaPoint.isEnabled() == true && this.jCheckBoxSimaPoint.isSelected() == true){
			retInfo.setOption(64, true);
		}
		if(this.jCheckBoxUseSegment.isEnabled() == true && this.jCheckBoxUseSegment.isSelected() == true){
			retInfo.setOption(TINCreateInfo.OPTION_USE_SEGMENT, true);
		}
		if(this.jCheckBoxDoVertical.isEnabled() == true && this.jCheckBoxDoVertical.isSelected() == true){
			retInfo.setOption(TINCreateInfo.OPTION_VERTICAL, true);
		}
	}
	/**
	 * Like the other getters, this gives false for a disabled box regardless of its selection.
	 */
	public boolean isRoute(){
		if(this.jCheckBoxSimaRoute.isEnabled() == true){
			return this.jCheckBoxSimaRoute.isSelected();
		}else{
			return false;
		}
	}
	public boolean isVertical(){
		if(this.jCheckBoxSimaVertical.isEnabled() == true){
			return this.jCheckBoxSimaVertical.isSelected();
		}else{
			return false;
		}
	}
	public boolean isCross(){
		if(this.jCheckBoxSimaCross.isEnabled() == true){
			return this.jCheckBoxSimaCross.isSelected();
		}else{
			return false;
		}
	}
	public boolean isListupOn(){
		if(this.jCheckBoxListupOn.isEnabled() == true){
			return this.jCheckBoxListupOn.isSelected();
		}else{
			return false;
		}
	}
	/**
	 * Centres the dialog on the frame, then clamps it to the screen, so call it after pack.
	 * Example: a frame at (100,100) of size 800x600 and a dialog of 400x300 give (300,250). On a
	 * 1024-wide screen an x of 900 would be clamped to 624.
	 */
	public void setLocationToCenter(JFrame fe){
		Dimension dialogSize = this.getSize();
		Dimension frameSize = fe.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point loc = fe.getLocation();
		loc.translate(
		(frameSize.width - dialogSize.width) / 2,
		(frameSize.height - dialogSize.height) / 2);
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}
	/**
	 * Stores the checkbox states before disposing, so the next dialog with the same title starts
	 * from them.
	 */
	void okButton_actionPerformed(ActionEvent e) {
		this.updateIni(false);
		this.isOK = true;
		this.dispose();
	}

	/**
	 * The stored settings are left unchanged, but the getters still report the current checkbox
	 * states.
	 */
	void cancelButton_actionPerformed(ActionEvent e) {
		this.isOK = false;
		this.dispose();
	}

	void jCheckBoxUseSegment_actionPerformed(ActionEvent e) {
		this.updateEnabled();
	}
}
