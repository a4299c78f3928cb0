// Stand-in for the maker's ad library (com.dallavan.core): told when the user confirms leaving the app.
package com.dallavan.core;

public interface OnExitListener {
    void onExit();
}
