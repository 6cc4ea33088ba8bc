/*
 * Applies one set of sheet record changes to every loaded DMData as a single undoable step.
 * actionPerformed stops when there are no DM mediators, fills a reusable dialog from a clone of
 * the first DMData's record, and on OK runs process0 under a wait cursor. process0 stores each
 * record's state in one GeoStateEdit before the dialog writes its values into that record. It then
 * reports how many records it processed and registers the edit with the mediator.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.vecmath.Vector3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMSheetMain;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.StringUtil;

/**
 * <p>
 * タイトル：DMSheetChangeAction
 * </p>
 * <p>
 * 説明：図郭レコード変更アクション
 * </p>
 */
public class DMSheetChangeAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    public static final String MENU_NAME = "図郭レコード変更";

    private AppMediator appMediator;
    /**
     * Created on first use; process0 also uses it to write values into each record, which is safe
     * because process0 only runs after the dialog has returned OK.
     */
    private DMSheetChangeDialog dmSheetMainChangeDialog;

    /**
     * コンストラクタ
     * @param appMediator アプリケーションメディエータ
     */
    public DMSheetChangeAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * ActionListenerのactionPerformedメソッド<b>
     * DM図郭レコード変更ダイアログを表示し、実行 </b>
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        ArrayList dmMediatorList = appMediator.getDmMediatorList();
        // With no DM data the user is told so and nothing else happens.
        if (dmMediatorList.size() == 0) {
            OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMSheetChangeDialog",
                    appMediator.getLandFrame());
            return;
        }

        // Only the first entry's record fills the dialog; because a clone is used, the dialog's
        // edits reach no DMData until process0 applies them.
        DMMediator dmMediator0 = (DMMediator)dmMediatorList.get(0);
        DMData dmData0 = dmMediator0.getDmData();

        DMSheetMain dmSheetMain0 = (DMSheetMain)dmData0.getDmSheetMain().clone();
        LandFrame landFrame = appMediator.getLandFrame();
        if (dmSheetMainChangeDialog == null) {
            dmSheetMainChangeDialog = new DMSheetChangeDialog(MENU_NAME, appMediator);
            dmSheetMainChangeDialog.initialize(dmSheetMain0);
            dmSheetMainChangeDialog.pack();
            dmSheetMainChangeDialog.setLocationToCenter(landFrame);

        } else {
            // A dialog from an earlier run is reinitialized from the current first record instead
            // of being rebuilt.
            dmSheetMainChangeDialog.initialize(dmSheetMain0);
        }
        dmSheetMainChangeDialog.setVisible(true);
        if (!dmSheetMainChangeDialog.isOK()) return;

        appMediator.messageToStatusbar(null);
        Cursor currentCursor = landFrame.getCursor();

        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            process0();

        } catch (OutOfMemoryError er) {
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

    private void process0() {
        LandReport landReport = appMediator.getLandReport();
        landReport.report(3, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        /*
         * Undo用GeoStateEdit編集
         */
        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

        DMData dmDataList[] = appMediator.getDmDataArray();
        for (int i = 0; i < dmDataList.length; i++) {
            // The file's body name is passed to dialogToSheet together with the record it updates.
            String shortName = StringUtil.getBodyName(dmDataList[i].getFileName());
            DMSheetMain dmSheetMain = dmDataList[i].getDmSheetMain();
            // Each record's state is stored before dialogToSheet changes it, so the single edit
            // collects the pre-change state of every record; three DMData give three stored
            // states.
            dmSheetMain.storeState(geoStateEdit.getPreState());
            dmSheetMainChangeDialog.dialogToSheet(dmSheetMain, shortName);
        }

        // The count is the array length, so every DMData is counted whether or not dialogToSheet
        // altered its values.
        landReport.report(3, dmDataList.length
            + "個のDMデータの図郭レコードを変更しました");

        /*
         * Undo用GeoStateEdit取得と追加
         */
        geoStateEdit.end();
        // The edit is ended after all records are processed and registered once, covering every
        // record changed above.
        appMediator.addUndoableEdit(geoStateEdit, false);
        landReport.report(3, MENU_NAME + "終了");
        appMediator.messageToStatusbar(MENU_NAME + "終了");
    }
}
