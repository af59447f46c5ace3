/*
 * AddressRangePacket subtype that exchangePacket sends as each block's request.
 */
package com.spark.lightctrol.update;

public final class AddressRangeRequest extends AddressRangePacket {
}
