/*
 * Shows loaded map data as a scrollable, zoomable 2D view in world coordinates and turns mouse and
 * key input on it into world-coordinate actions. setDataRectangle grows the stored data extent
 * with each data set, resizes the scroll area and re-centers the view. paintComponent draws
 * nothing until that extent exists; after that it delegates map drawing to Dlg2DPaint and
 * optionally adds a scale bar. Clicks and presses are converted to world points with the view's
 * pixel-to-world transform, plus a pick tolerance in world units, and passed to
 * DMCheckSubjectAction, Dlg2DPaint or Dlg2DProcess. The scale-bar switch is static, so it is
 * shared by every panel.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JScrollPane;

import ixdefen.file.dlg.DLGData;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.dm.DMCheckSubjectAction;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.ScrollMapPanel;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 *  2D平面図パネル
 */

public class Dlg2DPanel extends ScrollMapPanel implements Map2DPanel {

    /**
     * Pixel width of the scroll area set by setDataRectangle; the height is derived from the
     * data's aspect ratio.
     */
    private static final int DEFAULT_WIDTH = 6000;
    /**
     * Margin added to each side of every incoming data rectangle before it is merged into
     * rect2dData.
     */
    private static final double OFFSET_DISTANCE = 0.000;
    /**
     * Unit-square world extent used by initialize before any data rectangle is set.
     */
    private static final double INIT_MIN_X = 0.0;
    private static final double INIT_MIN_Y = 0.0;
    private static final double INIT_MAX_X = 1.0;
    private static final double INIT_MAX_Y = 1.0;
    /** 指示アパチュアサイズ */
    private static final int APERTURE_SIZE = 8;

    /**
     * Passed to Dlg2DProcess and to forwarded key events so that handlers can tell which panel
     * raised them.
     */
    private int panelIndex;
    /** 2D ToolBar View */
    private Dlg2DToolBarView dlg2DToolBarView;
    /** 2D Left Mouse Click Mode */
    private int drawUtilMode = 0;
    /** 2D描画矩形(worldrect) */
    private Rect2d rect2dData;
    /** 2D Pick Process */
    private PickProcess pickProcess;
    /** 2D Event Process */
    private Dlg2DProcess dgl2DProcess;
    /**
     * Static, so setPaintScaleBar switches the scale bar for every panel at its next repaint.
     */
    private static boolean isPaintScaleBar = false;
    private Dlg2DPaint dlg2DPaint;
    /**
     * Set by setDlgData; setBlFromMap dereferences it, so setDlgData must be called first.
     */
    private DLGData dlgData;
    /** メイン画面からのアドレス */
    private AppMediator appMediator;
    /** 0-constructor */
    public Dlg2DPanel(int panelIndex, Dlg2DToolBarView dlg2DToolBarView
            , PickProcess pickProcess
            , AppMediator appMediator) {
        super();
        setLayout(null);
        this.panelIndex = panelIndex;
        this.dlg2DToolBarView = dlg2DToolBarView;
        this.pickProcess = pickProcess;
        this.appMediator = appMediator;
        // Dlg2DProcess gets this panel and the same pick process, and it receives every mouse
        // press with its world position and tolerance.
        dgl2DProcess = new Dlg2DProcess(panelIndex, this, this.pickProcess, this.appMediator);
        dlg2DPaint = new Dlg2DPaint(this.appMediator);
        // Both listeners drop events whose source is not this panel.
        addMouseListener(new SymMouse());
        addKeyListener(new SymKey());
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // figure background
        setBackground(Color.white);
    }

    /** 0-initialize */
    private void jbInit() throws Exception {
    }

    /** 1-initialize */
    public void initialize(JScrollPane jScrollPane) {
        // Starts with a unit-square world, zooms by aperture size and centers on the origin;
        // setDataRectangle later replaces this area with the real data extent.
        super.initialize(jScrollPane, INIT_MIN_X, INIT_MIN_Y, INIT_MAX_X, INIT_MAX_Y);
        super.centerZoom(APERTURE_SIZE, null);
        super.scrollToCenter(INIT_MIN_X, INIT_MIN_Y);
    }

    /** GPKE, VCT等新規読み込用に使う
     *
     * @param rect2d0
     * @param isZoomWhole
     * @return
     */
    boolean setDataRectangle(Rect2d rect2d0, boolean isZoomWhole) {
        // 複数データが並んでいるときもrect2dが順次設定される 順次ズーム枠が広がっていく
        Chk.wrt("Dlg2DPanel::setDataRectangle called rect2d0 " + rect2d0.toString() + " zoomWhole=" + isZoomWhole);
        Chk.wrt("Dlg2DPanel::setDataRectangle zoomWhole=" + isZoomWhole);
        // The visible window before any change is captured so that a non-whole zoom can restore
        // its center and width afterwards.
        Rect2d rect2dFirst = scrollViewToWorld.getWorldRect();
        // データ範囲にオフセットを加える
        Rect2d rect2d = new Rect2d(rect2d0.minX - OFFSET_DISTANCE
                , rect2d0.minY - OFFSET_DISTANCE
                , rect2d0.maxX + OFFSET_DISTANCE
                , rect2d0.maxY + OFFSET_DISTANCE
        );
        // The first call always zooms to the whole extent, whatever isZoomWhole says; later calls
        // merge the new rectangle into the stored one.
        if (rect2dData == null) {
            rect2dData = rect2d;
            isZoomWhole = true;
        } else {
            rect2dData.expand(rect2d);
        }
        Chk.wrt("Dlg2DPanel::setDataRectangle rect2dData " + rect2dData);
        // 表示領域を設定
        int viewrectWidth = DEFAULT_WIDTH;
        // Height keeps the data's aspect ratio, for example 2000 by 1000 world units gives 6000 *
        // (1000 / 2000) = 3000 pixels.
        int viewrectHeight = (int) (viewrectWidth * ((rect2dData.maxY - rect2dData.minY) / (rect2dData.maxX - rect2dData.minX)));
        setArea(viewrectWidth, viewrectHeight
                , rect2dData.minX, rect2dData.minY, rect2dData.maxX, rect2dData.maxY);
        Chk.wrt("Dlg2DPanel::setDataRectangle zoomWhole=" + isZoomWhole);
        boolean status = false;
        // Whole zoom fits the full extent. Otherwise the view is first zoomed to width 1.0 and
        // then to the previous width, both times around the previous center, so the user keeps the
        // same view after more data is added.
        if (isZoomWhole) {
            status = scrollViewToWorld.zoomWhole();
        } else {
            scrollViewToWorld.widthZoom((rect2dFirst.minX + rect2dFirst.maxX) / 2.0
                    , (rect2dFirst.minY + rect2dFirst.maxY) / 2.0
                    , 1.0
                    , appMediator.getLandReport());
            status = scrollViewToWorld.widthZoom((rect2dFirst.minX + rect2dFirst.maxX) / 2.0
                    , (rect2dFirst.minY + rect2dFirst.maxY) / 2.0
                    , rect2dFirst.maxX - rect2dFirst.minX
                    , appMediator.getLandReport());
        }
        Chk.wrt("Dlg2DPanel::setDataRectangle status=" + status);
        // Fixed amounts added to the X and subtracted from the Y of the scroll target computed
        // below.
        int width = 415; // 表示中心の補正量 X
        int height = 635; // 表示中心の補正量 Y
        Rect2d rect2d2 = scrollViewToWorld.getWorldRect();
        Chk.wrt("Dlg2DPanel::setDataRectangle rect2d2=" + rect2d2);
        double sizeX = rect2d2.maxX - rect2d2.minX;
        double sizeY = rect2d2.maxY - rect2d2.minY;
        Chk.wrt("Dlg2DPanel::setDataRectangle sizeX=" + sizeX);
        Chk.wrt("Dlg2DPanel::setDataRectangle sizeY=" + sizeY);
        // The target is the extent's upper-left corner shifted by half the visible size, with the
        // half-sizes truncated to whole units. For example, minX 0, maxY 1000 and a 2000 by 1500
        // window give (0 + 1000 + 415, 1000 - 750 - 635) = (1415, -385).
        super.scrollToCenter(rect2dData.minX + (int) (sizeX / 2.0d) + width, rect2dData.maxY - (int) (sizeY / 2.0d) - height);
        Rect2d rect2dLast = scrollViewToWorld.getWorldRect();
        Chk.wrt("Dlg2DPanel::setDataRectangle rect2dLast=" + rect2dLast);
        // The center of the window reached after scrolling becomes the toolbar's reference
        // coordinate.
        double offsetX = (rect2dLast.minX + rect2dLast.maxX) / 2.0;
        double offsetY = (rect2dLast.minY + rect2dLast.maxY) / 2.0;
        // 参照座標を表示中心で更新
        dlg2DToolBarView.updateRefCoord(offsetX, offsetY);
        return status;
    }

    /** 3-paint
     *
     * @param graphics create per this call mode
     */
    @Override
    public void paintComponent(Graphics graphics) {
        Graphics2D g2 = (Graphics2D) graphics;
        // The superclass call paints the white background, so an empty panel still clears.
        super.paintComponent(graphics);
        if (rect2dData == null) {
            return; // データ範囲未設定
        }
        // Only the scale bar uses this world-to-view matrix; the map painter reads the transform
        // from scrollViewToWorld itself.
        double[][] aryWorldToView = scrollViewToWorld.getMatrix33ToView();
        Rect2d rect2dWorldWindow = scrollViewToWorld.getWorldRect();
        // Map
        dlg2DPaint.paint00(this.scrollViewToWorld, g2);
        // スケール
        if (isPaintScaleBar) {
            paintScale(rect2dWorldWindow, aryWorldToView, g2);
        }
    }

    /** スケール表示
     *
     * @param rect2dWorldWindow
     * @param aryWorldToDisplay
     * @param graphics
     */
    private void paintScale(Rect2d rect2dWorldWindow, double[][] aryWorldToDisplay, Graphics graphics) {
        // These option key types show no scale bar at all.
        int keyType = AppOpt.getOptKeyType();
        switch (keyType) {
            case 23:
            case 24:
            case 61:
            case 63:
                return; // 何もいれない
        }
        // 画面横の長さ
        double width = rect2dWorldWindow.maxX - rect2dWorldWindow.minX;
        // Picks the largest step in the table that is strictly less than 95% of the visible width,
        // with labels that count one world unit as one metre. For example, a width of 1200 gives
        // 1140, so the bar is 1000 long and labelled "1km"; widths at or below about 0.0000105
        // draw nothing.
        final double size = width * 0.95;
        double l;
        String msg;
        if (size > 100000) {
            l = 100000;
            msg = "100km";
        } else if (size > 50000) {
            l = 50000;
            msg = "50km";
        } else if (size > 10000) {
            l = 10000;
            msg = "10km";
        } else if (size > 5000) {
            l = 5000;
            msg = "5km";
        } else if (size > 1000) {
            l = 1000;
            msg = "1km";
        } else if (size > 500) {
            l = 500;
            msg = "500m";
        } else if (size > 100) {
            l = 100;
            msg = "100m";
        } else if (size > 50) {
            l = 50;
            msg = "50m";
        } else if (size > 10) {
            l = 10;
            msg = "10m";
        } else if (size > 5) {
            l = 5;
            msg = "5m";
        } else if (size > 1) {
            l = 1;
            msg = "1m";
        } else if (size > 0.5) {
            l = 0.5;
            msg = "50cm";
        } else if (size > 0.1) {
            l = 0.1;
            msg = "10cm";
        } else if (size > 0.05) {
            l = 0.05;
            msg = "5cm";
        } else if (size > 0.01) {
            l = 0.01;
            msg = "1cm";
        } else if (size > 0.005) {
            l = 0.005;
            msg = "5mm";
        } else if (size > 0.001) {
            l = 0.001;
            msg = "1mm";
        } else if (size > 0.0005) {
            l = 0.0005;
            msg = "0.5mm";
        } else if (size > 0.0001) {
            l = 0.0001;
            msg = "0.1mm";
        } else if (size > 0.00005) {
            l = 0.00005;
            msg = "0.05mm";
        } else if (size > 0.00001) {
            l = 0.00001;
            msg = "0.01mm";
        } else {
            return; // 表示なし
        }
        // Tick half-length is 1% of the window width, and the bar starts two tick lengths in from
        // the lower-left corner, because world Y grows upwards.
        double arrowLineSize = width * 0.01; // 目盛りの長さ
        double x0 = rect2dWorldWindow.minX + arrowLineSize * 2.0;
        double y0 = rect2dWorldWindow.minY + arrowLineSize * 2.0; // Y＋上なのでこれで左下
        graphics.setColor(Color.gray);
        // XOR drawing keeps the gray bar visible over any map colours; paint mode is restored at
        // the end so later drawing is not affected.
        graphics.setXORMode(Color.WHITE);
        DrawUtil.drawLine(x0, y0, x0 + l, y0, aryWorldToDisplay, graphics);
        DrawUtil.drawLine(x0, y0 - arrowLineSize, x0, y0 + arrowLineSize, aryWorldToDisplay, graphics);
        DrawUtil.drawLine(x0 + l, y0 - arrowLineSize, x0 + l, y0 + arrowLineSize, aryWorldToDisplay, graphics);
        DrawUtil.drawString(msg, x0 + l + arrowLineSize, y0, aryWorldToDisplay, graphics);
        graphics.setPaintMode();
    }

    /** マウス左クリック処理 2D MapView用
     *
     * @param event
     */
    private void processMouseClicked(MouseEvent event) {
        // ラバーバンド中はイベント排除
        if (isRubberbandActive()) {
            // Clicks that end a rubber-band drag are ignored so they do not also count as picks.
            return;
        }
        int x = event.getX();
        int y = event.getY();
        int clickCount = event.getClickCount();
        // 2次元クリックを世界座標に
        AffineTransform affineTransformToWorld = scrollViewToWorld.getMatrixToWorld();
        // The click point and a point 4 pixels to its right are transformed together; their world
        // distance becomes the pick tolerance below.
        double[] ps = new double[2 * 2];
        // X, Y
        ps[0] = x;
        ps[1] = y;
        // 一応第二点も入れておく
        ps[2] = x + 4.0;
        ps[3] = y;
        double[] aryWorldOut = new double[2 * 2];
        affineTransformToWorld.transform(ps, 0, aryWorldOut, 0, 2);
        // In mode 1 only the clicked world point is handed to DMCheckSubjectAction, and no repaint
        // or re-centering follows.
        if (drawUtilMode == 1) {
            DMCheckSubjectAction.processClick(aryWorldOut[0], aryWorldOut[1], appMediator);
            return;
        }
        // アパチュアサイズを算出
        double dx = aryWorldOut[2] - aryWorldOut[0];
        double dy = aryWorldOut[3] - aryWorldOut[1];
        double l2 = Math.sqrt(dx * dx + dy * dy);
        double x1, y1, z1;
        double x2, y2, z2;
        x1 = aryWorldOut[0] - l2;
        y1 = aryWorldOut[1] - l2;
        z1 = -999.0;
        x2 = aryWorldOut[0] + l2;
        y2 = aryWorldOut[1] + l2;
        z2 = -999.0;
        Rect3d rect3dAperture = new Rect3d(x1, y1, z1, x2, y2, z2);
        // Dlg2DPaint gets the point before the double-click check, so the second click of a double
        // click also reaches it.
        dlg2DPaint.processClik(aryWorldOut[0], aryWorldOut[1]);
        // View移動処理
        if (clickCount == 2) {
            // View移動 中央に
            scrollViewToWorld.scrollToCenter(x, y);
            return;
        }
        Graphics graphicsWork = this.getGraphics();
        if (graphicsWork != null) {
            graphicsWork.dispose();
        }
        repaint();
    }

    /** マウス左press処理 2D MapView用
     * @param event eve
     * **/
    private void processMousePressed(MouseEvent event) {
        // ラバーバンド中はイベント排除
        if (isRubberbandActive()) {
            return;
        }
        int x = event.getX();
        int y = event.getY();
        // The patured size is checked.
        double[][] aryWorldToDisplay = this.scrollViewToWorld.getMatrix33ToWorld();
        double[] c1 = new double[2 * 2];
        // X, Y
        c1[0] = x;
        c1[1] = y;
        // 一応第二点も入れておく
        c1[2] = x + APERTURE_SIZE;
        c1[3] = y;
        double[] aryWORLDOUT1 = new double[2 * 2];
        Geom2d.transform(aryWorldToDisplay, c1, 0, aryWORLDOUT1, 0, 2);
        // アパチュアサイズを算出
        double dx = aryWORLDOUT1[2] - aryWORLDOUT1[0];
        double dy = aryWORLDOUT1[3] - aryWORLDOUT1[1];
        double l2 = Math.sqrt(dx * dx + dy * dy);
        dgl2DProcess.processMousePressed(event, aryWORLDOUT1[0], aryWORLDOUT1[1], l2);
    }

    /** Map外Rect */
    Rectangle getMapViewport() {
        // Viewport rectangle in pixel coordinates, taken from the scroll view.
        return scrollViewToWorld.getViewRect();
    }

    /** for Print
     * @param page_scale
     * @param viewRect
     */
    @Override
    public void setPrintEnv(double page_scale, Rectangle viewRect) {
        super.setPrintEnv(page_scale, viewRect);
    }

    /** center zoom
     *
     * @param pixelSize
     */
    public void zoomCenter(double pixelSize) {
        // Delegates to the superclass zoom and passes the land report from the mediator.
        centerZoom(pixelSize, appMediator.getLandReport()); // panel
    }

    /**
     * @param x1
     * @param y1
     * @param x2
     */
    public void zoomRect(int x1, int y1, int x2) {
        // The three pixel values are passed unchanged to the superclass rectangle zoom.
        rectZoom(x1, y1, x2, appMediator.getLandReport()); // panel
    }

    /** ワールドズーム */
    public void zoomWhole() {
        // Fits the whole data extent in the view; the returned status is dropped.
        scrollViewToWorld.zoomWhole();
    }

    Color getBackgroundColor() {
        return this.getBackground();
    }

    void setBackgroundColor(Color color) {
        this.setBackground(color);
    }

    /** for DrawUtil */
    public void setDrawUtilMode(int mode) {
        // Only modes 0 (normal picking) and 1 (DMCheckSubjectAction) are accepted; any other value
        // is logged and leaves the current mode unchanged.
        switch (mode) {
            case 0:
            case 1:
                this.drawUtilMode = mode;
                break;
            default:
                ErrorLog.println("Dlg2DPanel::setDrawUtilMode mode=" + mode);
                break;
        }
    }

    /**
     * Returns the world length of APERTURE_SIZE pixels. It is measured from the origin, so it
     * depends only on scale and rotation. For example, at 0.5 world units per pixel it returns
     * 4.0.
     */
    public double getApertureSize() {
        // The patured size is checked.
        double[][] aryWorldToDisplay = this.scrollViewToWorld.getMatrix33ToWorld();
        // Same two-point measurement as processMousePressed, but from pixel (0, 0), so panning
        // does not change the result.
        double[] c1 = new double[2 * 2];
        // X, Y
        c1[0] = 0;
        c1[1] = 0;
        // 一応第二点も入れておく
        c1[2] = APERTURE_SIZE;
        c1[3] = 0;
        double[] WORLDOUT1 = new double[2 * 2];
        Geom2d.transform(aryWorldToDisplay, c1, 0, WORLDOUT1, 0, 2);
        // アパチュアサイズを算出
        double dx = WORLDOUT1[2] - WORLDOUT1[0];
        double dy = WORLDOUT1[3] - WORLDOUT1[1];
        return  Math.sqrt(dx * dx + dy * dy);
    }

    public double[][] getMatrix33ToView() {
        return this.scrollViewToWorld.getMatrix33ToView();
    }

    public double[][] getMatrix33ToWorld() {
        return this.scrollViewToWorld.getMatrix33ToWorld();
    }

    @Override
    public Rect2d getWorldRect() {
        // Currently visible world rectangle, not the stored data extent.
        return this.scrollViewToWorld.getWorldRect();
    }

    ScrollViewToWorld getScrollViewToWorld() {
        return scrollViewToWorld;
    }

    static void setPaintScaleBar(boolean paintScaleBar) {
        Dlg2DPanel.isPaintScaleBar = paintScaleBar;
    }

    static boolean getPaintScaleBar() {
        return Dlg2DPanel.isPaintScaleBar;
    }

    public boolean isMapDataSet() {
        // True once setDataRectangle has run at least once; nothing here clears it again.
        if (rect2dData != null) {
            return true;
        }
        return false;
    }

    // 指定パネルと同じ表示範囲にする
    void sameToNextView(Dlg2DPanel dlg2DPanel) {
        Rect2d worldRect = dlg2DPanel.getWorldRect();
        double centerX = (worldRect.minX + worldRect.maxX) / 2.0;
        double centerY = (worldRect.minY + worldRect.maxY) / 2.0;
        double widthX = worldRect.maxX - worldRect.minX;
        double widthY = worldRect.maxY - worldRect.minY;
        // Center minus and plus half the width gives back the other panel's min and max corners,
        // so this panel shows exactly the same world window.
        rectZoom(centerX - widthX / 2.0, centerY - widthY / 2.0, centerX + widthX / 2.0, centerY + widthY / 2.0, appMediator.getLandReport());
    }

    /** 座標Baseの座標セットを追加
     *
     * @param dlgData
     */
    void setDlgData(DLGData dlgData) {
        this.dlgData = dlgData;
        // The painter keeps the same data object, so later changes to it show up on the next
        // paint.
        dlg2DPaint.setDlgData(dlgData);
    }

    /** 座標Baseから参照坐標を追加
     *
     * @param degreeB
     * @param degreeL
     */
    void setBlFromMap(double degreeB, double degreeL) {
        Chk.wrt("Dlg2DPanel::setBlFromMap called degreeB=" + degreeB);
        Chk.wrt("Dlg2DPanel::setBlFromMap called degreeL=" + degreeL);
        // Repaints at once so that the new reference point is visible.
        dlgData.setBlFromMap(degreeB, degreeL);
        repaint();
    }

    class SymKey extends KeyAdapter {

        /** 以下Viewの上での処理に変更
         * @param event
         */
        @Override
        public void keyReleased(KeyEvent event) {
            if (event.getSource() != Dlg2DPanel.this) {
                return;
            }
            switch (event.getKeyCode()) {
                // ESC clears every selection and redraws the 2D views; every other released key
                // goes to the mediator with this panel's index.
                case KeyEvent.VK_ESCAPE: // ESC
                    // Selected クリアー
                    appMediator.getSelectManager().clearSelectAll(false);
                    // 2DView更新
                    appMediator.draw2D();
                    break;
                default:
                    appMediator.processKeyEvent2D(event, panelIndex);
                    break;
            }
        }
    }

    class SymMouse extends MouseAdapter {

        /** 以下Map上Panelでの処理に対応
         * @param event
         */
        @Override
        public void mouseClicked(MouseEvent event) {
            if (event.getSource() != Dlg2DPanel.this) {
                return;
            }
            processMouseClicked(event);
        }

        /** 以下Map上Panelでの処理に対応
         * @param event
         */
        @Override
        public void mousePressed(MouseEvent event) {
            if (event.getSource() != Dlg2DPanel.this) {
                return;
            }
            processMousePressed(event);
        }

        /** マウスが入ったらフォーカスを取る
         * @param event
         */
        @Override
        public void mouseEntered(MouseEvent event) {
            if (event.getSource() != Dlg2DPanel.this) {
                return;
            }
            // Taking focus on mouse entry lets SymKey receive key releases without a click first.
            requestFocus();
        }
    }
}
