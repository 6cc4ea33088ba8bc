/*
 * Builds a NetWork from shape geometry that is read from files, given as SHPData, or given as bare
 * SHPPolyline arrays. Each builder first grows a bounding rectangle and sums vertex counts to size
 * the network with 30 points per tile, and returns null when the sum is zero or the rectangle is
 * invalid. For SHPData, geometry then goes in over three passes across all inputs: points as
 * single links, polygon rings as polygons, and polylines as links. An optional TriPointTile
 * filters which elements are added.
 */
package ixdefen.file.shp;

import java.io.File;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.net.NetWork;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

/**
 * Networkを生成する.
 */
public class SHPNetworkUtil {

	/**
	 * 1メッシュあたりの格納ポイント数
	 */
	private static final int POINT_PER_TILE = 30;

	/**
	 * 複数のfilefからNetworkを生成.
	 *
	 * @param file
	 * @param polygonToOutlinePolyline
	 * @param reportable
	 * @return
	 */
	public static final NetWork createNetWork(File[] file, boolean polygonToOutlinePolyline, Reportable reportable){

		if( file == null || file.length == 0 ){
			Chk.wrt("SHPNetworkUtil::createNetWork null file");
			return null;
		}

		SHPData[] shpData = new SHPData[ file.length ];

		// Each file gets its own SHPReader; a cancel or a failed read on any file abandons all
		// files and returns null.
		for(int i = 0 ; i < file.length ; i++){
			SHPReader reader = new SHPReader();
			shpData[i] = reader.readShpFile(file[i].getAbsolutePath(), file[i].getName(), null, null, reportable ,false, null);

			if( reader.isCanceled() ){
				return null;	//打ち切られたらnull
			}
			if( shpData[i] == null ){
				return null;
			}

		}
		// A null tile turns the triangle filter off, so every element of every file enters the
		// network.
		return createNetWork(shpData, polygonToOutlinePolyline, null);
	}




	/**
	 * SHPDataからのNetworkを生成.
	 *
	 * @param shpData
	 * @param polygonToOutlinePolyline
	 * @param tile
	 * @return
	 */
	public static final NetWork createNetWork(SHPData shpData, boolean polygonToOutlinePolyline, TriPointTile tile){

		// The single dataset is wrapped in a one-element array so that the array builder does the
		// work.
		SHPData[] datas =  new SHPData[1];
		datas[0] = shpData;

		return createNetWork(datas, polygonToOutlinePolyline, tile);
	}

	/**
	 * SHPData複数からのNetworkを生成.
	 *
	 * @param shpData
	 * @param polygonToOutlinePolyline
	 * @param tile
	 * @return NetWork
	 */
	public static final NetWork createNetWork(SHPData[] shpData, boolean polygonToOutlinePolyline, TriPointTile tile){

		if( shpData == null || shpData.length == 0 ){
			Chk.wrt("SHPNetworkUtil::createNetWork null shpData");
			return null;
		}

		Rect2d rect = new Rect2d();
		int vertexCount = 0;

		//data の矩形。頂点数 を求める
		for( int i = 0 ; i < shpData.length ; i++ ){
			// The rectangle and vertex total cover all inputs even when a tile later filters
			// elements out, so the network is sized for the whole input.
			rect.expand(shpData[i].getFileRect());
			vertexCount = vertexCount + shpData[i].getVertexCount();
		}

		if( vertexCount == 0 ){
			Chk.wrt("SHPNetworkUtil::createNetWork zero vertex");
			return null;
		}


		if( rect.isValid() == false ){
			Chk.wrt("SHPNetworkUtil::createNetWork rect2d not valid");
			return null;
		}

		NetWork network = new NetWork( rect, vertexCount, POINT_PER_TILE );


		//SHPPointをLinkに変換
		for( int i = 0 ; i < shpData.length ; i++ ){
			if( shpData[i].isPoint() ){
				SHPPoint[] array = shpData[i].getPointArray();
				if( array == null ){
					continue;
				}
				for( int j = 0 ; j < array.length ; j++ ){

					// Points are tested by their own x and y; the polygon and polyline elements
					// below are tested with their full vertex arrays.
					if( tile == null || tile.isInTriangle(array[j].getCoordX(), array[j].getCoordY()) ){
						network.addLink3D(array[j].getCoordX(), array[j].getCoordY(), array[j].getCoordZ(), array[j]);
					}
				}
			}
		}


		//SHPPolygonのアウトラインを追加（polygonToOutlinePolyline のときは逆周り）
		for( int i = 0 ; i < shpData.length ; i++ ){
			if( shpData[i].isPolygon() ){
				SHPPolyline[] array = shpData[i].getPolylineArray();
				if( array == null ){
					continue;
				}

				if( polygonToOutlinePolyline ){
					for( int j = 0 ; j < array.length ; j++ ){

						// The tile test uses the original vertex order; only the copy passed to
						// the network is reversed.
						if( tile == null || tile.isInTriangle(array[j].getCount(), array[j].getX(), array[j].getY()) ){
							Polyline3d poly =  array[j].createPolyline3d();
							poly.reverse();
							network.addPolygon(poly.size(), poly.getX(), poly.getY(), poly.getZ(), array[j], true);
						}
					}

				}else{
					for( int j = 0 ; j < array.length ; j++ ){

						if( tile == null || tile.isInTriangle(array[j].getCount(), array[j].getX(), array[j].getY()) ){
							// Without the flag, the element's own coordinate arrays are passed
							// directly and keep their stored orientation.
							network.addPolygon(array[j].getCount(), array[j].getX(), array[j].getY(), array[j].getZ(), array[j], true);
						}
					}
				}
			}
		}


		//SHPPolylineをLinkとして追加
		for( int i = 0 ; i < shpData.length ; i++ ){
			if( shpData[i].isPolyline() ){
				SHPPolyline[] array = shpData[i].getPolylineArray();
				if( array == null ){
					continue;
				}

				for( int j = 0 ; j < array.length ; j++ ){

					if( tile == null || tile.isInTriangle(array[j].getCount(), array[j].getX(), array[j].getY()) ){
						network.addLink3D( array[j].getCount(), array[j].getX(), array[j].getY(), array[j].getZ(), array[j] );
					}
				}
			}
		}


		return network;
	}



	/**
	 * Polyline からのNetworkを生成（tile指定は無い）.
	 *
	 * @param shpPolyline
	 * @return
	 */
	public static final NetWork createNetWork(SHPPolyline[] shpPolyline){

		if( shpPolyline == null || shpPolyline.length == 0 ){
			Chk.wrt("SHPNetworkUtil::createNetWork null shpPolyline");
			return null;
		}

		Rect2d rect = new Rect2d();
		int vertexCount = 0;

		//data の矩形。頂点数 を求める
		for( int i = 0 ; i < shpPolyline.length ; i++ ){
			// Here the bounds come from each polyline's vertices, not from a file rectangle.
			rect.expand(shpPolyline[i].getCount(), shpPolyline[i].getX(), shpPolyline[i].getY());
			vertexCount = vertexCount + shpPolyline[i].getCount();
		}

		if( vertexCount == 0 ){
			Chk.wrt("SHPNetworkUtil::createNetWork zero vertex");
			return null;
		}


		if( rect.isValid() == false ){
			Chk.wrt("SHPNetworkUtil::createNetWork rect2d not valid");
			return null;
		}


		NetWork network = new NetWork( rect, vertexCount, POINT_PER_TILE );



		//SHPPolylineをLinkとして追加
		for( int i = 0 ; i < shpPolyline.length ; i++ ){
			// There is no tile filter and no type check here: every polyline becomes a link.
			network.addLink3D(shpPolyline[i].getCount(), shpPolyline[i].getX(), shpPolyline[i].getY(), shpPolyline[i].getZ(), shpPolyline[i]);
		}



		return network;
	}





}
