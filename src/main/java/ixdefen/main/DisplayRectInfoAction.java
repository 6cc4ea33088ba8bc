/*
 * Menu action that reports the world rectangle shown by each 2D map panel. After the dialog is
 * confirmed, each panel with map data and a visible range yields a closed rectangular outline, a
 * centre point and a coordinate label. These go into the checked or the unchecked info list,
 * depending on the dialog's destination setting. The dialog is created once and kept in a field,
 * so processDialog must run before process00 reads its choices. The first panel slot's range may
 * also be saved to a KML file, and all ranges are merged into the interest range before the map is
 * redrawn.
 */
package ixdefen.main;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

public class DisplayRectInfoAction extends WelraTroAction {

  private static final long serialVersionUID = 1L;

  private static final java.lang.String MENU_NAME = "2D表示の範囲確認";
  /**
   * Created on the first processDialog call and reused afterwards; process01 and processSaveKml
   * read its settings, so they depend on that call having run.
   */
  private DisplayRectInfoDialog displayRectInfoDialog = null;

  public DisplayRectInfoAction( AppMediator appMediator ) {
    super( MENU_NAME, appMediator );
  }

  /**
   * @see WelraTroAction#processDialog()
   */
  @Override
  public boolean processDialog() {

    // 作業前準備
    super.measureInitialize();

    LandFrame landFrame = appMediator.getLandFrame();
   
    // ダイアログの準備をする． 
    if ( displayRectInfoDialog == null ) {
      displayRectInfoDialog = new DisplayRectInfoDialog( MENU_NAME, appMediator );
      displayRectInfoDialog.initialize();
      displayRectInfoDialog.pack();
      displayRectInfoDialog.setLocationToCenter( landFrame );
    } else {
      // ダイアログの内容を初期化する． 
      displayRectInfoDialog.initialize();
    }
    
    // ダイアログを表示し，内容を入力する．
    displayRectInfoDialog.setVisible( true );
  
    if ( !displayRectInfoDialog.isOK() ) {
      return false;
    }
      
    return true;
  }

  /**
   * @see WelraTroAction#process00(CheckInfo, CheckInfo, Rect3d)
   */
  @Override
  public boolean process00( CheckInfo checkedInfo, CheckInfo unCheckedInfo, Rect3d interestRange ) {

    // Returns true whatever process01 did, including when no panel contributed a rectangle.
    process01( checkedInfo, unCheckedInfo, interestRange );
    return true;
    
  }
  
  private void process01( CheckInfo checkedInfo, CheckInfo unCheckedInfo, Rect3d interestRange ) {
    
    // The ranges are flat, so Z is forced to zero before expand widens the range with outlines
    // that all lie at Z 0.
    interestRange.minZ = 0.0;
    interestRange.maxZ = 0.0;
    
    // 現在の地図表示を得る．
    Map2DPanel[] map2DPanel = appMediator.getMap2DPanelAll();
    if ( map2DPanel == null ) {
      return;
    }

    int coord_info_index = 0;
    for ( int i = 0; i < map2DPanel.length; ++i ) {
      if ( map2DPanel[i] == null ) {
        continue;
      }
      if ( !map2DPanel[i].isMapDataSet() ) {
        continue;
      }
      // 表示範囲を得る．
      Rect2d rect2d = map2DPanel[i].getWorldRect();
      if ( rect2d == null ) {
        continue;
      }
      // The counter counts only panels that passed the checks, starting at 1, so skipped slots
      // leave no gaps in the numbering.
      ++coord_info_index;
      
      // Five points with the first repeated close the outline: (minX,minY), (maxX,minY),
      // (maxX,maxY), (minX,maxY), then back to the start.
      Polyline3d poly3d = new Polyline3d( 5 );
      poly3d.add( rect2d.minX, rect2d.minY, 0.0 );
      poly3d.add( rect2d.maxX, rect2d.minY, 0.0 );
      poly3d.add( rect2d.maxX, rect2d.maxY, 0.0 );
      poly3d.add( rect2d.minX, rect2d.maxY, 0.0 );
      poly3d.add( rect2d.minX, rect2d.minY, 0.0 );
      Point3d point3d = new Point3d( (rect2d.minX + rect2d.maxX)/2.0 ,  (rect2d.minY + rect2d.maxY)/2.0, 0.0 );

      // 座標情報ヘッダをセット
      String label = "表示範囲";
      label += " 東西 " + Fmt.fmt( rect2d.minX, 3 ) + ", " + Fmt.fmt( rect2d.maxX, 3 );
      label += " 南北 " + Fmt.fmt( rect2d.minY, 3 ) + ", " + Fmt.fmt( rect2d.maxY, 3 );

      // どちらに登録するかダイアログにて設定する．
      if ( displayRectInfoDialog.isDestCheck() ) {
        checkedInfo.addInfo( coord_info_index, label, poly3d, point3d, poly3d );
      } else {
        unCheckedInfo.addInfo( coord_info_index, label, poly3d, point3d, poly3d );
      }
      
      // This tests the array slot, not the counter, so the KML is written only when panel 0 itself
      // has map data and a range.
      if ( i == 0 ) {
        // 先頭の表示範囲のみ座標保存する．
        processSaveKml( (Rect2d)rect2d.clone() );
      }

      // 範囲をチェックする．
      interestRange.expand( poly3d, false );
    }
    
    // The coordinate list popup appears only when at least one rectangle was added; the redraw
    // below happens either way.
    if ( coord_info_index > 0 ) {
      if ( displayRectInfoDialog.isDestCheck() ) {
        // 座標リストをポップアップチェック一覧に表示
        appMediator.popCoordListPanelChecked();
      } else {
        // 座標リストをポップアップ確認一覧に表示
        appMediator.popCoordListPanelConfirm();
      }      
    }

    // 地図を再描画する．
    appMediator.draw2D();
    
  }

  private void processSaveKml( Rect2d worldRect ) {
    
    String strFullPath = displayRectInfoDialog.getSaveKml();
    // A null or empty path from the dialog means no KML is wanted.
    if ( strFullPath == null || strFullPath.length() == 0 ) {
      return;
    }
    
    // 拡張子が指定された拡張子でない場合，指定された拡張子をつける．
    if ( !StringUtil.isSameExtension( strFullPath, "kml" ) && !StringUtil.isSameExtension( strFullPath, "kmz" ) ) {
      // 拡張子追加
      strFullPath = StringUtil.appendExtension( strFullPath, "kml", true );
    }

    // フルパスをファイルに変換する．
    File file = new File( strFullPath );
    
    // ファイルを保存する．
    KMLSaveUtil.saveKmlFile( MENU_NAME, worldRect, displayRectInfoDialog.getCoordSystemNumber(), file, landReport );
    
    return;
  }
  
}
