/*
 * Plain holder for one slot's title, number, size and status.
 */
package com.alnovio.offlinemaps_v4;

public class Slot_Item {
//slot info	
String Title;
Integer Slot;
Integer Size;
Integer Status;
}
