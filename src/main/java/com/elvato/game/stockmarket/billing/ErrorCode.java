/*
 * Lists the reasons BillingManager records in its error field, read through getError; NO_ERROR is
 * set again after each successful step.
 */
package com.elvato.game.stockmarket.billing;

public enum ErrorCode {
    NO_ERROR,
    INVALID_ACTIVITY,
    UNABLE_TO_CONNECT_WITH_PLAY_STORE_APP,
    UNABLE_TO_CONNECT_WITH_PLAY_STORE
}
