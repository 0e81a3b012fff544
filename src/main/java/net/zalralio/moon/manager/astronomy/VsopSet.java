package net.zalralio.moon.manager.astronomy;

/**
 *  VsopSet represents one series term: amplitude A, phase B and frequency C,
 *    evaluated as A * cos(B + C * t).
 **/

class VsopSet {
    /**
     * The term contributes A * cos(B + C * t) to its series sum.
     */
    final double A;
    final double B;
    final double C;

    /**
     * Math.cos works in radians, so B and C * t must be radians.
     */
    VsopSet(double a, double b, double c) {
        A = a;
        B = b;
        C = c;
    }
}
