/*
 * Swing panel that wraps a Dlg2DPanel in a scroll pane whose scrollbars always show, with optional
 * toolbars above and below, and turns user input into zoom, scroll and selection requests on that
 * panel. Wheel scrolling of the pane is turned off and replaced by a zoom that keeps the world
 * point under the cursor in place. The zoom buttons either zoom around the view centre or scroll
 * to a reference point from the mediator. Rubber-band operations install themselves on the drawing
 * panel with a crosshair cursor, then remove both before using the rectangle to select or to zoom.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.vecmath.Point3d;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandAspectRectangle;
import ixdefen.swing.RubberbandRectangle;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;

public class Dlg2DOperate extends JPanel {
  
  private static final double FACTOR_WHEEL = 15.0;
  
  /**
   * Identifies this panel to the mediator when asking for reference points and when selecting in a
   * rectangle.
   */
  private int panelIndex;
  
  private AppMediator appMediator;
  private Dlg2DPanel dgl2DPanel;
  
  private JPanel jPanelCenter = new JPanel();
  private JScrollPane jScrollPane = new JScrollPane();
  private BorderLayout borderLayout1 = new BorderLayout();
  private BorderLayout borderLayout2 = new BorderLayout();

  public Dlg2DOperate( int panelIndex, PickProcess pickProcess, 
      AppMediator appMediator, Dlg2DToolBarView dlg2DToolBarView, GeoToolBarShow geoToolBarShow ) {
    
    this.panelIndex = panelIndex;
    this.appMediator = appMediator;
    
    // Built before jbInit so the scroll pane's viewport has the drawing panel to hold.
    dgl2DPanel = new Dlg2DPanel( panelIndex, dlg2DToolBarView, pickProcess, appMediator );
    
    try {
      jbInit();
    } catch ( Exception e ) {
      e.printStackTrace();
    }
    
    // 2Dツールバーをセットする．
    if ( dlg2DToolBarView != null ) {
      // The toolbars fill the north and south slots of the BorderLayout that jbInit sets, around
      // the centre scroll area.
      this.add(dlg2DToolBarView, BorderLayout.NORTH);
    }

    // コンボ・ビューワーをセットする．
    if ( geoToolBarShow != null ) {
      this.add( geoToolBarShow, BorderLayout.SOUTH );
    }
    
    // スクロールバーの増分とホイール処理を設定する．
    changeIncrement();
    
  }

  private void jbInit() throws Exception {
    
    this.setLayout(borderLayout1);
    jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
    jPanelCenter.setLayout(borderLayout2);
    jScrollPane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    jScrollPane.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    
    jPanelCenter.add(jScrollPane, BorderLayout.CENTER);
    this.add(jPanelCenter, BorderLayout.CENTER);
    jScrollPane.getViewport().add(dgl2DPanel, null);
    
  }

  private void changeIncrement() {

    JScrollBar scrollBar;
    scrollBar = jScrollPane.getHorizontalScrollBar();
    JScrollBar horizontalScrollBar = scrollBar;
    scrollBar = jScrollPane.getVerticalScrollBar();
    JScrollBar verticalScrollBar = scrollBar;
    
    // 水平垂直のスクロールバーの増分をセットする．
    horizontalScrollBar.setBlockIncrement( 100 );
    verticalScrollBar.setBlockIncrement( 100 );
    horizontalScrollBar.setUnitIncrement( 10 );
    verticalScrollBar.setUnitIncrement( 10 );
    
    // Default wheel scrolling is turned off so the wheel drives only the zoom listener below, not
    // the scrollbars.
    jScrollPane.setWheelScrollingEnabled( false );
    jScrollPane.addMouseWheelListener( new MouseWheelForTablet() );
    
  }

  /**
   * 初回の描画
   */
  public void initialize() {
    // Hands the scroll pane to the drawing panel for the first draw, so it is called after
    // construction.
    dgl2DPanel.initialize( jScrollPane );
  }
  
  /**
   * @return
   */
  public Dlg2DPanel getDlg2DPanel() {
    return dgl2DPanel;
  }
  
  private class AdjustmentListenerVertical implements AdjustmentListener {
    @Override
    public void adjustmentValueChanged( AdjustmentEvent event ) {
      String str = " ";
      switch ( event.getAdjustmentType() ) {
        case AdjustmentEvent.BLOCK_DECREMENT:
          str += " BLOCK_DECREMENT";
          break;
        case AdjustmentEvent.BLOCK_INCREMENT:
          str += " BLOCK_INCREMENT";
          break;
        case AdjustmentEvent.TRACK:
          str += " TRACK";
          break;
        case AdjustmentEvent.UNIT_DECREMENT:
          str += " UNIT_DECREMENT";
          break;
        case AdjustmentEvent.UNIT_INCREMENT:
          str += " UNIT_INCREMENT";
          break;
        default:
          break;
      }
      
      str += " " + event.getValue();
      str += " " + event.getValueIsAdjusting();
      System.out.println( "Dlg2DOperate::adjustmentValueChanged " + str );
    }
  }
  
  /**
   * タブレットのマウスホイールイベントを処理する．
   */
  private class MouseWheelForTablet implements MouseWheelListener {
    @Override
    public void mouseWheelMoved( MouseWheelEvent e ) {
      
        // ホイールの回転量を得る．
        // これで大きくするとか小さくするとかをきめる．
        int wheelRotation = e.getWheelRotation();
        // A zero rotation changes nothing and is ignored.
        if ( wheelRotation == 0 ) {
            return;
        }

        // つぎにマウスポインタの位置を得る．(画面の座標）で．
        int mx = e.getX();
        int my = e.getY();
        
        // 表示範囲を得て，画面座標を絶対座標に変換する．
        // 表示範囲に対する実座標の矩形を得る．画面の矩形を得る．
        Rectangle rectangle = dgl2DPanel.getDrawRect();
        // The draw rectangle's origin is added to the event position before it is converted to
        // world coordinates.
        mx += rectangle.x;
        my += rectangle.y;
        
        double[] worldCoord = new double[2];
        dgl2DPanel.getWorldCoord( mx, my, worldCoord );
        // 実座標の値．
        double cx = worldCoord[0];
        double cy = worldCoord[1];

        Rect2d worldRect = dgl2DPanel.getWorldRect();

        // 実座標点が表示範囲内かを確認する．
        if ( worldRect.minX <= cx && cx <= worldRect.maxX ) {
        }
        else {
            Chk.wrt( "Dlg2DOperate::mouseWheelMoved check inside X out" );
        }
        if ( worldRect.minY <= cy && cy <= worldRect.maxY ) {
        }
        else {
            Chk.wrt( "Dlg2DOperate::mouseWheelMoved check inside Y out" );
        }
        
        // 中心点を求める．
        double ox =  (worldRect.minX + worldRect.maxX) / 2.0;
        double oy =  (worldRect.minY + worldRect.maxY) / 2.0;
        // カーソルの位置の座標と中心点との距離を求める。
        double rx = cx - ox;
        double ry = cy - oy;
        // A positive rotation divides by 0.80, widening the range by 25 percent (zoom out); a
        // negative one multiplies by 0.80 (zoom in).
        if ( wheelRotation > 0 ) {
            // wheelRotation ＋
            rx =  rx / 0.80;
            ry =  ry / 0.80;
        } else {
            // wheelRotation －
            rx =  rx * 0.80;
            ry =  ry * 0.80;
        }
        // 範囲の移動量を保持する。
        ox = rx;
        oy = ry;

        double dx = worldRect.maxX - worldRect.minX;
        double dy = worldRect.maxY - worldRect.minY;
        dx /= 2.0;
        dy /= 2.0;
        rx = dx;
        ry = dy;

      // ここで範囲を設定する．
      if ( wheelRotation > 0 ) {
        // wheelRotation ＋
        rx =  rx / 0.80;
        ry =  ry / 0.80;
        } else {
          // wheelRotation －
          rx =  rx * 0.80;
          ry =  ry * 0.80;
        }
      // Example: X range 0..100, cursor 75, centre 50, positive rotation; the offset becomes 31.25
      // and the half width 62.5, so 12.5..137.5 shifted by -31.25 gives -18.75..106.25, and 75 is
      // still three quarters of the way across.
      worldRect = new Rect2d( cx - rx, cy - ry, cx + rx, cy + ry );
      worldRect.translate( -ox, -oy );

      // この範囲に拡大縮小する．
      dgl2DPanel.rectZoom( worldRect.minX, worldRect.minY, 
          worldRect.maxX, worldRect.maxY, appMediator.getLandReport() );
      
    }
  }

  
  /**
   * 画面イメージを矩形指定で拡大する．
   */
  void zoomRect() {
    // The constructor installs the rubber band; the object stays alive as its listener until
    // rubberbandEnded.
    new OperationRectZoom();
  }

  /**
   * 画面イメージを拡大する．
   */
  void zoomPlus() {
    // Factor 2.0 enlarges and zoomMinus passes 0.5 to shrink, both through the same path.
    zoomZoom( 2.0 );
  }

  /**
   * 画面イメージを縮小する．
   */
  void zoomMinus() {
    zoomZoom( 0.5 );
  }

  /**
   * 画面イメージを拡大縮小する．
   * 
   * @param factor
   */
  private void zoomZoom( double factor ) {
    
    // 設定情報を得る．
    int optKeyType = AppOpt.getOptKeyType();
    
    // For these option key types the zoom always keeps the current centre; all other types try the
    // reference point first.
    switch ( optKeyType ) {
      case 22:
      case 24:
      case 25:
      case 35:
      case 59:
      case 61:
      case 62:
      case 63:
      case 64:
        dgl2DPanel.zoomCenter( factor );
        break;
        
      default: {
        // 実点を得る．
        Point3d point = appMediator.getReferencePoint( panelIndex );
        // With no reference point for this panel, the zoom falls back to the centre.
        if ( point == null ) {
          dgl2DPanel.zoomCenter( factor );
          break;
        }
        // 範囲座標を得る．
        double aperture = dgl2DPanel.getApertureSize();
        // 現在の表示範囲を得る．
        Rect2d worldRect = dgl2DPanel.getWorldRect();
        double cx = ( worldRect.minX + worldRect.maxX ) / 2.0;
        double cy = ( worldRect.minY + worldRect.maxY ) / 2.0;
        // The reference point is used only when it lies strictly inside an aperture-sized square
        // around the view centre; a point outside on either axis falls back to zoomCenter.
        if ( cx - aperture / 2.0 < point.x && point.x < cx + aperture / 2.0 ) {
        } else {
          dgl2DPanel.zoomCenter( factor );
          break;
        }
        if ( cy - aperture / 2.0 < point.y && point.y < cy + aperture / 2.0 ) {
        } else {
          dgl2DPanel.zoomCenter( factor );
          break;
        }
        // Zooms by the factor and moves the reference point to the centre.
        dgl2DPanel.scrollToCenter( point.x, point.y, factor, appMediator.getLandReport() );      
        } break;
    }

  }
  
  
  /**
   * 矩形選択を行う．
   */
  void selectInRectangle() {
    new OperationSelectInRectangle();
  }

  /**
   * 選択操作のためのラバーバンドの設置と削除を行う．
   */
  private class OperationSelectInRectangle implements Rubberbandable {
    /**
     * ラバーバンドを設置する．
     */
    public OperationSelectInRectangle() {
      RubberbandRectangle rubberbandRectangle = new RubberbandRectangle();
      // The crosshair pushed here is popped in rubberbandEnded, which also clears the rubber band
      // so later drags are not captured.
      dgl2DPanel.cursorPushCrosshair();
      dgl2DPanel.setRubberband( rubberbandRectangle, this );
    }
    
    /**
     * ラバーバンドを削除する．
     */
    @Override
    public void rubberbandEnded( Rubberband rband ) {

      Rectangle rectangle = rband.lastBounds();
      
      // 地点選択用のカーソルと Rubberband インタフェースを削除する．
      dgl2DPanel.cursorPopAll();
      dgl2DPanel.setRubberband( null, null );
      
      // 画面の座標から実座標に変換する．
      double[][] matrix33 = dgl2DPanel.getMatrix33ToWorld();

      double [] srcPoint = new double[4];
      double [] dstPoint = new double[4];
      // The screen corners (x, y+height) and (x+width, y) are the band's lower-left and
      // upper-right in screen terms; both go through the screen-to-world matrix as two points
      // packed into four doubles.
      srcPoint[0] = rectangle.x;
      srcPoint[1] = rectangle.y + rectangle.height;

      srcPoint[2] = rectangle.x + rectangle.width;
      srcPoint[3] = rectangle.y;

      Geom2d.transform( matrix33, srcPoint, 0, dstPoint, 0, 2 );

      double dx0 = dstPoint[0];
      double dy0 = dstPoint[1];
      double dx1 = dstPoint[2];
      double dy1 = dstPoint[3];
      
      // 選択管理を呼び出す．
      appMediator.getSelectManager().selectInRectangle( dx0, dy0, dx1, dy1, panelIndex );
      
      return;
      
    }

  }
  
  /**
   * Scaling の選択操作のためのラバーバンドの設置と削除を行う．
   */
  private class OperationRectZoom implements Rubberbandable {
    
    /**
     * ラバーバンドを設置する．
     */
    public OperationRectZoom() {

      // 表示ウィンドウ枠を得る．
      Rectangle viewRect = jScrollPane.getViewport().getViewRect();
      
      // アスペクト比を求める．
      double aspect = (double)viewRect.height / viewRect.width;
      
      RubberbandAspectRectangle rubberbandAspect = new RubberbandAspectRectangle( aspect );
      dgl2DPanel.cursorPushCrosshair();
      dgl2DPanel.setRubberband( rubberbandAspect, this );
      
    }

    /**
     * ラバーバンドを削除する．
     */
    @Override
    public void rubberbandEnded( Rubberband rband ) {

      Rectangle rectangle = ( (RubberbandAspectRectangle) rband ).getEndRectangle();

        // 地点選択用のカーソルと Rubberband インタフェースを削除する．
        dgl2DPanel.cursorPopAll();
        // The cursor and rubber band are cleared before the null and zero-size checks, so a
        // cancelled or empty band still restores normal input.
        dgl2DPanel.setRubberband( null, null );

        if ( rectangle == null ) {
            return;
        }
        if ( rectangle.width == 0 || rectangle.height == 0 ) {
            return;
        }
        
        // この範囲に拡大する．
        int dx = rectangle.x + rectangle.width / 2;
        int dy = rectangle.y + rectangle.height / 2;
        Chk.wrt( "Dlg2DOperate::OperationRectZoom::rubberbandEnded midX=" + dx + " midY=" + dy + " rect.width=" + rectangle.width );
        dgl2DPanel.zoomRect( dx, dy, rectangle.width );
    }
  }


  
}
