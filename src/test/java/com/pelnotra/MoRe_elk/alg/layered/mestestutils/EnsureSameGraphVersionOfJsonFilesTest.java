/*
 * Checks the scan for the "GraphVersionChecksum" field. The bundled "samples" folder must report
 * no error (null). A temporary tree whose files disagree on the field, or where one file lacks it,
 * must give a message that starts with the matching error constant.
 */
package com.pelnotra.MoRe_elk.alg.layered.mestestutils;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnsureSameGraphVersionOfJsonFilesTest {

    @Test
    void samplesCarryOneVersion() throws IOException {
        assertNull(EnsureSameGraphVersionOfJsonFiles.getErrorMsgForFileWithDiffVerOrInvalidVer("samples"));
    }

    @Test
    void differingAndMissingVersionsAreReported(@TempDir Path dir) throws IOException {
        // The two files carry different checksum values, "1" and "2", with one file placed in the
        // "sub" folder.
        Files.writeString(dir.resolve("a.tson"), "{\n  \"GraphVersionChecksum\": \"1\",\n  \"blocks\": []\n}");
        Files.createDirectory(dir.resolve("sub"));
        Files.writeString(dir.resolve("sub/b.tson"), "{\n  \"GraphVersionChecksum\": \"2\",\n  \"blocks\": []\n}");
        // The difference is only found if the scan in this call also reads the file in the
        // subfolder.
        assertTrue(EnsureSameGraphVersionOfJsonFiles.getErrorMsgForFileWithDiffVerOrInvalidVer(dir.toString(), true)
                .startsWith(EnsureSameGraphVersionOfJsonFiles.DIFF_VERSION_INFO_ERROR));

        // Rewriting b.tson without the field changes the expected message from the
        // differing-version error to the missing-version error.
        Files.writeString(dir.resolve("sub/b.tson"), "{\n  \"blocks\": []\n}");
        assertTrue(EnsureSameGraphVersionOfJsonFiles.getErrorMsgForFileWithDiffVerOrInvalidVer(dir.toString(), true)
                .startsWith(EnsureSameGraphVersionOfJsonFiles.NO_VERSION_INFO_ERROR));
    }
}
