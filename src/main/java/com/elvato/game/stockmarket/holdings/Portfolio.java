/*
 * Stores a security's holdings record and encodes it to and from a ByteBuffer. The record is a
 * kind byte, a balance, a set of lots given as asset positions, and a set of receipt groups. read
 * decodes the fields in the order write emits them: a packed security short, the kind byte, the
 * balance short, a lot count byte with 14 bytes per lot, then a short detail count followed by
 * ReceiptGroup records. The constructor normalizes kind and the lot count, and the getters check
 * indexes against the stored counts.
 */
package com.elvato.game.stockmarket.holdings;

import com.elvato.game.stockmarket.records2.BinaryRecord;
import com.elvato.game.stockmarket.storage.receipts.ReceiptGroup;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.portfolio.AssetPosition;

import java.nio.ByteBuffer;

public class Portfolio extends BinaryRecord {
	private MarketCode security;
	private byte kind;
	private byte lotCount;
	private short balance;
	private AssetPosition[] lots;
	private ReceiptGroup[] details;
	private short detailCount; // number of details as read
	
	
	//--- Portfolio static members ---
	public static Portfolio read(ByteBuffer buffer) {
		Portfolio result = null;
		MarketCode security;
		byte kind;
		AssetPosition[] lots;
		int lotCount, i;
		short balance, tallyIncome;
		ReceiptGroup[] details;
		
		if(buffer != null) {
			security = new MarketCode(buffer.getShort());
			kind = buffer.get();
			balance = buffer.getShort();
			
			// The count byte is signed, so zero or a byte that reads as negative leaves lots null.
			lotCount = buffer.get();
			if(lotCount > 0) {
				lots = new AssetPosition[lotCount];
				
				for(i = 0; i < lotCount; i++) {
					lots[i] = new AssetPosition();
					// Each lot takes 14 bytes: a 2-byte packed code, a 4-byte transaction count
					// and an 8-byte value.
					lots[i].asset = new MarketCode(buffer.getShort());
					lots[i].transactionCount = buffer.getInt();
					lots[i].value = buffer.getLong();
				}
			}
			else {
				lots = null;
			}
			
			// Like the lot count, a detail count of zero or below leaves details null. write then
			// emits a zero count.
			tallyIncome = buffer.getShort();
			if(tallyIncome > 0) {
				details = new ReceiptGroup[tallyIncome];
				
				for(i = 0; i < tallyIncome; i++) {
					details[i] = ReceiptGroup.decode(buffer);
				}
			}
			else {
				details = null;
			}
			
			result = new Portfolio(security, kind, lots, lotCount, balance, details, tallyIncome);
		}
		
		return result;
	}

	
	//--- Portfolio constructors ---
	public Portfolio(MarketCode security, byte kind, AssetPosition[] liens, int lotCount, short balance, ReceiptGroup[] details, short detailCount) {
		this.security = security;
		this.kind = kind;
		lots = liens;
		// The cast keeps only the low byte, so a count of 300 is stored as 44.
		this.lotCount = (byte) lotCount; // trunc
		this.balance = balance;
		// Zero and negative kinds are stored as 1, so write never emits them.
		if(this.kind <= 0) this.kind = 1; // kind defaults to 1
		// Keeps the count at zero when there are no lots, so getLot's bounds test rejects every
		// index in that case.
		if(lots == null) this.lotCount = 0;
		this.details = details;
		this.detailCount = detailCount;
	}
	
	
	//--- Portfolio instance members ---
	@Override
	public int write(ByteBuffer buffer) {
		int result, fill, i;
		
		if(buffer == null) {
			result = -1;
		} else {
			fill = buffer.position();
			buffer.putShort(security.getPacked());
			buffer.put(kind);
			buffer.putShort(balance);
			
			buffer.put(lotCount);
			if(lots != null) {
				for(i = 0; i < lots.length; i++) {
					buffer.putShort(lots[i].asset.getPacked());
					buffer.putInt(lots[i].transactionCount);
					buffer.putLong(lots[i].value);
				}
			}
			
			if(details != null) {
				// The stored detailCount is written rather than details.length, while every
				// element of details is written after it.
				buffer.putShort(detailCount);
				for(i = 0; i < details.length; i++) {
					details[i].write(buffer);
				}
			}
			else {
				buffer.putShort((short) 0);
			}
				
			result = buffer.position() - fill;
		}
		
		return result;
	}

	@Override
	public int getSize() {
		int result;
		
		// The 8 fixed bytes cover the packed security, kind, balance, lot count and detail count
		// (2 + 1 + 2 + 1 + 2).
		result = 8;
		if(lots != null) result += lots.length * AssetPosition.getPeriodCount();
		if(details != null) {
			for(int i = 0; i < details.length; i++) {
				if(details[i] != null) result += details[i].getSize();
			}
		}
		
		return result;
	}
	
	
	//--- Portfolio getters ---
	public MarketCode getSecurity() {return security;}
	public byte getKind() {return kind;}
	public int getLotCount() {return lotCount;}
	

	/**
	 * Gets the sum of the values of all of the lots held.
	 */
	public long getTotalQuantity() {
		long result;
		
		result = 0l;
		if(lots != null) {
			for(int i = 0; i < lots.length; i++) {
				// Sums the value fields of the lots and returns 0 when lots is null.
				result += lots[i].value;
			}
		}
		
		return result;
	}
	
	/**
	 * Translates a balance of -32768 to 0.
	 */
	public short getBalance() {
		return balance == Short.MIN_VALUE ? 0 : balance;
	}
	
	public ReceiptGroup getDetail(int index) {
		ReceiptGroup result = null;
		
		if(details != null && index >= 0 && index < details.length) {
			result =  details[index];
		}
		
		return result;
	}
	
	public AssetPosition getLot(int index) {
		return index < 0 || index >= lotCount ? null : lots[index];
	}
	
	public short getDetailCount() {return detailCount;}
}
