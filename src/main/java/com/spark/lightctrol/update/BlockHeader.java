/*
 * Holds the first little-endian word of a block for transferBlocks.
 */
package com.spark.lightctrol.update;

public final class BlockHeader {
    public int word;

}
