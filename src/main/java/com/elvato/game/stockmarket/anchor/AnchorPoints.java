/*
 * Maps each UiPosition to a screen point so tutorial hints can be pinned to parts of the trading
 * UI. anchorOf is the only public entry point: it switches on the position and hands the Frame,
 * plus the optional Value for list-, tab- or slider-dependent positions, to one private helper per
 * case. Each helper reads one view's bounds Rect and takes a center, an edge midpoint or a
 * fraction of it. Whenever the frame, the Value, the active overlay or a looked-up child is
 * missing or of the wrong type, the result is the shared NO_POINT sentinel instead of null.
 */
package com.elvato.game.stockmarket.anchor;

import android.graphics.Rect;

import com.elvato.game.stockmarket.tutorial.Point;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.chart.MarketBoardView;
import com.elvato.game.stockmarket.chart.PortfolioView;
import com.elvato.game.stockmarket.chart.PositionListView;
import com.elvato.game.stockmarket.chart.TradeDetailPanel;
import com.elvato.game.stockmarket.trade.SliderScrollView;
import com.elvato.game.stockmarket.trade.StockChartView;
import com.elvato.game.stockmarket.trade.TogglePanel;
import com.elvato.game.stockmarket.trade.TradeTabBar;
import com.elvato.game.stockmarket.trade.order.OrderSelectionPanel;

/**
 * Static methods to find on-screen points of UI elements, used to anchor tutorial hints to the UI.
 */

public class AnchorPoints {

    /**
     * Sentinel returned for every unresolvable anchor: both coordinates are -32767, far beyond the
     * top-left of any screen, so a hint drawn there stays invisible and callers never receive
     * null.
     */
    private static final Point NO_POINT = new Point(-Short.MAX_VALUE,-Short.MAX_VALUE);

    /**
     * Get the screen point of a given {@link UiPosition}.
     * @param p The UI position to get the point of
     * @param value Extra data some positions need, such as a list index
     * @param frame The frame holding the UI elements
     * @return A screen point associated with '{@code p}' in the given {@code frame}, or a far off-screen point if there is none
     */
    public static Point anchorOf(UiPosition p, Value value, Frame frame) {

        //Check our parameters.
        if( frame == null ) {
            // Only the frame is checked here; each helper reads frame.getMenu() and other
            // accessors directly, so this is the one guard shared by every case.
            return NO_POINT;
        }

        //Find the point based on the enum type.
        switch( p ) {

            case CENTER :					return screenCenter(frame);
            case TITLE_CENTER :				return boardCenter(frame);
            case TITLE_CENTER_LEFT :		return boardLeftQuarter(frame);
            case TITLE_BOTTOM_CENTER :		return boardBottomEdge(frame);
            case TITLE_CASH_BOTTOM_CENTER :
            								return boardBottomMidD(frame);
            case TITLE_PROFIT_BOTTOM_CENTER :
            								return boardBottomMidF(frame);
            case TITLE_TRANSACTION_BOTTOM_CENTER :
            								return boardRightEdge(frame);
            case TITLE_TRANSACTION_BUTTON_BOTTOM_CENTER :
            								return boardSideEdge(frame);
            case TITLE_NOTIFICATION_BOTTOM_CENTER :
            								return boardBottomTrim(frame);
            case PLAYER_INFO_BOTTOM_CENTER :return headerBottomAligned(frame);
            case PLAYER_INFO_PIE_GRAPH_BOTTOM_CENTER :
            								return boardLowerLeft(frame);
            case PLAYER_INFO_BAR_GRAPH_BOTTOM_CENTER :
            								return boardLowerCenter(frame);
            case PORTFOLIO_BOTTOM_CENTER : 	return chartCorner(frame);
            // From here through BALANCE_OPTION_BUTTON_CENTER, apart from the slider, icon and
            // balance-menu cases, the helpers also need value, which must be a specific Value
            // subtype (IntTriple, IntValue, FloatValue, IntPair, FloatPair or MarketValue) or they
            // yield NO_POINT.
            case FUND_BOTTOM_CENTER : 		return targetPoint(value, frame);
            case FUND_NAME_BOTTOM_CENTER :	return targetBottomCenter(value, frame);
            case FUND_VALUE_BOTTOM_CENTER :	return targetBottomOfCell(value, frame);
            case FUND_RETURN_BOTTOM_CENTER :
                							return targetBottomHalf(value, frame);
            case FUND_OOB_ICON_BOTTOM_CENTER :
            	return targetBottomEdgeMinus(value, frame);
            case FUND_EXPAND_BUTTON_CENTER :return targetCenter(value, frame);
            case FUND_DETAIL_TYPE_BOTTOM_CENTER :
            								return targetCellBottom(value, frame);
            case FUND_DETAIL_ACTUAL_PERCENT_CENTER :
            								return targetCellCenterBottom(value, frame);
            case FUND_DETAIL_REQUIRED_PERCENT_CENTER :
            	return targetCellEdgeBottom(value, frame);
            case FUND_DETAIL_SELL_BUTTON_BOTTOM_CENTER : return targetCellPartBottom(value, frame);
            case FUND_DETAIL_SELL_BUTTON_CENTER :
            								return targetCellCenter(value, frame);
            case FLOOR_PERCENT :			return targetFractionPoint(value, frame);
            case MARKET_BUTTON_CENTER :		return targetMarketPanel(value, frame);
            case PURCHASE_SECURITY_INFO_CENTER :
            								return targetIndexBottom(value, frame);
            case PURCHASE_SECURITY_GRAPH_CENTER :
            	return targetIndexEdge(value, frame);
            case PURCHASE_SECURITY_BUTTON_CENTER :
            	return targetIndexCenter(value, frame);
            case QUANTITY_SLIDER_CENTER :	return sliderCenter(frame);
            case QUANTITY_SLIDER_PERCENT :	return targetSliderPosition(value, frame);
            case QUANTITY_ICON_ARROW_CENTER:
                							return sliderBottomEdge(frame);
            case QUANTITY_ICON_CENTER :		return sliderEnd(frame);
            case BALANCE_MENU_BOTTOM_CENTER :
            								return graphBottomCenter(frame);
            case BALANCE_OPTION_BUTTON_CENTER :
            								return targetGraphPoint(value, frame);
            case TICKER_CENTER :			return panelTopCenter(frame);
            case UNDO_BUTTON_CENTER :		return gridGCenter(frame);
            case MAIN_MENU_BUTTON_CENTER :	return gridHCenter(frame);
            case REDO_BUTTON_CENTER :		return gridRCenter(frame);

            //Clock positions
            case CLOCK_CENTER :				return diagonalBase(frame);
            // The four quarter-hour positions are the centers of the tab control's handle rects:
            // 12 uses the up handle, 3 the right, 6 the down and 9 the left. The half-hour
            // positions are computed from the tab center and the right handle only.
            case CLOCK_12 :				    return frameCenter(frame);
            case CLOCK_1_30 :				return diagonalUpRight(frame);
            case CLOCK_3 :					return diagonalTip(frame);
            case CLOCK_4_30 :				return diagonalDownRight(frame);
            case CLOCK_6 :					return frameEdgeCenter(frame);
            case CLOCK_7_30 :				return diagonalUpLeft(frame);
            case CLOCK_9 :					return frameTopCenter(frame);
            case CLOCK_10_30 :				return diagonalDownLeft(frame);

        }

        //No matching position.
        return NO_POINT;

    }

    /**
     * x is the horizontal midpoint and y the top edge of the top panel, using integer halving; for
     * left 10 and width 101 the point is (60, top).
     */
    private static Point panelTopCenter(Frame frame) {																			// TICKER_CENTER
        Rect r = frame.getTopPanel().getBounds();
        return new Point(r.left + r.width() / 2,
                r.top);
    }

    /**
     * Center of the undo button bounds; both halvings truncate, so an odd width or height puts the
     * point on the left or upper of the two middle pixels.
     */
    private static Point gridGCenter(Frame frame) {																				// UNDO_BUTTON_CENTER
        Rect r = frame.getMenu().getUndoBounds();
        return new Point(r.left + r.width() / 2,
                r.top + r.height() / 2 );
    }

    /**
     * Same center calculation as the undo case, applied to the main-menu button bounds.
     */
    private static Point gridHCenter(Frame frame) {																				// MAIN_MENU_BUTTON_CENTER
        Rect r = frame.getMenu().getMenuBounds();
        return new Point(r.left + r.width() / 2,
                r.top + r.height() / 2 );
    }

    /**
     * Same center calculation, applied to the redo button bounds.
     */
    private static Point gridRCenter(Frame frame) {																				// REDO_BUTTON_CENTER
        Rect r = frame.getMenu().getRedoBounds();
        return new Point(r.left + r.width() / 2,
                r.top + r.height() / 2 );
    }

    /**
     * For a frame at left 0, top 48 with content 1080 by 1800, this gives (540, 948), the middle
     * of the content area rather than of the whole display.
     */
    private static Point screenCenter(Frame frame) {																			// CENTER
        // Uses the frame's own left/top plus half of getContentWidth/getContentHeight, not a Rect.
        return new Point(frame.getLeft() + frame.getContentWidth() / 2,frame.getTop() + frame.getContentHeight() / 2);
    }

    /**
     * Center of the stock card's bounds rect.
     */
    private static Point boardCenter(Frame frame) {																// TITLE_CENTER
    	Rect rect = frame.getStockCard().getBounds();
        return new Point(rect.left + rect.width() / 2,
        		rect.top + rect.height() / 2 );
    }

    /**
     * Same vertical middle as the card center, but x sits a quarter of the width in; for left 20
     * and width 400 it is 120.
     */
    private static Point boardLeftQuarter(Frame frame) {															// TITLE_CENTER_LEFT
    	Rect rect = frame.getStockCard().getBounds();
        return new Point(rect.left + rect.width() / 4,
        		rect.top + rect.height() / 2 );
    }

    /**
     * top + height - 1 equals bottom - 1, the last pixel row inside the card, because an Android
     * Rect excludes its bottom edge.
     */
    private static Point boardBottomEdge(Frame frame) {															// TITLE_BOTTOM_CENTER
    	Rect rect = frame.getStockCard().getBounds();
        return new Point(rect.left + rect.width() / 2,
        		rect.top + rect.height() - 1);
    }

    /**
     * y is the card's last inside row; x is the midpoint between the card-left and card-right
     * columns reported by the card itself, not its bounds, e.g. l 40 and r 140 give x 90.
     */
    private static Point boardBottomMidD(Frame frame) {								// TITLE_CASH_BOTTOM_CENTER
    	Rect rect = frame.getStockCard().getBounds();
    	int a = rect.bottom-1;
    	
    	int l = frame.getStockCard().getCardLeft();
    	int r = frame.getStockCard().getCardRight();
        return new Point(( r - l ) / 2 + l, a);
    }

    /**
     * Same as the cash anchor, but the horizontal span comes from the card's value-left and
     * value-right columns.
     */
    private static Point boardBottomMidF(Frame frame) {								// TITLE_PROFIT_BOTTOM_CENTER
    	Rect rect = frame.getStockCard().getBounds();
    	int a = rect.bottom-1;
    	
    	int l = frame.getStockCard().getValueLeft();
    	int r = frame.getStockCard().getValueRight();
        return new Point(( r - l ) / 2 + l, a);
    }

    /**
     * The card supplies this x directly through getTitleCenter; only y is derived, from the last
     * inside row of its bounds.
     */
    private static Point boardRightEdge(Frame frame) {															// TITLE_TRANSACTION_BOTTOM_CENTER
    	Rect rect = frame.getStockCard().getBounds();
    	int a = rect.bottom-1;
    	
    	int x = frame.getStockCard().getTitleCenter();
        return new Point(x, a);
    }

    /**
     * Like the previous helper, with x taken from getCountCenter instead.
     */
    private static Point boardSideEdge(Frame frame) {																			// TITLE_TRANSACTION_BUTTON_BOTTOM_CENTER
    	Rect rect = frame.getStockCard().getBounds();
    	int a = rect.bottom-1;
    	
    	int x = frame.getStockCard().getCountCenter();
        return new Point(x, a);
    }

    /**
     * Uses the frame's header bounds rather than the stock card; the point is the midpoint of the
     * header's last inside row.
     */
    private static Point boardBottomTrim(Frame frame) {																			// TITLE_NOTIFICATION_BOTTOM_CENTER
    	Rect rect = frame.getHeaderBounds();
        return new Point(rect.left + rect.width() / 2,
        		rect.bottom - 1);
    }

    private static Point headerBottomAligned(Frame frame) {																		// PLAYER_INFO_BOTTOM_CENTER
        Rect rect = frame.getSummaryPanel().getBounds();
        // Works on a copy so that offsetTo below leaves the Rect returned by getBounds untouched.
        Rect r1 = new Rect(rect);
        Rect rf = frame.getStockCard().getBounds();
        // Place the header directly below the board
        r1.offsetTo(rf.left, rf.bottom);
        rect = r1;
        return new Point(rect.left + rect.width() / 2,
                rect.top + rect.height() - 1 );
    }

    /**
     * Midpoint of the bottom inside row of the summary panel's pie area, read in place with no
     * repositioning.
     */
    private static Point boardLowerLeft(Frame frame) {																			// PLAYER_INFO_PIE_GRAPH_BOTTOM_CENTER
    	Rect rect = frame.getSummaryPanel().getPieBounds();
        return new Point(rect.left + rect.width() / 2,
        		rect.bottom - 1);
    }

    /**
     * Same bottom-center rule, applied to the summary panel's returns area.
     */
    private static Point boardLowerCenter(Frame frame) {															// PLAYER_INFO_BAR_GRAPH_BOTTOM_CENTER
        Rect rect = frame.getSummaryPanel().getReturnsBounds();
        return new Point(rect.left + rect.width() / 2,
                rect.bottom - 1);
    }

    /**
     * Anchors below the last portfolio row: y is the height the rows need, relative to the list
     * top, x is the list's horizontal middle.
     */
    private static Point chartCorner(Frame frame) {																				// PORTFOLIO_BOTTOM_CENTER
    	PositionListView list = frame.getMenu().getList();
    	int y = list.computeContentHeight();
    	// Caps y at the list's content height, so when rows overflow the list the point stays at
    	// its bottom; 1200 needed and 900 available gives 900.
    	y = y > list.getContentHeight() ? list.getContentHeight() : y;
    	
        return new Point(list.getLeft() + list.getContentWidth() / 2,
                y + list.getTop() );
    }

    /**
     * Each fund helper follows the same pattern: a null or non-IntTriple value, or no item at
     * index low, gives NO_POINT; otherwise the point comes from that list item.
     */
    private static Point targetPoint(Value value, Frame frame) {																	// FUND_BOTTOM_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntTriple ) {
            IntTriple array = (IntTriple) value;
            PositionListView list = frame.getMenu().getList();
            PortfolioView item = list.getItem(array.low);
            if( item == null ) {
                return NO_POINT;
            } else {
                // Uses the item's own left, content width and bottom, not a sub-rect; bottom - 1
                // keeps the point on the item's last row.
                return new Point(item.getLeft() + item.getContentWidth() / 2,
                        item.getBottom() - 1 );
            }
        }
        return NO_POINT;
    }

    private static Point targetBottomCenter(Value value, Frame frame) {															// FUND_NAME_BOTTOM_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntTriple ) {
            IntTriple array = (IntTriple) value;
            PositionListView list = frame.getMenu().getList();
            PortfolioView item = list.getItem(array.low);
            if( item == null ) {
                return NO_POINT;
            } else {
            	// Unlike the item-bottom case, rect.bottom here is the first row just below the
            	// header rect.
            	Rect rect = item.getHeaderRect();
                return new Point(rect.left + rect.width() / 2,
                		rect.bottom );
            }
        }
        return NO_POINT;
    }

    private static Point targetBottomOfCell(Value value, Frame frame) {															// FUND_VALUE_BOTTOM_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntTriple ) {
            IntTriple array = (IntTriple) value;
            PositionListView list = frame.getMenu().getList();
            PortfolioView item = list.getItem(array.low);
            if( item == null ) {
                return NO_POINT;
            } else {
            	// Same rule as the name anchor, applied to the item's summary rect.
            	Rect rect = item.getSummaryRect();
                return new Point(rect.left + rect.width() / 2,
                		rect.bottom );
            }
        }
        return NO_POINT;
    }

    private static Point targetBottomHalf(Value value, Frame frame) {															// FUND_RETURN_BOTTOM_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntTriple ) {
            IntTriple array = (IntTriple) value;
            PositionListView list = frame.getMenu().getList();
            PortfolioView item = list.getItem(array.low);
            if( item == null ) {
                return NO_POINT;
            } else {
            	// Same rule, applied to the item's value rect.
            	Rect r = item.getValueRect();
                return new Point(r.left + r.width() / 2,
                        r.bottom );
            }
        }
        return NO_POINT;
    }

    private static Point targetBottomEdgeMinus(Value value, Frame frame) {														// FUND_OOB_ICON_BOTTOM_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntTriple ) {
            IntTriple array = (IntTriple) value;
            PositionListView list = frame.getMenu().getList();
            PortfolioView item = list.getItem(array.low);
            if( item == null ) {
                return NO_POINT;
            } else {
            	// The close rect's midpoint on its last inside row, using bottom - 1 rather than
            	// bottom.
            	Rect rect = item.getCloseRect();
                return new Point(rect.left + rect.width() / 2,
                		rect.bottom - 1 );
            }
        }
        return NO_POINT;
    }

    private static Point targetCenter(Value value, Frame frame) {																// FUND_EXPAND_BUTTON_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntTriple ) {
            IntTriple array = (IntTriple) value;
            PositionListView list = frame.getMenu().getList();
            PortfolioView item = list.getItem(array.low);
            if( item == null ) {
                return NO_POINT;
            } else {
            	// Exact center of the item's icon rect, with truncating halves.
            	Rect r = item.getIconRect();
                return new Point(r.left + r.width() / 2,
                        r.top + r.height() / 2 );
            }
        }
        return NO_POINT;
    }

    private static Point targetCellBottom(Value value, Frame frame) {															// FUND_DETAIL_TYPE_BOTTOM_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntTriple ) {
            IntTriple array = (IntTriple) value;
            PositionListView list = frame.getMenu().getList();
            PortfolioView item = list.getItem(array.low);
            if( item == null ) {
                return NO_POINT;
            } else {
            	// mid selects the row inside the item; the row lookup can itself return null,
            	// which is checked separately from a missing item.
            	Rect rect = item.getRowHeaderRect(array.mid);
            	if( rect == null ) {
            		return NO_POINT;
            	}
                return new Point(rect.left + rect.width() / 2,
                		rect.bottom );
            }
        }
        return NO_POINT;
    }

    private static Point targetCellCenterBottom(Value value, Frame frame) {														// FUND_DETAIL_ACTUAL_PERCENT_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntTriple ) {
            IntTriple array = (IntTriple) value;
            PositionListView list = frame.getMenu().getList();
            PortfolioView item = list.getItem(array.low);
            if( item == null ) {
                return NO_POINT;
            } else {
            	// Same two-step lookup as the row header, using the row's action rect.
            	Rect rect = item.getRowActionRect(array.mid);
            	if( rect == null ) {
            		return NO_POINT;
            	}
                return new Point(rect.left + rect.width() / 2,
                		rect.bottom );
            }
        }
        return NO_POINT;
    }

    private static Point targetCellEdgeBottom(Value value, Frame frame) {														// FUND_DETAIL_REQUIRED_PERCENT_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntTriple ) {
            IntTriple array = (IntTriple) value;
            PositionListView list = frame.getMenu().getList();
            PortfolioView item = list.getItem(array.low);
            if( item == null ) {
                return NO_POINT;
            } else {
            	// Same two-step lookup, using the row's edit rect.
            	Rect rect = item.getRowEditRect(array.mid);
            	if( rect == null ) {
            		return NO_POINT;
            	}
                return new Point(rect.left + rect.width() / 2,
                		rect.bottom );
            }
        }
        return NO_POINT;
    }

    private static Point targetCellPartBottom(Value value, Frame frame) {														// FUND_DETAIL_SELL_BUTTON_BOTTOM_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntTriple ) {
            IntTriple array = (IntTriple) value;
            PositionListView list = frame.getMenu().getList();
            PortfolioView item = list.getItem(array.low);
            if( item == null ) {
                return NO_POINT;
            } else {
            	// Both mid and high are used here: mid picks the row and high picks the cell
            	// within it; a null cell gives NO_POINT.
            	Rect rect = item.getCellRect(array.mid, array.high);
            	if( rect == null ) {
            		return NO_POINT;
            	}
                return new Point(rect.left + rect.width() / 2,
                		rect.bottom );
            }
        }
        return NO_POINT;
    }

    private static Point targetCellCenter(Value value, Frame frame) {															// FUND_DETAIL_SELL_BUTTON_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntTriple ) {
            IntTriple array = (IntTriple) value;
            PositionListView list = frame.getMenu().getList();
            PortfolioView item = list.getItem(array.low);
            if( item == null ) {
                return NO_POINT;
            } else {
            	// Same cell as the previous helper, but the point is its center rather than its
            	// bottom edge.
            	Rect rect = item.getCellRect(array.mid, array.high);
            	if( rect == null ) {
            		return NO_POINT;
            	}
            	return new Point(rect.left + rect.width() / 2,
                        rect.top + rect.height() / 2 );
            }
        }
        return NO_POINT;
    }

    private static Point targetIndexBottom(Value value, Frame frame) {															// PURCHASE_SECURITY_INFO_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntValue ) {
            IntValue array = (IntValue) value;
            TogglePanel panel = frame.getMenu().getOverlay();
            // The overlay is used only when it is a TradeTabBar; any other overlay, or none, ends
            // in NO_POINT.
            TradeTabBar list = panel instanceof TradeTabBar ? (TradeTabBar) panel : null;
            if( list == null ) {
                return NO_POINT;
            }
            // The tab fetched is one past the given value, so value 0 reads tab 1.
            StockChartView item = list.getTab(array.value + 1);
            if( item == null ) {
                return NO_POINT;
            } else {
            	Rect rect = item.getLabelRect();
                return new Point(rect.left + rect.width() / 2,
                		rect.bottom );
            }
        }
        return NO_POINT;
    }

    private static Point targetIndexEdge(Value value, Frame frame) {															// PURCHASE_SECURITY_GRAPH_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntValue ) {
            IntValue array = (IntValue) value;
            TogglePanel panel = frame.getMenu().getOverlay();
            TradeTabBar list = panel instanceof TradeTabBar ? (TradeTabBar) panel : null;
            if( list == null ) {
                return NO_POINT;
            }
            StockChartView item = list.getTab(array.value + 1);
            if( item == null ) {
                return NO_POINT;
            } else {
            	// Same tab lookup as the info anchor; the point is the bottom-center of the tab's
            	// bar rect.
            	Rect rect = item.getBarRect();
                return new Point(rect.left + rect.width() / 2,
                		rect.bottom );
            }
        }
        return NO_POINT;
    }

    private static Point targetIndexCenter(Value value, Frame frame) {															// PURCHASE_SECURITY_BUTTON_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntValue ) {
            IntValue array = (IntValue) value;
            TogglePanel panel = frame.getMenu().getOverlay();
            TradeTabBar list = panel instanceof TradeTabBar ? (TradeTabBar) panel : null;
            if( list == null ) {
                return NO_POINT;
            }
            StockChartView item = list.getTab(array.value + 1);
            if( item == null ) {
                return NO_POINT;
            } else {
            	// Same tab lookup; the point is the center of the tab's short-button rect.
            	Rect rect = item.getShortButtonRect();
                return new Point(rect.left + rect.width() / 2,
                        rect.top + rect.height() / 2 );
            }
        }
        return NO_POINT;
    }

    /**
     * The slider-based helpers only work while the menu overlay is a SliderScrollView; otherwise
     * they return NO_POINT.
     */
    private static Point sliderCenter(Frame frame) {																			// QUANTITY_SLIDER_CENTER
    	TogglePanel panel = frame.getMenu().getOverlay();
    	if( panel == null || !( panel instanceof SliderScrollView ) ) {
    		return NO_POINT;
    	} else {
    		SliderScrollView view = (SliderScrollView) panel;
    		Rect rect = view.getFirstButtonRect();
    		return new Point(rect.left + rect.width() / 2, rect.top + rect.height() / 2);
    	}
    }

    private static Point targetSliderPosition(Value value, Frame frame) {														// QUANTITY_SLIDER_PERCENT
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof FloatValue ) {
        	TogglePanel panel = frame.getMenu().getOverlay();
        	if( panel == null || !( panel instanceof SliderScrollView ) ) {
        		return NO_POINT;
        	} else {
        		float v = ((FloatValue) value).value;
        		// Clamps the fraction to 0..1 so the point never leaves the slider's track, e.g.
        		// 1.5 becomes 1.
        		if( v > 1 ) {
        			v = 1;
        		} else if( v < 0 ) {
        			v = 0;
        		}
        		SliderScrollView view = (SliderScrollView) panel;
        		Rect rect = view.getFirstButtonRect();
        		int h = view.getBottomBound() - view.getTopBound();
        		// Measures upward from the bottom bound with rounding; for top 100, bottom 500 and
        		// v 0.25, h is 400, the offset is 100 and y is 400, while v 1 gives exactly the
        		// top bound.
        		int y = view.getBottomBound() - (int)(v * h + 0.5f);
        	    return new Point(rect.left + rect.width() / 2, y);
        	}
        }
        return NO_POINT;
    }

    private static Point sliderBottomEdge(Frame frame) {																		// QUANTITY_ICON_ARROW_CENTER
    	TogglePanel panel = frame.getMenu().getOverlay();
    	if( panel == null || !( panel instanceof SliderScrollView ) ) {
    		return NO_POINT;
    	} else {
    		SliderScrollView view = (SliderScrollView) panel;
    		// Midpoint of the last inside row of the slider's icon rect.
    		Rect rect = view.getIconRect();
    		return new Point(rect.left + rect.width() / 2, rect.bottom - 1);
    	}
    }

    private static Point sliderEnd(Frame frame) {																				// QUANTITY_ICON_CENTER
    	TogglePanel panel = frame.getMenu().getOverlay();
    	if( panel == null || !( panel instanceof SliderScrollView ) ) {
    		return NO_POINT;
    	} else {
    		SliderScrollView view = (SliderScrollView) panel;
    		// Center of the slider's indicator rect.
    		Rect rect = view.getIndicatorRect();
    		return new Point(rect.left + rect.width() / 2, rect.top + rect.height() / 2);
    	}
    }

    private static Point graphBottomCenter(Frame frame) {																		// BALANCE_MENU_BOTTOM_CENTER
    	TogglePanel panel = frame.getMenu().getOverlay();
    	if( panel == null || !( panel instanceof OrderSelectionPanel ) ) {
    		return NO_POINT;
    	} else {
    		OrderSelectionPanel view = (OrderSelectionPanel) panel;
    		Rect rect = view.getBounds();
    		// The selection panel's bounds may be null; that is treated like a missing panel.
    		if( rect == null ) {
    			return NO_POINT;
    		}
    		return new Point(rect.left + rect.width() / 2, rect.bottom);
    	}
    }

    private static Point targetGraphPoint(Value value, Frame frame) {															// BALANCE_OPTION_BUTTON_CENTER
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof IntPair ) {
            IntPair array = (IntPair) value;
            TogglePanel panel = frame.getMenu().getOverlay();
        	if( panel == null || !( panel instanceof OrderSelectionPanel ) ) {
                return NO_POINT;
            } else {
            	OrderSelectionPanel view = (OrderSelectionPanel) panel;
            	// first and second of the IntPair pick the child rect inside the order selection
            	// panel; a null child gives NO_POINT, otherwise its bottom-center inside row.
            	Rect rec = view.childRectAt(array.first, array.second);
            	if( rec == null ) {
            		return NO_POINT;
            	}
            	return new Point(
            			rec.left + rec.width() / 2,
            			rec.bottom - 1);
            }
        }
        return NO_POINT;
    }

    private static Point diagonalBase(Frame frame) {																			// CLOCK_CENTER
    	// Center of the tab control's bounds, used as the clock center and as the origin for the
    	// diagonal positions.
    	Rect bounds = frame.getMenu().getTabs().getBounds();
        return new Point(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2);
    }																			

    private static Point frameCenter(Frame frame) {																				// CLOCK_12
    	Rect bounds = frame.getMenu().getTabs().getUpHandle();
        return new Point(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2);
    }																			
    
    private static Point diagonalUpRight(Frame frame) {																			// CLOCK_1_30
        Point c = diagonalBase(frame);
        // The radius is the horizontal distance from the center to the right handle, scaled by
        // about 0.7071 (cos 45 degrees) and rounded; a distance of 100 gives 71, so the point is
        // 71 right of and 71 above the center.
        int h = (int) (( diagonalTip(frame).getX() - c.getX() ) * 0.70710678118654752440084436210485f + 0.5f);
        return new Point(
                c.getX() + h, c.getY() - h );
    }																			

    private static Point diagonalTip(Frame frame) {																				// CLOCK_3
    	// Center of the right handle rect; its x also sets the radius used by all four diagonals.
    	Rect bounds = frame.getMenu().getTabs().getRightHandle();
        return new Point(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2);
    }
    
    private static Point diagonalDownRight(Frame frame) {																		// CLOCK_4_30
        Point c = diagonalBase(frame);
        // Same radius as the 1:30 case; adding it to y moves down, since screen y grows downward.
        int h = (int) (( diagonalTip(frame).getX() - c.getX() ) * 0.70710678118654752440084436210485f + 0.5f);
        return new Point(
                c.getX() + h, c.getY() + h );
    }
    
    private static Point frameEdgeCenter(Frame frame) {																			// CLOCK_6
    	// Center of the down handle rect.
    	Rect bounds = frame.getMenu().getTabs().getDownHandle();
        return new Point(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2);
    }
    
    private static Point diagonalUpLeft(Frame frame) {																			// CLOCK_7_30
        Point c = diagonalBase(frame);
        // Moves left and down by the same rounded radius taken from the right handle.
        int h = (int) (( diagonalTip(frame).getX() - c.getX() ) * 0.70710678118654752440084436210485f + 0.5f);
        return new Point(
                c.getX() - h, c.getY() + h );
    }

    private static Point frameTopCenter(Frame frame) {																			// CLOCK_9
    	// Center of the left handle rect.
    	Rect bounds = frame.getMenu().getTabs().getLeftHandle();
        return new Point(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2);
    }
    
    private static Point diagonalDownLeft(Frame frame) {																		// CLOCK_10_30
        Point c = diagonalBase(frame);
        // Moves left and up by the radius; each diagonal helper recomputes the center and the
        // right handle rather than sharing a cached value.
        int h = (int) (( diagonalTip(frame).getX() - c.getX() ) * 0.70710678118654752440084436210485f + 0.5f );
        return new Point(
                c.getX() - h, c.getY() - h );
    }
    
    /**
     * Positions a point by fractions of the trade detail panel's content area; for width 800 and
     * first 0.5, x is left + 400. Fractions are not clamped, and the cast truncates toward zero.
     */
    private static Point targetFractionPoint(Value value, Frame frame) {														// FLOOR_PERCENT
        if( value == null ) {
            return NO_POINT;
        } if( value instanceof FloatPair ) {
            FloatPair array = (FloatPair) value;
            TradeDetailPanel panel = frame.getMenu();
            return new Point(
            		panel.getLeft() + (int) (panel.getContentWidth() * array.first),
            		panel.getTop() + (int) (panel.getContentHeight() * array.second) );
        } else {
        	return NO_POINT;
        }
    }

    private static Point targetMarketPanel(Value value, Frame frame) {															// MARKET_BUTTON_CENTER
        if( value == null ) {
            return NO_POINT;
        } else if( value instanceof MarketValue ) {
            MarketValue id = (MarketValue) value;
            Rect r;
            MarketBoardView mf = frame.getMenu().getHeader();
            // Picks one of the header board's market rects for the given market and returns its
            // center.
            switch( id.market ) {
            	case FNN :				r =  mf.getNewsRect();
            		break;

            	case BOND_MARKET :		r =  mf.getBondRect();
            		break;
            		
            	case LARGE_CAP_MARKET :	r =  mf.getLargeCapRect();
            		break;
            		
            	case COMMODITIES_MARKET:r =  mf.getCommodityRect();
            		break;
            		
            	case MID_CAP_MARKET:	r =  mf.getMidCapRect();
            		break;
            		
            	case SHORT_MARKET:		r =  mf.getShortRect();
            		break;
            		
            	// Any market with no rect case here gives NO_POINT, which also ensures r is
            	// assigned before use below.
            	default:
            			return NO_POINT;
            }
            return new Point(r.left + r.width() / 2, r.top + r.height() / 2);
        } else {
        	return NO_POINT;
        }
    }

}
