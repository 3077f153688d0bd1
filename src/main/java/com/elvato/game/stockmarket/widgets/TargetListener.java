/*
 * Callback receiving the target id of a trade row whose button was tapped.
 */
package com.elvato.game.stockmarket.widgets;

public interface TargetListener {
    public void onTargetSelected(String skuId);
}
