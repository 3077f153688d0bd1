/*
 * Entries whose isValid() returns false are dropped at the next scheduler tick.
 */
package com.elvato.cache;

public interface Validatable
{
    boolean isValid();
}
