package com.elvato.collections;

import java.util.Iterator;

/**
 * Doubly linked list holding each instance at most once, compared by identity; null is rejected.
 */
public class UniqueObjectList implements Iterable
{
    private UniqueListNode  head = null;
    private int             size = 0;

    
    /**
     * Index 0 is the most recently added element; an out-of-range index returns null.
     */
    public Object get (int idx)
    {
        Object result = null;
        
        if ((idx >= 0) && (idx < size))
        {
            UniqueListNode node = head;
        
            // Advance to the requested index
            for (int i=0; i < idx; i++)
            {
                if (node.next != null)
                {
                    node = node.next;
                }
                else
                {
                    return result;
                }
            }
            
            result = node.value;            
        }
        
        return result;
    }

    
    /**
     * Unlinks every node so that no node keeps another, or its value, reachable.
     */
    public void clear()
    {
        UniqueListNode next = head;
        
        while (next != null)
        {
            UniqueListNode nd = next;
            next = next.next;
            
            // Remove all references so that eventually any instance referenced here will be garbage collected
            nd.value = null;
            nd.next = null;
            nd.prev = null; 
        }
        
        head = null;
        size = 0;
    }
    
    
    /**
     * Returns false for null or for an instance already present (==, not equals). The duplicate
     * scan makes each add O(n).
     */
    public boolean add(Object newElement)
    {
        if (newElement == null)
        {
            return false;
        }

        // Traverse the list to make sure no elements are repeated
        UniqueListNode nd = head;
        int idx = 0;
        
        while ((idx < size) && (nd != null))
        {
            if (nd.value == newElement)
            {
                // The object is already in the list - do nothing
                return false;
            }
            else
            {
                nd = nd.next;
                idx++; 
            }
        }
                    
        // Allocate a new node and insert it as the head
        nd = new UniqueListNode(this);
        nd.value = newElement;
        nd.prev = null;
        // New entries go first, so iteration runs from newest to oldest.
        nd.next = head;
        
        if (head != null)
        {
            head.prev = nd;
        }
                    
        head = nd;
        size++;
        return true;
    }
    
    public int size()
    {
        return size;
    }
    
    /**
     * Since each instance appears at most once, a successful remove takes it out of the list
     * entirely. Returns false for null, an empty list or no match.
     */
    public boolean remove(Object elementToBeRemoved)
    {
        if ((elementToBeRemoved != null) && (head != null))
        {
            // Traverse the list to find the target object
            UniqueListNode nd = head;
            boolean foundObject = false;
            
            while (!foundObject)
            {
                if (nd == null)
                {
                    return false;
                }
                else
                {
                    if (nd.value == elementToBeRemoved)
                    {
                        // We found the object to be removed
                        foundObject = true;
                    }
                    else
                    {
                        nd = nd.next;
                    }
                }
            }
            
            // A node without prev is the head, so head must move to its successor.
            if (nd.prev == null)
            {
                // Delete the head
                head = nd.next;
                
                if (nd.next != null)
                {
                    nd.next.prev = null;
                }
            }
            else
            {
                nd.prev.next = nd.next;
                
                if (nd.next != null)
                {
                    nd.next.prev = nd.prev;
                }
            }
            
            // Remove all references for this object
            nd.value = null;
            nd.next = null;
            nd.prev = null; 
            size--;
            
            return true;
        }
        
        return false;
    }
    
    
    public Iterator iterator()
    {
        // Iteration starts at the current head, the newest entry.
        return new UniqueListIterator(this, head);
    }
}
