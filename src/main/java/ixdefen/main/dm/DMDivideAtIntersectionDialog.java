/*
 * Modal dialog that collects two comma-separated lists of class codes: target lines to be split
 * and reference lines that split them. The text fields are the authoritative selection, and
 * getClassCodeTar/getClassCodeRef turn them into boolean arrays. Each field has a select button
 * that opens an ElemSelectDialog and rewrites the field from its choices. Settings are kept
 * through DialogInit under the dialog title: loaded at construction and on "設定を開く", saved on OK
 * and on "設定を保存". The action shows the dialog, waits for it to close, checks isOK and then reads
 * the two code lists.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

public class DMDivideAtIntersectionDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Per-class-code counts of 2D and 3D elements, passed on to the selection dialogs; replaced on
	 * each initialize.
	 */
	private int[] count2D;
	private int[] count3D;
	private boolean isExtendDm;
	private JFrame jFrame;
	private AppMediator appMediator;
	/**
	 * Set only by OK; cleared by initialize and Cancel, so closing the window any other way reads
	 * as cancelled.
	 */
	private boolean isOK;
	private ElemSelectDialog elemSelectDialogTar;
	private ElemSelectDialog elemSelectDialogRef;
	private JTextField jTextFieldClassCodeTar;
	private JTextField jTextFieldClassCodeRef;

	/**
	 * Builds the widgets only; appMediator, jFrame and the counts stay null until the titled
	 * constructor fills them.
	 */
	public DMDivideAtIntersectionDialog() {
		JPanel jPanel = new JPanel();
		getContentPane().add(jPanel, BorderLayout.CENTER);
		jPanel.setLayout(new GridLayout(2, 1, 0, 0));
		
		JPanel panelTar = new JPanel();
		panelTar.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象の線(E2)の分類コード", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanel.add(panelTar);
		panelTar.setLayout(new BorderLayout(0, 0));
		
		jTextFieldClassCodeTar = new JTextField();
		// Default target codes; a saved setting loaded by updateIni can replace them.
		jTextFieldClassCodeTar.setText("7101,7102,7103,7104,7105,7106,7107,7108");
		panelTar.add(jTextFieldClassCodeTar, BorderLayout.CENTER);
		jTextFieldClassCodeTar.setColumns(10);
		
		JButton jButton = new JButton("選択");
		jButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectClassCodeTar();
			}
		});
		panelTar.add(jButton, BorderLayout.EAST);
		
		JPanel panelRef = new JPanel();
		panelRef.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照の線(E2)の分類コード", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanel.add(panelRef);
		panelRef.setLayout(new BorderLayout(0, 0));
		
		jTextFieldClassCodeRef = new JTextField();
		// Default reference code; also replaceable from saved settings.
		jTextFieldClassCodeRef.setText("7521");
		jTextFieldClassCodeRef.setColumns(10);
		panelRef.add(jTextFieldClassCodeRef, BorderLayout.CENTER);
		
		JButton jButtonSelectRef = new JButton("選択");
		jButtonSelectRef.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectClassCodeRef();
			}
		});
		panelRef.add(jButtonSelectRef, BorderLayout.EAST);
		

		// ＯＫキャンセルヘルプボタン
		JPanel jPanelOkCancelHelp = new JPanel();
		getContentPane().add(jPanelOkCancelHelp, BorderLayout.SOUTH);
		// FlowLayout alignment 1 is FlowLayout.CENTER.
		jPanelOkCancelHelp.setLayout(new FlowLayout(1, 5, 5));

		JButton jButtonOK = new JButton();
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonOK.setText("OK");
		jPanelOkCancelHelp.add(jButtonOK);

		JButton jButtonCancel = new JButton();
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonCancel.setText("キャンセル");
		jPanelOkCancelHelp.add(jButtonCancel);

		JButton jButtonInitSave = new JButton();
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelOkCancelHelp.add(jButtonInitSave);

		JButton jButtonInitOpen = new JButton();
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelOkCancelHelp.add(jButtonInitOpen);

		JButton jButtonHelp = new JButton();
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMDivideAtIntersectionDialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelOkCancelHelp.add(jButtonHelp);
	}

	public DMDivideAtIntersectionDialog(String title,int[] count2D,int[] count3D,boolean isExtendDm,
			AppMediator appMediator) {
		// this() must run first so the text fields exist. The title must be set before updateIni,
		// which keys DialogInit by getTitle(). The counts must be set before updateIni, which
		// passes them to the ElemSelectDialogs.
		this();
		setTitle(title);
		
		this.appMediator = appMediator;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		jFrame = appMediator.getLandFrame();
		this.appMediator = appMediator;

		// Modal with dispose on close: setVisible(true) in the action blocks until OK, Cancel or
		// the window closes. The disposed dialog can be shown again later.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);

		// iniファイルを読み込み、各ウィジットに設定
		updateIni(true,null);
		Chk.wrt("DMDivideAtIntersectionDialog::DMDivideAtIntersectionDialog menuName=" + title);

	}

	/**
	 * With isLoad the file, or the default file when null, is read into the text fields and
	 * selection arrays, and both selection dialogs are rebuilt from the loaded selections. Without
	 * isLoad the fields and their parsed code arrays are written out instead.
	 */
	private void updateIni(boolean isLoad,File file){ 
		DialogInit dialogInit = new DialogInit(getTitle());
		if ( isLoad ){
			if ( file == null ){
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(),appMediator.getLandReport());
			}
		}

		dialogInit.updateIni(jTextFieldClassCodeTar,"jTextFieldClassCodeTar",isLoad);
		dialogInit.updateIni(jTextFieldClassCodeRef,"jTextFieldClassCodeRef",isLoad);

		if ( !isLoad ){
			boolean[] selectedTar = new boolean[10000];
			boolean[] selectedRef = new boolean[10000];
			// An array is saved only when its field yields at least one valid code.
			if ( getClassCodeTar(selectedTar) > 0 ){
				dialogInit.updateIni(selectedTar,"classCodeTar",isLoad);
			}
			if ( getClassCodeRef(selectedRef) > 0 ){
				dialogInit.updateIni(selectedRef,"classCodeRef",isLoad);
			}

			if ( file == null ){
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(),appMediator.getLandReport());
			}
		} else {
			boolean[] selectedTar = new boolean[10000];
			boolean[] selectedRef = new boolean[10000];
			dialogInit.updateIni(selectedTar,"classCodeTar",true);
			dialogInit.updateIni(selectedRef,"classCodeRef",true);
			
			// Opening a settings file runs this branch again, so both selection dialogs are
			// replaced with ones reflecting the loaded codes.
			elemSelectDialogTar = new ElemSelectDialog(3,getTitle());
			elemSelectDialogTar.initialize(count2D,count3D,selectedTar,isExtendDm);
			elemSelectDialogTar.pack();
			elemSelectDialogTar.setLocationToCenter(jFrame);
			elemSelectDialogRef = new ElemSelectDialog(3,getTitle());
			elemSelectDialogRef.initialize(count2D,count3D,selectedRef,isExtendDm);
			elemSelectDialogRef.pack();
			elemSelectDialogRef.setLocationToCenter(jFrame);
			updateEnabled();
		}
	}
	private void updateEnabled(){
	}

	/**
	 * Called before each showing; it updates the counts and clears isOK but leaves the typed codes
	 * untouched.
	 */
	void initialize(int[] count2D,int[] count3D,boolean isExtendDm) {
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		isOK = false;
	}
	
	/**
	 * Only the target field is checked here; an empty reference list is caught later by the
	 * action's warning.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(getTitle(),"分類コード", jTextFieldClassCodeTar )){
			return false;
		}
		return true;
	}

	boolean isOK() {
		return isOK;
	}

	/**
	 * Clears selected, then marks every integer entry within 0..selected.length-1 and returns how
	 * many entries were accepted. Non-integers and out-of-range numbers are logged and skipped.
	 * Duplicates count each time: "7101,x,20000,7101" marks 7101 and returns 2.
	 */
	int getClassCodeTar(boolean[] selected) {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		String string0 = jTextFieldClassCodeTar.getText();
		if (string0 == null || string0.length() == 0) {
			return 0;
		}

		String[] string = StringUtil.parseCommaToString(string0);
		if (string == null || string.length == 0) {
			ErrorLog
					.println("DMDivideAtIntersectionDialog::getClassCodeTar string0=["
							+ string0 + "]");
			return 0;
		}
		int number;
		int count = 0;
		for (int i = 0; i < string.length; i++) {
			if (StringUtil.isInsideInteger(string[i])) {
				number = StringUtil.parseInt(string[i]);
				if (0 <= number && number < selected.length) {
					selected[number] = true;
					count++;
				} else {
					ErrorLog
							.println("DMDivideAtIntersectionDialog::getClassCodeTar number=["
									+ number + "] string0=[" + string0 + "]");
				}
			} else {
				ErrorLog
						.println("DMDivideAtIntersectionDialog::getClassCodeTar not integer ["
								+ string[i] + "] string0=[" + string0 + "]");
			}
		}
		return count;
	}
	/**
	 * Same parsing as getClassCodeTar, applied to the reference field.
	 */
	int getClassCodeRef(boolean[] selected) {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		String string0 = jTextFieldClassCodeRef.getText();
		if (string0 == null || string0.length() == 0) {
			return 0;
		}

		String[] string = StringUtil.parseCommaToString(string0);
		if (string == null || string.length == 0) {
			ErrorLog
					.println("DMDivideAtIntersectionDialog::getClassCodeRef string0=["
							+ string0 + "]");
			return 0;
		}
		int number;
		int count = 0;
		for (int i = 0; i < string.length; i++) {
			if (StringUtil.isInsideInteger(string[i])) {
				number = StringUtil.parseInt(string[i]);
				if (0 <= number && number < selected.length) {
					selected[number] = true;
					count++;
				} else {
					ErrorLog
							.println("DMDivideAtIntersectionDialog::getClassCodeRef number=["
									+ number + "] string0=[" + string0 + "]");
				}
			} else {
				ErrorLog
						.println("DMDivideAtIntersectionDialog::getClassCodeRef not integer ["
								+ string[i] + "] string0=[" + string0 + "]");
			}
		}
		return count;
	}

	/**
	 * Centers over the frame, then clamps so the dialog stays on screen. Example: a 800x600 frame
	 * at (100,100) with a 400x200 dialog gives (300,300); if that puts the right edge past the
	 * screen width, x is pulled back to screen width minus dialog width, but never below 0.
	 */
	void setLocationToCenter(JFrame jFrame) {
		Dimension dialogSize = getSize();
		Dimension frameSize = jFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();

		Point location = jFrame.getLocation();
		location.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);

		location.x = Math.max(0, Math.min(location.x, screenSize.width
				- getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height
				- getSize().height));

		setLocation(location.x, location.y);
	}

	/**
	 * On failed validation the dialog stays open. Otherwise the codes are saved to the default
	 * settings and isOK is set before dispose releases the waiting caller.
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false,null);
		isOK = true;
		this.dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}

	/**
	 * A null file means the chooser was cancelled; nothing is saved.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(getTitle(),this);
		if ( file != null ){
			updateIni(false,file);
		}
	}
	/**
	 * Loading replaces both text fields and rebuilds the selection dialogs.
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(),this);
		if ( file != null ){
			updateIni(true,file);
		}
	}

	/**
	 * The selection dialog gets the current counts; after it closes its choices overwrite the
	 * field as an ascending comma list. For example, picking 7102 and 7101 gives "7101,7102", and
	 * picking nothing empties the field.
	 */
	private void processSelectClassCodeTar() {
		if (elemSelectDialogTar == null) {
			ErrorLog.println("DMOrderBatchDialog null elemSelectDialogTar");
			return;
		}
		elemSelectDialogTar.initialize(count2D, count3D, isExtendDm);
		elemSelectDialogTar.setVisible(true);
		boolean[] selected = new boolean[10000];
		elemSelectDialogTar.getSelectedCode(selected);

		String string0 = "";
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				if (string0.length() == 0) {
					string0 += i;
				} else {
					string0 += "," + i;
				}
			}
		}
		jTextFieldClassCodeTar.setText(string0);
	}

	/**
	 * Same flow as the target selector, writing into the reference field.
	 */
	private void processSelectClassCodeRef() {
		if (elemSelectDialogRef == null) {
			ErrorLog.println("DMOrderBatchDialog null elemSelectDialogRef");
			return;
		}
		elemSelectDialogRef.initialize(count2D, count3D, isExtendDm);
		elemSelectDialogRef.setVisible(true);
		boolean[] selected = new boolean[10000];
		elemSelectDialogRef.getSelectedCode(selected);

		String string0 = "";
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				if (string0.length() == 0) {
					string0 += i;
				} else {
					string0 += "," + i;
				}
			}
		}
		jTextFieldClassCodeRef.setText(string0);
	}
}
