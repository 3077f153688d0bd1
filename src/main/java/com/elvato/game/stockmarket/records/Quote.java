package com.elvato.game.stockmarket.records;

import com.elvato.game.stockmarket.records2.BinaryRecord;

import java.nio.ByteBuffer;

/**
 * A Quote is a {@link BinaryRecord} holding the value of an investment.
 */
public class Quote extends BinaryRecord {

    private int id;
    private byte direction;
    private long lastUpdate;

    private byte type;
    private short marketIndex;
    private float value;


    public Quote(int id, byte direction, long lastUpdate,
                byte type, short marketIndex, float value) {
        this.id = id;
        this.direction = direction;
        this.lastUpdate = lastUpdate;
        this.type = type;
        this.marketIndex = marketIndex;
        this.value = value;
    }


    /**
     * Tries to read a Quote object from the buffer.
     * @return Quote
     */
    public static Quote read(ByteBuffer src) {
        Quote record = null;
        if (src == null) {
            record = null;
        } else {
            // Fields are read in the same order and widths that write emits them: int, byte, long,
            // byte, short, float, 20 bytes in all. If fewer than 20 bytes remain, ByteBuffer
            // throws BufferUnderflowException.
            int id = src.getInt();
            byte direction = src.get();
            long lastUpdate = src.getLong();
            byte type = src.get();
            short marketIndex = src.getShort();
            float value = src.getFloat();
            record = new Quote(id, direction, lastUpdate, type, marketIndex,
                    value);
        }
        return record;
    }

    /**
     * Gets the size of this record in bytes.
     * @return the size in bytes
     */
    @Override
    public int getSize() {
        // This must equal what write emits: 4 + 1 + 8 + 1 + 2 + 4 = 20.
        return 20;
    }


    /**
     * Tries to write this record to the buffer.
     * @param dst the buffer to write to
     * @return
     * The amount of bytes written or -1 if the buffer is null.
     */
    @Override
    public int write(ByteBuffer dst) {
        int written = -1;
        if (dst == null) {
            // written = -1 and return value = -1
        } else {
            // Writing starts at the current position and advances it. The count is measured from
            // the position, so for this record it is always 20.
            int start = dst.position();
            dst.putInt(id);
            dst.put(direction);
            dst.putLong(lastUpdate);
            dst.put(type);
            dst.putShort(marketIndex);
            dst.putFloat(value);
            written = dst.position() - start;
        }
        return written;
    }


    /**
     * Updates the contents of this quote with a newer version.
     * @param record the new quote
     */
    public void update(Quote record) {
        if (record != null) {
            // Only a quote with an equal or newer timestamp is applied, so an older quote arriving
            // late is ignored. On a tie the incoming quote still overwrites every field, including
            // the id.
            if (record.getTimestamp() >= this.lastUpdate) {
                this.id = record.id;
                this.direction = record.direction;
                this.lastUpdate = record.lastUpdate;
                this.type = record.type;
                this.marketIndex = record.marketIndex;
                this.value = record.value;
            }
        }
    }


    /**
     * Gets the id.
     * @return the id
     */
    public int getQuoteId() {
        return id;
    }


    /**
     * Gets the lastUpdate.
     * @return the lastUpdate
     */
    public long getTimestamp() {
        return lastUpdate;
    }


    /**
     * Gets the type.
     * @return the type
     */
    public byte getFlags() {
        return type;
    }


    /**
     * Gets the value.
     * @return the value
     */
    public float getPrice() {
        return value;
    }


}
