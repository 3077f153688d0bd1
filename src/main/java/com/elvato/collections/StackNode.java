/*
 * Singly linked ObjectStack node; next points toward the bottom of the stack.
 */
package com.elvato.collections;

class StackNode
{
    final ObjectStack  stack;
    public Object      value;
    public StackNode   next;

    
    StackNode(ObjectStack aStack)
    {
        stack = aStack;
    }
    
}
