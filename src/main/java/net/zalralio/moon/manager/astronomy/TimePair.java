/*
 * Holds two or three doubles, with first and second writable and third final. The two-value,
 * no-argument and null-copy constructors set third to 0, and copying a null pair gives all zeros.
 */
package net.zalralio.moon.manager.astronomy;

/**
 *  Generic data container for a pair (or triple) of coordinate values.
 **/


public class TimePair {
	public double first;
	public double second;
	public final double third;

	public TimePair(double first, double second) {
	   this.first = first;
	   this.second = second;
	   third = 0;
	}

	public TimePair(double first, double second, double third) {
	   this.first = first;
	   this.second = second;
	   this.third = third;
	 }

    public TimePair(TimePair inPair) {
        if (null != inPair) {
            first = inPair.first;
            second = inPair.second;
            third = inPair.third;
        } else {
            third = 0;
            second = 0;
            first = 0;
        }
    }

    public TimePair(){ third = 0; second = 0; first = 0; }

}
