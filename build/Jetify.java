// Build step, run by build/aapt.sh: writes each AAR named after the output folder into that folder
// with its support-library references turned into androidx ones, as the Android build's Jetifier
// does. jiaozivideoplayer needs it: its player looks for the support library's AppCompatActivity.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> files = new HashSet<>();
        // args[0] is the output folder and every later argument an AAR, written there under its
        // own name; with no AARs nothing is written.
        for (int i = 1; i < args.length; i++) {
            File aar = new File(args[i]);
            files.add(new FileMapping(aar, new File(args[0], aar.getName())));
        }
        // Uses Jetifier's default support-to-androidx mapping and keeps the inputs' previous
        // timestamps.
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false,
                false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS()).transform2(files, true, false);
    }
}
