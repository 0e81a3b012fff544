/*
 * Sums the series tables in VsopData for one planet and one coordinate. calcLE picks a table of
 * VsopTerms from the planet and type numbers and adds up each block's cosine terms, weighting
 * block i by t to the power i. calcAllLEs calls calcLE three times at the same time argument and
 * hands the three results to LocationElements.set. The class keeps no state, and each call reads
 * only the static tables.
 */
package net.zalralio.moon.manager.astronomy;

/**
 *  Evaluates the VSOP87 series tables in VsopData to give heliocentric
 *  spherical coordinates of a planet:
 *      B=Latitude
 *      L=Longitude
 *      R=Radius Vector
 **/

public class Vsop
{

    /* Calc Latitude (type 0), Longitude (type 1) or Radius (type 2) for planet 1..8 */
    public static double calcLE(double JDE, int planet, int type) {
    // The result is 1e-8 times the sum over blocks i = 0..5 of t^i times the sum of A*cos(B + C*t)
    // over that block's rows. For example, with t = 0.1 block 2 is weighted by 0.01.
    int j, i;
    double t, lonlat, x;
    VsopTerms[] p8 = null;
    final double irRad = (1e-8);
    // The series run in t, which is the incoming JDE value divided by ten; JDE 0.25 gives t =
    // 0.025.
    t = JDE / 10.0;
    // Planet numbers outside 1..8 return 0 before any table is touched.
    if (planet <= 0 || planet >= 9)	return (0);
    // Only types 0, 1 and 2 select a table; any other type leaves p8 null.
    switch (planet) {
        case 1:
            switch (type) {
                case 0:
                    p8 = VsopData.MercuryLatTerms;
                    break;
                case 1:
                    p8 = VsopData.MercuryLonTerms;
                    break;
                case 2:
                    p8 = VsopData.MercuryRadTerms;
                    break;
            }
            break;
        case 2:
            switch (type) {
                case 0:  p8 = VsopData.VenusLatTerms;
                    break;
                case 1:  p8 = VsopData.VenusLonTerms;
                    break;
                case 2:  p8 = VsopData.VenusRadTerms;
                    break;
            }
            break;
        case 3:
            switch (type) {
                case 0:  p8 = VsopData.EarthLatTerms;
                    break;
                case 1:  p8 = VsopData.EarthLonTerms;
                    break;
                case 2:  p8 = VsopData.EarthRadTerms;
                    break;
            }
            break;
        case 4:
            switch (type) {
                case 0:  p8 = VsopData.MarsLatTerms;
                    break;
                case 1:  p8 = VsopData.MarsLonTerms;
                    break;
                case 2:  p8 = VsopData.MarsRadTerms;
                    break;
            }
            break;
        case 5:
            switch (type) {
                case 0: p8 = VsopData.JupiterLatTerms;
                    break;
                case 1: p8 = VsopData.JupiterLonTerms;
                    break;
                case 2: p8 = VsopData.JupiterRadTerms;
                    break;
            }
            break;
        case 6:
            switch (type) {
                case 0:  p8 = VsopData.SaturnLatTerms;
                    break;
                case 1:  p8 = VsopData.SaturnLonTerms;
                    break;
                case 2:  p8 = VsopData.SaturnRadTerms;
                    break;
            }
            break;
        case 7:
            switch (type) {
                case 0:  p8 = VsopData.UranusLatTerms;
                    break;
                case 1:  p8 = VsopData.UranusLonTerms;
                    break;
                case 2:  p8 = VsopData.UranusRadTerms;
                    break;
            }
            break;
        case 8:
            switch (type) {
                case 0: p8 = VsopData.NeptuneLatTerms;
                    break;
                case 1: p8 = VsopData.NeptuneLonTerms;
                    break;
                case 2: p8 = VsopData.NeptuneRadTerms;
                    break;
            }
            break;
        default:
            break;
    }
    lonlat = 0;												// init sum
    x = 1.0;												// init time multiplier
     // i and j live outside the try so the catch block can report which block and row it had
     // reached.
     i=j=0;

    try { // p8 must be non-null

        // Exactly six blocks are read, so each selected table must hold at least six VsopTerms.
        // The inner loop is bounded by each block's rows field, not by the array length.
        for (i = 0; i < 6; i++) {
            VsopSet[] p8i = p8[i].pTerms;
            j = 0;
            // dSum holds one block's sum and is added to lonlat only after that block's loop
            // completes.
            double dSum = 0;
            for (j = 0; j < p8[i].rows; j++) {
                double amp = p8i[j].A;					// amplitude
                dSum += ((amp) * Math.cos((p8i[j].B) + (p8i[j].C) * t));
            }
            lonlat += dSum * x;
            x *= t;		// time multiplier x = 1, t, t^2, t^3, t^4, t^5, ...
        }
    }
    catch (ArrayIndexOutOfBoundsException exc) {
        // After an index error the method carries on with the blocks already finished; the partly
        // summed block in dSum is dropped.
        System.err.println("Vsop.calcLE(): Array out of bounds\n  i="+i+", j="+j+", p="+planet+", type="+type);
    }
    // The 1e-8 scaling applies to all three types.
    lonlat *= irRad;
    // Only longitude goes through AstroOps.normalizeRadians; latitude and radius are returned as
    // summed.
    if (1 == type) lonlat = AstroOps.normalizeRadians(lonlat);
    return (lonlat);
    }

    /**
     * T goes straight to calcLE as its JDE argument, and the results reach LE.set in the order
     * latitude, longitude, radius.
     */
    public static void calcAllLEs(LocationElements LE, double T, int planet ) {
        double lb, ll, lr;
        lb = calcLE(T, planet, 0);	 //Latitude
        ll = calcLE(T, planet, 1);	 //Longitude in radian
        lr = calcLE(T, planet, 2);	 //Radius vector
        LE.set(lb, ll, lr);
    }

} // end-class
