/*
 * Pairs one block of VsopSet terms with the row count that Vsop.calcLE loops over.
 */
package net.zalralio.moon.manager.astronomy;

class VsopTerms {
    final int rows;
    VsopSet[] pTerms;

    VsopTerms() {
        rows = 0;
    }
    VsopTerms(int size, VsopSet[] terms) {
        rows = size;
        pTerms = terms;
    }
}
