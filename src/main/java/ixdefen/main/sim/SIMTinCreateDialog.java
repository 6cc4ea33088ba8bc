/*
 * Builds a modal dialog for choosing which SIMA three-dimensional elements feed a TIN build and
 * how the triangles are formed. The caller enables the element check boxes through initialize,
 * shows the dialog, and after it closes reads isOK, then getOptions to fill a TINCreateInfo and
 * isRoute, isVertical, isCross and isListupOn for the rest. Every check box state is loaded from
 * the default settings when the dialog is built and saved back when OK is pressed, through
 * updateIni, which the settings buttons also call with a chosen file. updateEnabled keeps the
 * vertical-face option usable only while the map-segment option is selected.
 */
package ixdefen.main.sim;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.tin.TINCreateInfo;

public class SIMTinCreateDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private boolean isOK = false;
    	
    private AppMediator appMediator = null;
    
    /**
     * Settings are read before the list-up check box is taken off the option panel, so its saved
     * value is still loaded into the hidden box and written back by updateIni.
     */
    public SIMTinCreateDialog(String title, AppMediator appMediator) {
    	this.setModal(true);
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

		this.jPanelOption.remove(jCheckBoxListupOn);
    }

	/**
	 * Five element check boxes for the data panel, all selected by default; initialize decides
	 * which are enabled.
	 */
	private final JCheckBox jCheckBoxSimaField = new JCheckBox();
	private final JCheckBox jCheckBoxSimaPoint = new JCheckBox();
	private final JCheckBox jCheckBoxSimaRoute = new JCheckBox();
	private final JCheckBox jCheckBoxSimaVertical = new JCheckBox();
	private final JCheckBox jCheckBoxSimaCross = new JCheckBox();
	/**
	 * Triangle-building options; UseSegment starts selected and DoVertical follows its state
	 * through updateEnabled.
	 */
	private final JCheckBox jCheckBoxUseSegment = new JCheckBox();
	private final JCheckBox jCheckBoxDoVertical = new JCheckBox();
	private final JCheckBox jCheckBoxListupOn = new JCheckBox();
	private final JPanel panelMain = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JPanel jPanelCenter = new JPanel();

	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelData = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final GridLayout gridLayout1 = new GridLayout();

	private final GridLayout gridLayout2 = new GridLayout();
	private final GridBagLayout gridBagLayout1 = new GridBagLayout();

	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");

    private void jbInit() throws Exception {
        panelMain.setLayout(borderLayout1);
        this.jButtonOk.setText("OK");
        jButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });
        this.jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });
		jPanelCenter.setLayout(gridBagLayout1);
		jCheckBoxUseSegment.setSelected(true);
		jCheckBoxUseSegment.setText("地図データの線分を三角形の辺にする");
		// UseSegment calls updateEnabled on every click so DoVertical is enabled or disabled at
		// once, not only on initialize or settings load.
		jCheckBoxUseSegment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxDoVertical.setText("垂直な面がある");
		jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOption.setLayout(gridLayout2);
		jPanelData.setBorder(new TitledBorder(null, "参照する３次元要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelData.setLayout(gridLayout1);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        jCheckBoxSimaField.setSelected(true);
        jCheckBoxSimaField.setText("画地");
        jCheckBoxSimaPoint.setSelected(true);
        jCheckBoxSimaPoint.setText("単独点");
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
        jCheckBoxSimaVertical.setSelected(true);
        jCheckBoxSimaVertical.setText("縦断成果");
        jCheckBoxSimaCross.setSelected(true);
        jCheckBoxSimaCross.setText("横断成果");
        jCheckBoxListupOn.setText("TIN上にのってない線をリストアップする");
        // Five rows for the five element boxes and three rows for the option boxes, each in a
        // single column.
        gridLayout1.setColumns(1);
		gridLayout1.setRows(5);
		jCheckBoxSimaRoute.setSelected(true);
		jCheckBoxSimaRoute.setText("路線");
		gridLayout2.setColumns(1);
		gridLayout2.setRows(3);
		jPanelData.add(jCheckBoxSimaField, null);
		jPanelData.add(jCheckBoxSimaPoint, null);
		jPanelData.add(jCheckBoxSimaRoute, null);
        jPanelData.add(jCheckBoxSimaVertical, null);
        jPanelData.add(jCheckBoxSimaCross, null);
		jPanelOption.add(jCheckBoxUseSegment, null);
		jPanelOption.add(jCheckBoxDoVertical, null);
		jPanelOption.add(jCheckBoxListupOn, null);
		// The data panel takes row 0 and the option panel row 1 of the grid bag; both stretch with
		// equal weights, and the internal padding adds 199 pixels to the data panel's width and
		// takes 10 from its height.
		jPanelCenter.add(jPanelData, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 4, 0, 12), 199, -10));
		jPanelCenter.add(jPanelOption, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 4, 12, 12), 25, 0));
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
		panelMain.add(jPanelCenter, BorderLayout.CENTER);
		panelMain.add(jPanelSouth, BorderLayout.SOUTH);
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SIMTinCreateDialog");
			}
		});

		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(panelMain);
    }

	//Ini読み込み、保存をする
	public void updateIni(boolean isRead, File file) {
		// All eight check boxes go through DialogInit in both directions under their own field
		// names; on read the file is loaded before the boxes are synced, on write the boxes are
		// synced before the file is saved. Only the read path refreshes the enabled states, since
		// loaded selections can change UseSegment.
		DialogInit init = new DialogInit(this.getTitle());
		if(isRead){
			if(file == null)			//INIファイルを開く
				init.readFile();
			else						//ファイル選択ダイアログで選ばれたファイルパスを読み込む
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}

		//以降、読み込みと保存を実行する
		init.updateIni(this.jCheckBoxSimaField, "jCheckBoxSimaField", isRead);
		init.updateIni(this.jCheckBoxSimaPoint, "jCheckBoxSimaPoint", isRead);
		init.updateIni(this.jCheckBoxSimaRoute, "jCheckBoxSimaRoute", isRead);
		init.updateIni(this.jCheckBoxSimaVertical, "jCheckBoxSimaVertical", isRead);
		init.updateIni(this.jCheckBoxSimaCross, "jCheckBoxSimaCross", isRead);
		init.updateIni(this.jCheckBoxUseSegment, "jCheckBoxUseSegment", isRead);
		init.updateIni(this.jCheckBoxDoVertical, "jCheckBoxDoVertical", isRead);
		init.updateIni(this.jCheckBoxListupOn, "jCheckBoxListupOn", isRead);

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

	/**
	 * DoVertical is enabled exactly when UseSegment is selected; getOptions skips it while
	 * disabled, so a leftover tick has no effect.
	 */
	private void updateEnabled() {

		if(jCheckBoxUseSegment.isSelected()){
			jCheckBoxDoVertical.setEnabled(true);
		}
		else{
			jCheckBoxDoVertical.setEnabled(false);
		}
    }

    /**
     * Enables an element box only when the caller passes true for it; a disabled box keeps its
     * tick but every getter skips it. isOK is reset so a reused dialog starts as not accepted, and
     * updateEnabled reapplies the DoVertical rule.
     */
    public void initialize(boolean isField, boolean isPoint, boolean isRoute, boolean isVertical, boolean isCross) {
		isOK = false;
        if (isField) {
            this.jCheckBoxSimaField.setEnabled(true);
        }
        else {
            this.jCheckBoxSimaField.setEnabled(false);
        }
        if (isPoint) {
            this.jCheckBoxSimaPoint.setEnabled(true);
        }
        else {
            this.jCheckBoxSimaPoint.setEnabled(false);
        }
        if (isRoute) {
            this.jCheckBoxSimaRoute.setEnabled(true);
        }
        else {
            this.jCheckBoxSimaRoute.setEnabled(false);
        }
        if (isVertical) {
            this.jCheckBoxSimaVertical.setEnabled(true);
        }
        else {
            this.jCheckBoxSimaVertical.setEnabled(false);
        }
        if (isCross) {
            this.jCheckBoxSimaCross.setEnabled(true);
        }
        else {
            this.jCheckBoxSimaCross.setEnabled(false);
        }
        
        updateEnabled();
    }


    public boolean isOK() {
        return this.isOK;
    }

    /**
     * Maps each box that is both enabled and selected to a numeric option on tinInfo. Options are
     * only switched on, never off, so flags already set on tinInfo stay set; Route, Vertical,
     * Cross and the list-up box are not mapped here and are read through their own getters. For
     * example with Field ticked, Point disabled and UseSegment ticked, options 128 and 1 are set,
     * plus 8 if DoVertical is ticked.
     */
    public void getOptions(TINCreateInfo tinInfo) {
        if (this.jCheckBoxSimaField.isEnabled() && this.jCheckBoxSimaField.isSelected()) {
            tinInfo.setOption(128, true);
        }
        if (this.jCheckBoxSimaPoint.isEnabled() && this.jCheckBoxSimaPoint.isSelected()) {
            tinInfo.setOption(64, true);
        }
        if (this.jCheckBoxUseSegment.isEnabled() && this.jCheckBoxUseSegment.isSelected()) {
            tinInfo.setOption(1, true);
        }
        if (this.jCheckBoxDoVertical.isEnabled() && this.jCheckBoxDoVertical.isSelected()) {
            tinInfo.setOption(8, true);
        }
        
    }
    
    /**
     * Returns false for a disabled box whatever its tick, matching the rule in getOptions;
     * isVertical, isCross and isListupOn follow the same pattern.
     */
    public boolean isRoute(){
    	if (jCheckBoxSimaRoute.isEnabled()) {
    		return jCheckBoxSimaRoute.isSelected();
    	}
    	else {
    		return false;
    	}
    }

    public boolean isVertical(){
    	if (jCheckBoxSimaVertical.isEnabled()) {
    		return jCheckBoxSimaVertical.isSelected();
    	}
    	else {
    		return false;
    	}
    }
    public boolean isCross(){
    	if (this.jCheckBoxSimaCross.isEnabled())
    		return this.jCheckBoxSimaCross.isSelected();
    	else
    		return false;
    }
    
    /**
     * The box is removed from the panel in the constructor but its enabled state is not changed in
     * this class, so the result is the selection loaded from settings.
     */
    public boolean isListupOn(){
    	if (this.jCheckBoxListupOn.isEnabled()) {
    		return this.jCheckBoxListupOn.isSelected();
    	}
    	else {
    		return false;
    	}
    	
    }


	/**
	 * Centres the dialog on the parent and clamps the result to the screen; a 400x300 dialog over
	 * an 800x600 parent at (100, 50) lands at (300, 200), and a coordinate that would push it past
	 * the right or bottom edge, or below 0, is pulled back.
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
	private void processOk() {
		//iniに情報を保存
		updateIni(false,null);
		
		// There is no validation step here, so settings are saved before the flag is set and the
		// dialog disposed; the caller sees isOK true once its modal call returns.
		isOK = true;
		this.dispose();
	}

	// ボタン処理：キャンセル
	private void processCancel() {
		// Cancel only clears the flag; nothing is saved.
		isOK = false;
		this.dispose();
	}


	private void processInitSave() {
		// A null file means the chooser was cancelled; otherwise every box is written to the
		// chosen file instead of the default settings.
		File file = DialogInit.getFileSave(getTitle(),this);
			
		if (file != null){				//ファイルを選択したならば、保存を行う
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		// Loading a chosen file also reruns updateEnabled through updateIni, so DoVertical matches
		// the loaded UseSegment.
		File file = DialogInit.getFileOpen(getTitle(),this);
			
		if (file != null){
			updateIni(true, file);
		}
	}

}
