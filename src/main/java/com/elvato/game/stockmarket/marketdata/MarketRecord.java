/*
 * Pairs a PriceSeries header with a SeriesRecord body and serialises them back to back, header
 * first. A missing part is sized and written as a fresh empty instance, so getSize and write agree
 * on length.
 */
package com.elvato.game.stockmarket.marketdata;

import com.elvato.game.stockmarket.records2.BinaryRecord;

import java.nio.ByteBuffer;

public class MarketRecord extends BinaryRecord {
	
	PriceSeries header;
	SeriesRecord body;
	
	public MarketRecord(PriceSeries hdr, SeriesRecord body) {
		this.header = hdr;
		this.body = body;
	}

	public static MarketRecord read(ByteBuffer buf) {
		if (buf == null) return null;
		
		PriceSeries hdr = PriceSeries.read(buf);
		// The body starts where the header's read leaves the buffer position, so the two reads
		// must stay in this order.
		SeriesRecord body = SeriesRecord.read(buf);
		
		return(new MarketRecord(hdr, body));
	}

	@Override
	public int getSize() {
		int len = 0;
		if (header != null) {
			len += header.getSize();
		} else {
			len += (new PriceSeries(null, null)).getSize();
		}
		
		if (body != null) {
			len += body.getSize();
		} else {
			len += (new SeriesRecord(null, null)).getSize();
		}
		return len;
	}

	@Override
	public int write(ByteBuffer buf) {
		if (buf == null) return(-1);
		
		int initial = buf.position();
		
		if (header != null) {
			header.write(buf);
		} else {
			(new PriceSeries(null, null)).write(buf);
		}
		if (body != null) {
			body.write(buf);
		} else {
			(new SeriesRecord(null, null)).write(buf);
		}
		
		return(buf.position() - initial);
	}
	
	public PriceSeries getHeader() {
		return header;
	}

	public SeriesRecord getBody() {
		return body;
	}
}
