/*
 * Bundles receipts of one type for one market code into a single binary record: a type byte, the
 * packed code, a count short, then that many receipts. decode uses the type byte to pick which
 * receipt subclass parses each entry, so the stored type must match the receipts placed in the
 * group.
 */
package com.elvato.game.stockmarket.storage.receipts;

import com.elvato.game.stockmarket.records2.BinaryRecord;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.receipts.ReceiptType;

import java.nio.ByteBuffer;

public class ReceiptGroup extends BinaryRecord {
	private ReceiptType type;
	private MarketCode symbol;
	private short count;
	private Receipt[] receipts;

	public ReceiptGroup(ReceiptType type, MarketCode symbol, short count,
			Receipt[] receipts) {
		super();
		this.type = type;
		this.symbol = symbol;
		this.count = count;
		this.receipts = receipts;
	}

	public static ReceiptGroup decode(ByteBuffer buf) {
		ReceiptGroup group = null;
		ReceiptType type;
		MarketCode symbol;
		short count;
		Receipt[] receipts = null;

		if (buf == null)
			return null;

		type = ReceiptType.fromCode(buf.get());
		symbol = new MarketCode(buf.getShort());
		count = buf.getShort();

		if (count > 0) {
			receipts = new Receipt[count];

			// A type other than these three leaves every slot null and reads no receipt bytes.
			if (type == ReceiptType.PURCHASE_RECEIPT) {
				for (int i = 0; i < count; i++) {
					receipts[i] = PurchaseReceipt.decode(buf);
				}
			} else if (type == ReceiptType.MARGIN_RECEIPT) {
				for (int i = 0; i < count; i++) {
					receipts[i] = MarginReceipt.decode(buf);
				}
			} else if (type == ReceiptType.SHORT_RECEIPT) {
				for (int i = 0; i < count; i++) {
					receipts[i] = ShortReceipt.decode(buf);
				}
			}
		}

		group = new ReceiptGroup(type, symbol, count, receipts);
		return group;
	}

	@Override
	public int getSize() {
		// The header is 1 type byte, 2 symbol bytes and 2 count bytes; null receipts add nothing,
		// matching write, which skips them.
		int ret = 5;

		if (receipts != null) {
			for (int i = 0; i < receipts.length; i++) {
				if (receipts[i] == null)
					continue;
				ret += receipts[i].getSize();
			}
		}

		return ret;
	}

	@Override
	public int write(ByteBuffer buf) {
		if (buf == null)
			return -1;
		int orig = buf.position();

		buf.put(type.getCode());
		buf.putShort(symbol.getPacked());
		buf.putShort(count);
		// decode reads back exactly count records, so the receipts array should hold count
		// non-null entries for the record to round-trip.
		if (count > 0) {
			for (int i = 0; i < receipts.length; i++) {
				if (receipts[i] == null)
					continue;
				receipts[i].write(buf);
			}
		}

		return (buf.position() - orig);
	}

	public Receipt getReceipt(int index) {
		if (receipts == null || index < 0 || index >= receipts.length)
			return null;

		return receipts[index];
	}

	public MarketCode getSymbol() {
		return symbol;
	}

	public short getCount() {
		return count;
	}
}
