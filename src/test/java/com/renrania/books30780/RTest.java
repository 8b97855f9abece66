/*
 * Checks that the IDs in R's nested classes match the IDs aapt2 assigns when it links the
 * project's resources. Each static field becomes a "package:type/name = 0xhex" line, and those
 * lines are written out as a stable-ids file. aapt2 then compiles, links and dumps the resources,
 * sed rewrites the dump into the same line shape, and the two sorted sets are compared.
 */
package com.renrania.books30780;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;

public class RTest {
    @Test
    public void everyIdInRNamesItsLinkedResource() throws Exception {
        Set<String> ids = new TreeSet<>();
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                // %08x pads each ID to eight hex digits, which the sed output must match exactly.
                ids.add(String.format("com.renrania.books30780:%s/%s = 0x%08x",
                        type.getSimpleName(), field.getName(), field.getInt(null)));
            }
        }
        // Files.write fails unless the target directory already exists.
        Files.write(Paths.get("target/ids.txt"), ids);
        Process aapt = new ProcessBuilder("sh", "-c", "aapt2 compile --dir src/main/res -o target/res.zip"
                + " && aapt2 link --manifest src/main/AndroidManifest.xml --stable-ids target/ids.txt"
                + " -I /usr/share/android-framework-res/framework-res.apk -o target/books30780.ap_ target/res.zip"
                + " && aapt2 dump resources target/books30780.ap_"
                + " | sed -nE 's/^ *resource (0x\\w+) (.*)/com.renrania.books30780:\\2 = \\1/p'")
                .redirectErrorStream(true).start();
        // Because stderr is merged, any aapt2 error text becomes extra lines and makes the
        // comparison fail.
        String linked = new String(aapt.getInputStream().readAllBytes());
        // Comparing sets ignores line order and duplicate dump lines.
        assertEquals(ids, new TreeSet<>(Arrays.asList(linked.split("\n"))));
    }
}
