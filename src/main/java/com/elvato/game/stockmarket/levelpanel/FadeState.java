/*
 * Four phases of CashView's fade: two animating, two at rest.
 */
package com.elvato.game.stockmarket.levelpanel;

enum FadeState {
        FADING_IN,
        VISIBLE,
        FADING_OUT,
        INVISIBLE,
    }
