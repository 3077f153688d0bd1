/*
 * Holds a list of short values plus a two-short trailer, stored as count, values, then trailer.
 * read builds a record only for a positive count; zero or below yields null, which MarketRecord
 * then writes as an empty record.
 */
package com.elvato.game.stockmarket.marketdata;

import com.elvato.game.stockmarket.records2.BinaryRecord;

import java.nio.ByteBuffer;

public class SeriesRecord extends BinaryRecord {
	
	short[] values;
	short[] trailer;
	
	public SeriesRecord(short[] values, short[] trailer) {
		this.values = values;
		this.trailer = trailer;
	}
	
	
	public static SeriesRecord read(ByteBuffer buf) {
		if (buf == null) return null;
		
		SeriesRecord record = null;
		short size = buf.getShort();
		if (size > 0) {
			short[] values = new short[size];
			for (int i = 0; i < size; ++i) {
				values[i] = buf.getShort();
			}
			short[] trail = new short[2];
			for (int i = 0; i < 2; ++i) {
				trail[i] = buf.getShort();
			}
			record = new SeriesRecord(values, trail);
		}
		return record;
	}
	

	@Override
	public int getSize() {
		int size = 2;
		if (values != null) {
			// For three values: 2 + 6 + 4 = 12 bytes; a null values array writes only the 2-byte
			// zero count.
			size = 2 + (values.length * 2) + (2 * 2);
		}
		return size;
	}

	@Override
	public int write(ByteBuffer buf) {
		if (buf == null) return(-1);
		
		int initial = buf.position();
		
		if (values != null) {
			short size = (short) values.length;
			buf.putShort(size);
			for (int i = 0; i < size; ++i) {
				buf.putShort(values[i]);
			}
			// The trailer must hold two entries whenever values is set.
			for (int i = 0; i < 2; ++i) {
				buf.putShort(trailer[i]);
			}
		} else {
			buf.putShort((short) 0);
		}
		
		return(buf.position() - initial);
	}
	
	
	public short valueAt(short index) {
		if (values == null || index < 0 || index >= values.length) return Short.MIN_VALUE;
		
		return values[index];
	}


	public short[] getValues() {
		return values;
	}


	public short[] getTrailer() {
		return trailer;
	}
}
