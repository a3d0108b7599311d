/*
 * Encrypts or decrypts the inherited block buffer in place with a round-key block cipher. The
 * constructor expands the key once into one schedule picked by mode, and processBlock applies the
 * transform that matches that schedule.
 */
package DraraLix;

/**
 *	Block cipher engine
 *
 */

class BlockCipherEngine extends BlockCipherBase
{
  private int[] roundKeys = new int[120];
  private int blockSize = 16;
  private int rounds = 10;

  BlockCipherEngine( byte[] secretKey, byte[] initVector, int cipherMode, int paddingMode, int blockSize, int feedbackSize )
  {
    super( initVector, blockSize, blockSize, cipherMode, paddingMode, feedbackSize );

    this.blockSize = blockSize;

    // modes 3 and 4 keep the forward key schedule, all others the inverse one
    if ( mode != 4 && mode != 3 )
    {
      // expandKey fills two schedules; only the one passed as roundKeys is kept, and the round
      // count it returns replaces the default of 10.
      rounds = CipherCore.expandKey( secretKey, blockSize, new int[120], roundKeys );
    }
    else
    {
      rounds = CipherCore.expandKey( secretKey, blockSize, roundKeys, new int[120] );
    }

    initialized = true;
    keyReady = true;
  }

  /**
   *	Process the current block buffer
   */
  @Override
  protected void processBlock()  throws Exception
  {
    // This test must match the constructor's, since roundKeys holds only one direction.
    if ( mode != 4 && mode != 3 )
    { 
      CipherCore.inverseBlock( block, roundKeys, rounds, blockSize );
    }
    else
    {
      CipherCore.forwardBlock( block, roundKeys, rounds, blockSize );
    }
  }
}
