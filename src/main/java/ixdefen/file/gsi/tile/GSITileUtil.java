/*
 * Converts between longitude/latitude in degrees and Web Mercator world pixel coordinates, where
 * the world is 2^(zoom+8) pixels wide, and from there to 256-pixel tile numbers; north coordinates
 * grow southward.
 */
package ixdefen.file.gsi.tile;

import ixdefen.util.Chk;
import ixdefen.util.Util;

public class GSITileUtil {

	/**
	 * The latitude at which the world y coordinate is zero, so tile row 0 starts here and rows
	 * grow toward the south.
	 */
	private static final double CONSTANT_L = 85.05112878 ;
	static final int CONSTANT_256 = 256 ;

	/**
	 * Example: zoom 1, longitude 90 gives world x = 256 * (0.5 + 1) = 384, so tile 384 / 256 = 1.
	 */
	public static final int calcTileNumberEast( final int zoomLevel, final double in_degreeEast ) {
		final double xw = calcWorldCoordinateEast( zoomLevel, in_degreeEast );
		final int p = (int)xw;
		return p / GSITileUtil.CONSTANT_256;
	}

	public static final int calcTileNumberNorth( final int zoom_level, final double in_degreeNorth ) { // 減少
		final double yw = calcWorldCoordinateNorth( zoom_level, in_degreeNorth );
		final int p = (int)yw;
		return p / GSITileUtil.CONSTANT_256 ;
	}

	private static final double calcWorldCoordinateEast( int in_zoomLevel, double in_degreeEast ) {
		final double pd = Math.pow( 2.0, in_zoomLevel + 7 );
		final double xw = pd * ( ( in_degreeEast / (double) 180 ) + (double) 1 ) ;
		final int xw_1 = (int) xw ;
		final int P1 = xw_1 / CONSTANT_256 ;
		Chk.wrt("GSITile::calcWorldCoordinateNorth x1 / 256 = " + P1 );
		Chk.wrt("GSITile::calcWorldCoordinateNorth x1 % 256 = " + ( xw_1 % CONSTANT_256 ) );
		return xw ;
	}

	/**
	 * y = 2^(zoom+7) * (atanh(sin L) - atanh(sin latitude)) / pi, so higher latitudes give smaller
	 * y; the equator lands near 2^(zoom+7), the middle of the world height.
	 */
	private static final double calcWorldCoordinateNorth( int zoom_level, double in_degreeNorth ) { // 減少
		final double phi = Math.PI * in_degreeNorth / 180.0 ;
		final double sin1 = Math.sin( phi );
		final double l = CONSTANT_L * Math.PI / 180.0 ;
		final double sin3 = Math.sin( l );
		final double atanh1 = Util.math_atanh( sin1 );
		final double atanh3 = Util.math_atanh( sin3 );
		final double atanh4 = - atanh1 + atanh3 ;
		final double num7 = Math.pow( 2.0, zoom_level + 7 ) ;
		final double num1 = num7 * atanh4 ;
		final double yw = num1 / Math.PI ;
		final int yw_1 = (int) yw ;
		final int P1 = yw_1 / CONSTANT_256 ;
		Chk.wrt("GSITile::calcWorldCoordinateNorth y1 / 256 = " + P1 );
		Chk.wrt("GSITile::calcWorldCoordinateNorth y1 % 256 = " + ( yw_1 % CONSTANT_256 ) );
		return yw ;
	}

	/**
	 * subEast is a pixel offset inside tile east, so 0 gives the tile's western edge and 256 its
	 * eastern edge, the same as subEast 0 in tile east+1.
	 */
	public static double calcDegreeEast( final int level, final int east, final double subEast ) {
		return calcDegreeEast( level, subEast + ( CONSTANT_256 * east ) );
	}

	private static double calcDegreeEast( final int in_zoomLevel, final double in_x ) {
		final double num1 = in_x / Math.pow( 2.0, in_zoomLevel + 7 );
		return 180 * ( num1 - (double) 1 );
	}

	public static double calcDegreeNorth( final int level, final int north, final double subNorth ) { // 減少
		return calcDegreeNorth( level, subNorth + ( CONSTANT_256 * north ) );
	}

	/**
	 * Inverts calcWorldCoordinateNorth: latitude = asin(tanh(atanh(sin L) - pi * y / 2^(zoom+7))),
	 * so y = 0 returns CONSTANT_L.
	 */
	private static double calcDegreeNorth( final int in_zoomLevel, final double in_y ) { // 減少
		final double l = CONSTANT_L * Math.PI / 180.0 ;
		final double sin3 = Math.sin( l );
		final double atanh3 = Util.math_atanh( sin3 );
		double num1 = Math.PI * in_y / Math.pow( 2.0, in_zoomLevel + 7 );
		num1 = - num1 + atanh3 ;
		num1 = Math.tanh( num1 );
		num1 = Math.asin( num1 );
		return 180 * num1 / Math.PI;
	}

}
