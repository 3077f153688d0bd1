/*
 * Doubly linked node holding one value of an ObjectLinkedList and its owning list.
 */
package com.elvato.collections;

class ListNode
{
    final ObjectLinkedList  list;
    public Object           value;
    public ListNode         prev;
    public ListNode         next;

    
    ListNode(ObjectLinkedList aList)
    {
        list = aList;
    }
}
