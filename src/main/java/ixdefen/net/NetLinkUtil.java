/*
 * Exports links to a DXF file whose layer reflects each link's left and right done flags, finds
 * the highest-z endpoint in each group of links, and builds a NetWork from a link array. Every
 * method reads only the endpoints and flags exposed by NetLink and NetNode and leaves the links
 * unchanged.
 */
package ixdefen.net;

import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Point3dDebug;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class NetLinkUtil{
	private static final String LAYER_NAME_LEFT = "LEFT";
	private static final String LAYER_NAME_RIGHT = "RIGHT";
	private static final String LAYER_NAME_BOTH = "BOTH";
	private static final String LAYER_NAME_NONE = "NONE";
	
	public static boolean saveDxfFile(NetLink[] link, File outputFile, boolean zeroLayerRequest,
			Reportable reportable) {
		double x1;
		double y1;
		double z1;
		double x2;
		double y2;
		double z2;
		String layerName;
		NetNode networkNode1;
		NetNode networkNode2;
		DXFData dxfFile = new DXFData(null, outputFile.getName(), outputFile
				.getAbsolutePath());
		dxfFile.addLayer(LAYER_NAME_LEFT, 6, 0);
		dxfFile.addLayer(LAYER_NAME_RIGHT, 4, 0);
		dxfFile.addLayer(LAYER_NAME_BOTH, 2, 0);
		dxfFile.addLayer(LAYER_NAME_NONE, 7, 0);
		// Both must be tested before the single flags, because isDoneL and isDoneR are also true
		// for a link marked on both sides.
		for (int j = 0; j < link.length; ++j) {
			if (link[j].isDoneBoth()) {
				layerName = LAYER_NAME_BOTH;
			} else if (link[j].isDoneL()) {
				layerName = LAYER_NAME_LEFT;
			} else if (link[j].isDoneR()) {
				layerName = LAYER_NAME_RIGHT;
			} else {
				layerName = LAYER_NAME_NONE;
			}
			networkNode1 = link[j].getInitNode();
			networkNode2 = link[j].getTermNode();
			x1 = networkNode1.x;
			y1 = networkNode1.y;
			z1 = networkNode1.z;
			x2 = networkNode2.x;
			y2 = networkNode2.y;
			z2 = networkNode2.z;
			Point3dDebug.isSameXyz(x1, y1, z1);
			Point3dDebug.isSameXyz(x2, y2, z2);
			dxfFile.addLine(x1, y1, z1, x2, y2, z2, layerName);
		}
		// The data rectangle is refreshed after every line is added and before writing.
		dxfFile.updateDataRect();
		if (dxfFile.writeToFile(outputFile.getAbsolutePath(), null, !zeroLayerRequest,
				reportable)) {
			// Success is reported with the total number of links, formatted with thousands
			// separators.
			reportable.reportSave(outputFile, "線分の数 = " + Fmt.insertComma(link.length));
			return true;
		}
		return false;
	}

	/**
	 * Each row gets its highest endpoint by z; strict > keeps the first node found on ties, and an
	 * empty row leaves a null entry.
	 */
	public static NetNode[] getHighestNode(NetLink[][] netLink0) {
		if (netLink0 == null || netLink0.length == 0) {
			ErrorLog.println("NetLinkUtil::getHighestNode null netLink0");
			return null;
		}
		NetNode[] highestNetNode = new NetNode[netLink0.length];
		// Reused as a two-element scratch array to loop over both ends of each link.
		NetNode[] node = new NetNode[2];
		double maxZ;
		for (int i = 0; i < netLink0.length; ++i) {
			NetLink[] netLink = netLink0[i];
			maxZ = Double.NEGATIVE_INFINITY;
			for (int j = 0; j < netLink.length; ++j) {
				node[0] = netLink[j].getInitNode();
				node[1] = netLink[j].getTermNode();
				for (int k = 0; k < 2; ++k) {
					if (node[k].z > maxZ) {
						highestNetNode[i] = node[k];
						maxZ = node[k].z;
					}
				}
			}
		}
		return highestNetNode;
	}
	public static NetWork createNetWorkFromNetLink(NetLink[] netLink) {
		if (netLink == null || netLink.length == 0) {
			ErrorLog.println("NetLinkUtil::createNetWorkFromNetLink null netLink");
			return null;
		}
		// The bounds of every endpoint are gathered in a first pass because NetWork is constructed
		// from the finished rectangle and the link count.
		Rect2d rect = new Rect2d();
		for (int i = 0; i < netLink.length; ++i) {
			NetNode networkNode1 = netLink[i].getInitNode();
			NetNode networkNode2 = netLink[i].getTermNode();
			rect.expand(networkNode1.x, networkNode1.y);
			rect.expand(networkNode2.x, networkNode2.y);
		}
		NetWork network = new NetWork(rect, netLink.length);
		for (int i = 0; i < netLink.length; ++i) {
			NetNode networkNode1 = netLink[i].getInitNode();
			NetNode networkNode2 = netLink[i].getTermNode();
			// Each link is added again by coordinates, with the original link passed along as the
			// last argument.
			network.addLink(networkNode1.x, networkNode1.y, networkNode1.z,
					networkNode2.x, networkNode2.y, networkNode2.z, netLink[i]);
		}
		return network;
	}

}
