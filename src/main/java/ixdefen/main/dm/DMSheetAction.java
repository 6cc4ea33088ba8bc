/*
 * Edits the sheet record of the one DMData given at construction through a reusable dialog and
 * applies the result as a single undoable step. actionPerformed gives the dialog a clone of the
 * current record, so edits there leave the data untouched until OK is pressed. applySheet then
 * stores the pre-edit state in a GeoStateEdit, copies the dialog's record into the live one, ends
 * the edit and registers it with the mediator for undo.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.vecmath.Vector3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMSheetMain;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;

/**
 * <p>
 * タイトル：DMSheetAction
 * </p>
 * <p>
 * 説明：図郭レコードダイアログアクション
 * </p>
 */
public class DMSheetAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    public static final String MENU_NAME = "図郭レコード編集";

    /**
     * The DMData whose sheet record this action edits; it is fixed at construction.
     */
    private DMData dmData;
    private AppMediator appMediator;
    private DMSheetDialog dmSheetDialog;

    /**
     * コンストラクタ
     * @param dmData DMデータ
     * @param appMediator アプリケーションメディエータ
     */
    public DMSheetAction(DMData dmData, AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.dmData = dmData;
        this.appMediator = appMediator;
    }

    /**
     * ActionListenerのactionPerformedメソッド<b>
     * 図郭レコードダイアログを表示し、現在のレコードの表示 </b>
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Cloned so that cancelling the dialog leaves the DMData's record as it was.
        DMSheetMain dmSheetMain = (DMSheetMain)dmData.getDmSheetMain().clone();

        LandFrame landFrame = appMediator.getLandFrame();
        // Created, packed and centered only on first use; later calls reinitialize it with the
        // fresh clone.
        if (dmSheetDialog == null) {
            dmSheetDialog = new DMSheetDialog(MENU_NAME, landFrame);
            dmSheetDialog.initialize(dmSheetMain);
            dmSheetDialog.pack();
            dmSheetDialog.setLocationToCenter(landFrame);

        } else {
            dmSheetDialog.initialize(dmSheetMain);
        }
        dmSheetDialog.setVisible(true);
        // On cancel nothing changes and no undo entry is added.
        if (!dmSheetDialog.isOK()) return;

        appMediator.messageToStatusbar(null);
        Cursor currentCursor = landFrame.getCursor();

        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            applySheet();

        } catch (OutOfMemoryError er) {
            // Only an out-of-memory error is caught here; the finally block still restores the
            // cursor after the return.
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(4, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(2, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;

        } finally {
            landFrame.setCursor(currentCursor);
        }
    }

    /**
     * 図郭レコードダイアログの値でDMデータの図郭レコードを更新<br/>
     * Undo用GeoStateEdit取得と追加
     */
    private void applySheet() {
        /*
         * Undo用GeoStateEdit編集
         */
        appMediator.getLandReport();
        // The offset vector seeds the GeoStateInfo that the undo edit carries.
        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

        /*
         * 図郭レコード取得と設定
         */
        DMSheetMain dmSheetMain = dmSheetDialog.getDmSheetMain();
        // Despite the name, this is the DMData's live record; storing its state into the edit's
        // pre-state must come before restoreState overwrites it, or undo would keep the new
        // values.
        DMSheetMain dmSheetMainCopy = dmData.getDmSheetMain();
        dmSheetMainCopy.storeState(geoStateEdit.getPreState());
        // Copies the values confirmed in the dialog into the live record.
        dmSheetMainCopy.restoreState(dmSheetMain, false);

        /*
         * Undo用GeoStateEdit取得と追加
         */
        geoStateEdit.end();
        // The edit is ended only after the record has changed, then handed to the mediator's undo
        // handling.
        appMediator.addUndoableEdit(geoStateEdit, false);
    }
}
