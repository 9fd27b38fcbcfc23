/*
 * Encrypts and decrypts whole files in place with AES/GCM. encryptFile writes the header, a fresh
 * 12-byte IV and the sealed text; decryptFileTo checks the header, reads the IV back from it and
 * writes the plain bytes. GCM adds a 16-byte tag, so a 100-byte file becomes 7 + 12 + 100 + 16 =
 * 135 bytes.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.encryption;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.sytavik.wbpalmstar.plugin.uexemm.LogUtils;

/** AES/GCM over a whole file; an encrypted file is MAGIC, the IV, then the cipher text. */
public class FileEncryption {

    /**
     * Seven bytes at the start of every encrypted file, checked before decrypting.
     */
    private static final byte[] MAGIC = { 'u', 'e', 'x', 'E', 'M', 'M', 1 };
    /**
     * 12 bytes, the IV length GCM takes directly.
     */
    private static final int IV_LENGTH = 12;
    private static final SecretKeySpec KEY = new SecretKeySpec(
            new byte[] { 0x3f, 0x38, 0x25, 0x44, 0x5A, 0x04, 0x32, 0x22, 0x41, 0x5b, 0x79, 0x11, 0x60, 0x3a, 0x5C, 0x22 },
            "AES");

    public static boolean encryptFile(File file) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV each time, so the same file encrypted twice gives different bytes.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(128, iv));
            // The whole file is held in memory twice, plain and sealed.
            byte[] sealed = cipher.doFinal(Files.readAllBytes(file.toPath()));
            byte[] out = Arrays.copyOf(MAGIC, MAGIC.length + IV_LENGTH + sealed.length);
            System.arraycopy(iv, 0, out, MAGIC.length, IV_LENGTH);
            System.arraycopy(sealed, 0, out, MAGIC.length + IV_LENGTH, sealed.length);
            // Overwrites the file in place; a file already encrypted is not checked for and gets
            // wrapped again.
            Files.write(file.toPath(), out);
            return true;
        } catch (Exception e) {
            LogUtils.oe("encryptFile", e);
            return false;
        }
    }

    public static boolean decryptFile(File file) {
        // src and des the same: the encrypted file is replaced by its plain bytes.
        return decryptFileTo(file, file);
    }

    /** Writes the plain file of src to des; false where src is not a file that encryptFile made. */
    public static boolean decryptFileTo(File src, File des) {
        try {
            byte[] in = Files.readAllBytes(src.toPath());
            int head = MAGIC.length + IV_LENGTH;
            // Too short to hold the header, or a different start: not decrypted and des is left
            // alone.
            if (in.length < head || !Arrays.equals(MAGIC, Arrays.copyOf(in, MAGIC.length))) {
                return false;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is read from the file, right after the header bytes.
            cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(128, in, MAGIC.length, IV_LENGTH));
            // A wrong tag or changed bytes make doFinal throw before anything is written, so des
            // is untouched and false is returned.
            Files.write(des.toPath(), cipher.doFinal(in, head, in.length - head));
            return true;
        } catch (Exception e) {
            LogUtils.oe("decryptFileTo", e);
            return false;
        }
    }
}
