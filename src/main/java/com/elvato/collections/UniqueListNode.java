/*
 * Doubly linked node holding one value of a UniqueObjectList and its owning list.
 */
package com.elvato.collections;

class UniqueListNode
{
    final UniqueObjectList  list;
    public Object           value;
    public UniqueListNode   prev;
    public UniqueListNode   next;

    
    UniqueListNode(UniqueObjectList aList)
    {
        list = aList;
    }
}
