/*
 * Checks ZipExtractor.extract and CryptoUtils.decryptStream against inputs built here with the JDK
 * alone. One input is a zip holding files, a folder entry and an entry that climbs out of the
 * destination. It is extracted into a plain folder and into a folder with a non-Latin name. The
 * other input is a buffer encrypted with AES in CBC mode, which decryptStream must read back byte
 * for byte.
 */
package com.smart.plus.modules.storage.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ArchiveToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractWritesFilesAndFoldersAndSkipsEntriesOutsideTheDestination() throws Exception {
        File zip = tmp.newFile("rules.zip");
        // Folder entries end in a slash and get no data. Each file entry's content is its own
        // name, so the reads below show which entry landed at which path.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"a.txt", "d/", "d/b.txt", "../x.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    out.write(name.getBytes("UTF-8"));
                }
            }
        }
        // dest is not created here, so extract must create it.
        File dest = new File(tmp.getRoot(), "out");
        ZipExtractor.extract(zip, dest.getPath());
        assertArrayEquals("a.txt".getBytes("UTF-8"), Files.readAllBytes(new File(dest, "a.txt").toPath()));
        assertTrue(new File(dest, "d").isDirectory());
        assertArrayEquals("d/b.txt".getBytes("UTF-8"), Files.readAllBytes(new File(dest, "d/b.txt").toPath()));
        // The entry ../x.txt would resolve to tmp's root, one level above dest, and must not be
        // written there.
        assertFalse(new File(tmp.getRoot(), "x.txt").exists());

        // names outside Latin-1, in the folder and in the archive, stay as they are
        File named = new File(tmp.getRoot(), "下载");
        // The same archive is extracted again, this time into a folder whose name is not Latin-1.
        ZipExtractor.extract(zip, named.getPath());
        assertTrue(new File(named, "d/b.txt").isFile());
        File notes = tmp.newFile("notes.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(notes))) {
            // The entry is closed without any data written, so the extracted file is empty but
            // must still exist.
            out.putNextEntry(new ZipEntry("笔记.txt"));
        }
        ZipExtractor.extract(notes, dest.getPath());
        assertTrue(new File(dest, "笔记.txt").isFile());
    }

    @Test
    public void decryptStreamReadsWhatAesCbcWithTheKeysMd5Wrote() throws Exception {
        String key = CryptoUtils.getKeyMaterial();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // This cipher is the one decryptStream must undo: the AES key is the 16-byte MD5 digest of
        // the key material's UTF-8 bytes, which makes it AES-128, with a fixed 16-byte IV.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
                .digest(key.getBytes("UTF-8")), "AES"), new IvParameterSpec(new byte[16]));
        // 3000 is not a multiple of the 16-byte block (3000 = 187 × 16 + 8), so PKCS5 padding adds
        // 8 bytes, giving 3008, and decryptStream must strip them. The (byte) cast wraps, so the
        // values repeat every 256.
        byte[] plain = new byte[3000];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) i;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CryptoUtils.decryptStream(key, new ByteArrayInputStream(cipher.doFinal(plain)), out);
        assertArrayEquals(plain, out.toByteArray());
    }
}
