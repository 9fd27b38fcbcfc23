package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.host.ExampleHost;

@RunWith(RobolectricTestRunner.class)
public class FileEncryptionTest {

    private static final byte[] PLAIN = "the widget's notes\n".getBytes();

    private final ExampleHost host = new ExampleHost();
    private final EUExEMM emm = host.open("demo", "demokey", 0, "1.0", "web");

    private String call(String method, String callback, String... params) throws Exception {
        host.call(emm, method, params);
        return host.await(callback);
    }

    @Test
    public void encryptThenDecryptToAnotherFileAndInPlace() throws Exception {
        File file = new File(ExampleHost.WIDGET_FOLDER, "notes.txt");
        File copy = new File(ExampleHost.WIDGET_FOLDER, "copy.txt");
        Files.write(file.toPath(), PLAIN);
        assertEquals(file.getAbsolutePath(), call("fileEncrypt", "uexEMM.cbFileEncrypt", "wgt://notes.txt"));
        byte[] encrypted = Files.readAllBytes(file.toPath());
        assertFalse(new String(encrypted).contains("notes"));

        assertEquals(copy.getAbsolutePath(), call("fileDecrypt", "uexEMM.cbFileDecrypt", "wgt://notes.txt",
                copy.getAbsolutePath()));
        assertArrayEquals(PLAIN, Files.readAllBytes(copy.toPath()));
        assertArrayEquals(encrypted, Files.readAllBytes(file.toPath()));

        assertEquals(file.getAbsolutePath(), call("fileDecrypt", "uexEMM.cbFileDecrypt", file.getAbsolutePath(),
                "wgt://notes.txt"));
        assertArrayEquals(PLAIN, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void plainFilesAndOtherSchemesGiveNoPath() throws Exception {
        File file = new File(ExampleHost.WIDGET_FOLDER, "plain.txt");
        Files.write(file.toPath(), PLAIN);
        assertEquals("", call("fileDecrypt", "uexEMM.cbFileDecrypt", "wgt://plain.txt", "wgt://plain.txt"));
        assertArrayEquals(PLAIN, Files.readAllBytes(file.toPath()));
        assertEquals("", call("fileEncrypt", "uexEMM.cbFileEncrypt", "file://" + file.getAbsolutePath()));
    }
}
