package com.elvato.collections;

import java.util.Iterator;

/**
 * Doubly linked list that keeps insertion order, allows duplicates and rejects null.
 */
public class ObjectLinkedList implements Iterable
{
    private ListNode head = null;
    private int     size = 0;

    
    public Object get (int idx)
    {
        Object result = null;
        
        // An out-of-range index, including any index on an empty list, returns null.
        if ((idx >= 0) && (idx < size))
        {
            ListNode node = head;
        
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
        ListNode next = head;
        
        while (next != null)
        {
            ListNode nd = next;
            next = next.next;
            
            // Remove all references so that eventually any instance referenced here
            // will be garbage collected
            nd.value = null;
            nd.next = null;
            nd.prev = null; 
        }
        
        head = null;
        size = 0;
    }
    
    
    /**
     * Appends at the tail by walking from head, so each add costs O(n). Returns false only for
     * null.
     */
    public boolean add(Object newElement)
    {
        if (newElement == null)
        {
            return false;
        }

        ListNode nd;
        ListNode lastNode = null;


        if (head != null)
        {
            nd = head;

            // Traverse the list until the last node is found
            while (nd.next != null)
            {
                // This is not the last node
                nd = nd.next;
            }

            lastNode = nd;
        }

        // Allocate a new node
        nd = new ListNode(this);
        nd.value = newElement;
        nd.prev = null;
        nd.next = null;

        if (lastNode == null)
        {
            head = nd;
        }
        else
        {
            // Insert the new node after the last node in the list
            lastNode.next = nd;
            nd.prev = lastNode;
        }

        size++;
        return true;
    }
    
    public int size()
    {
        return size;
    }
    
    /**
     * Removes the first node holding this same instance (==, not equals). Returns false for null,
     * an empty list or no match.
     */
    public boolean remove(Object elementToBeRemoved)
    {
        if ((elementToBeRemoved != null) && (head != null))
        {
            // Traverse the list to find the target object
            ListNode nd = head;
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
        // Iteration starts at the current head and cannot remove elements.
        return new ObjectListIterator(this, head);
    }
}
