/*
 * Reads one elevation tile, given as either comma-separated text or a colour-encoded image, into a
 * 256 by 256 grid of cell-centre latitude, longitude and height, optionally converted to plane
 * coordinates. readGsiTileElevCsv0 opens the URL and picks the reader, readGsiTileElevCsv1 does
 * the decoding and grid building, and both give null on any failure so callers can skip the tile.
 */
package ixdefen.file.gsi.tile;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class GSITileElevFileUtil {

	/**
	 * A text cell whose first character is this letter is counted as a no-data marker and leaves
	 * its grid cell invalid.
	 */
	private static final char CONSTANT_E = 'e' ;

	public GSITileElevFileUtil() {	}

	/**
	 * is_csv selects text reading through a line reader or image decoding through ImageIO; an
	 * unopenable stream reports the URL and the Java version to rep at level 4 when rep is given.
	 */
	public static GSITileElevFile readGsiTileElevCsv0( final int level, 
			final int east, final int north, 
			final URL url, 
			final boolean is_csv, 
			final int pref, 
			final Reportable rep ) {
		Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv0 url = " + url.toString() );
		if ( is_csv ) {
			InputStream is ;
			try {
				is = url.openStream();
			} catch ( final IOException e ) {
				e.printStackTrace();
				if ( rep != null ) rep.report( 4, url.toString() + " \u30ea\u30fc\u30c9\u3067\u304d\u307e\u305b\u3093" );
				{
					final String version_string = System.getProperty("java.version");
					Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv0 java version string=[" 
							+ version_string + "]" );
					if ( rep != null ) rep.report( 4, 
							"Java\u306e\u30d0\u30fc\u30b8\u30e7\u30f3 " + version_string );
				}
				return null ;
			}
			final InputStreamReader isr = new InputStreamReader( is );
			final BufferedReader br = new BufferedReader( isr );
			// The finally block closes the reader whether parsing returns a tile, returns null or
			// throws.
			try {
				return readGsiTileElevCsv1( level, east, north, url, 
						br, null, pref, rep );
			} finally {
				try {
					br.close();
				} catch ( final IOException e ) {
					e.printStackTrace();
				}
			}
		} else {
			BufferedImage bufferedImage = null ;
			try {
				bufferedImage = ImageIO.read( url );
			} catch ( final IOException e ) {
				Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv0 no png url = "
						+ url.toString() );
				e.printStackTrace();
				return null ;
			}
			if ( bufferedImage == null ) {
				ErrorLog.println( "GSITileElevFileUtil::readGsiTileElevCsv0 bufferedImage is null for url = "
						+ url.toString() );
				return null ;
			}
			
			final GSITileElevFile gsiTileElevFile = readGsiTileElevCsv1( level, east, north, url, 
					null, bufferedImage, pref, rep );

			// flush releases the decoded image's cached resources once the grid has been built
			// from it.
			bufferedImage.flush();
			return gsiTileElevFile ;
		}
	}

	/**
	 * Exactly one of br and bufferedImage is expected to be non-null; the non-null one selects the
	 * decoding branch.
	 */
	private static GSITileElevFile readGsiTileElevCsv1( final int level, 
			final int east, final int north, 
			final URL url, 
			final BufferedReader br, 
			final BufferedImage bufferedImage, 
			final int pref, 
			final Reportable reportable ) {
		Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 zoomLevel = " + level );
		Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 numberEast = " + east );
		Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 numberNorth = " + north );
		// Tile number north gives the northern edge and north+1 the southern edge, so the variable
		// degreeTileNorth holds the larger latitude.
		final double west = GSITileUtil.calcDegreeEast( level, east, 0.0 );
		final double eastEast = GSITileUtil.calcDegreeEast( level, east+1, 0.0 );
		final double degreeTileNorth = GSITileUtil.calcDegreeNorth( level, north, 0.0  );
		final double degreeTileSouth = GSITileUtil.calcDegreeNorth( level, north+1, 0.0  );
		Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 degreeTileWest = " + west ); // 経度west (増加)
		Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 degreeEastEast = " + eastEast ); // 経度eastEast
		Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 degreeTileSouth = " + degreeTileSouth ); // 緯度south
		Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 degreeTileNorth = " + degreeTileNorth ); // 緯度north (減少)
		// pitchB is positive because the northern edge has the larger latitude; both pitches are
		// the tile extent divided over 256 pixels, an average that the half-pitch shifts below use
		// for every row.
		final double pitchB = ( degreeTileNorth - degreeTileSouth ) 
				/ (double) GSITileUtil.CONSTANT_256 ; // 減少
		final double pitchL = ( eastEast - west ) 
				/ (double) GSITileUtil.CONSTANT_256 ; // 東方向に増加
		Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 pitchB = " + pitchB );
		Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 pitchL = " + pitchL );
		final double halfPitchB = pitchB / 2.0 ;
		final double halfPitchL = pitchL / 2.0 ;
		// Entry i holds the western edge of pixel column i and, in degreeArrayNorth, the northern
		// edge of pixel row i, each computed from the pixel offset within the tile.
		final double degreeArrayEast[] = new double[GSITileUtil.CONSTANT_256];
		for ( int i = 0 ; i < degreeArrayEast.length ; i ++ ) // 東方向
			degreeArrayEast[i] = GSITileUtil.calcDegreeEast( level, east, i );
		final double degreeArrayNorth[] = new double[GSITileUtil.CONSTANT_256];
		for ( int i = 0 ; i < degreeArrayNorth.length ; i ++ ) // 減少
			degreeArrayNorth[i] = GSITileUtil.calcDegreeNorth( level, north, i );
		// Grids are indexed [column][row]; height -999 with v false marks a cell that received no
		// value.
		final double b[][] = new double[GSITileUtil.CONSTANT_256][];
		final double l[][] = new double[GSITileUtil.CONSTANT_256][];
		final double h[][] = new double[GSITileUtil.CONSTANT_256][];
		final boolean v[][] = new boolean[GSITileUtil.CONSTANT_256][];
		for ( int i = 0 ; i < GSITileUtil.CONSTANT_256 ; i ++ ) {
			b[i] = new double[GSITileUtil.CONSTANT_256] ;
			l[i] = new double[GSITileUtil.CONSTANT_256] ;
			h[i] = new double[GSITileUtil.CONSTANT_256] ;
			v[i] = new boolean[GSITileUtil.CONSTANT_256] ;
			for ( int j = 0 ; j < GSITileUtil.CONSTANT_256 ; j ++ ) {
				h[i][j] = -999.0 ;
				v[i][j] = false ;
			}
		}
		int count_valid = 0 ;
		int count_e = 0 ;
		if ( br == null ) {
			if ( bufferedImage == null ) {
				ErrorLog.println("GSITileElevFileUtil::readGsiTileElevCsv1 both null");
				return null ;
			}
			final int sizeX = bufferedImage.getWidth();
			final int sizeY = bufferedImage.getHeight();
			if ( sizeX != GSITileUtil.CONSTANT_256 || sizeY != GSITileUtil.CONSTANT_256 ) {
				ErrorLog.println("GSITileElevFileUtil::readGsiTileElevCsv1 sizeX=" + sizeX
						+ " sizeY=" + sizeY );
				return null ;
			}
			// two8 = 256, two16 = 65536, two23 = 8388608 and two24 = 16777216, the place values
			// and sign split of a 24-bit number.
			final int two8 = (int) Math.pow( 2.0, 8 );
			final int two16 = (int) Math.pow( 2.0, 8*2 );
			final int two23 = (int) Math.pow( 2.0, 8*3-1 );
			final int two24 = (int) Math.pow( 2.0, 8*3   );
			Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 two23 = " + two23 );
			Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 two24 = " + two24 );
			int count_under = 0 ;
			int count_over = 0 ;
			int count_same = 0 ;
			double hhh = 0.0 ;
			for ( int ii = 0 ; ii < sizeY ; ii ++ ) {
				for ( int jj = 0 ; jj < sizeX ; jj ++ ) {
					final int rgb = bufferedImage.getRGB(jj,ii);
					// 24-bit RGB value in 0.01 m units; values above 2^23 are negative, 2^23 means no data
					final int hh = two16 * ( ( rgb >> 16 ) & 0xff ) 
							+ two8 * ( ( rgb >> 8 ) & 0xff )
							+ ( ( rgb >> 0 ) & 0xff ) ;
					boolean flag = false ;
					// Example: R=0, G=1, B=0 gives 256, i.e. 2.56 m; all channels 0xff give
					// 16777215, above two23, so (16777215 - 16777216) * 0.01 = -0.01 m; exactly
					// two23 is counted as same and stores nothing.
					if ( hh < two23 ) {
						hhh = (double) hh * 0.01 ;
						flag = true ;
						count_under ++ ;
					} else if ( hh > two23 ) {
						hhh = (double) ( hh - two24 ) * 0.01 ;
						flag = true ;
						count_over ++ ;
					} else count_same ++;
					if ( flag ) {
						// Image row 0 is the northern edge, so it is stored at row index 255 and
						// the stored rows run south to north; the half pitches move the point from
						// the pixel's north-west corner to its centre.
						b[jj][GSITileUtil.CONSTANT_256-ii-1] = degreeArrayNorth[ii] - halfPitchB ;
						l[jj][GSITileUtil.CONSTANT_256-ii-1] = degreeArrayEast[jj] + halfPitchL ;
						h[jj][GSITileUtil.CONSTANT_256-ii-1] = hhh ;
						v[jj][GSITileUtil.CONSTANT_256-ii-1] = true ;
						count_valid ++ ;
					}
				}
			}
			Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 countOver = " + count_over );
			Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 countSame = " + count_same );
			Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 countUnder = " + count_under );
		} else {
			// The text must supply at least 256 lines of exactly 256 comma-separated fields; a
			// missing, empty or short line drops the whole tile, and lines after the 256th are not
			// read.
			for ( int ii = 0 ; ii < GSITileUtil.CONSTANT_256 ; ii ++ ) {
				final String string0 ;
				try {
					string0 = br.readLine();
				} catch ( final IOException e ) {
					e.printStackTrace();
					return null ;
				}
				if ( string0 == null ) {
					ErrorLog.println("GSITileElevFileUtil::readGsiTileElevCsv1 string0 is null"
							+ " ii=" + ii );
					return null ; 
				}
				if ( string0.isEmpty() ) {
					ErrorLog.println("GSITileElevFileUtil::readGsiTileElevCsv1 string0 is null"
							+ " ii=" + ii );
					return null ; 
				}
				final String string1[] = StringUtil.parseCommaToString( string0 );
				if ( string1 == null ) {
					ErrorLog.println("GSITileElevFileUtil::readGsiTileElevCsv1 string1 is null for ii=" + ii );
					return null ;
				} else if ( string1.length != GSITileUtil.CONSTANT_256 ) {
					ErrorLog.println("GSITileElevFileUtil::readGsiTileElevCsv1 string1 is not 256 for ii=" + ii );
					return null ;
				}
				// Empty fields and 'e' fields leave the cell invalid; any other field is parsed as
				// the height.
				for ( int jj = 0 ; jj < string1.length ; jj ++ ) {
					if ( string1[jj] == null ) {
						continue ;
					} else if ( string1[jj].length() == 0 ) {
						continue ;
					} else {
						final char firstChar = string1[jj].charAt(0);
						if ( firstChar == GSITileElevFileUtil.CONSTANT_E ) {
							count_e ++ ;
						} else {
							final double hh = StringUtil.parseDouble( string1[jj] );
							b[jj][GSITileUtil.CONSTANT_256-ii-1] = degreeArrayNorth[ii] - halfPitchB ;
							l[jj][GSITileUtil.CONSTANT_256-ii-1] = degreeArrayEast[jj] + halfPitchL ;
							h[jj][GSITileUtil.CONSTANT_256-ii-1] = hh ;
							v[jj][GSITileUtil.CONSTANT_256-ii-1] = true ;
							count_valid ++ ;
						}
					}
				}
			}
		}
		Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 count_e = " 
				+ Fmt.insertComma(count_e) );
		Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 count_valid = " 
				+ Fmt.insertComma(count_valid) );
		// A tile made entirely of no-data cells gives null.
		if ( count_valid == 0 ) {
			Chk.wrt("GSITileElevFileUtil::readGsiTileElevCsv1 count_valid is zero");
			return null ;
		}
		// With a non-zero pref each valid cell's longitude and latitude are replaced by BL2XY's
		// coordinateX and coordinateY, static results that must be read right after calcXYDegree
		// succeeds; one failed conversion discards the whole tile.
		if ( pref != 0 ) for ( int i = 0 ; i < GSITileUtil.CONSTANT_256 ; i ++ ) {
			for ( int j = 0 ; j < GSITileUtil.CONSTANT_256 ; j ++ ) {
				if ( v[j][i] ) {
					if ( BL2XY.calcXYDegree( l[j][i], b[j][i], pref ) ) {
						l[j][i] = BL2XY.coordinateX ;
						b[j][i] = BL2XY.coordinateY ;
					} else {
						ErrorLog.println("GSITileElevFileUtil::readGsiTileElevCsv1 cannot transform to BL");
						return null ;
					}
				}
			}
		}
		// b is passed in the Y slot and l in the X slot, which GSITileElevFileTable reads back
		// through getY and getX.
		final QuadrangleGridXy quadrangleGridXy 
			= new QuadrangleGridXy( b, l, h, null, null, v );
		return new GSITileElevFile( url, quadrangleGridXy );
	}

	/**
	 * Copies the list into a typed array, giving null for a null or empty list; System.arraycopy
	 * throws ArrayStoreException if any element is not a GSITileElevFile.
	 */
	public static GSITileElevFile[] systemArrayCopy( final ArrayList fileListGsi ) {
		if ( fileListGsi == null || fileListGsi.isEmpty() ) {
			return null ;
		}
		final Object object[] = fileListGsi.toArray();
		final GSITileElevFile returnValue[] = new GSITileElevFile[object.length];
		System.arraycopy( object, 0, returnValue, 0, object.length );
		return returnValue ;
	}
}
