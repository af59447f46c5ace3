/*
 * Plain data holder: one int and one short field, no methods.
 */
package com.spark.lightctrol.update;

public final class ChunkDescriptor {
    public int magic;
    public short sectorCount;
}
