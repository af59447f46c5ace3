package com.spark.lightctrol.update;

/**
* Provides routines to manipulate internal image file structure
*/
public final class ImageFormat
{
	/**
    * Retrieves file offset from sector index
    * @param sector 4 KB sector index
	* @return file offset
	*/
	public static final int sectorOffset(int sector)
	{
	    // Only the low 8 bits of the sector index count, so offsets run from 0 to 255 * 4096. For
	    // example, sector 3 gives 0x3000 (12288), while sector 256 wraps back to offset 0.
	    return (sector&0x000000ff)<<12;
	}
	/**
    * Called from constants below to compute magic id. The low three bytes are always "SFS";
    * only the fourth byte is taken from the arguments.
    * @param b0 first byte (not used)
    * @param b1 second byte (not used)
    * @param b2 third byte (not used)
    * @param b3 fourth byte, placed in the top byte
	* @return computed integer
	*/
	private static int makeMagic(int b0, int b1, int b2, int b3)
	{
		//little endian
	    return (b3<<24&0xff000000) | 0x534653;
	}    
	
    /// "SFSK"; padded magic id
    public final static int MAGIC_K = makeMagic('S', 'F', 'S', 'K');
    /// "SFSM"; magic id of the encapsulation header
    public final static int MAGIC_M = makeMagic('S', 'F', 'S', 'M');
    /// "SFSA"
    public final static int MAGIC_A = makeMagic('S', 'F', 'S', 'A');
    /// "SFSE"
    public final static int MAGIC_E = makeMagic('S', 'F', 'S', 'E');
}
