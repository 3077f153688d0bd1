/*
 * Doubly linked node for SortedObjectList; its priority decides where add() inserts it.
 */
package com.elvato.collections;

class SortedListNode
{
    final SortedObjectList  list;
    public Object           value;
    public int              priority;
    public SortedListNode   prev;
    public SortedListNode   next;

    
    SortedListNode(SortedObjectList aList)
    {
        list = aList;
    }
    
}
