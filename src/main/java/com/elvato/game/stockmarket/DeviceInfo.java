/*
 * Process-wide device metrics that the activities write in onCreate and the loaders read.
 */
package com.elvato.game.stockmarket;

public class DeviceInfo
{
	public static int largeScreen = 1;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int memoryClassMb = 0;
}
