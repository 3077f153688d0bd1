/*
 * Empty base type shared by the int, float and market holder classes in this package.
 */
package com.elvato.game.stockmarket.anchor;

public class Value {
	
	public Value() {
		
	}

}
