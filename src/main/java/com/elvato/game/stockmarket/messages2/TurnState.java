package com.elvato.game.stockmarket.messages2;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.turnstate.Transaction;
import com.elvato.game.stockmarket.turnstate.StateType;
import com.elvato.game.stockmarket.turnstate.OrderSide;

import java.nio.ByteBuffer;

/**
 * The TurnState message holds the state of the player during a turn: the
 * level, quarter, quarterly and general transaction counts and a list of holdings.
 */
public class TurnState extends Packet {
    private int level;
    private short quarter;
    private int quarterlyTransactions;
    private int generalTransactions;
    private Transaction[] holdings;

    /**
     * Creates a new TurnState message with the values given.
     *
     * @param level the level of the current player turn
     * @param quarter the current quarter
     * @param quarterlyTransactions the quarterly transactions left to the player
     * @param generalTransactions the general transactions left to the player
     * @param holdings the list of investment holdings
     */
    public TurnState(int level, short quarter, int quarterlyTransactions,
            int generalTransactions, Transaction[] holdings) {
        // The type is fixed here, so write always emits the PLAYER_TURN_STATE code that read
        // checks for.
        super(StateType.PLAYER_TURN_STATE);
        this.level = level;
        this.quarter = quarter;
        this.quarterlyTransactions = quarterlyTransactions;
        this.generalTransactions = generalTransactions;
        this.holdings = holdings;
    }


    /**
     * Tries to read a TurnState object from the buffer.
     * @return TurnState
     */
    public static TurnState read(ByteBuffer src) {
        byte type;
        if (src == null) {
            return null;
        }
        // The type byte is consumed before the check, so on a mismatch the position has already
        // moved on by one byte.
        type = src.get();
        if (type != StateType.PLAYER_TURN_STATE.getCode()) {
            return null;
        }
        int level = src.getInt();
        short quarter = src.getShort();
        int quarterlyTransactions = src.getInt();
        int generalTransactions = src.getInt();
        int holdingCount = src.getInt();
        // each holding takes 3 bytes: market (short) + side (byte)
        if (holdingCount < 0 || holdingCount > src.remaining() / 3) {
            // A count that the remaining bytes cannot hold is rejected before the array is
            // allocated. For example, with 10 bytes left at most 3 holdings pass.
            return null;
        }
        Transaction[] holdings = new Transaction[holdingCount];
        for (int i = 0; i < holdingCount; i++) {
            MarketCode market = new MarketCode(
                    src.getShort());
            OrderSide side = OrderSide.fromCode(src.get());
            // Only the market and side are stored per holding, so the third holding field is left
            // null.
            Transaction holding = new Transaction(market, side, null);
            holdings[i] = holding;
        }
        TurnState state = new TurnState(level, quarter, quarterlyTransactions, generalTransactions,
                holdings);
        return state;
    }


    /**
     * Gets the size of this record in bytes.
     * @return the size in bytes
     */
    @Override
    public int getSize() {
        // type + level + quarter + quarterlyTransactions + generalTransactions + count +
        // (3 * count)
        return 1 + 4 + 2 + 4 + 4 + 4
            + (holdings != null ? 3 * holdings.length : 0);
    }


    /**
     * Try to write this record to the buffer.
     *
     * @param dst the buffer to write to
     *
     * @return the amount of bytes written or -1 if the buffer is null.
     */
    @Override
    public int write(ByteBuffer dst) {
        int written = -1;
        if (dst == null) {
            return written;
        }
        int start = dst.position();
        dst.put(getType().getCode());
        dst.putInt(level);
        dst.putShort(quarter);
        dst.putInt(quarterlyTransactions);
        dst.putInt(generalTransactions);
        // A null holdings array is written as a count of zero, which matches getSize.
        if (holdings != null) {
            dst.putInt(holdings.length);
        } else {
            dst.putInt(0);
        }
        if (holdings != null) {
            for (int i = 0; i < holdings.length; i++) {
                if (holdings[i] != null) {
                    dst.putShort(holdings[i].getMarket().getPacked());
                    dst.put(holdings[i].getSide().getCode());
                } else {
                    // A null entry still takes its 3 bytes, written as market 0 with side BUY.
                    // This keeps the written count and getSize equal to holdings.length, but the
                    // entry reads back as a real holding.
                    dst.putShort((short) 0);
                    dst.put(OrderSide.BUY.getCode());
                }
            }
        }
        written = dst.position() - start;
        return written;
    }


    /**
     * Gets the level.
     * @return the level
     */
    public int getLevel() {
        return level;
    }


    /**
     * Gets the quarter.
     * @return the quarter
     */
    public short getQuarter() {
        return quarter;
    }


    /**
     * Gets the quarterlyTransactions.
     * @return the quarterlyTransactions
     */
    public int getQuarterlyTransactions() {
        return quarterlyTransactions;
    }


    /**
     * Gets the generalTransactions.
     * @return the generalTransactions
     */
    public int getGeneralTransactions() {
        return generalTransactions;
    }

    /**
     * Gets the number of investment holdings.
     * @return the holdingCount
     */
    public long getHoldingCount() {
        return holdings == null ? 0 : holdings.length;
    }

    /**
     * Gets the holdings array in full.
     * @return the holdings array in full
     */
    public Transaction[] getHoldings() {
        // This returns the internal array itself, so changes made to it show up in later writes
        // and in getSize.
        return holdings;
    }

}
