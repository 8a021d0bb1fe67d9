/*
 * Stand-in for the cipher that decrypts the sign-in service's key. The key is the code hiding its
 * own string: this build ships no key and no working decoder, so decrypt gives null and the main
 * screen leaves the sign-in button out.
 */
package velveria.web.mobile;

final class AesCipher {

    AesCipher(String key, String initVector) {
    }

    byte[] decrypt(String encrypted) {
        return null;
    }
}
