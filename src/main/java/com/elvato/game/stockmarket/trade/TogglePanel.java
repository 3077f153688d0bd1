package com.elvato.game.stockmarket.trade;

import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.chart.TradeDetailPanel;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * A simple toggle panel that just uses visibility to hide itself.
 */
public abstract class TogglePanel extends Widget {
  /**
   * This constructor always starts active. The four-argument one lets the caller choose both
   * flags.
   */
  public TogglePanel(ElementView host, TradeDetailPanel parentWidget, boolean visible) {
    super(host, parentWidget);
    this.visible = visible;
    active = true;
  }
  
  // show/hide methods
  public void setVisible(boolean v) { visible = v; }
  public boolean isVisible() { return visible; }
  public boolean isActive() { return active; }

  public TogglePanel(ElementView host, TradeDetailPanel parentWidget, boolean visible, boolean active) {
    super(host, parentWidget);
    this.visible = visible;
    this.active = active;
  }

  // true if this panel should be visible
  private boolean visible;

  /**
   * There is no setter, so active is fixed at construction.
   */
  private boolean active;
}
