package com.elvato.collections;

/**
 * SortedObjectList is a linked list that automatically sorts its elements 
 * according to a specified priority. Elements with a higher priority come
 * first in the list.
 *
 */
public class SortedObjectList
{
    private SortedListNode  head = null;
    private int             size = 0;

    
    /**
     * Index 0 is the highest priority element; an out-of-range index returns null.
     */
    public Object get (int idx)
    {
        Object result = null;
        
        if ((idx >= 0) && (idx < size))
        {
            SortedListNode node = head;
        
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
     * Only the head reference and count are dropped; the nodes are not unlinked one by one.
     */
    public void clear()
    {
        head = null;
        size = 0;
    }
    
    
    /**
     * Returns false for null or for an instance already present (==). A duplicate keeps its old
     * priority.
     */
    public boolean add(Object newElement, int priority)
    {
        if (newElement == null)
        {
            return false;
        }

        // Traverse the list to make sure no elements are repeated
        SortedListNode nd = head;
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
                    
        // Allocate a new node
        SortedListNode newNode = new SortedListNode(this);
        newNode.value = newElement;
        newNode.priority = priority;
        
        // Find the right place to put it
        boolean inserted = false;
        SortedListNode foundNode = null;
        SortedListNode prevNode = null;
        
        foundNode = head;
        
        while ((!inserted) && (foundNode != null))
        {
            // Strict < puts the new node after every node of equal priority, so equal priorities
            // keep insertion order. Example: with priorities 5, 3, 3, adding 4 lands between 5 and
            // 3, while adding 3 lands last.
            if (foundNode.priority < priority)
            {
                inserted = true;
            }
            else
            {
                prevNode = foundNode;
                foundNode = foundNode.next;
            }
        }
    
        if (prevNode != null)
        {
            // We iterated at least one time in the list
            prevNode.next = newNode;
            newNode.prev = prevNode;
        }
        else
        {
            // The new node will be the head of the list 
            head = newNode;
            newNode.prev = null;
        }
        
        if (foundNode != null)
        {
            // Place it just before the node with the lower priority
            foundNode.prev = newNode;
            newNode.next = foundNode;
        }
        else
        {
            // If we reached this point, this node will be last in the list
            newNode.next = null;
        }
        
        size++;
        return true;
    }

    
    public int size()
    {
        return size;
    }
    
    
    /**
     * Produces a string such as "[a : 5, b : 3]"; every value must be non-null.
     */
    public String toString()
    {
        SortedListNode next = head;
        String result = "[";
        
        for (int i=0; i < size; i++)
        {
            result += next.value.toString() + " : " + next.priority;
            
            if (next.next != null)
            {
                result += ", ";
            }
            
            next = next.next;
        }
        
        return result + "]";
    } 
    
}
