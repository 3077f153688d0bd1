/*
 * Defines the contract every record shares: a byte size and a buffer write.
 */
package com.elvato.game.stockmarket.records2;

import java.nio.ByteBuffer;

public abstract class BinaryRecord {
	
	public abstract int getSize();
	
	public abstract int write(ByteBuffer buf);
	
}
