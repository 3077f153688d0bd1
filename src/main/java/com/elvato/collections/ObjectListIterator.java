/*
 * Forward iterator over ObjectLinkedList nodes, starting at the node given to the constructor;
 * removal through it is unsupported.
 */
package com.elvato.collections;

import java.util.Iterator;

class ObjectListIterator implements Iterator
{
    final ObjectLinkedList  list;
    ListNode                current;

    
    public ObjectListIterator(ObjectLinkedList aList, ListNode aStartingNode)
    {
        list = aList;
        current = aStartingNode;
    }

    
    public boolean hasNext()
    {
        return (current != null);
    }

    
    public Object next()
    {
        Object result = null;
        
        // A node whose value is null yields null, and the iterator does not move off it.
        if ((current != null) && (current.value != null))
        {
            result = current.value;
            current = current.next;
        }
                
        return result;
    }

    
    public void remove()
    {
        throw new UnsupportedOperationException();
    }    
}
