/*
 * WordPacket subtype that receives the loader's reply for exchangePacket.
 */
package com.spark.lightctrol.update;

public final class WordResponse extends WordPacket {
}
