/*
 * Turns game event messages into display text using format strings from a localized properties
 * bundle. getMessage calls loadMessages first, which fills a static array of templates whose
 * positions match a fixed key list. getMessage then branches on the event type, casts the message
 * to its concrete class, works out totals or name lists, and formats them into the chosen
 * template. Money arrives in hundredths and is printed as a whole part plus a two-digit remainder.
 * A template that did not load produces the literal "Unknown Key" rather than an exception.
 */
package com.elvato.game.stockmarket.headlines;

import com.elvato.game.stockmarket.events.EventType;
import com.elvato.game.stockmarket.messages.BondsMaturedMessage;
import com.elvato.game.stockmarket.messages.ChangeOfRankMessage;
import com.elvato.game.stockmarket.messages.FundOutOfBalanceMessage;
import com.elvato.game.stockmarket.messages.EventMessage;
import com.elvato.game.stockmarket.messages.MarginCallMessage;
import com.elvato.game.stockmarket.messages.NewFundsMessage;
import com.elvato.game.stockmarket.messages.NewMarketsMessage;
import com.elvato.game.stockmarket.messages.ReceivedAnnualInvestmentsMessage;
import com.elvato.game.stockmarket.messages.ReceivedBondInterestMessage;
import com.elvato.game.stockmarket.messages.ShortSalesExpiredMessage;
import com.elvato.game.stockmarket.market.Slot;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Holds only static state, so every caller shares one set of loaded templates.
 */
public class NotificationMessages {
    /**
     * Bundle keys in the order getMessage reads them: key N is loaded into messages[N], so
     * reordering this list changes which text each branch formats.
     */
    private static final String[] messageKeys = {
        "bond_interest", "annual_investments", "promotion", "demotion",
        "bond_matured", "bonds_matured", "expired_short", "expired_shorts",
        "no_funds_oob", "one_fund_oob", "two_funds_oob", "more_funds_oob_int",
        "more_funds_oob_end", "oob_base", "no_new_funds", "one_new_fund",
        "two_new_funds", "more_new_funds_int", "more_new_funds_end",
        "new_funds_base",
        "no_new_markets", "one_new_market", "two_new_markets", "more_new_markets_int",
        "more_new_markets_end", "new_markets_base",
        "no_margin_call", "one_margin_call", "more_margin_cals",
        "unknown_notification"
    };
    
    /**
     * Parallel to messageKeys; a null entry means that key could not be read, and the branch that
     * needs it falls back to "Unknown Key".
     */
    private static String[] messages = new String[30];
    /**
     * Guards loadMessages; it only becomes true when the bundle itself is missing.
     */
    private static boolean loaded = false;
    
    /**
     * Picks a template by the event type, plus the count or rank direction, and fills it with
     * values read from the cast message; unrecognised types fall through to the
     * unknown_notification text.
     */
    public static String getMessage(EventMessage i)
    {
        // Set by every branch that ends normally; the list-style branches return directly once
        // they have built their combined text.
        String toReturn = null;
        
        if (loaded == false)
            loadMessages();
        
        // Bond interest received message
        if (i.getType() == EventType.RECEIVED_BOND_INTEREST)
        {
            if (messages[0] == null)
                toReturn = "Unknown Key";
            else
            {
                ReceivedBondInterestMessage msg = (ReceivedBondInterestMessage)i;
                // Splits hundredths into whole units and a remainder, e.g. 12345 gives 123 and 45;
                // Math.abs keeps the remainder non-negative, so -250 gives -2 and 50.
                toReturn = String.format(messages[0], msg.getAmount() / 100L, Math.abs(msg.getAmount() % 100L));
            }
        } // Annual investments received message
        else if (i.getType() == EventType.RECEIVED_ANNUAL_INVESTMENTS)
        {
            if (messages[1] == null)
                toReturn = "Unknown Key";
            else
            {    
                ReceivedAnnualInvestmentsMessage msg = (ReceivedAnnualInvestmentsMessage)i;
                toReturn = String.format(messages[1], msg.getAmount() / 100L, Math.abs(msg.getAmount() % 100L));
            }
        } // Event change of rank message
        else if (i.getType() == EventType.CHANGE_OF_RANK)
        {
            // Only a strictly higher target rank counts as a promotion; equal ranks take the
            // demotion template, and both receive the old and new titles.
            ChangeOfRankMessage msg = (ChangeOfRankMessage)i;
            
            // Promotion
            if (msg.getToRank() > msg.getFromRank())
            {
                if (messages[2] == null)
                    toReturn = "Unknown Key";
                else
                    toReturn = String.format(messages[2], PlayerTitles.getTitle(msg.getFromRank()),
                                             PlayerTitles.getTitle(msg.getToRank()));
            } // Demotion
            else
            {
                if (messages[3] == null)
                    toReturn = "Unknown Key";
                else
                    toReturn = String.format(messages[3], PlayerTitles.getTitle(msg.getFromRank()),
                                             PlayerTitles.getTitle(msg.getToRank()));
            }
        } // Bonds matured message
        else if (i.getType() == EventType.BONDS_MATURED)
        {
            BondsMaturedMessage msg = (BondsMaturedMessage)i;
            // A long accumulator, so the summed values of many bond slots are not held in an int.
            long totalMoneyMatured = 0;
            int totalMaturedBonds = 0;
            
            // Calculate number of bonds matured and total amount matured
            for (int count = 0; count < msg.getCount(); count++)
            {
                // Null slots are skipped, so they add neither bonds nor money.
                Slot m = msg.getBond(count);
                
                if (m != null)
                {
                    // Sums the per-slot count, so the singular or plural choice depends on total
                    // bonds, not slots: one slot holding 3 bonds still uses the plural text.
                    totalMaturedBonds += m.count;
                    totalMoneyMatured += m.value;
                }
            }
            
            if (totalMaturedBonds == 1)
            {
                if (messages[4] == null)
                    toReturn = "Unknown Key";
                else
                    toReturn = String.format(messages[4], totalMoneyMatured / 100,
                                             Math.abs(totalMoneyMatured % 100));
            }
            else
            {
                // The plural template receives a third argument, the bond total, after the two
                // money parts.
                if (messages[5] == null)
                    toReturn = "Unknown Key";
                else
                    toReturn = String.format(messages[5], totalMoneyMatured / 100,
                                             Math.abs(totalMoneyMatured % 100), totalMaturedBonds);
            }
        } // Short sales expired message
        else if (i.getType() == EventType.SHORT_SALE_EXPIRED)
        {
            ShortSalesExpiredMessage msg = (ShortSalesExpiredMessage)i;
            long totalMoneyMatured = 0;
            // Unlike the bond case, this is the number of slots including null ones, and it drives
            // the singular or plural choice.
            int totalMaturedShorts = msg.getCount();
            
            // Calculate total money expired
            for (int count = 0; count < msg.getCount(); count++)
            {
                Slot m = msg.getShortSale(count);
                
                if (m != null)
                    totalMoneyMatured += m.value;
            }
            
            if (totalMaturedShorts == 1)
            {
                // Both the singular and plural templates receive the same three arguments: whole
                // part, remainder and count.
                if (messages[6] == null)
                    toReturn = "Unknown Key";
                else
                    toReturn = String.format(messages[6], totalMoneyMatured / 100,
                                             Math.abs(totalMoneyMatured % 100), totalMaturedShorts);
            }
            else
            {
                if (messages[7] == null)
                    toReturn = "Unknown Key";
                else
                    toReturn = String.format(messages[7], totalMoneyMatured / 100,
                                             Math.abs(totalMoneyMatured % 100), totalMaturedShorts);
            }
        } // Fund out of balance message
        else if (i.getType() == EventType.FUND_OUT_OF_BALANCE)
        {
            FundOutOfBalanceMessage msg = (FundOutOfBalanceMessage)i;
            String funds = null;
            
            // A zero or negative count uses the fixed no_funds_oob text with no formatting.
            if (msg.getCount() <= 0)
            {
                if (messages[8] == null)
                    toReturn = "Unknown Key";
                else
                    toReturn = messages[8];
            }
            else
            {
                if (msg.getCount() == 1)
                {
                    // Returns at once, skipping the shared toReturn path, because the fund
                    // fragment cannot be built without this template.
                    if (messages[9] == null)
                        return "Unknown Key";
                    
                    funds = String.format(messages[9], FundNames.getFundName(msg.getFund(0)));
                }
                else if (msg.getCount() == 2)
                {
                    if (messages[10] == null)
                        return "Unknown Key";
                    
                    funds = String.format(messages[10], FundNames.getFundName(msg.getFund(0)),
                                          FundNames.getFundName(msg.getFund(1)));
                }
                else
                {
                    // With three or more funds both fragment templates are needed; for 3 funds,
                    // funds 0 and 1 each use more_funds_oob_int and fund 2 uses
                    // more_funds_oob_end, joined in order.
                    if (messages[11] == null || messages[12] == null)
                        return "Unknown Key";

                    funds = "";
                    for (int count = 0; count < msg.getCount() - 1; count++)
                    {
                        funds += String.format(messages[11], FundNames.getFundName(
                                                    msg.getFund(count)));
                    }
                    funds += String.format(messages[12], FundNames.getFundName(
                                               msg.getFund(msg.getCount() - 1)));
                }
                
                // Each fund fragment is nested as the single argument of oob_base, so the base
                // template supplies the surrounding sentence.
                if (messages[13] == null)
                    return "Unknown Key";
                else
                    return String.format(messages[13], funds);
            }
        } // New funds message
        else if (i.getType() == EventType.NEW_FUNDS)
        {
            NewFundsMessage msg = (NewFundsMessage)i;
            String funds = null;
            
            // Follows the same count rule as the out-of-balance case, but with the new-fund keys
            // 14 to 19.
            if (msg.getCount() <= 0)
            {
                if (messages[14] == null)
                    toReturn = "Unknown Key";
                else
                    toReturn = messages[14];
            }
            else
            {
                if (msg.getCount() == 1)
                {
                    if (messages[15] == null)
                        return "Unknown Key";
                    
                    funds = String.format(messages[15], FundNames.getFundName(msg.getFund(0)));
                }
                else if (msg.getCount() == 2)
                {
                    if (messages[16] == null)
                        return "Unknown Key";
                    
                    funds = String.format(messages[16], FundNames.getFundName(msg.getFund(0)),
                                          FundNames.getFundName(msg.getFund(1)));
                }
                else
                {
                    if (messages[17] == null || messages[18] == null)
                        return "Unknown Key";

                    funds = "";
                    // Every fund except the last uses the intermediate template, and the last uses
                    // the closing one, so the joiner wording comes from the bundle.
                    for (int count = 0; count < msg.getCount() - 1; count++)
                    {
                        funds += String.format(messages[17], FundNames.getFundName(
                                                   msg.getFund(count)));
                    }
                    funds += String.format(messages[18], FundNames.getFundName(
                                               msg.getFund(msg.getCount() - 1)));
                }
                
                // new_funds_base wraps the joined list; if it is missing the whole message becomes
                // "Unknown Key" even when the list was built.
                if (messages[19] == null)
                    return "Unknown Key";
                else
                    return String.format(messages[19], funds);
            }
        } // New markets message
        else if (i.getType() == EventType.NEW_MARKETS)
        {
            NewMarketsMessage msg = (NewMarketsMessage)i;
            String markets = null;
            
            // Same structure again for markets, with names resolved through MarketNames and keys
            // 20 to 25.
            if (msg.getCount() <= 0)
            {
                if (messages[20] == null)
                    toReturn = "Unknown Key";
                else
                    toReturn = messages[20];
            }
            else
            {
                if (msg.getCount() == 1)
                {
                    if (messages[21] == null)
                        return "Unknown Key";
                    
                    markets = String.format(messages[21], MarketNames.getMarketName(msg.getMarket(0)));
                }
                else if (msg.getCount() == 2)
                {
                    if (messages[22] == null)
                        return "Unknown Key";
                    
                    markets = String.format(messages[22], MarketNames.getMarketName(msg.getMarket(0)),
                                          MarketNames.getMarketName(msg.getMarket(1)));
                }
                else
                {
                    if (messages[23] == null || messages[24] == null)
                        return "Unknown Key";

                    markets = "";
                    // For 4 markets, indices 0 to 2 take template 23 and index 3 takes template
                    // 24.
                    for (int count = 0; count < msg.getCount() - 1; count++)
                    {
                        markets += String.format(messages[23], MarketNames.getMarketName(
                                                     msg.getMarket(count)));
                    }
                    markets += String.format(messages[24], MarketNames.getMarketName(
                                                 msg.getMarket(msg.getCount() - 1)));
                }
                
                if (messages[25] == null)
                    return "Unknown Key";
                else
                    return String.format(messages[25], markets);
            }
        } // Margin call message
        else if (i.getType() == EventType.MARGIN_CALL)
        {
            MarginCallMessage msg = (MarginCallMessage)i;
            // Stays 0 when the count is zero or negative, since the summing loop does not run.
            long marginAmount = 0;
            
            if (msg.getCount() > 0)
            {
                for (int count = 0; count < msg.getCount(); count++)
                {
                    // Adds each position's amount in hundredths; the total is split into whole
                    // units and remainder below.
                    marginAmount += msg.getPosition(count).getAmount();
                }
            }
            
            if (msg.getCount() <= 0)
            {
                if (messages[26] == null)
                    toReturn = "Unknown Key";
                else
                    toReturn = messages[26];
            }
            else if (msg.getCount() == 1)
            {
                if (messages[27] == null)
                    toReturn = "Unknown Key";
                else
                    toReturn = String.format(messages[27], marginAmount / 100,
                                             Math.abs(marginAmount % 100));
            }
            else
            {
                // Argument order here is count first, then the money parts, unlike the single-call
                // template, which takes only money.
                if (messages[28] == null)
                    toReturn = "Unknown Key";
                else
                    toReturn = String.format(messages[28], msg.getCount(),
                                             marginAmount / 100, Math.abs(marginAmount % 100));
            }
        } // Unknown message
        else
        {
            // Reached for any event type not matched above, giving the generic
            // unknown_notification text.
            if (messages[29] == null)
                toReturn = "Unknown Key";
            else
                toReturn = messages[29];
        }
        
        return toReturn;
    }
    
	/**
	 * Fills messages from the notifications bundle for the locale in QuarterFormatter.LOCALE;
	 * getMessage calls it on every request while loaded is false.
	 */
	public static void loadMessages()
    {
    	if (loaded == false)
        {
            ResourceBundle temp = null;
            
            try {
                // getBundle throws MissingResourceException when no bundle matches, and that is
                // caught below.
                temp = ResourceBundle.getBundle("assets.properties.notifications", QuarterFormatter.LOCALE);
            } catch (MissingResourceException e) {
                temp = null;
            }
            
            // With no bundle, all templates are cleared and loading is marked done, so every later
            // message is "Unknown Key" without another lookup.
            if (temp == null)
            {
                for (int count = 0; count < 30; count++)
                {
                    messages[count] = null;
                }
                
                loaded = true;
            }
            else
            {
                // Not marked as loaded here, so the bundle is read again on the next call
                for (int count = 0; count < 30; count++)
                {
                    try {
                        // getString throws for a missing key or a non-string value; clearing just
                        // that slot lets the other keys still load.
                        messages[count] = temp.getString(messageKeys[count]);
                    } catch (Exception e) {
                        messages[count] = null;
                    }
                }
            }
        }
    }
}
