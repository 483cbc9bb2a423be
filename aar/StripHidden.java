import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;

/**
 * Copies the named classes out of android-all without the hidden (non-SDK) methods listed, so the
 * app compiles against the public API: android-all 35 carries the hidden int Context.getUserId(),
 * which the public android.jar lacks and which clashes with the app's own getUserId() methods.
 * Usage: java -cp asm.jar StripHidden.java android-all.jar out.jar Class#method#descriptor ...
 */
public class StripHidden {
    public static void main(String[] args) throws IOException {
        Map<String, Set<String>> drop = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] p = args[i].split("#");
            drop.computeIfAbsent(p[0] + ".class", k -> new HashSet<>()).add(p[1] + p[2]);
        }
        try (ZipFile in = new ZipFile(args[0]); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (Map.Entry<String, Set<String>> e : drop.entrySet()) {
                ClassReader reader = new ClassReader(in.getInputStream(in.getEntry(e.getKey())));
                ClassWriter writer = new ClassWriter(0);
                final Set<String> methods = e.getValue();
                reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                    @Override
                    public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                        return methods.contains(name + desc) ? null : super.visitMethod(access, name, desc, sig, exc);
                    }
                }, 0);
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(writer.toByteArray());
                out.closeEntry();
            }
        }
    }
}
