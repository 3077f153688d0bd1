/*
 * Singly linked LIFO stack: push links a new node in front of head and pop unlinks head, both in
 * constant time.
 */
package com.elvato.collections;

/**
 * Simple Stack implementation
 *
 */
public class ObjectStack
{
    StackNode head = null;
    int       size = 0;


    public Object pop()
    {
        Object result = null;

        if (head == null)
        {
            result = null;
        }
        else
        {
            result = head.value;
            head = head.next;
            size--;
        }

        return result;
    }

    public boolean push(Object elem)
    {
        // Rejecting null keeps null as the unambiguous result of pop() on an empty stack.
        if (elem == null)
        {
            return false;
        }

        StackNode nd = new StackNode(this);
        nd.value = elem;
        nd.next = head;
        head = nd;
        size++;

        return true;
    }

    public int size()
    {
        return size;
    }

    public void clear()
    {
        head = null;
        size = 0;
    }

    /**
     * Lists values from top to bottom, e.g. push(a), push(b) gives "[b, a]".
     */
    public String toString()
    {
        String result = new String("[");
        StackNode next = head;

        while (next != null)
        {
            result += next.value;

            if (next.next != null)
            {
                result += ", ";
            }

            next = next.next;
        }

        return result + "]";
    }
}
