/*
 * Scans src/main/res, reading value files by regex and treating other files as file resources, and
 * compares each R field with what getIdentifier finds.
 */
package conn.owner.yi_qizhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.content.Context;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every resource defined in src/main/res resolves, in the packaged app, to the id the committed
 * R.java gives it (the code and drawable:// URIs rely on those ids).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Group 1 is the tag, group 2 the type of an item tag, and group 3 the name; for example,
     * <item type="id" name="back" gives id/back.
     */
    private static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|string-array|item type=\"(\\w+)\")\\s+name=\"(\\w+)\"");

    @Test
    public void everyDefinedResourceHasItsRJavaId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int checked = 0;
        for (File dir : new File("src/main/res").listFiles()) {
            for (File file : dir.listFiles()) {
                if (dir.getName().equals("values")) {
                    Matcher m = VALUE.matcher(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
                    while (m.find()) {
                        // An item's own type wins; otherwise the tag is the type, with
                        // string-array renamed to its R class name, array.
                        String type = m.group(2) != null ? m.group(2) : m.group(1).replace("string-array", "array");
                        check(context, type, m.group(3));
                        checked++;
                    }
                } else {
                    // The directory name is the type, and the file name is cut at its first dot,
                    // so bg.9.png becomes bg.
                    check(context, dir.getName(), file.getName().replaceFirst("\\..*", ""));
                    checked++;
                }
            }
        }
        // Keeps the test from passing with nothing checked, such as when the res tree yields no
        // matches.
        assertTrue(checked > 200);
    }

    private static void check(Context context, String type, String name) throws Exception {
        // getIdentifier returns 0 for an unknown resource, so a name the app cannot resolve fails
        // with a type/name message instead of passing.
        int expected = Class.forName("conn.owner.yi_qizhuang.R$" + type).getField(name).getInt(null);
        assertEquals(type + "/" + name, expected,
                context.getResources().getIdentifier(name, type, context.getPackageName()));
    }
}
