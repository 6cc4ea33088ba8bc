/*
 * Pairs an elevation tile's source URL with the point grid built from it, and exposes the grid's
 * valid points, their bounding box and a KML export of that box.
 */
package ixdefen.file.gsi.tile;

import java.io.File;
import java.net.URL;

import javax.vecmath.Point3d;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

public class GSITileElevFile {

	private URL url ;
	private QuadrangleGridXy quadrangleGridXy ;

	GSITileElevFile( final URL url0, final QuadrangleGridXy quadrangleGridXy0 ) {
		url = url0 ;
		quadrangleGridXy = quadrangleGridXy0 ;
		return ;
	}

	QuadrangleGridXy getQuadrangleGridXy() {
		return quadrangleGridXy ;
	}

	public int getPointSize() {
		return quadrangleGridXy.getPointSizeValid();
	}

	/**
	 * Returns null instead of a bounding rectangle that is null or fails isValid, logging which
	 * case occurred.
	 */
	public Rect3d getRect3dBl() {
		final Rect3d rect3dBl = quadrangleGridXy.getRect3dValid();
		if ( rect3dBl == null ) {
			Chk.wrt("GSITileElevFile::getRect3dBl rect3d is null");
			return null ;
		}
		if ( ! rect3dBl.isValid() ) {
			Chk.wrt("GSITileElevFile::getRect3dBl rect3d is not valid");
			return null ;
		}
		return rect3dBl ;
	}

	public Point3d[] createPoint3dValid() {
		final Point3d point3d[] = quadrangleGridXy.createPoint3dValid();
		if ( point3d == null ) return null ;
		if ( point3d.length == 0 ) return null ;
		return point3d;
	}

	/**
	 * Writes a KML box around the valid-point rectangle, passing the URL's file part, the zone and
	 * the reporter through to KMLSaveUtil.
	 */
	public void saveKmlFile( final File fileTarget, final int zone, final Reportable reportable ) {
		final Polyline3d biggerPolyline3d = 
			quadrangleGridXy.getRect3dValid().createPolyline3dBox1(); 
		KMLSaveUtil.saveKmlFile( url.getFile(), biggerPolyline3d, zone, fileTarget, reportable ); 
		return;
	}
}
