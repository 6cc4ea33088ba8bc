/*
 * Shows a modal choice between two ways to open dropped .gml files: two radio buttons, each with
 * its own help button, above a row of OK, Cancel and help buttons. The caller shows the dialog,
 * which blocks until OK or Cancel disposes it. The caller then reads isOk and the two is_ getters.
 * updateIni copies the selection to or from a DialogInit created with the dialog title, either
 * before the dialog is shown or after it closes.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogUtil;
import ixdefen.util.Chk;

/**
* [ドラッグ・アンド・ドロップ .gml]のダイアログのクラスです。
*/
public class DragAndDropGmlDialog extends JDialog {
  private static final long serialVersionUID = 1L;
  private static final String DIALOG_TITLE = "ドラッグ・アンド・ドロップ .gml";
  /** OKボタンを押したらtrue */
  private boolean isOk;
  /**
   * Holds both radio buttons, so at most one is selected and picking one clears the other.
   */
  private final ButtonGroup buttonGroup = new ButtonGroup();
  /** 「開く CityGML(.gml)」の場合 */
  private JRadioButton jRadioButton_CityGmlOpen0Action;
  /** 「開く CityGML(.gml)DM」の場合 */
  private JRadioButton jRadioButton_CityGmlOpen1Action;

  /**
  * コンストラクタ
  */
  public DragAndDropGmlDialog() {
    super();
    this.setTitle(DIALOG_TITLE);
    // Because the dialog is modal, setVisible(true) does not return until a handler calls dispose,
    // and only then can the caller read the result getters.
    this.setModal(true);
    JPanel dialogPanel = new JPanel();
    getContentPane().add(dialogPanel, BorderLayout.CENTER);
    dialogPanel.setLayout(new BorderLayout(0, 0));
    JPanel centerPanel = new JPanel();
    dialogPanel.add(centerPanel, BorderLayout.CENTER);
    // Two rows of two cells, filled row by row. Each block below adds its radio button and then
    // its help button, so each help button sits to the right of its choice.
    centerPanel.setLayout(new GridLayout(2, 2, 0, 0));

    {
      // 開く CityGML(.gml)
      this.jRadioButton_CityGmlOpen0Action = new JRadioButton("開く CityGML(.gml)");
      buttonGroup.add(this.jRadioButton_CityGmlOpen0Action);
      // Selected by default, so a choice exists even when no stored setting is applied.
      this.jRadioButton_CityGmlOpen0Action.setSelected(true);
      centerPanel.add(this.jRadioButton_CityGmlOpen0Action);
      final JButton helpButton = new JButton("ヘルプ");
      helpButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          DialogHelp.processHelp("CityGmlOpen0Panel");
        }
      });
      centerPanel.add(helpButton);
    }
    {
      // 開く CityGML(.gml)DM
      this.jRadioButton_CityGmlOpen1Action = new JRadioButton("開く CityGML(.gml)DM");
      buttonGroup.add(this.jRadioButton_CityGmlOpen1Action);
      centerPanel.add(this.jRadioButton_CityGmlOpen1Action);
      final JButton helpButton = new JButton("ヘルプ");
      helpButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          DialogHelp.processHelp("CityGmlOpen1Panel");
        }
      });
      centerPanel.add(helpButton);
    }

    JPanel southPanel = new JPanel();
    dialogPanel.add(southPanel, BorderLayout.SOUTH);
    final JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processOk();
      }
    });
    final JButton cancelButton = new JButton("キャンセル");
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processCancel();
      }
    });
    southPanel.add(okButton);
    southPanel.add(cancelButton);
    final JButton helpButton = new JButton("ヘルプ");
    helpButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        DialogHelp.processHelp("DragAndDropProcess");
      }
    });
    southPanel.add(helpButton);
    DialogUtil.setDefaultButton(this, okButton);
  }
  /** ボタンを無効／有効にします。 */
  private void updateEnabled() {
  }
  /**
  * Iniファイルの内容を表示／保存します。
  * @param isRead trueのとき、表示します。falseのとき保存します。
  */
  void updateIni(boolean isRead) {
    // A new DialogInit is made on every call. When reading, readFile must run before the updateIni
    // calls so they have loaded values to push into the buttons.
    final DialogInit dialogInit = new DialogInit(this.getTitle());
    if (isRead) {
      dialogInit.readFile();
    }
    // The same key string is passed whether reading or saving, so a button is restored from
    // whatever was last stored under its key.
    dialogInit.updateIni(this.jRadioButton_CityGmlOpen0Action, "jRadioButton_DEM0ReadAction", isRead);
    dialogInit.updateIni(this.jRadioButton_CityGmlOpen1Action, "jRadioButton_DEM1ReadAction", isRead);
    // Saving writes the file only after both buttons have been recorded. Reading ends with
    // updateEnabled instead.
    if (!isRead) {
      dialogInit.saveFile();
    } else {
      updateEnabled();
    }
  }
  /** OKボタンを押したときの処理です。 */
  private void processOk() {
    isOk = true;
    Chk.wrt("DragAndDropGmlDialog::processOk isOk = " + isOk);
    // dispose ends the modal wait, and the code that showed the dialog continues from there.
    dispose();
  }
  /** キャンセルボタンを押したときの処理です。 */
  private void processCancel() {
    isOk = false;
    dispose();
  }
  /** OKボタンを押したらtrue */
  boolean isOk() {
    return isOk;
  }
  /** 「開く CityGML(.gml)」の場合 */
  boolean is_CityGmlOpen0Action() {
    // Reads the button's current state, which still holds after dispose. Because of the button
    // group, this and is_CityGmlOpen1Action are never both true.
    return this.jRadioButton_CityGmlOpen0Action.isSelected();
  }
  /** 「開く CityGML(.gml)DM」の場合 */
  boolean is_CityGmlOpen1Action() {
    return this.jRadioButton_CityGmlOpen1Action.isSelected();
  }
}
