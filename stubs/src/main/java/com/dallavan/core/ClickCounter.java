// Stand-in for the maker's ad library (com.dallavan.core): counts clicks toward an interstitial; with no ad there is nothing to count toward.
package com.dallavan.core;

public class ClickCounter {

    private ClickCounter() {
    }

    public static void add(int frequency) {
    }

    // Same as add.
    public static void count(int frequency) {
    }
}
