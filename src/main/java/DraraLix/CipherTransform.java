package DraraLix;

/**
 * Running encryption or decryption: update takes data as it comes and returns what is done so far,
 * doFinal takes the last data, applies or strips padding and returns the rest.
 */
public interface CipherTransform {
    /**
     * Output can lag input: data short of a full block waits for a later call.
     */
    byte[] update(byte[] input) throws Exception;

    byte[] doFinal(byte[] input) throws Exception;
}
