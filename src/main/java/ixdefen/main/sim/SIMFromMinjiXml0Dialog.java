/*
 * Builds a modal dialog that lists the lot numbers about to be written to a SIMA common-format
 * (.sim) file, shows how many there are and asks for the output path. The constructor lays out the
 * controls and then loads the last saved path through DialogInit. The caller passes the lot list
 * to initialize, shows the dialog, and after it closes reads isOK and getSaveSim. OK checks the
 * path, saves it back through updateIni and sets isOK before disposing, while Cancel leaves isOK
 * false; the two settings buttons reuse updateIni with a user-chosen file instead of the default
 * one.
 */
package ixdefen.main.sim;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

public class SIMFromMinjiXml0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Result flag read by the caller after the modal dialog closes; only processButtonOk sets it
     * true, and initialize resets it so a reused dialog starts as not accepted.
     */
    private boolean isOK = false;
    	
    private AppMediator appMediator = null;
    
    
    /**
     * The title is set first because updateIni hands it to DialogInit and the settings file
     * choosers receive it too. A layout exception is only printed, so the dialog is still built
     * and the saved path is still loaded afterwards.
     */
    public SIMFromMinjiXml0Dialog(String title, AppMediator appMediator) {
        this.setTitle(title);
        this.appMediator = appMediator;
        try {
            jbInit();
            pack();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

		updateIni(true, null);
    }

	/**
	 * These panels, and the fields declared at the bottom of the class, are created by their
	 * initializers before the constructor body runs, so jbInit can use them wherever they are
	 * declared.
	 */
	private final JPanel jPanelMain = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JPanel jPanelCenter = new JPanel();

	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final BorderLayout bl_jPanelMain = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");

    private void jbInit() throws Exception {
        // Modal, so showing the dialog blocks the caller until dispose is called by OK, Cancel or
        // the close button.
        this.setModal(true);
        
        jTextArea.setEditable(false);
        jScrollPanel.setViewportView(jTextArea);

        this.jButtonOk.setText("OK");
        jButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });
        this.jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);


		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		this.jPanelSouth.add(jButtonOk, null);
		this.jPanelSouth.add(jButtonCancel, null);
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SIMFromMinjiXml0Dialog");
			}
		});

			getContentPane().setLayout(new BorderLayout(0, 0));
			jPanelCenterCenter.setBorder(new TitledBorder(null, "地番", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			jPanelCenterCenter.setLayout(new BorderLayout(0, 0));

			jPanelCenter.setLayout(new BorderLayout(0, 0));
			
			// Three rows in one column: the count label, an empty spacer label and the output-file
			// panel added below.
			jPanelCenterSouth.setLayout(new GridLayout(3, 0, 0, 0));
			jPanelCenterSouth.add(jLabelCountLotNumber);
			jPanelCenterSouth.add(jLabelSpace1);

			jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
			jPanelCenterCenter.add(jScrollPanel, BorderLayout.CENTER);
			jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);

			jPanelSaveSimTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SIMA共通フォーマットファイル(.sim)　出力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanelCenterSouth.add(jPanelSaveSimTxt);
				jPanelSaveSimTxt.setLayout(new BorderLayout());
				jTextFieldSaveSim.setHorizontalAlignment(SwingConstants.LEFT);
				jPanelSaveSimTxt.add(jTextFieldSaveSim, BorderLayout.CENTER);
				jButtonSaveSim.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						//テキストボックスに選択したファイル名を表示する
						DialogSave.selectSaveSim(true, jTextFieldSaveSim, appMediator.getLandFrame());
					}
				});
				jButtonSaveSim.setText("選択...");
				jPanelSaveSimTxt.add(jButtonSaveSim, BorderLayout.EAST);

			jPanelSouth.add(jButtonHelp);

		jPanelMain.setLayout(bl_jPanelMain);
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);

		this.getContentPane().add(jPanelMain);
	}

	//Ini読み込み、保存をする
	public void updateIni(boolean isRead, File file) {
		// Reads or writes the output path in one sequence: on read the settings are loaded first
		// (default location when file is null, otherwise the chosen path) before the field is
		// synced; on write the field is synced first and only then saved, so the file holds the
		// current text.
		DialogInit init = new DialogInit(this.getTitle());
		if(isRead){
			if(file == null)			//INIファイルを開く
				init.readFile();
			else						//ファイル選択ダイアログで選ばれたファイルパスを読み込む
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());

		}

		//以降、読み込みと保存を実行する
		init.updateIni(this.jTextFieldSaveSim, "jTextFieldSaveSim", isRead);

		//保存であった場合はここで、保存（ini作成)を実行する
		if (!isRead) 
		{
			if(file == null)
				init.saveFile();
			else
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		else
			updateEnabled();
	}

	//地番の一覧と出力件数を表示する
    public void initialize(String[] stringLotNumber) {
    	// Builds one line per entry; a null or empty entry becomes the placeholder and is logged
    	// with its index. For example {"12-3", null} gives "12-3\n(なし)\n" and a count of 2, so
    	// placeholder entries are counted too. A null array leaves the area empty and shows a
    	// count of 0.
    	String strLot = "";
        if(stringLotNumber != null && stringLotNumber.length > 0) 
        {
    		for(int i=0; i<stringLotNumber.length; i++)
    		{
    			//地番の取得。もし地番の情報がなければ一応警告を出す。
    			String strLotNull = "(なし)";
    			if(stringLotNumber[i] != null && stringLotNumber[i].length() > 0)
    				strLot += stringLotNumber[i];
    			else{
    				strLot += strLotNull;
    				ErrorLog.println("SIMFromMinjiXml0Dialog::initialize stirngLotNumber is null for i i= "+i);
    			}
    			strLot += "\n";
    		}
        }
	    jTextArea.setText(strLot);
        this.jLabelCountLotNumber.setText("合計 " + (stringLotNumber == null ? 0 : stringLotNumber.length) + " 筆を出力します");
        // Resets the result so that reusing this dialog for another run does not report the
        // previous OK.
        isOK = false;
        updateEnabled();
    }

    private void updateEnabled() {
	}

	private boolean checkValues() {
		//保存先ファイルについての確認
		if (!SwingUtil.checkString(this.getTitle(), "SIMA共通フォーマットファイル(.sim)　出力ファイル", jTextFieldSaveSim)) {
			return false;
		}
		return true;
    }

    public boolean isOK() {
        return this.isOK;
    }

    
    String getSaveSim(){
    	return jTextFieldSaveSim.getText();
    }

	/**
	 * Centres the dialog over the parent, then clamps it inside the screen. Example: parent at
	 * (100, 50) sized 800x600 and dialog 400x300 gives (300, 200); on a 1920-pixel-wide screen a
	 * parent at x 1700 would give 1900, clamped to 1920 - 400 = 1520.
	 */
	void setLocationToCenter(JFrame parentFrame) {
		Dimension dm = this.getSize(); // 自分の大きさを取得
		Dimension parentDm = parentFrame.getSize(); // 親の大きさを取得
		Dimension screenDm = this.getToolkit().getScreenSize(); // スクリーンの大きさを取得

		Point point = parentFrame.getLocation(); // 親の座標を取得
		point.translate((parentDm.width - dm.width) / 2,
				(parentDm.height - dm.height) / 2); // 親の中心に配置

		point.x = Math.max(0, Math.min(point.x, screenDm.width
				- this.getSize().width)); // はみ出し処理
		point.y = Math.max(0, Math.min(point.y, screenDm.height
				- this.getSize().height)); // はみ出し処理

		this.setLocation(point.x, point.y);
	}

	// ボタン処理：OK
	private void processButtonOk() {
		// Validation runs before anything is saved, so a path rejected by checkValues is not
		// written to the settings; isOK is set before dispose so the blocked caller sees it as
		// soon as its modal call returns.
		if (!checkValues())
	        	return;
		
		updateIni(false,null);
		isOK = true;
		this.dispose();
	}

	// ボタン処理：キャンセル
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}


	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, and nothing is saved.
		File file = DialogInit.getFileSave(getTitle(),this);
			
		if (file != null){				//ファイルを選択したならば、保存を行う
			updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		// After a chosen file is loaded, the text field shows the path stored in it.
		File file = DialogInit.getFileOpen(getTitle(),this);
			
		if (file != null){
			updateIni(true, file);
		}
	}
	private final JButton jButtonSaveSim = new JButton();
	private final JTextField jTextFieldSaveSim = new JTextField();
	private final JPanel jPanelSaveSimTxt = new JPanel();
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JTextArea jTextArea = new JTextArea();
	private final JScrollPane jScrollPanel = new JScrollPane();
	private final JLabel jLabelCountLotNumber = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
}
