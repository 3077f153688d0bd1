/*
 * Prefixes a Bar with two identifying bytes and passes reading, writing and sizing through to it,
 * adding 2 bytes for the prefix.
 */
package com.elvato.game.stockmarket.holdings;

import com.elvato.game.stockmarket.records2.BinaryRecord;

import java.nio.ByteBuffer;

/**
 * Two identifying bytes followed by a {@link Bar} payload.
 */
public class Tag extends BinaryRecord {
	private byte major, minor;
	private Bar payload;
	
	public static Tag read(ByteBuffer buffer) {
		Tag result = null;
		byte major, minor;
		Bar payload;
		
		if(buffer != null) {
			major = buffer.get();
			minor = buffer.get();
			payload = Bar.read(buffer);
			result = new Tag(major, minor, payload);
		}
		
		return result;
	}
	
	public Tag(byte major, byte minor, Bar payload) {
		this.major = major;
		this.minor = minor;
		this.payload = payload;
	}

	@Override
	public int getSize() {
		// Needs a payload to be present. read always sets one, because Bar.read returns null only
		// for a null buffer.
		return 2 + payload.getSize();
	}

	@Override
	public int write(ByteBuffer buffer) {
		int result, fill;
		
		if(buffer == null) {
			result = -1;
		} else {
			fill = buffer.position();
			buffer.put(major);
			buffer.put(minor);
			payload.write(buffer);
			
			// The byte count includes the Bar's bytes, because it is measured from the position
			// before the two tag bytes.
			result = buffer.position() - fill;
		}
		
		return result;
	}

	public byte getMajor() {return major;}
	public byte getMinor() {return minor;}
	public Bar getPayload() {return payload;}
}
