// Stand-in for the gallery picker library's file helper: copies a file.
package cn.finalteam.a.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class a_2 {
    /** Copies source to destination, creating the destination's missing parent folders. */
    public static void a(File source, File destination) throws IOException {
        destination.getAbsoluteFile().getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
