package com.obvalia.baselogic.fragment;

/**
 * A host (usually the activity) that hands out the FragmentTransactor its fragments use.
 */
public interface FragmentTransactorOwner {
    FragmentTransactor getFragmentTransactor();
}
