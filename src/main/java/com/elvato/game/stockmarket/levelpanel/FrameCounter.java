/*
 * Holds CashView's per-tick count of animation tracks still running.
 */
package com.elvato.game.stockmarket.levelpanel;

class FrameCounter {
        final CashView owner;
        public int frames;

        FrameCounter(CashView owner) {
            this.owner = owner;
        }
    }
