/*
 * Rounds X, Y and Z coordinates to separate decimal places through Geom1d.roundDecimal, with -1
 * for an axis meaning its values pass through unchanged.
 */
package ixdefen.util;

import ixdefen.geometry.Geom1d;

public class RoundNumber {

    public static final int DECIMAL_PLACE_PLUS_THREE = 3;

    /**No rounding.**/
    private static final int DECIMAL_PLACE_MINUS_ONE = -1;

    /**
     * Each axis starts at -1; a place of -1 or below makes its roundCoord method return the input
     * as is, and 0 or above rounds.
     */
    private int decimalPlaceX = DECIMAL_PLACE_MINUS_ONE;
    private int decimalPlaceY = DECIMAL_PLACE_MINUS_ONE;
    private int decimalPlaceZ = DECIMAL_PLACE_MINUS_ONE;

    /**
     * Leaves Z at -1, so roundCoordZ returns values unchanged, and writes the X and Y places
     * through Chk.wrt.
     */
    public RoundNumber(int _decimalPlaceX, int _decimalPlaceY){
        decimalPlaceX = _decimalPlaceX;
        decimalPlaceY = _decimalPlaceY;
        Chk.wrt("RoundNumber::RoundNumber decimalPlaceX = " + decimalPlaceX);
        Chk.wrt("RoundNumber::RoundNumber decimalPlaceY = " + decimalPlaceY);
    }

    public RoundNumber(int _decimalPlaceX, int _decimalPlaceY, int _decimalPlaceZ){
        decimalPlaceX = _decimalPlaceX;
        decimalPlaceY = _decimalPlaceY;
        decimalPlaceZ = _decimalPlaceZ;
    }

    public double roundCoordX(double value){
        if ( decimalPlaceX > DECIMAL_PLACE_MINUS_ONE ){
            return Geom1d.roundDecimal(value, decimalPlaceX);
        }else{
            return value;
        }
    }

    public double roundCoordY(double value){
        if ( decimalPlaceY > DECIMAL_PLACE_MINUS_ONE ){
            return Geom1d.roundDecimal(value, decimalPlaceY);
        }else{
            return value;
        }
    }

    public double roundCoordZ(double value){
        if ( decimalPlaceZ > DECIMAL_PLACE_MINUS_ONE ){
            return Geom1d.roundDecimal(value, decimalPlaceZ);
        }else{
            return value;
        }
    }

}
