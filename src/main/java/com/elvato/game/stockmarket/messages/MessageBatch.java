/*
 * Groups event messages into one record: a short count followed by the encoding of each message,
 * back to back. read decodes them in order through EventMessage.parse, which leaves the buffer at
 * the start of the next message, so the messages must be read in exactly the order they were
 * written.
 */
package com.elvato.game.stockmarket.messages;

import com.elvato.game.stockmarket.records2.BinaryRecord;

import java.nio.ByteBuffer;

public class MessageBatch
extends BinaryRecord {

    private EventMessage[] messages;
    private int count;

    public MessageBatch(EventMessage[] messages, int count) {
        this.messages = messages;
        this.count = count;
    }

    public static MessageBatch read(
        ByteBuffer buffer)
    {
        MessageBatch value = null;

        if (buffer != null) {
            // With a count of zero or less, messages stays null and nothing more is read.
            short count = buffer.getShort();
            EventMessage[] messages = null;

            if (count > 0) {
                messages = new EventMessage[count];

                for (int idx = 0; idx < count; idx++) {
                    messages[idx] = EventMessage.parse(buffer);
                }
            }

            value = new MessageBatch(messages, count);
        }


        return value;
    }

    @Override
    public int getSize() {
        // Starts with the two count bytes and adds the size of each message; a ChangeOfRankMessage
        // (4) and a ReceivedBondInterestMessage (10) give 2 + 4 + 10 = 16.
        int size = 2;

        for (int idx = 0; idx < count; idx++) {
            size += messages[idx].getSize();
        }

        return size;
    }

    @Override
    public int write(ByteBuffer buffer) {
        int result = -1;

        if (buffer != null) {
            int pos = buffer.position();
            buffer.putShort((short)count);

            for (int idx = 0; idx < count; idx++) {
                // The total is taken from the position change below, so the result of each inner
                // write is not kept.
                messages[idx].write(buffer);
            }

            result = buffer.position() - pos;
        }

        return result;
    }


    public EventMessage getMessage(int index) {
        return ((messages != null) && (index >= 0) &&
            (index < messages.length)) ? messages[index] : null;
    }

    public int getCount() {
        return count;
    }

    /**
     * Counts the non-null messages whose flag is set, across the whole array rather than only the
     * first count entries.
     */
    public int countFlagged() {
        int result = 0;

        if (messages != null) {
            for (EventMessage message : messages) {
                if ((message != null) && message.isFlag()) {
                    result++;
                }
            }
        }

        return result;
    }

}
