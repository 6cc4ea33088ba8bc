/*
 * Builds a Java 3D scene that draws flag markers. Each flag is a point at ground height, a
 * vertical line up to a given height and a billboard text label. All flags share one Shape3D for
 * points and one for lines, and each flag appends one geometry to them. Each label gets its own
 * BranchGroup under a common text group. Four Switch nodes, one over the whole graph and one each
 * over points, lines and text, are set by showNode and read by the isShow methods. The constructor
 * runs createBaseGraph, which fills every field the other methods use, and clear empties the scene
 * so flags can be added again.
 */
package ixdefen.j3d.loader;

import com.sun.j3d.loaders.SceneBase;

import java.util.ArrayList;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.Material;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

import ixdefen.j3d.node.NodeUtil;
import ixdefen.util.ErrorLog;

// 旗
public class FlagScene extends SceneBase {

    public FlagScene() {
        createBaseGraph();
    }

    /**
     * Builds the fixed graph: a root BranchGroup holds switchWhole, which holds one BranchGroup
     * with switchPoint over shape3dPoint, switchLine over shape3dLine and switchText over
     * branchGroupText, every switch starting with all children shown.
     */
    protected void createBaseGraph() {
        // Kept in a field because setPointSize changes it later; every flag point shares it, so
        // one call resizes all points at once.
        pointAttributes = new PointAttributes();
        pointAttributes.setCapability(0);
        pointAttributes.setCapability(1);
        pointAttributes.setPointSize(POINT_SIZE);
        lineAttributes = new LineAttributes();
        lineAttributes.setCapability(0);
        lineAttributes.setCapability(1);

        // Starts with no geometry; addPoint appends one PointArray per flag and clear removes them
        // all, and shape3dLine works the same way for addLine.
        shape3dPoint = new Shape3D();
        shape3dPoint.setCapability(13);
        shape3dPoint.setCapability(1);
        shape3dPoint.setCapability(3);
        shape3dPoint.setCapability(5);
        shape3dPoint.setCapability(12);
        shape3dPoint.setPickable(true);
        shape3dLine = new Shape3D();
        shape3dLine.setCapability(13);
        shape3dLine.setCapability(1);
        shape3dLine.setCapability(3);
        shape3dLine.setCapability(5);
        shape3dLine.setCapability(12);
        shape3dLine.setPickable(true);

        // Points and lines each get their own Appearance, both colored FLAG_COLOR, so the color
        // given to addFlag reaches only the label text.
        ColoringAttributes coloringattributes = new ColoringAttributes();
        coloringattributes.setColor(FLAG_COLOR);
        Appearance appearance = new Appearance();
        appearance.setColoringAttributes(coloringattributes);
        appearance.setPointAttributes(pointAttributes);
        appearance.setMaterial(new Material());
        shape3dPoint.setAppearance(appearance);

        coloringattributes = new ColoringAttributes();
        coloringattributes.setColor(FLAG_COLOR);
        appearance = new Appearance();
        appearance.setColoringAttributes(coloringattributes);
        appearance.setLineAttributes(lineAttributes);
        appearance.setMaterial(new Material());
        shape3dLine.setAppearance(appearance);

        switchPoint = new Switch();
        switchPoint.setCapability(18);
        switchPoint.setCapability(17);
        switchPoint.setCapability(5);
        switchPoint.setPickable(true);
        switchPoint.addChild(shape3dPoint);
        switchPoint.setWhichChild(Switch.CHILD_ALL);

        switchLine = new Switch();
        switchLine.setCapability(18);
        switchLine.setCapability(17);
        switchLine.setCapability(5);
        switchLine.setPickable(true);
        switchLine.addChild(shape3dLine);
        switchLine.setWhichChild(Switch.CHILD_ALL);

        // Parent of the per-label BranchGroups made by addText; attachText detaches it from
        // switchText or puts it back.
        branchGroupText = new BranchGroup();
        branchGroupText.setCapability(14);
        branchGroupText.setCapability(12);
        branchGroupText.setCapability(13);
        branchGroupText.setCapability(17);

        switchText = new Switch();
        switchText.setCapability(18);
        switchText.setCapability(17);
        switchText.setCapability(5);
        switchText.setCapability(12);
        switchText.setCapability(13);
        switchText.setCapability(14);
        switchText.setPickable(true);
        switchText.setWhichChild(Switch.CHILD_ALL);
        switchText.addChild(branchGroupText);

        BranchGroup branchgroup = new BranchGroup();
        branchgroup.addChild(switchPoint);
        branchgroup.addChild(switchLine);
        branchgroup.addChild(switchText);

        // Because switchWhole sits above the point, line and text switches, hiding it with
        // TYPE_WHOLE hides everything while the inner switch settings stay as they were.
        switchWhole = new Switch();
        switchWhole.setCapability(18);
        switchWhole.setCapability(17);
        switchWhole.addChild(branchgroup);
        switchWhole.setWhichChild(Switch.CHILD_ALL);

        BranchGroup branchgroup1 = new BranchGroup();
        branchgroup1.addChild(switchWhole);

        // Registers the root with SceneBase, so getSceneGroup returns it.
        setSceneGroup(branchgroup1);
    }

    /**
     * Maps type to one switch and sets it to show all children when flag is true or none when
     * false; a type other than the four TYPE constants, or a switch still null, leaves the graph
     * unchanged.
     */
    public void showNode(int type, boolean flag) {
        switch (type) {
        case TYPE_WHOLE:
            if (switchWhole != null) {
                if (flag) {
                    switchWhole.setWhichChild(Switch.CHILD_ALL);
                } else {
                    switchWhole.setWhichChild(Switch.CHILD_NONE);
                }
            }
            break;
        case TYPE_POINT:
            if (switchPoint != null) {
                if (flag) {
                    switchPoint.setWhichChild(Switch.CHILD_ALL);
                } else {
                    switchPoint.setWhichChild(Switch.CHILD_NONE);
                }
            }
            break;
        case TYPE_LINE:
            if (switchLine != null) {
                if (flag) {
                    switchLine.setWhichChild(Switch.CHILD_ALL);
                } else {
                    switchLine.setWhichChild(Switch.CHILD_NONE);
                }
            }
            break;
        case TYPE_TEXT:
            if (switchText != null) {
                if (flag) {
                    switchText.setWhichChild(Switch.CHILD_ALL);
                } else {
                    switchText.setWhichChild(Switch.CHILD_NONE);
                }
            }
            break;
        }
    }

    /**
     * The text group is already attached when the graph is built, so a true call belongs after a
     * false one, since Java 3D will not add a node that already has a parent.
     */
    public void attachText(boolean flag) {
        if (flag) {
            switchText.addChild(branchGroupText);
        } else {
            branchGroupText.detach();
        }
    }

    /**
     * Removes every label group from the text group but leaves points, lines and the branchGroups
     * list as they are.
     */
    public void removeText() {
        branchGroupText.removeAllChildren();
    }

    public void setPointSize(float size) {
        // Sizes of zero or below are logged and ignored, so the old size stays; e.g. -1 right
        // after construction leaves 3.0 in place.
        if (size <= 0.0) {
            ErrorLog.println("FlagScene::setPointSize size=" + size);
            return;
        }
        pointAttributes.setPointSize(size);
    }

    /**
     * Shown unless the whole switch is set to CHILD_NONE; before the switch exists the answer is
     * true.
     */
    public boolean isShowWhole() {
        if (switchWhole == null) {
            return true;
        }
        return switchWhole.getWhichChild() != Switch.CHILD_NONE;
    }

    /**
     * Reads the line switch only; any setting other than CHILD_NONE counts as shown, and a missing
     * switch counts as shown.
     */
    public boolean isShowLine(boolean flag) {
        if (switchLine != null) {
            return switchLine.getWhichChild() != Switch.CHILD_NONE;
        }
        return true;
    }

    /**
     * Same rule as isShowLine, applied to the point switch.
     */
    public boolean isShowPoint(boolean flag) {
        if (switchPoint != null) {
            return switchPoint.getWhichChild() != Switch.CHILD_NONE;
        }
        return true;
    }

    /**
     * Detaches each label group in the order addText recorded it, empties the list, then drops
     * every point and line geometry; branchGroupText itself stays under switchText, so later
     * addFlag calls still show.
     */
    public void clear() {
        int size = branchGroups.size();
        for (int i = 0; i < size; i++) {
            BranchGroup branchgroup = (BranchGroup)branchGroups.get(i);
            branchgroup.detach();
        }
        branchGroups.clear();

        shape3dPoint.removeAllGeometries();
        shape3dLine.removeAllGeometries();
    }

    /**
     * Adds the label, the ground point and the vertical line for one flag; point and line are
     * placed relative to origin, which is also passed on for the label, and flagHeight becomes the
     * text height.
     */
    public synchronized void addFlag(String flagText, double x, double y, double mslGround, double z,
            double flagHeight, double textOffsetZ, javax.vecmath.Color3f color, Vector3d origin) {
        // The label sits on the higher of the two heights, e.g. mslGround 10 and z 25 put its base
        // at 25 plus textOffsetZ, while mslGround 30 with z 25 puts it at 30.
        addText(flagText, x, y, mslGround > z ? mslGround : z, flagHeight, textOffsetZ, color, origin);
        addPoint(x, y, mslGround, origin);
        addLine(x, y, mslGround, z, origin);
    }

    private synchronized void addText(String text, double x, double y, double mslGround, double textHeight,
            double textOffsetZ, javax.vecmath.Color3f color, Vector3d origin) {
        // textOffsetZ is added to the height coordinate, and textHeight is passed
        // as the text height.
        TransformGroup transformgroup = NodeUtil.createBillboardText(text, x, y, mslGround + textOffsetZ, 0.0, textHeight, color, false, origin);
        // Each label gets its own BranchGroup so clear can detach labels one by one.
        BranchGroup branchgroup = new BranchGroup();
        branchgroup.setCapability(14);
        branchgroup.setCapability(12);
        branchgroup.setCapability(13);
        branchgroup.setCapability(5);
        branchgroup.setCapability(6);
        branchgroup.setCapability(17);
        branchgroup.addChild(transformgroup);
        branchGroupText.addChild(branchgroup);
        // Recorded so clear can find and detach it later.
        branchGroups.add(branchgroup);
    }

    /**
     * Adds one single-vertex PointArray at ground height to the shared point shape.
     */
    private synchronized void addPoint(double x, double y, double mslGround, Vector3d origin) {
        PointArray pointarray = new PointArray(1, 1);
        pointarray.setCapability(8);
        pointarray.setCapability(0);
        pointarray.setCapability(17);
        double coordinates[] = new double[3];
        // Coordinates are relative to origin, e.g. x 1000 with origin.x 990 gives 10.
        coordinates[0] = x - origin.x;
        coordinates[1] = y - origin.y;
        coordinates[2] = mslGround - origin.z;
        pointarray.setCoordinate(0, coordinates);
        shape3dPoint.addGeometry(pointarray);
    }

    /**
     * Adds a two-vertex line strip from (x, y, mslGround) to (x, y, z), relative to origin.
     */
    private synchronized void addLine(double x, double y, double mslGround, double z, Vector3d origin) {
        double coordinates[] = new double[6];
        int i = 0;
        coordinates[i++] = x - origin.x;
        coordinates[i++] = y - origin.y;
        coordinates[i++] = mslGround - origin.z;
        coordinates[i++] = x - origin.x;
        coordinates[i++] = y - origin.y;
        // Equal heights would give two identical vertices, so the top is lifted by 0.0001; e.g.
        // mslGround and z both 50 give an end at 50.0001 before origin.z is subtracted.
        if (mslGround != z) {
            coordinates[i++] = z - origin.z;
        } else {
            coordinates[i++] = mslGround + 0.0001 - origin.z;
        }
        int stripVertexCounts[] = new int[1];
        // Six coordinates divided by three gives two vertices, both in one strip.
        stripVertexCounts[0] = coordinates.length / 3;
        LineStripArray linestriparray = new LineStripArray(coordinates.length / 3, 1, stripVertexCounts);
        linestriparray.setCapability(8);
        linestriparray.setCapability(0);
        linestriparray.setCapability(17);
        linestriparray.setCoordinates(0, coordinates);
        shape3dLine.addGeometry(linestriparray);
    }

    /**
     * Selectors for showNode, naming the switch to change.
     */
    public static final int TYPE_WHOLE = 1;
    public static final int TYPE_POINT = 2;
    public static final int TYPE_LINE = 3;
    public static final int TYPE_TEXT = 4;
    
    private static final double TEXT_OFFSET = 0.1;
    private static final double TEXT_HEIGHT = 5.0;
    /**
     * Red, used for every flag point and line.
     */
    private static final Color3f FLAG_COLOR = new Color3f(1.0f, 0.0f, 0.0f);
    private static final float POINT_SIZE = 3.0f;

    private PointAttributes pointAttributes;
    private LineAttributes lineAttributes;
    
    private Shape3D shape3dPoint;
    private Shape3D shape3dLine;
    private Switch switchWhole;
    private Switch switchPoint;
    private Switch switchLine;
    private Switch switchText;
    private BranchGroup branchGroupText;

    /**
     * Label groups in the order addText created them; clear detaches them and empties the list,
     * and 100 is only the starting capacity.
     */
    private ArrayList branchGroups = new ArrayList(100);

}
