/*
 * Speech setting that lists audio file names, which SpeechHelper hands to AudioPlayHelper in
 * AudioFile mode. The base text is just the names joined with commas.
 */
package net.fentalio.vsfa.v009v.float_helper;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class TtsConfig4AudioFiles extends TtsConfig {

    private final List<String> FileNames;

    public TtsConfig4AudioFiles(String... fileNames) {
        super(TextUtils.join(",", fileNames));
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        FileNames = Arrays.asList(fileNames);
    }

    public List<String> getFileNames() {
        return FileNames;
    }

    @Deprecated
    @Override
    public String getText() {
        return super.getText();
    }
}
