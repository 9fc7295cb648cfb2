package tools;

/**
 * The app keeps some of its assets encrypted. This build ships none of them and decodes nothing:
 * every call throws, and the caller falls back to an empty text.
 */
public class Decryptor {
    public static String decrypt(String key, String text) throws Exception {
        throw new UnsupportedOperationException("no decryption in this build");
    }
}
