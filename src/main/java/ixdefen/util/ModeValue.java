/*
 * Pairs a double with an occurrence count; multiplyPitch scales the double in place, e.g. 4 by
 * pitch 0.5 gives 2, leaving the count unchanged.
 */
package ixdefen.util;

public class ModeValue {

    private double modeDouble;
    private int numberOfOccurrences;

    public ModeValue(double modeDouble, int numberOfOccurrences) {
        this.modeDouble = modeDouble;
        this.numberOfOccurrences = numberOfOccurrences;
    }

    public void multiplyPitch(double pitch){
        modeDouble = modeDouble * pitch;
    }

    public double getModeDouble(){
        return modeDouble;
    }

    public int getNumberOfOccurrences(){
        return numberOfOccurrences;
    }

}
