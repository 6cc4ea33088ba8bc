/*
 * Modal Swing dialog that chooses which height sources the vector mapping action reads: TIN slots
 * 0–2 and the LOD data, each as a check box. The box states are loaded from and saved to a
 * settings file keyed by the dialog title, through DialogInit. initialize enables only the boxes
 * whose data exists and resets isOK. After the dialog closes, the caller reads isOK and the
 * isRefer getters.
 */
package ixdefen.main.shp;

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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

public class SHPVectorMapping0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Set to true only by processOk; initialize, Cancel and a plain window close all leave it
     * false.
     */
    private boolean isOK;
    private AppMediator appMediator;
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOk = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final JPanel jPanelReferTin = new JPanel();
    private final JCheckBox jCheckBoxReferTin0 = new JCheckBox();
    private final JCheckBox jCheckBoxReferTin1 = new JCheckBox();
    private final JCheckBox jCheckBoxReferTin2 = new JCheckBox();
    private final GridLayout gl_jPanelReferTin = new GridLayout();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton();
    private final JCheckBox jCheckBoxReferLod0 = new JCheckBox("LOD (*.0000.lod)");
    private final JPanel jPanelMain = new JPanel();
    private final JPanel jPanelNorth = new JPanel();
    private final JLabel jLabelString0 = new JLabel("シェープのポイント・ポリライン・ポリゴンをTIN上に3D表示します");
    private final JLabel jLabelString1 = new JLabel("別のシェープファイルとして3D表示します");
    private final JLabel jLabelString2 = new JLabel("ポリライン・ポリゴンは、TINの三角形との交点を挿入します");
    private final JPanel jPanelDescription = new JPanel();

    public SHPVectorMapping0Dialog(String title, AppMediator appMediator) {
        setTitle(title);
        this.appMediator = appMediator;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loads the last saved box states from the default settings file right after building the
        // components, so they override the defaults set in jbInit.
        updateIni(true, null);
    }

    private void jbInit() throws Exception {
        this.getContentPane().setLayout(borderLayout1);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Modality makes setVisible(true) block the caller until dispose runs, which processDialog
        // relies on to read the result.
        setModal(true);
        getContentPane().add(jPanelMain, BorderLayout.CENTER);
        jPanelMain.setLayout(new BorderLayout(0, 0));
        jPanelReferTin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照するTIN（データパネルでのノード名）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelReferTin.setLayout(gl_jPanelReferTin);
        // Default shown when no saved value replaces it.
        jCheckBoxReferTin0.setSelected(true);
        jCheckBoxReferTin0.setText("TIN0 TIN");
        jCheckBoxReferTin1.setText("TIN1");
        jCheckBoxReferTin2.setText("TIN2");
        gl_jPanelReferTin.setColumns(1);
        // Four rows in one column give one row to each source box.
        gl_jPanelReferTin.setRows(4);
        jPanelMain.add(jPanelCenter);
        jPanelCenter.setLayout(new BorderLayout(0, 0));
        jPanelCenter.add(jPanelReferTin, BorderLayout.CENTER);
        jPanelReferTin.add(jCheckBoxReferTin0, null);
        jPanelReferTin.add(jCheckBoxReferTin1, null);
        jPanelReferTin.add(jCheckBoxReferTin2, null);
        jPanelReferTin.add(jCheckBoxReferLod0);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });
        jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
        jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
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
                DialogHelp.processHelp("SHPVectorMapping0Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
        jPanelMain.add(jPanelNorth, BorderLayout.NORTH);
        jPanelNorth.setLayout(new BorderLayout(0, 0));
        jPanelDescription.setBorder(new TitledBorder(null, "説明", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelNorth.add(jPanelDescription);
        jPanelDescription.setLayout(new GridLayout(4, 0, 0, 0));
        jPanelDescription.add(jLabelString0);
        jPanelDescription.add(jLabelString1);
        jPanelDescription.add(jLabelString2);
    }

    /**
     * With isRead true, reads the default file (file null) or the given file, then copies the
     * stored values into the four boxes. With isRead false, copies the boxes into the store and
     * then writes it to the default or given file. The same key names are used in both directions,
     * so a saved file round-trips.
     */
    public void updateIni(boolean isRead, File file) {
        DialogInit dialogInit = new DialogInit(this.getTitle());
        if (isRead) {
            if (file == null)
                dialogInit.readFile();
            else
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
        }
        dialogInit.updateIni(jCheckBoxReferTin0, "jCheckBoxReferTin0", isRead);
        dialogInit.updateIni(jCheckBoxReferTin1, "jCheckBoxReferTin1", isRead);
        dialogInit.updateIni(jCheckBoxReferTin2, "jCheckBoxReferTin2", isRead);
        dialogInit.updateIni(jCheckBoxReferLod0, "jCheckBoxReferLod0", isRead);
        if (!isRead) {
            if (file == null)
                dialogInit.saveFile();
            else
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
        } else {
            updateEnabled();
        }
    }

    private void updateEnabled() {
    }

    /**
     * オーナーコンポーネントの中央に移動します。<BR>
     * @param frameArgument フレーム
     */
    public void setLocationToCenter(JFrame frameArgument) {
        // Centres the dialog on the frame, then clamps it to the screen. Example: frame at
        // (100,50) sized 800×600 and dialog 400×300 gives (100+200, 50+150) = (300,200). A
        // negative result is raised to 0.
        Dimension dialogDimension = this.getSize();
        Dimension frameDimension = frameArgument.getSize();
        Dimension screenDimension = this.getToolkit().getScreenSize();

        Point point = frameArgument.getLocation();
        point.translate((frameDimension.width - dialogDimension.width) / 2, (frameDimension.height - dialogDimension.height) / 2);

        point.x = Math.max(0, Math.min(point.x, screenDimension.width - this.getSize().width));
        point.y = Math.max(0, Math.min(point.y, screenDimension.height - this.getSize().height));

        this.setLocation(point.x, point.y);
    }

    /**
     * Called before each showing: a box whose data is missing is disabled but keeps its ticked
     * state, so the action's own null checks still matter.
     */
    public void initialize() {
        jCheckBoxReferTin0.setEnabled(appMediator.hasMapTin(0));
        jCheckBoxReferTin1.setEnabled(appMediator.hasMapTin(1));
        jCheckBoxReferTin2.setEnabled(appMediator.hasMapTin(2));
        jCheckBoxReferLod0.setEnabled(appMediator.hasLodTin());
        isOK = false;
    }

    private boolean checkValid() {
        return true;
    }
    /**
     * ダイアログボックスを閉じるとき、OKを押して閉じたかキャンセルを押して閉じたかを判断します。<BR>
     * 【通常は変更しない】<BR>
     * @return OKを押して閉じたらtrue、キャンセルを押して閉じたらfalse
     */
    boolean isOK() {
        return isOK;
    }
    boolean isReferTin0() {
        return jCheckBoxReferTin0.isSelected();
    }
    boolean isReferTin1() {
        return jCheckBoxReferTin1.isSelected();
    }
    boolean isReferTin2() {
        return jCheckBoxReferTin2.isSelected();
    }
    boolean isReferLod0() {
        return jCheckBoxReferLod0.isSelected();
    }

    private void processOk() {
        if (!checkValid()) {
            return;
        }
        // Saves the current choices as the default settings, so the next showing or construction
        // starts from them.
        updateIni(false, null);
        isOK = true;
        dispose();
    }

    private void processCancel() {
        isOK = false;
        dispose();
    }

    private void processInitSave() {
        // Saving or opening a named settings file leaves the dialog open; opening updates the
        // boxes at once.
        File file = DialogInit.getFileSave(this.getTitle(), this);
        if (file != null)
            updateIni(false, file);
    }

    private void processInitOpen() {
        File file = DialogInit.getFileOpen(this.getTitle(), this);
        if (file != null)
            updateIni(true, file);
    }
}
