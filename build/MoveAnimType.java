import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step after aapt. R.java gives anim the type id 0x01, which aapt keeps for attr, so
 * res/values/public.xml pins anim at 0x02 and this swaps the two type ids in resources.arsc:
 * the type name pool's first two names and the id byte of each type chunk of either type.
 */
public class MoveAnimType {
    public static void main(String[] args) throws Exception {
        Path apk = Path.of(args[0]);
        List<ZipEntry> entries = new ArrayList<>();
        List<byte[]> data = new ArrayList<>();
        try (ZipFile zip = new ZipFile(apk.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                byte[] bytes = zip.getInputStream(e).readAllBytes();
                if (e.getName().equals("resources.arsc")) {
                    swapFirstTwoTypes(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN));
                }
                entries.add(e);
                data.add(bytes);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            for (int i = 0; i < entries.size(); i++) {
                ZipEntry e = new ZipEntry(entries.get(i).getName());
                byte[] bytes = data.get(i);
                if (entries.get(i).getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(bytes);
                    e.setMethod(ZipEntry.STORED);
                    e.setSize(bytes.length);
                    e.setCrc(crc.getValue());
                }
                zos.putNextEntry(e);
                zos.write(bytes);
                zos.closeEntry();
            }
        }
        Files.write(apk, out.toByteArray());
    }

    private static void swapFirstTwoTypes(ByteBuffer b) {
        int pkg = b.getShort(2);                       // table header size
        pkg += b.getInt(pkg + 4);                      // skip the global string pool
        int typeStrings = pkg + b.getInt(pkg + 268);
        int offsets = typeStrings + b.getShort(typeStrings + 2);
        int first = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 4));
        b.putInt(offsets + 4, first);
        int end = pkg + b.getInt(pkg + 4);
        for (int chunk = pkg + b.getShort(pkg + 2); chunk < end; chunk += b.getInt(chunk + 4)) {
            int type = b.getShort(chunk);
            if (type == 0x0201 || type == 0x0202) {
                int id = b.get(chunk + 8);
                if (id == 1 || id == 2) {
                    b.put(chunk + 8, (byte) (3 - id));
                }
            }
        }
    }
}
