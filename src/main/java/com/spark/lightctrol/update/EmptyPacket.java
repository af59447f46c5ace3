/*
 * Packet carrying only the eight-byte header, with nothing added.
 */
package com.spark.lightctrol.update;

public final class EmptyPacket extends Packet {
}
