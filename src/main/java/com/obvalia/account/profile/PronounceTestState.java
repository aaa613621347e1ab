/*
 * Enumerates pronunciation-test states with codes 0 to 4 in declaration order.
 */
package com.obvalia.account.profile;

public enum PronounceTestState {
    /**
     * DoNotShow
     */
    DoNotShow ( 0 ),

    /**
     * WaitingRecord
     */
    WaitingRecord ( 1 ),

    /**
     * WaitingReview
     */
    WaitingReview ( 2 ),

    /**
     * ReviewFail
     */
    ReviewFail ( 3 ),

    /**
     * ReviewPass
     */
    ReviewPass ( 4 );

    private final int value;

    PronounceTestState( int value ) {
        this.value = value;
    }

    /**
     * Any code outside 0 to 4 falls back to DoNotShow. So does a missing JSON key, since optInt
     * then supplies 0.
     */
    public static PronounceTestState fromValue(int value  ) {
        for (PronounceTestState item : PronounceTestState.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return DoNotShow;
    }
}
