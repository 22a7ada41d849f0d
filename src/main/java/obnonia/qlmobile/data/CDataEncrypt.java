/*
 * Wraps the JCE AES cipher so callers deal with byte arrays, offsets and int return codes instead
 * of exceptions. Encrypt puts a 4-byte key check before the CTR output, and Decrypt checks it
 * before decrypting. CreateRandData and GetKeyFromRandData make a random block and derive a key
 * from it by MD5. Each call builds fresh Cipher objects, so the methods keep no state between
 * calls.
 */
package obnonia.qlmobile.data;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Payload and saved-credential cipher: AES-128 in CTR mode, keyed by the first 16 bytes of the key.
 * <pre>
 * ciphertext = check[4] + AES-CTR(key, counter block 00..01)(plaintext)
 * check      = first 4 bytes of AES-ECB(key)(16 zero bytes)   (a key check value)
 * </pre>
 * The ciphertext is 4 bytes longer than the plaintext. Decrypt returns a negative value when the
 * check does not match the key (wrong key). CTR keeps byte positions, so decrypting a longer buffer
 * (a ciphertext padded with zeros, as the credential files do) still gives the right plaintext
 * prefix. The counter start is fixed, so equal plaintexts under one key give equal ciphertexts.
 */
public class CDataEncrypt {
	public static final byte[] HQ_DEFAULT_KEY = "QLMobile-HQ-Key1".getBytes();
	public static final byte[] DEFAULT_KEY = "QLMobile-TradeK1".getBytes();

	private static final int CHECK_LEN = 4;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Encrypts src[so..so+sl) into dst[dof..]; returns the ciphertext length (sl+4) or <0. */
	public static int Encrypt(byte[] src, int so, int sl, byte[] dst, int dof, int dmax, byte[] key) {
		// The whole ciphertext must fit in dmax; e.g. sl=10 needs dmax of at least 14.
		if (sl < 0 || sl + CHECK_LEN > dmax) {
			return -1;
		}
		try {
			// Built in a temporary array and copied at the end, so dst is not written when the
			// cipher fails; a src or dst range out of bounds also ends as -2.
			byte[] out = new byte[sl + CHECK_LEN];
			System.arraycopy(check(key), 0, out, 0, CHECK_LEN);
			ctr(key).doFinal(src, so, sl, out, CHECK_LEN);
			System.arraycopy(out, 0, dst, dof, out.length);
			return out.length;
		} catch (Exception e) {
			return -2;
		}
	}

	/** Decrypts src[so..so+sl) into dst[dof..]; returns the plaintext length (sl-4), or <0 (-3 = wrong key). */
	public static int Decrypt(byte[] src, int so, int sl, byte[] dst, int dof, int dmax, byte[] key) {
		if (sl < CHECK_LEN || sl - CHECK_LEN > dmax) {
			return -1;
		}
		try {
			byte[] chk = check(key);
			for (int i = 0; i < CHECK_LEN; i++) {
				// All four check bytes must match before any decryption, so a wrong key gives -3
				// without touching dst.
				if (src[so + i] != chk[i]) {
					return -3;
				}
			}
			byte[] out = ctr(key).doFinal(src, so + CHECK_LEN, sl - CHECK_LEN);
			System.arraycopy(out, 0, dst, dof, out.length);
			return out.length;
		} catch (Exception e) {
			return -2;
		}
	}

	/** Fills b[0..n) with random bytes. */
	public static void CreateRandData(byte[] b, int n) {
		byte[] r = new byte[n];
		RANDOM.nextBytes(r);
		System.arraycopy(r, 0, b, 0, n);
	}

	/** key[0..keyLen) = the first keyLen bytes (at most 16) of MD5(rand[0..n)). */
	public static void GetKeyFromRandData(byte[] rand, int n, byte[] key, int keyLen) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(rand, 0, n);
			// MD5 gives 16 bytes, so a keyLen above 16 fills only key[0..16); key must hold at
			// least min(keyLen,16) bytes.
			System.arraycopy(md.digest(), 0, key, 0, Math.min(keyLen, 16));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static SecretKeySpec aesKey(byte[] key) {
		// Keys shorter than 16 bytes are zero-filled and longer ones are cut, so two keys that
		// share their first 16 bytes act the same.
		byte[] k = new byte[16];
		System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
		return new SecretKeySpec(k, "AES");
	}

	private static byte[] check(byte[] key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, aesKey(key));
		// Encrypting one zero block depends only on the key; Encrypt and Decrypt keep its first 4
		// bytes.
		return c.doFinal(new byte[16]);
	}

	private static Cipher ctr(byte[] key) throws Exception {
		byte[] iv = new byte[16];
		// CTR with NoPadding keeps the output as long as the input, and encrypting and decrypting
		// are the same operation, so ENCRYPT_MODE serves both.
		iv[15] = 1;
		Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
		return c;
	}
}
