/*
 * Shifts the elevation of 3D DM elements in every open DM data set by an amount the user enters,
 * with undo support. actionPerformed counts elements per class code over all loaded data and shows
 * a dialog that is created once and reused. It then builds a mask of target class codes and runs
 * process0 under a wait cursor. process0 wraps process1, which calls process2 for each data set,
 * with reporting, redraw and undo registration. process2 reads the shift value and the record-type
 * choices from the same dialog instance. Each changed element is logged in one shared CheckInfo
 * list, which is shown afterwards.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

public class DMShiftElevAction extends AbstractAction { 

	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "標高値シフト";
	private AppMediator appMediator; 
    /**
     * Created on the first menu selection and kept, so later selections only re-initialize it;
     * process2 reads its settings, so it must exist before process0 runs.
     */
    private DMShiftElevDialog dmShiftElevDialog;

	public DMShiftElevAction(AppMediator appMediator) {
		super(MENU_NAME+"...");
		this.appMediator = appMediator;
	}
	
	  /**
	   * メニュー選択された。
	   */
	public void actionPerformed(ActionEvent e){
	
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		// With no open DM data, only an information dialog is shown and nothing is changed.
		if (dmMediatorList==null || dmMediatorList.size()<=0) {
			
			OkHelpDialog.showDialog(MENU_NAME, 
			"開いて表示されているDMデータがありません", "DMShiftElevDialog", appMediator.getLandFrame());
			return;
			
		} 
		  
	    // 地図レベルから主曲線間隔を取得
		int size = dmMediatorList.size();
	    // Only the first data set's map level sets the contour interval given to the dialog;
	    // process2 recomputes the interval for each data set.
	    int mapLevel = ((DMMediator)dmMediatorList.get(0)).getDmData().getMapLevel();
	    int contourStepMain = DMInfo.getContourStepMain(mapLevel);
	    
	    appMediator.popReportPanel();
	    
	    // それぞれの数をカウントして指定地区の要素構成を求める
	    int[] classCodeCountPoint = new int[10000];
		int[] classCodeCountLine = new int[10000];
		for (int i=0; i<size; i++) {
			((DMMediator)dmMediatorList.get(i)).getDmData().getClassCodeCountElem(
					classCodeCountPoint, classCodeCountLine);
		}
	    
	    // 拡張DMかどうかを取得
		boolean isExtendDm = appMediator.isExtendDm();
        
        // ダイアログ表示
        LandFrame landFrame = appMediator.getLandFrame();
        // The first display builds, packs and centers the dialog; later displays re-initialize it
        // with fresh counts and the current contour step.
        if (dmShiftElevDialog == null) {
            dmShiftElevDialog = new DMShiftElevDialog(
                MENU_NAME, classCodeCountPoint, classCodeCountLine,
                isExtendDm, landFrame, appMediator);
            dmShiftElevDialog.initialize(classCodeCountPoint,classCodeCountLine,
            		isExtendDm, contourStepMain);
            dmShiftElevDialog.pack();
            dmShiftElevDialog.setLocationToCenter(landFrame);

        } else {
            dmShiftElevDialog.initialize(classCodeCountPoint, classCodeCountLine,
            		isExtendDm, contourStepMain);
        }
        dmShiftElevDialog.setVisible(true);
        // Cancelling returns before any element is touched.
        if (!dmShiftElevDialog.isOK()) {
            return; // cancel
        }
                
        // 指定分類コード、OKボタン
        boolean[] targetCode = new boolean[10000];
        // "All" marks only the class codes that have at least one point or line element in the
        // loaded data.
        if (dmShiftElevDialog.isTargetAll()) {
			for (int i=0; i<10000; i++) {
				 if (classCodeCountPoint[i]>0 || classCodeCountLine[i]>0)
					 targetCode[i] = true;	    		
			}
        } else {
			dmShiftElevDialog.getSelectedCodes(targetCode);        	
        }

		// ------------
		//     主処理    
		// ------------

		appMediator.messageToStatusbar(null);

		// マウスカーソルを「待ち」の型にして表示を更新する
		Cursor orgCursor = landFrame.getCursor();
		// The finally block restores the original cursor whether processing ends normally, by an
		// error or by running out of memory.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			process0(targetCode);
		} catch (OutOfMemoryError ome) {
        	// ガベージコレクション 
        	System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(4, 
			"メモリ不足のため標高値シフトが実行できませんでした");
			landReport.report(2, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
	        // マウスを元に戻す
			landFrame.setCursor(orgCursor);
		}
	}
	
	  // 標高値シフトの主処理。結果の表示とUndo登録を行う
	  private void process0(boolean[] targetCode) 
	  {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(3, "標高値シフト開始...");
		appMediator.messageToStatusbar("標高値シフト開始...");
		CheckInfo checkInfo = new CheckInfo(10000);

		// Undo/Redoのためデータ編集を記録する
		Vector3d offsetVector = appMediator.getOffsetVector();
		// Before changing an element, process2 stores its prior state into this edit's pre-state,
		// so the edit can restore the original values.
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

		process1(targetCode, checkInfo, geoStateEdit, landReport);
		
    	// The coordinate list panel is opened only when at least one element was shifted.
    	appMediator.setCheckInfoConfirm(checkInfo);
		// メッセージ表示
		landReport.report(3, "標高値シフト終了");
		landReport.report(2, null);
		appMediator.messageToStatusbar("標高値シフト終了");
	    
		// チェック結果の表示
		if (checkInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		}
			    	
		// 表示更新
		appMediator.updateDraw();
		
		// Undo/Redo
		if (geoStateEdit!=null && geoStateEdit.isEmpty()==false) {
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
		}
		
        // 通知パネルを最下行に
		appMediator.showReportLastRow();
	}

  // メインの処理ループ。データ毎に処理要素を特定しそれをすべてのデータの分繰り返す
  private void process1(boolean[] targetCode, CheckInfo checkInfo, 
		  GeoStateEdit geoStateEdit, LandReport landReport) 
  {
      ArrayList dmMediatorList = appMediator.getDmMediatorList();
	  int size = dmMediatorList.size();
	  for (int i=0; i<size; i++) {
	       DMData dmData = ((DMMediator)dmMediatorList.get(i)).getDmData();
	       process2(dmData, targetCode, checkInfo, geoStateEdit, landReport);
      }
	  // One CheckInfo is shared across all data sets, so its size is the total number of shifted
	  // elements.
	  if (checkInfo.size()==0) {
		  landReport.report(5, "標高値をシフトした要素はありません");
	  } else {
		  landReport.report(3, 
			checkInfo.size()+"個の要素の標高値をシフトしました");
      }
	  
  }

  private void process2(DMData dmData, boolean targetCode[],
	CheckInfo checkInfo, GeoStateEdit geoStateEdit,LandReport landReport) 
  {
      int mapLevel = dmData.getMapLevel();
      
      // 分類コードのリバイス用
      int contourStepCalc = DMInfo.getContourStepCalc(mapLevel);
      int contourStepMain = DMInfo.getContourStepMain(mapLevel);
      
      // 移動する標高値、整数値化する等高線のリバイス用      
      double elev = dmShiftElevDialog.getShiftValue();
      
      // Set only when the shift is a whole number and a multiple of the main contour step. For
      // example, with a step of 5, a shift of 10 sets it, while 3 or 2.5 do not; a shift of 0 also
      // sets it. Only then are contour class codes re-derived.
      boolean isContourElev = false;
      if (Geom2d.isSame(elev, Math.rint(elev))) {
    	  // 整数
    	  if (((int)elev)%contourStepMain==0) {
    		  // contourStepMainの倍数の場合
    		  isContourElev = true;
    	  }
      }
      
      String fileName = dmData.getFileName();	                  
                   		      
	  // 選択要素
      boolean isE1 = dmShiftElevDialog.isElementE1();
      boolean isE2 = dmShiftElevDialog.isElementE2();
      boolean isE3 = dmShiftElevDialog.isElementE3();
      boolean isE4 = dmShiftElevDialog.isElementE4();
      boolean isE5 = dmShiftElevDialog.isElementE5();
      boolean isE6 = dmShiftElevDialog.isElementE6();
      boolean isE7 = dmShiftElevDialog.isElementE7();

      Object[] elemArray = dmData.getElementArray();
      int size = elemArray.length;
      int count = 0;
      String msg;
      String msg1;
      String msg2;
      
	  // An element is processed only if it is 3D, its class code is in the mask, and its record
	  // type (1–7) is one of the ticked E1–E7 boxes.
	  for (int i=0; i<size; i++) {
		  DMElem elem = (DMElem)elemArray[i];
		
		  if (!elem.is3D()) continue;
		  if (!targetCode[elem.getClassCode()]) continue;
		  
		  boolean isTarget = false;
		  int recType = elem.getRecordType();
		  if (isE1==true && recType==1) isTarget = true;
		  if (isE2==true && recType==2) isTarget = true;
		  if (isE3==true && recType==3) isTarget = true;
		  if (isE4==true && recType==4) isTarget = true;
		  if (isE5==true && recType==5) isTarget = true;
		  if (isE6==true && recType==6) isTarget = true;
		  if (isE7==true && recType==7) isTarget = true;
		  if (!isTarget) continue;

		  if (elem instanceof DMPolyline) {
		 	  DMPolyline dmPolyline = (DMPolyline)elem;
		 	  // Polylines with an undefined elevation are skipped before any state is stored, so
		 	  // they are neither shifted nor logged.
		 	  if (dmPolyline.isUndefElevation()) continue;
             
			  // Undo用
			  dmPolyline.storeState(geoStateEdit.getPreState());
			  
              // The state is stored before shiftZ, so undo returns the original elevations.
              dmPolyline.shiftZ(elev);

              int classCode = dmPolyline.getClassCode();
              int newClassCode = classCode;
              // The new contour code is derived from the first vertex's already-shifted Z, using
              // this data set's calculation and main steps.
              if (isContourElev && dmPolyline.isContour()) {
                  // 等高線かつ整数値の場合は標高値と分類コードを整合する
            	  newClassCode = DMInfo.getContourCode(dmPolyline.getClassCode(), 
                	dmPolyline.getFirstZ(), contourStepCalc, contourStepMain);
                  if (newClassCode!=classCode) {
                	  // 流れ方向を変えずに分類コードを変更 
                	  dmPolyline.changeClassCode(newClassCode, true);
                  }
              }	                		                  
			  Point3d drawPoint = dmPolyline.getReferPoint(true);

			  // ------------
			  //  CheckInfo
			  // ------------
              if (newClassCode!=classCode) {
            	  msg1 = " 分類コード変更 "+classCode+" ⇒ "+newClassCode+" ";
              } else {
              	  msg1 = "";              	  
              }
              // The post-increment numbers the messages from 0 within each data set, because count
              // is reset per data set.
              msg = "("+(count++)+") "+fileName+" 標高値シフト "+
              DMInfo.getMessage(dmPolyline, false) +" "+Fmt.getCoord(drawPoint, false)+msg1;
              checkInfo.addInfo(msg, dmPolyline, drawPoint);

		  } else if (elem instanceof DMAnnotation) {
			  DMAnnotation dmAnno = (DMAnnotation)elem;
             
              boolean isChange = false;
              String annoOld = null;
              String annoNew = null;
              String anno = dmAnno.getAnnotation();
              // Annotation text that parses as a number is treated as an elevation label. It is
              // rewritten as value plus shift, formatted with the digit count read from the
              // original text.
              if (anno!=null && anno.length()>0 && StringUtil.isNumber(anno)) {
            	  
            	  // 標高値の場合
            	  int decimalDigit = StringUtil.getNumberDigit(anno);
            	  if (decimalDigit>=0) {
            		  
                      // Undo用
            		  dmAnno.storeState(geoStateEdit.getPreState());
            		  isChange = true;
            		  annoOld = anno;
            		  
            		  double annoValue = StringUtil.parseDouble(anno);
            		  annoNew = Fmt.fmt(annoValue+elev, decimalDigit);
            		  dmAnno.changeAnnotation(annoNew);
            	  }            	  
              }	                		                  
              
              if (!dmAnno.isUndefElevation()) {
                  // Undo用
            	  if (isChange==false) dmAnno.storeState(geoStateEdit.getPreState());
            	  
            	  double elevNew = dmAnno.getCoordZ()+elev;
            	  dmAnno.setZ(elevNew);
            	  isChange = true;
              }
              
              // An annotation is logged only if its text or its Z changed; the point uses the
              // updated coordinates.
              if (isChange) {
                  Point3d drawPoint = new Point3d(
                    dmAnno.getCoordX(), dmAnno.getCoordY(), dmAnno.getCoordZ());
                  
				  // ------------
				  //  CheckInfo
				  // ------------
                  if (annoNew!=null) {
                	  msg2 = " 注記変更 "+annoOld+" ⇒ "+annoNew+" ";
                  } else {
                  	  msg2 = "";              	  
                  }
                  msg = "("+(count++)+") "+fileName+" 標高値シフト "+
                  DMInfo.getMessage(dmAnno, false) +" "+Fmt.getCoord(drawPoint, false)+msg2;
                  checkInfo.addInfo(msg, dmAnno, drawPoint);
              }

		  } else if (elem instanceof DMTuple) {
			  DMTuple dmTuple = (DMTuple)elem;
			  // Tuples with an undefined elevation are skipped, so no undo state is stored for
			  // them.
			  if (dmTuple.isUndefElevation()) continue;
  
              // Undo用
			  dmTuple.storeState(geoStateEdit.getPreState());
			  
              double elevNew = dmTuple.getCoordZ()+elev;
              dmTuple.setZ(elevNew);
                  
              Point3d drawPoint = new Point3d(
                dmTuple.getCoordX(), dmTuple.getCoordY(), dmTuple.getCoordZ());
                  
			  // ------------
			  //  CheckInfo
			  // ------------
              msg = "("+(count++)+") "+fileName+" 標高値シフト "+
              DMInfo.getMessage(dmTuple, false) +" "+Fmt.getCoord(drawPoint, false);
              checkInfo.addInfo(msg, dmTuple, drawPoint);
		      
		  } else {
              // ここは実行しないのだが
		      Chk.wrt("DMShiftElevAction::process2 unknown elem");
		  }
	  }
  }
}
