/*
 * Encodes one trade to and from a ByteBuffer: a packed security, quantity, value, cost and fee,
 * plus an optional ReceiptGroup. A one-byte flag marks whether the receipt follows. read and write
 * share this field order, and getSize adds the receipt's size to the fixed part.
 */
package com.elvato.game.stockmarket.holdings;

import com.elvato.game.stockmarket.records2.BinaryRecord;
import com.elvato.game.stockmarket.storage.receipts.ReceiptGroup;
import com.elvato.game.stockmarket.market.MarketCode;

import java.nio.ByteBuffer;

/**
 * A single trade of a security with its value, cost and optional receipt details.
 */
public class Trade extends BinaryRecord {
	private MarketCode security;
	private int quantity;
	private long value, cost, fee;
	private ReceiptGroup detail;
	
	public static Trade read(ByteBuffer buffer) {
		Trade result = null;
		MarketCode security;
		int quantity;
		long value, cost, fee;
		ReceiptGroup detail;
		
		if(buffer != null) {
			security = new MarketCode(buffer.getShort());
			quantity = buffer.getInt();
			value = buffer.getLong();
			cost = buffer.getLong();
			fee = buffer.getLong();
			// A flag byte of zero means there is no receipt, and any other value makes the receipt
			// be decoded next.
			detail = buffer.get() == 0 ? null : ReceiptGroup.decode(buffer);
			result = new Trade(security, quantity, value, cost, fee, detail);
		}
		
		return result;
	}
	
	public Trade(MarketCode security, int quantity, long value, long cost, long fee, ReceiptGroup detail) {
		this.security = security;
		this.quantity = quantity;
		this.value = value;
		this.cost = cost;
		this.fee = fee;
		this.detail = detail;
	}

	@Override
	public int getSize() {
		int result;
		
		// The 31 fixed bytes are 2 for the security, 4 for the quantity, 3 × 8 for value, cost and
		// fee, and 1 for the receipt flag.
		result = 31;
		if(detail != null) {
			result += detail.getSize();
		}
		
		return result;
	}

	@Override
	public int write(ByteBuffer buffer) {
		int result, fill;
		
		if(buffer == null) {
			result = -1;
		} else {
			fill = buffer.position();
			buffer.putShort(security.getPacked());
			buffer.putInt(quantity);
			buffer.putLong(value);
			buffer.putLong(cost);
			buffer.putLong(fee);
			// The flag byte lets read know whether a receipt follows, so it must come before the
			// receipt's own bytes.
			if(detail != null) {
				buffer.put((byte) 1);
				detail.write(buffer);
			}
			else {
				buffer.put((byte) 0);
			}
			
			result = buffer.position() - fill;
		}
		
		return result;
	}

	public MarketCode getSecurity() {return security;}
	public int getQuantity() {return quantity;}
	public long getValue() {return value;}
	public long getCost() {return cost;}
	/**
	 * Profit is value minus cost, and the fee is not subtracted. For example, value 1200, cost
	 * 1000 and fee 15 give 200.
	 */
	public long getProfit() {return value - cost;}
	public long getFee() {return fee;}
	public ReceiptGroup getDetail() {return detail;}
}
