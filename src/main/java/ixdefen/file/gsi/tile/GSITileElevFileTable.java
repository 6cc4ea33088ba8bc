/*
 * Collects per-tile elevation files in a columns-by-rows table and merges them into one grid in
 * which each tile occupies a 256 by 256 block. Callers create the table with its size, set tiles
 * by index, then call createQuadrangleGridXy; empty slots simply leave their block without data.
 */
package ixdefen.file.gsi.tile;

import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

public class GSITileElevFileTable {
	private GSITileElevFile[][] gsiTileElevFile_private ;
	
	/**
	 * Non-positive sizes are only logged; allocation still proceeds with the given sizes.
	 */
	public GSITileElevFileTable( final int in_sizeX, final int in_sizeY ) {
		if ( in_sizeX <= 0 )
			ErrorLog.println( "GSITileElevFileTable::GSITileElevFileTable sizeX = " + in_sizeX );
		if ( in_sizeY <= 0 )
			ErrorLog.println( "GSITileElevFileTable::GSITileElevFileTable sizeY = " + in_sizeY );
		gsiTileElevFile_private = new GSITileElevFile[in_sizeX][];
		for ( int i = 0 ; i < in_sizeX ; i ++ )
			gsiTileElevFile_private[i] = new GSITileElevFile[in_sizeY];
		return ;
	}

	/**
	 * An out-of-range index is logged and the call ignored; setting the same slot twice keeps the
	 * last tile, and null clears it.
	 */
	public void setGsiTileElevFile( 
			final int in_indexX, 
			final int in_indexY, 
			final GSITileElevFile in_gsiTileElevFile ) {
		Chk.wrt( "GSITileElevFileTable::setGsiTileElevFile indexX = " + in_indexX
				+ " indexY = " + in_indexY );
		if ( in_indexX < 0 || in_indexX >= gsiTileElevFile_private.length ) {
			ErrorLog.println( "GSITileElevFileTable::setGsiTileElevFile indexX = " + in_indexX );
			return ;
		}
		if ( in_indexY < 0 || in_indexY >= gsiTileElevFile_private[in_indexX].length ) {
			ErrorLog.println( "GSITileElevFileTable::setGsiTileElevFile indexY = " + in_indexY );
			return ; 
		}
		gsiTileElevFile_private[in_indexX][in_indexY] = in_gsiTileElevFile ;
		return;
	}

	/**
	 * The table must have at least one column, since the row count is read from column 0; e.g. a 2
	 * by 3 table gives a 512 by 768 grid.
	 */
	public QuadrangleGridXy createQuadrangleGridXy() {
		final int sizeX = GSITileUtil.CONSTANT_256 * gsiTileElevFile_private.length ;
		final int sizeY = GSITileUtil.CONSTANT_256 * gsiTileElevFile_private[0].length ;

		final double b[][] = new double[sizeX][] ;
		final double l[][] = new double[sizeX][] ;
		final double h[][] = new double[sizeX][] ;
		final boolean v[][] = new boolean[sizeX][] ;
		for ( int i = 0 ; i < sizeX ; i ++ ) {
			b[i] = new double[sizeY] ;
			l[i] = new double[sizeY] ;
			h[i] = new double[sizeY] ;
			v[i] = new boolean[sizeY] ;
			for ( int j = 0 ; j < sizeY ; j ++ ) {
				h[i][j] = -999.0 ;
				v[i][j] = false ;
			}
		}
		int count_valid = 0 ;
		for ( int indexX = 0 ; indexX < gsiTileElevFile_private.length ; indexX ++ ) {
			for ( int indexY = 0 ; indexY < gsiTileElevFile_private[indexX].length ; indexY ++ ) {
				if ( gsiTileElevFile_private[indexX][indexY] == null ) continue ;
				final QuadrangleGridXy quadrangleGridXy 
					= gsiTileElevFile_private[indexX][indexY].getQuadrangleGridXy() ;
				if ( quadrangleGridXy == null ) continue ;
				for ( int ii = 0 ; ii < GSITileUtil.CONSTANT_256 ; ii ++ ) {
					for ( int jj = 0 ; jj < GSITileUtil.CONSTANT_256 ; jj ++ ) {
						if ( quadrangleGridXy.getV(ii,jj) ) {
							// Tile (1, 2) cell (10, 5) lands at merged index (266, 517); latitude
							// comes from the tile's Y and longitude from its X, and only valid
							// cells are copied, so others keep height -999 and v false.
							final int iii = indexX * GSITileUtil.CONSTANT_256 + ii ;
							final int jjj = indexY * GSITileUtil.CONSTANT_256 + jj ;
							b[iii][jjj] = quadrangleGridXy.getY(ii,jj) ;
							l[iii][jjj] = quadrangleGridXy.getX(ii,jj) ;
							h[iii][jjj] = quadrangleGridXy.getZ(ii,jj) ;
							v[iii][jjj] = quadrangleGridXy.getV(ii,jj) ;
							count_valid ++ ;
						}
					}
				}
			}
		}
		Chk.wrt( "GSITileElevFileTable::createQuadrangleGridXy count = " 
				+ Fmt.insertComma(count_valid) );
		// A table with no valid cell in any tile yields null rather than an empty grid.
		if ( count_valid == 0 ) {
			return null ;
		}
		final QuadrangleGridXy quadrangleGridXy = 
				new QuadrangleGridXy( b, l, h, null, null, v );

		return quadrangleGridXy ;
	}

}
