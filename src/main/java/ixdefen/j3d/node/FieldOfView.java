/*
 * Holds one field-of-view angle in radians for the whole process, together with the Java 3D View
 * it controls. initialize must be called first: it goes on only when the view still shows the
 * stored default of π/4, widens it to π/2 when the option key type is 8, and keeps that view for
 * the two setters to update later.
 */
package ixdefen.j3d.node;

import javax.media.j3d.View;

import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class FieldOfView {

	private static final double	EYE_Z = 2.414213562373095;

	public static final int DEFAULT_VIEWING_ANGLE_DEGREE_45 = 45;

	private static double fieldOfView = Math.PI / 4.0;
	private static View viewPrivate = null;

	public static void initialize(View view) {

		double view_fieldOfView = view.getFieldOfView();

		// A gap above 1e-11 rad means the view's angle was set elsewhere; the method logs the gap
		// and returns without storing the view.
		double diff = Math.abs(fieldOfView - view_fieldOfView);
		if (diff > 0.00000000001) {
			ErrorLog.println(new StringBuilder().append("FieldOfView::initailize diff=").append(diff).toString());
			return;
		}
		switch (AppOpt.getOptKeyType()) {
		    case	8:
		    		fieldOfView = Math.PI / 2.0;
		    		view.setFieldOfView(fieldOfView);
		    		Chk.wrt(new StringBuilder().append("FieldOfView::initailize changed value is ").append(view.getFieldOfView()).toString());
		    	break;
		}
		if (viewPrivate == null) {
			viewPrivate = view;
		} else {
			ErrorLog.println("FieldOfView::initialize viewPrivate is not null");
		}
	}

	public static double getFieldOfView() {
		return fieldOfView;
	}

	public static void setViewingAngleDegree(int viewingAngleDegree) {
		double radian = Math.toRadians(viewingAngleDegree);
		// Within 0.0001 rad nothing is pushed: passing 45 gives π/4, so while the default holds it
		// only logs "same".
		if (Math.abs(fieldOfView - radian) > 0.0001) {
			fieldOfView = radian;
			viewPrivate.setFieldOfView(fieldOfView);
			Chk.wrt(new StringBuilder().append("FieldOfView::setFieldOfViewTwice changed to ").append(viewingAngleDegree).append(" degree").toString());
		} else {
			Chk.wrt("FieldOfView::setViewingAngleDegree same");
		}
	}

	public static void setViewingAngleDefault() {
		fieldOfView = Math.PI / 4.0;
		viewPrivate.setFieldOfView(fieldOfView);
		Chk.wrt("FieldOfView::setViewingAngleDefault done");
	}
}
