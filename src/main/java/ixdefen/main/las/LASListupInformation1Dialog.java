package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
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
 * LASListupInformation1Dialog
 */
class LASListupInformation1Dialog extends JDialog {
	/**
	 * Modal dialog that collects an input LAS folder path and an output CSV path. Callers read
	 * them through getOpenLas and getSaveCsv once isOK reports true.
	 */
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;

	private boolean isOK;
	private AppMediator appMediator;

	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");

	

	/**
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param openIni 設定ファイル null=デフォルト
	 * @param appMediator アプリケーション
	 */
	LASListupInformation1Dialog(String menuName, String classNameAction, File openIni, AppMediator appMediator) {
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			// Components must exist before updateIni writes into the text fields. A layout
			// exception is only printed, so the saved settings still load.
			jbInit();	
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// A null openIni loads the default settings for this menu.
		updateIni(true, openIni);
	}
	
	
	

	private void jbInit() throws Exception {
		// Rows are fixed at three and columns grow as needed. The add order below gives the rows
		// from top to bottom: LAS panel, spacer label, CSV panel.
		jPanelCenter.setLayout(new GridLayout(
			3, 0, 0, 0));
	    jButtonOK.setText("OK");
	    jButtonOK.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	    	  processButtonOK();
	      }
	    });
	    jButtonCancel.setText("キャンセル");
	    jButtonCancel.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	    	  processButtonCancel();
	      }
	    });
	    
	    // Callers read isOK right after setVisible(true), which relies on this call blocking until
	    // dispose.
	    this.setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenLas.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(false, jTextFieldOpenLas, 0, appMediator.getLandFrame());
		    }
		});
		jButtonOpenLas.setText("選択...");

		jPanelCenter.add(jPanelOpenLas);
		
	    jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder(
	            "TitledBorder.border"), "LAS(.las)ファイル（入力フォルダ）",
	            TitledBorder.LEADING,
	            TitledBorder.TOP,
	            null,
	            new Color(0, 0, 0)));
	    jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		
		jButtonHelp.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	    	  DialogHelp.processHelp("LASListupInformation1Dialog");
	      }
	    });
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);

		
		// Empty label that only fills the middle grid row.
		jPanelCenter.add(jLabelSpace0);
		
		// .CSVファイル
	    jPanelSaveCsv.setBorder(new TitledBorder(
	    	UIManager.getBorder(
	            "TitledBorder.border"),
	        	"ポイント情報の一覧のCSVファイル（出力ファイル）",
	            TitledBorder.LEADING,
	            TitledBorder.TOP,
	            null,
	            new Color(0, 0, 0)));
	    jPanelSaveCsv.setLayout(new BorderLayout());
	    jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
	    jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
	    jButtonSaveCsv.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	    	  DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
	      }
	    });
	    jButtonSaveCsv.setText("選択...");
	    jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
	    
	    jPanelCenter.add(jPanelSaveCsv);
	    
	    getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}
	
	
	/**
	 * 設定ファイルからの入力
	 * or
	 * 設定ファイルへの出力<br>
	 * 
	 * @param read 
	 * <pre>
	 * true :読み込み(Ini-->Form)
	 *    false:書き込み(Form-->ini)
	 *    </pre>
	 * @param openIni 対象のIniFile
	 * <pre>
	 * null のとき、デフォルト
	 * 指定があるときはこのiniFileを使う</pre>
	 */
	void updateIni(boolean read, File openIni) {
		// A fresh DialogInit is created on each call, keyed by menuName and classNameAction.
		DialogInit ini = new DialogInit(menuName, classNameAction);
		
		// Reading from the file must come before the field updates so the fields receive the file
		// values. Writing comes after, once the fields have been copied in.
		if(read) {
			if(openIni == null) {
				ini.readFile();
			}
			else {
				ini.readFile(openIni.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}
		
		// These key strings are the names stored in settings files. Renaming them stops existing
		// files from filling the fields.
		ini.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", read);
		ini.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", read);

		if(!read) {
			if(openIni == null) {
				ini.saveFile();
			}
			else {
				ini.saveFile(openIni.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}
		else {
			updateEnabled();
		}
	}
	
	
	private void updateEnabled() {
	}
	    
	    
	void initialize() {
		// Resets the result so a reused dialog closed any way other than OK reports false.
		isOK = false;
	}
	
	boolean isOK() {
		return isOK;
	}
	
	
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}
	

	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}
	
	
	/**
	 * @return okのときtrue
	 */
	private boolean checkValid() {
		// Only the input path is required. An empty CSV path passes here.
		if(!SwingUtil.checkString(menuName,
			"入力ファイルまたはフォルダ", jTextFieldOpenLas)) {
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * 親に対して、
	 * センターの位置にダイアログを配置
	 * 
	 * @param parentFrame 親フレーム
	 */
	void setLocationToCenter(JFrame parentFrame) {
		Dimension dlgSize = getSize();
		Dimension frmSize = parentFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
	
		Point pos = parentFrame.getLocation();
		// Centers on the parent. For example, a frame at (100,100) sized 800x600 and a dialog
		// sized 400x300 give (300,250).
		pos.translate(
			(frmSize.width - dlgSize.width) / 2,
			(frmSize.height - dlgSize.height) / 2);
		// Clamps to the screen. A dialog larger than the screen gets 0, so its top-left corner
		// stays visible.
		pos.x = Math.max(0, Math.min(pos.x, screenSize.width - getSize().width));
		pos.y = Math.max(0, Math.min(pos.y, screenSize.height - getSize().height));
	
		setLocation(pos.x, pos.y);
	}
	
	
	private void processButtonOK() {
		if(!checkValid()) {
			return;
		}

		// Saves the current fields to the default settings before closing, so the next opening
		// shows them.
		updateIni(false, null);
		
		isOK = true;
		dispose();
	}
	
	
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}
	
	private void processButtonInitSave() {
		// A null file leaves the fields and the settings unchanged.
		File iniFile = DialogInit.getFileSave(menuName, this);
		if(iniFile != null) {
			updateIni(false, iniFile);
		}
	}

	private void processButtonInitOpen() {
		File iniFile = DialogInit.getFileOpen(menuName, this);
		if(iniFile != null) {
			updateIni(true, iniFile);
		}
	}
	

}
