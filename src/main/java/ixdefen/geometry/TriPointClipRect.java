/*
 * Clips 3D triangles against an axis-aligned rectangle in plan (x, y) and collects the pieces that
 * fall inside. Each triangle goes into addTriPoint. Triangles wholly beyond one side are rejected,
 * and triangles whose vertices are all inside or on the boundary are kept as they are. Any other
 * triangle is intersected with the rectangle using java.awt.geom.Area in float coordinates
 * relative to a base point; the resulting polygon's vertices are snapped back to exact candidate
 * points, given elevations from the source triangle, optionally rounded and split into triangles.
 * keepTriPoint accumulates the results, which getTriPointList (after dropping zero-area and
 * optionally vertical triangles) or createTriPointTile hand out. addTriPoint overwrites instance
 * scratch buffers (vertex, cross and work arrays) on every call.
 */
package ixdefen.geometry;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.RoundNumber;

/**
 * 3角形を矩形でクリップし、矩形内の3角形を保持する
 */
public class TriPointClipRect  implements TriPointProcessable
{
    private static final int    ONSIDE  = 0;
    private static final int    INSIDE  = 1;
    private static final int    OUTSIDE = 2;
    /**
     * Passed as the third argument to the TriPointTile constructor in createTriPointTile.
     */
    private static final int    TRIANGLE_PER_TILE = 30;

    /**
     * Raw list of TriPoint filled only through keepTriPoint; read by getTriPointList and
     * createTriPointTile.
     */
    private ArrayList       triPointList;
    /**
     * baseX and baseY form the origin subtracted before converting to float, so the float path
     * sees small offsets; e.g. minX 12345.7 gives (int) 12345 - 1 = 12344, so that edge sits at
     * 1.7.
     */
    private double          baseX ;
    private double          baseY ;
    /**
     * Clip rectangle in world coordinates, used by the double-precision reject, classify and
     * boundary-rounding tests.
     */
    private Rect2d          rect2dClip;
    /**
     * When null, boundary vertices are not rounded in addTriPoint.
     */
    private RoundNumber      roundNumber        = null;

    private boolean         hasVerticalTriangle  = false;       // true の場合、縦3角形の除去処理を行わない

    /**
     * The clip rectangle as a base-relative float Area; each clipped triangle's Area is
     * intersected with it.
     */
    private Area            clipAreaFloat;
    /**
     * Snap candidates filled by setCrossCoord; capacity 19 = 12 edge/side intersections (3
     * triangle edges × 4 rectangle sides) + 3 apexes + 4 corners.
     */
    private int             crossN             = 0;
    private double[]        crossX             = new double [ 3 + 4 + 12 ];
    private double[]        crossY             = new double [ 3 + 4 + 12 ];
    /**
     * Polygon produced by the current clip; capacity 10, and points beyond that are logged and
     * ignored while reading the path.
     */
    private int             vertexN            = 0;
    private double[]        vertexX            = new double [ 10 ];
    private double[]        vertexY            = new double [ 10 ];
    private double[]        vertexZ            = new double [ 10 ];

    /**
     * A default AffineTransform is the identity, so getPathIterator returns the Area's coordinates
     * unchanged.
     */
    private AffineTransform workTransform      = new AffineTransform();
    /**
     * Filled with the triangle's bounding rectangle for the all-outside overlap test.
     */
    private Rect2d          workRect2d       = new Rect2d();
    /**
     * Carries a vertex's x, y into getElevation and receives its z.
     */
    private Point3d         workPoint3d      = new Point3d();

    private int[]           workInt3X          = new int[ 3 ];
    private int[]           workInt3Y          = new int[ 3 ];
    /**
     * Base-relative float vertices of the triangle being clipped (workFloat3Y holds the y values).
     */
    private float[]         workFloat3X        = new float[ 3 ];
    private float[]         workFloat3Y        = new float[ 3 ];
    /**
     * Six slots because PathIterator.currentSegment(double[]) can write up to three coordinate
     * pairs.
     */
    private double[]        workDouble6        = new double[ 6 ];

    /**
     *  クリッピングのコンストラクタ
     * @param i_minCoordX
     * @param i_minCoordY
     * @param i_maxCoordX
     * @param i_maxCoordY
     * @param i_capacity
     * @param roundNumber
     */
    public TriPointClipRect( 
            double i_minCoordX, double i_minCoordY, double i_maxCoordX, double i_maxCoordY, 
            int i_capacity, RoundNumber roundNumber )
    {
        // The cast truncates toward zero; subtracting 1 keeps the base below minX for positive
        // coordinates.
        int    baseCoordXInt = (int) i_minCoordX - 1 ;
        int    baseCoordYInt = (int) i_minCoordY - 1 ;

        baseX = baseCoordXInt ;
        baseY = baseCoordYInt ;

        // i_capacity only sets the list's initial capacity.
        triPointList   = new ArrayList( i_capacity) ;
        rect2dClip      = new Rect2d( i_minCoordX, i_minCoordY, i_maxCoordX, i_maxCoordY ) ;
        this.roundNumber        = roundNumber ;

        // float 精度を保つため基準点からの相対座標でクリップ領域を作る
        GeneralPath g = new GeneralPath() ;
        // The path is not closed explicitly; Area treats it as a closed region.
        g.moveTo( (float) (i_minCoordX - baseX), (float) (i_minCoordY - baseY) );
        g.lineTo( (float) (i_minCoordX - baseX), (float) (i_maxCoordY - baseY) );
        g.lineTo( (float) (i_maxCoordX - baseX), (float) (i_maxCoordY - baseY) );
        g.lineTo( (float) (i_maxCoordX - baseX), (float) (i_minCoordY - baseY) );
        clipAreaFloat    = new Area( g );
    }  

    /**
     *  縦3角形ありのフラグを立てる
     */
    public void setHasVerticalTriangleTrue()
    {
        Chk.wrt("TriPointClipRect::setHasVerticalTriangleTrue called") ;
        hasVerticalTriangle   = true ;
    }

    /**
     * クリップ済みの3角形のリストを返す
     * @return 3角形が無い場合は null
     */
    public final ArrayList getTriPointList()
    {
        // Returns null rather than an empty list, so callers must check for null.
        if ( triPointList.isEmpty() )
        {
            return null ;
        }
        
        // Works on an array form of the collected list.
        TriPoint[] triPointArray0 = TriPointUtil.systemArraycopy( triPointList ) ;

        // Counts triangles with nonzero 3D area but zero plan area, i.e. vertical ones.
        int    count1        = 0 ;

        ArrayList    arrayList1     = new ArrayList(triPointArray0.length) ;
        for ( int ii = 0; ii < triPointArray0.length; ii++ )
        {
            // Triangles with zero 3D area are left out of the result and only logged.
            double    area3D  = triPointArray0[ii].getArea3D() ;
            if ( area3D != 0.0 )
            {
                arrayList1.add( triPointArray0[ii] ) ;
                
                double    area2D  = triPointArray0[ii].getArea2D() ;
                if ( area2D == 0.0 )
                {
                    Chk.wrt("TriPointClipRect::getTriPointList vertical area2D = " + area2D + " ii = " + ii ) ;
                    count1++ ;
                }
            }
            else
            {
                Chk.wrt("TriPointClipRect::getTriPointList area3D=" + area3D + " ii=" + ii ) ;
            }
        }
        
        // Stays the same list as arrayList1 unless vertical-triangle removal runs.
        ArrayList    arrayList2     = arrayList1 ;
        // Removal runs only when a vertical triangle exists and setHasVerticalTriangleTrue has not
        // been called.
        if ( ( count1      >  0    ) &&
             ( hasVerticalTriangle == false) )
        {
            // 縦3角形を削除し、ポイントの高さを補正する
            arrayList2     = processRemoveVerticalTriangle( arrayList1 ) ;
        }

        // Can be empty when every triangle had zero 3D area or removal dropped them all; both
        // cases return null.
        if ( !arrayList2.isEmpty() )
        {
            return arrayList2 ;
        }

        Chk.wrt("TriPointClipRect::getTriPointList arrayList1 is null") ;
        return null ;
    }

    /**
     *    縦3角形を削除する
     * @param arrayList0
     * @return 
     */
    private ArrayList   processRemoveVerticalTriangle( ArrayList arrayList0 )
    {
        Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle arrayList0.size = " + arrayList0.size() ) ;

        // First pass: for each vertical triangle, every edge whose ends share x and y but differ
        // in z is recorded through Point2zUtil.addCoordinate with that x, y, this end's z and the
        // other end's z.
        TriPoint[] triPointArray0 = TriPointUtil.systemArraycopy( arrayList0 ) ;

        // 縦方向の3角形を調べ、その中に含まれる頂点を調べる
        Point2z[] point2zArray0   = null ;
        for ( int ii = 0; ii < triPointArray0.length; ii++ )
        {
            double    area2D  = triPointArray0[ii].getArea2D() ;
            if ( area2D == 0.0 )
            {
                Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle vertical area2D = " + area2D + " ii = " + ii ) ;

                Point3d    p0 = triPointArray0[ii].apex0 ;
                Point3d    p1 = triPointArray0[ii].apex1 ;
                Point3d    p2 = triPointArray0[ii].apex2 ;
                
                if ( ( p0.x == p1.x ) &&
                     ( p0.y == p1.y ) &&
                     ( p0.z != p1.z ) )
                {
                    point2zArray0 = Point2zUtil.addCoordinate( 
                        p0.x, p0.y, p0.z, 
                        p1.z,
                        point2zArray0 ) ;
                }
                
                if ( ( p1.x == p2.x ) &&
                     ( p1.y == p2.y ) &&
                     ( p1.z != p2.z ) )
                {
                    point2zArray0 = Point2zUtil.addCoordinate( 
                            p1.x, p1.y, p1.z, 
                            p2.z,
                            point2zArray0 ) ;
                }
                
                if ( ( p2.x == p0.x ) &&
                     ( p2.y == p0.y ) &&
                     ( p2.z != p0.z) )
                {
                    point2zArray0 = Point2zUtil.addCoordinate( 
                            p2.x, p2.y, p2.z, 
                            p0.z,
                            point2zArray0 ) ;
                }
            }
        }
        
        // 縦方向の頂点を検索し、Z値に変更が生じたら変更する
        if ( point2zArray0 == null )
        {
            Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle point2z is null") ;
            
            return arrayList0 ;
        }
        
        Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle point2z.length = "
                + point2zArray0.length ) ;
        
        ArrayList    arrayList1    = new ArrayList( triPointArray0.length ) ;
        // Holds references to the triangles' own apex objects, so setting z at the assignment
        // below changes those triangles in place.
        Point3d[]   point3dArray  = new Point3d[3] ;
        
        for ( int ii = 0; ii < triPointArray0.length; ii++ )
        {
            point3dArray[0]  = triPointArray0[ii].apex0 ;
            point3dArray[1]  = triPointArray0[ii].apex1 ;
            point3dArray[2]  = triPointArray0[ii].apex2 ;
            
            boolean    noChangeFlag  = true  ;
                    
            for ( int jj = 0; jj < 3; jj++ )
            {
                // Each apex takes the elevation that Point2zUtil.getLowestElevation returns for
                // its x, y, z; a triangle counts as changed only if some z differs.
                double    zz        = Point2zUtil.getLowestElevation(
                        point2zArray0, 
                        point3dArray[jj].x, point3dArray[jj].y, point3dArray[jj].z ) ;
                if ( zz != point3dArray[jj].z )
                {
                    Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle change elevation "
                            + point3dArray[jj].z + " -> " + zz ) ;
                    
                    point3dArray[jj] .z   = zz ;
                    noChangeFlag      = false ;
                }
            }

            if ( noChangeFlag )
            {
                arrayList1.add( triPointArray0[ii] ) ;
            }
            else
            {
                // 3角形の面積を計算する
                double    area3D  = triPointArray0[ii].getArea3D() ;
                if ( area3D == 0.0 )
                {
                    // 面積ゼロの3角形は削除する
                    Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle remove triangle area3d zero triangle") ;
                    
                    // A triangle dropped for zero 3D area that still has plan area is only logged;
                    // it is removed all the same.
                    if ( triPointArray0[ii].getArea2D() != 0.0 )
                    {
                        Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle area3D = " + area3D + " area2D = " + triPointArray0[ii].getArea2D() ) ;
                    }
                }
                else
                {
                    arrayList1.add( triPointArray0[ii] ) ;
                }
            }
        }
        
        Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle arrayList0.size = "
                + Fmt.insertComma(arrayList0.size()) );
        Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle arrayList1.size = "
                + Fmt.insertComma(arrayList1.size()) );
        
        return arrayList1 ;
    }

    /**
     * 3角形の追加処理
     * @param i_triPoint
     */
    @Override
    public final void addTriPoint( TriPoint i_triPoint )
    {
        // Quick rejects: if all three vertices lie strictly beyond the same side, nothing is
        // added; a vertex exactly on that side passes through.
        Point3d    p0  = i_triPoint.apex0 ;
        Point3d    p1  = i_triPoint.apex1 ;
        Point3d    p2  = i_triPoint.apex2 ;
        if ( ( p0.x < rect2dClip.minX ) &&
             ( p1.x < rect2dClip.minX ) &&
             ( p2.x < rect2dClip.minX ) )
        {
            return ;
        }

        if ( ( p0.y < rect2dClip.minY ) &&
             ( p1.y < rect2dClip.minY ) &&
             ( p2.y < rect2dClip.minY ) )
        {
            return ;
        }

        if ( ( p0.x > rect2dClip.maxX ) &&
             ( p1.x > rect2dClip.maxX ) &&
             ( p2.x > rect2dClip.maxX ) )
        {
            return ;
        }

        if ( ( p0.y > rect2dClip.maxY ) &&
             ( p1.y > rect2dClip.maxY ) &&
             ( p2.y > rect2dClip.maxY ) )
        {
            return ;
        }
        
        // 各点の内外をチェックする
        int    on = 0 ;
        int    in = 0 ;
        int    out = 0 ;
        if ( rect2dClip.isOn( p0.x, p0.y )== true )
        {
            on++ ;
        }
        else if ( rect2dClip.isInsideOn( p0.x, p0.y )== true )
        {
            in++ ;
        }
        else
        {
            out++ ;
        }
        
        if ( rect2dClip.isOn( p1.x, p1.y )== true )
        {
            on++ ;
        }
        else if ( rect2dClip.isInsideOn( p1.x, p1.y )== true )
        {
            in++ ;
        }
        else
        {
            out++ ;
        }
        
        if ( rect2dClip.isOn( p2.x, p2.y )== true )
        {
            on++ ;
        }
        else if ( rect2dClip.isInsideOn( p2.x, p2.y )== true )
        {
            in++ ;
        }
        else
        {
            out++ ;
        }

        //
        // 3点が内側
        //
        if ( in == 3 )
        {
            keepTriPoint( i_triPoint ) ;
            return ;
        }
        else if ( out == 3 )
        {
            // 3点が外側
            i_triPoint.getRectangle2d( workRect2d ) ;
            if ( rect2dClip.isIntersect(workRect2d) )
            {
                if ( (Geom2d.isIntersectRectangle(
                        p0.x, p0.y, 
                        p1.x, p1.y, 
                        rect2dClip.minX, rect2dClip.minY, 
                        rect2dClip.maxX, rect2dClip.maxY,
                        true  ) ) ||
                     (Geom2d.isIntersectRectangle(
                        p1.x, p1.y, 
                        p2.x, p2.y, 
                        rect2dClip.minX, rect2dClip.minY, 
                        rect2dClip.maxX, rect2dClip.maxY,
                        true  ) ) ||
                     (Geom2d.isIntersectRectangle(
                        p2.x, p2.y, 
                        p0.x, p0.y, 
                        rect2dClip.minX, rect2dClip.minY, 
                        rect2dClip.maxX, rect2dClip.maxY,
                        true  ) ) )
                {
                }
                else
                {
                    // 辺の何所にも交点が無い
                    return ;
                }
            }
            else
            {
                // rect2dClip と rect2dTriangleが接していない
                return ;
            }
        }
        else if ( on == 3 )
        {
            keepTriPoint( i_triPoint ) ;
            return ;
        }
        else if ( on == 2 )
        {
            // Two vertices on the boundary: kept whole if the third is inside, otherwise clipped
            // only when an edge meets the rectangle.
            if ( in == 1 )
            {
                // 離れている点が内側
                keepTriPoint( i_triPoint ) ;
                return ;
            }
            else
            {
                // 離れた点が外側
                if ( out == 1 )
                {
                    if ( (Geom2d.isIntersectRectangle(
                        p0.x, p0.y, 
                        p1.x, p1.y, 
                        rect2dClip.minX, rect2dClip.minY, 
                        rect2dClip.maxX, rect2dClip.maxY,
                        true  ) ) ||
                     (Geom2d.isIntersectRectangle(
                        p1.x, p1.y, 
                        p2.x, p2.y, 
                        rect2dClip.minX, rect2dClip.minY, 
                        rect2dClip.maxX, rect2dClip.maxY,
                        true  ) ) ||
                     (Geom2d.isIntersectRectangle(
                        p2.x, p2.y, 
                        p0.x, p0.y, 
                        rect2dClip.minX, rect2dClip.minY, 
                        rect2dClip.maxX, rect2dClip.maxY,
                        true  ) ) )
                    {
                    }
                    else
                    {
                        // 辺の何所にも交点が無い
                        Chk.wrt("TriPointClipRect::addTriPoint on=2 out=1 outside no cross" ) ;

                        return ;
                    }

                }
            }
        }
        else if ( on == 1 )
        {
            if ( in == 2 )
            {
                // 残りの2点が内側
                keepTriPoint( i_triPoint ) ;
                return ;
            }
            else if ( out == 2 )
            {
                if ( (Geom2d.isIntersectRectangle(
                    p0.x, p0.y, p1.x, p1.y, 
                    rect2dClip.minX, rect2dClip.minY, rect2dClip.maxX, rect2dClip.maxY,
                    true  ) ) ||
                 (Geom2d.isIntersectRectangle(
                    p1.x, p1.y, p2.x, p2.y, 
                    rect2dClip.minX, rect2dClip.minY, rect2dClip.maxX, rect2dClip.maxY,
                    true  ) ) ||
                 (Geom2d.isIntersectRectangle(
                    p2.x, p2.y, p0.x, p0.y, 
                    rect2dClip.minX, rect2dClip.minY, rect2dClip.maxX, rect2dClip.maxY,
                    true  ) ) )
                {
                }
                else
                {
                    // 辺の何所にも交点が無い
                    Chk.wrt("TriPointClipRect::addTriPoint on=1 out=2 outside no cross" ) ;

                    return ;
                }
            }
        }

        // Every mixed case reaches here, e.g. on=0 with in=2, out=1. Vertices are passed in the
        // order p0, p2, p1, relative to the base point.
        workFloat3X[0] = (float)(p0.x  - baseX);
        workFloat3Y[0] = (float)(p0.y  - baseY ) ;

        workFloat3X[1] = (float)( p2.x - baseX);
        workFloat3Y[1] = (float)( p2.y - baseY ) ;

        workFloat3X[2] = (float)( p1.x - baseX);
        workFloat3Y[2] = (float)( p1.y - baseY ) ;
        
        GeneralPath g = new GeneralPath() ;

        g.moveTo( workFloat3X[0],workFloat3Y[0] );
        g.lineTo( workFloat3X[1],workFloat3Y[1] );
        g.lineTo( workFloat3X[2],workFloat3Y[2] );
        // The open triangle path is treated as a closed region, like the rectangle in the
        // constructor.
        Area area = new Area( g );

        // クリップ矩形との共通部分を求める
        area.intersect(clipAreaFloat);
        // An empty intersection adds nothing.
        if ( area.isEmpty() )
        {
            return ;
        }

        // Walks the intersection outline. The intersection of two convex regions is one convex
        // polygon, so reading up to the first SEG_CLOSE collects its vertices.
        PathIterator    pathIterator = area.getPathIterator( workTransform ) ;

        vertexN     = 0 ;
        boolean  terminate   = false ;
        for (; pathIterator.isDone() == false; pathIterator.next() )
        {
            int    mm = pathIterator.currentSegment( workDouble6 ) ;

            switch ( mm )
            {
                case PathIterator.SEG_LINETO:
                case PathIterator.SEG_MOVETO:
                    if ( vertexN >= vertexX.length )
                    {
                        ErrorLog.println( "TriPointClipRect::addTriPoint vertexN=" + vertexN + " vertrexX.length=" + vertexX.length ) ;
                    }
                    else
                    {
                        // Translates back to world coordinates; a point equal to the previously
                        // stored one is skipped.
                        double    dx = workDouble6[0] + baseX ;
                        double    dy = workDouble6[1] + baseY ; 
  
                        if ( ( vertexN != 0 ) &&
                             ( Geom2d.isSame( vertexX[vertexN-1], vertexY[vertexN-1], dx, dy ) ) )
                        {
                            // 同じ点の場合は飛ばす
                        }
                        else
                        {
                            vertexX[vertexN] = dx ;
                            vertexY[vertexN] = dy ;
                            vertexN++ ;
                        }
                    }
                    break;

                case PathIterator.SEG_CLOSE: 
                    terminate   = true ;
                    break ;

                // Any other segment type abandons the triangle without adding anything.
                default:
                    ErrorLog.println( "TriPointClipRect::addTriPoint unknown seg" ) ;
                    return ;
            }

            if ( terminate )
            {
                break ;
            }
        }

        // After duplicates are removed, a final vertex equal to the first is dropped so the
        // polygon is not stored closed.
        vertexN = Geom2d.removeSamePoint( vertexN, vertexX, vertexY ) ;
        if ( vertexN > 1 )
        {
            if ( ( vertexX[0] == vertexX[vertexN-1] ) &&
                 ( vertexY[0] == vertexY[vertexN-1] ) )
            {
                vertexN-- ;
            }
        }

        // 点の順序を反転させる
        Geom2d.reverse( vertexN, vertexX, vertexY ) ;
        // Float round-off moves clipped vertices slightly, so each one is replaced by the nearest
        // exact double candidate; this must come after the reversal and before elevations are
        // computed.
        correctVertex( i_triPoint ) ;

        double    zz        = 0.0 ;

        // 標高をセットする
        for ( int ii = 0; ii < vertexN; ii++ )
        {
            workPoint3d.x   = vertexX[ii] ;
            workPoint3d.y   = vertexY[ii] ;
            if ( i_triPoint.getElevation( workPoint3d, false, false ) )
            {
                zz  = workPoint3d.z ;
                vertexZ[ii]  = zz ;
            }
            else
            {
                Chk.wrt("TriPointClipRect::addTriPoint NG elevation") ;

                zz  = -999.0 ;
                vertexZ[ii]  = zz ;
            }
        }

        // Only vertices that Rect2d.isOn accepts with tolerance 0.00001 are rounded, in x, y and
        // z.
        if ( roundNumber != null )
        {
            // 矩形の辺上の点は丸めを行う
            for ( int ii = 0; ii < vertexN; ii++ )
            {
                if ( rect2dClip.isOn( vertexX[ii], vertexY[ii] , 0.00001  ) == true )
                {
                    vertexX[ii] = roundNumber.roundCoordX( vertexX[ii] ) ;
                    vertexY[ii] = roundNumber.roundCoordY( vertexY[ii] ) ;
                    vertexZ[ii] = roundNumber.roundCoordZ( vertexZ[ii] ) ;
                }
           }
        }

        // 3点が同じ座標の点を削除する
        vertexN = Geom3d.removeSamePoint( vertexN, vertexX, vertexY, vertexZ ) ;
        
        // 閉じている点を削除する
        if ( vertexN > 1 )
        {
            // As before, a closing vertex equal to the first in x, y and z is dropped.
            if ( ( vertexX[0] == vertexX[vertexN-1] ) &&
                 ( vertexY[0] == vertexY[vertexN-1] ) &&
                 ( vertexZ[0] == vertexZ[vertexN-1] ) )
            {
                vertexN-- ;
            }
        }

        // Vertex counts below 3 add no triangle.
        if ( vertexN == 3 )
        {
            keepTriPoint( 
                new TriPoint( 
                    new Point3d( vertexX[0], vertexY[0], vertexZ[0] ), 
                    new Point3d( vertexX[1], vertexY[1], vertexZ[1] ), 
                    new Point3d( vertexX[2], vertexY[2], vertexZ[2] ) ) ) ;
        }
        else if ( vertexN == 4 )
        {
            // Squared lengths of diagonals 0-2 and 1-3; e.g. for (0,0), (4,0), (4,1), (0,1) both
            // are 16 + 1 = 17, so the tie goes to the else branch and splits along 1-3.
            double    dx1 = ( vertexX[2] - vertexX[0] ) ;
            double    dy1 = ( vertexY[2] - vertexY[0] ) ;
            double    len1 = ( dx1 * dx1 ) + ( dy1 * dy1 ) ;

            double    dx2 = ( vertexX[3] - vertexX[1] ) ;
            double    dy2 = ( vertexY[3] - vertexY[1] ) ;
            double    len2 = ( dx2 * dx2 ) + ( dy2 * dy2 ) ;

            // 対角線の短い方を3角形の斜辺とする
            if ( len1 < len2 )
            {
                keepTriPoint( 
                    new TriPoint( 
                        new Point3d( vertexX[0], vertexY[0] , vertexZ[0] ), 
                        new Point3d( vertexX[1], vertexY[1] , vertexZ[1] ), 
                        new Point3d( vertexX[2], vertexY[2] , vertexZ[2] ) ) ) ;
                keepTriPoint( 
                    new TriPoint( 
                        new Point3d( vertexX[0], vertexY[0] , vertexZ[0] ), 
                        new Point3d( vertexX[2], vertexY[2] , vertexZ[2] ), 
                        new Point3d( vertexX[3], vertexY[3] , vertexZ[3] ) ) ) ;
            }
            else
            {
                keepTriPoint( 
                    new TriPoint( 
                        new Point3d( vertexX[0], vertexY[0] , vertexZ[0] ), 
                        new Point3d( vertexX[1], vertexY[1] , vertexZ[1] ), 
                        new Point3d( vertexX[3], vertexY[3] , vertexZ[3] ) ) ) ;
                keepTriPoint( 
                    new TriPoint( 
                        new Point3d( vertexX[1], vertexY[1] , vertexZ[1] ), 
                        new Point3d( vertexX[2], vertexY[2] , vertexZ[2] ), 
                        new Point3d( vertexX[3], vertexY[3] , vertexZ[3] ) ) ) ;
            }
        }
        else if ( vertexN >= 5 )
        {
            // 5角形以上は頂点0から扇状に分割する
            keepTriPoint( 
                new TriPoint( 
                    new Point3d( vertexX[0], vertexY[0] , vertexZ[0] ), 
                    new Point3d( vertexX[1], vertexY[1] , vertexZ[1] ), 
                    new Point3d( vertexX[2], vertexY[2] , vertexZ[2] ) ) ) ;
            keepTriPoint( 
                new TriPoint( 
                    new Point3d( vertexX[0], vertexY[0] , vertexZ[0] ), 
                    new Point3d( vertexX[2], vertexY[2] , vertexZ[2] ), 
                    new Point3d( vertexX[3], vertexY[3] , vertexZ[3] ) ) ) ;
            keepTriPoint( 
                new TriPoint( 
                    new Point3d( vertexX[0], vertexY[0] , vertexZ[0] ), 
                    new Point3d( vertexX[3], vertexY[3] , vertexZ[3] ), 
                    new Point3d( vertexX[4], vertexY[4] , vertexZ[4] ) ) ) ;
            for ( int ii = 4; ii < vertexN - 1; ii++ )
            {
                keepTriPoint( 
                    new TriPoint( 
                        new Point3d( vertexX[0], vertexY[0] , vertexZ[0] ), 
                        new Point3d( vertexX[ii], vertexY[ii] , vertexZ[ii] ), 
                        new Point3d( vertexX[ii+1], vertexY[ii+1] , vertexZ[ii+1] ) ) ) ;
            }
        }
    }  // end of addTriPoint
    
    /**
     * 3角形を追加する
     * @param i_triPoint
     */
    private void keepTriPoint( TriPoint i_triPoint )
    {
        // Every accepted triangle, whole or clipped, passes through here, and the slope-type
        // filter applies to each one.
        switch ( i_triPoint.getTypeSlope() )
        {
          case 36 : 
          case 37 : 
            // この傾斜タイプの3角形は追加しない
            break ;

          default: triPointList.add( i_triPoint );
        }
    }

    /**
     * TriPointに含まれるように点の座標を補正する
     * @param i_triPoint0
     */
    private void correctVertex( TriPoint i_triPoint0 )
    {
        // Replaces each vertex with the candidate nearest by squared distance. There are always at
        // least 7 candidates (apexes and corners), so x1, y1 are always overwritten; e.g. a
        // float-shifted (10.0000003, 5) snaps to an exact crossing at (10, 5).
        setCrossCoord( i_triPoint0 ) ;

        double    dx ;
        double    dy ;

        double    minDistance ;
        double    distance ;
        double    x1 ;
        double    y1 ;

        // 各点を最も近い候補点に置き換える
        for ( int ii = 0; ii < vertexN; ii++ )
        {
            minDistance   = Double.POSITIVE_INFINITY ;
            x1        = 0.0 ;
            y1        = 0.0 ;

            for ( int jj = 0; jj < crossN; jj++ )
            {
                dx          = vertexX[ii] - crossX[jj] ;
                dy          = vertexY[ii] - crossY[jj] ;
                distance    = ( dx * dx ) + ( dy * dy ) ;
                if ( distance < minDistance )
                {
                    x1          = crossX[jj] ;
                    y1          = crossY[jj] ;
                    minDistance = distance  ;
                }
            }

            vertexX[ii] = x1 ;
            vertexY[ii] = y1 ;
        }        
    }

    /**
     * 補正先の候補点を求める
     * @param i_triPoint
     */
    private void setCrossCoord( TriPoint i_triPoint )
    {
        // Must be reset before each triangle, since the two-argument overload only appends.
        crossN  = 0 ;

        // Edge/side intersections are added first, then the three apexes, then the four rectangle
        // corners.
        setCrossCoord( i_triPoint.apex0, i_triPoint.apex1 ) ;
        setCrossCoord( i_triPoint.apex1, i_triPoint.apex2 ) ;
        setCrossCoord( i_triPoint.apex2, i_triPoint.apex0 ) ;

        crossX[crossN] = i_triPoint.apex0.x ;
        crossY[crossN] = i_triPoint.apex0.y ;
        crossN++ ;

        crossX[crossN] = i_triPoint.apex1.x ;
        crossY[crossN] = i_triPoint.apex1.y ;
        crossN++ ;
        
        crossX[crossN] = i_triPoint.apex2.x ;
        crossY[crossN] = i_triPoint.apex2.y ;
        crossN++ ;

        crossX[crossN] = rect2dClip.minX ;
        crossY[crossN] = rect2dClip.minY ;
        crossN++ ;
            
        crossX[crossN] = rect2dClip.maxX ;
        crossY[crossN] = rect2dClip.minY ;
        crossN++ ;
            
        crossX[crossN] = rect2dClip.maxX ;
        crossY[crossN] = rect2dClip.maxY ;
        crossN++ ;

        crossX[crossN] = rect2dClip.minX ;
        crossY[crossN] = rect2dClip.maxY ;
        crossN++ ;
    } 
        
    /**
     * 辺とクリップ矩形の各辺との交点を候補点に加える
     * @param i_point3d0
     * @param i_point3d1
     */
    private void   setCrossCoord(  Point3d i_point3d0,  Point3d i_point3d1 )
    {
        // 下の辺
        if ( Geom2d.getIntersection( 
            i_point3d0.x, i_point3d0.y, i_point3d1.x, i_point3d1.y, 
                rect2dClip.minX, rect2dClip.minY, rect2dClip.maxX, rect2dClip.minY ) )
        {
            // Geom2d reports the crossing through static fields, so they are read right after each
            // call before the next call overwrites them.
            crossX[crossN] = Geom2d.intersectionX ;
            crossY[crossN] = Geom2d.intersectionY ;
            crossN++ ;
        }

        // 右の辺
        if ( Geom2d.getIntersection( 
            i_point3d0.x, i_point3d0.y, i_point3d1.x, i_point3d1.y, 
                rect2dClip.maxX, rect2dClip.minY, rect2dClip.maxX, rect2dClip.maxY ) )
        {
            crossX[crossN] = Geom2d.intersectionX ;
            crossY[crossN] = Geom2d.intersectionY ;
            crossN++ ;
        }

        // 上の辺
        if ( Geom2d.getIntersection( 
            i_point3d0.x, i_point3d0.y, i_point3d1.x, i_point3d1.y, 
                rect2dClip.maxX, rect2dClip.maxY, rect2dClip.minX, rect2dClip.maxY ) )
        {
            crossX[crossN] = Geom2d.intersectionX ;
            crossY[crossN] = Geom2d.intersectionY ;
            crossN++ ;
        }

        // 左の辺
        if ( Geom2d.getIntersection( 
            i_point3d0.x, i_point3d0.y, i_point3d1.x, i_point3d1.y, 
                rect2dClip.minX, rect2dClip.maxY, rect2dClip.minX, rect2dClip.minY ) )
        {
            crossX[crossN] = Geom2d.intersectionX ;
            crossY[crossN] = Geom2d.intersectionY ;
            crossN++ ;
        }
    }

    /**
     * 矩形が交差するか
     * @param i_rect2d
     * @return 
     */
    public final boolean isIntersect( Rect2d i_rect2d )
    {
        // Delegates to the clip rectangle's own intersection test.
        return rect2dClip.isIntersect( i_rect2d ) ;
    }
    
    /**
     *  TriPointTileを作成して返す
     * @return 
     */
    public TriPointTile    createTriPointTile() 
    {
        // Returns null when nothing was kept.
        if ( ( triPointList == null ) ||
             ( triPointList.isEmpty() ) )
        {
            return null ;
        }
        
        // Uses the raw collected list, so the zero-area and vertical-triangle filtering of
        // getTriPointList is not applied; the tile gets a clone of the clip rectangle.
        Object[]    objectArray = triPointList.toArray() ;
        TriPointTile    tile        = new TriPointTile( (Rect2d) rect2dClip.clone(), objectArray.length, TRIANGLE_PER_TILE ) ;
        for ( int ii = 0; ii < objectArray.length; ii++ )
        {
            tile.addTriPoint( (TriPoint)( objectArray[ii] ) ) ;
        }
        
        return tile ;
    }

}
