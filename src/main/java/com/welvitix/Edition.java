/*
 * Two plain enum constants, JP and EU, naming the editions.
 */
package com.welvitix;

public enum Edition {
    JP, EU;
}
