// Stand-in for AndroidAudioConverter (which needs FFmpeg, not available here): copies the input to a
// file named with the requested format's extension (no re-encoding) and reports it.
package cafe.adriel.androidaudioconverter;

import android.content.Context;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class AndroidAudioConverter {
    private File file;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File file) {
        this.file = file;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Copies the bytes unchanged and calls back before returning, unlike the library, which
     * re-encodes the file with FFmpeg in the background.
     */
    public void convert() {
        if (file == null || !file.exists()) {
            callback.onFailure(new FileNotFoundException("File not found: " + file));
            return;
        }
        String name = file.getName().replaceAll("\\.[^.]*$", "");
        File out = new File(file.getParentFile(), name + "." + format.getFormat());
        if (out.getAbsolutePath().equals(file.getAbsolutePath())) {
            out = new File(file.getParentFile(), name + "_converted." + format.getFormat());
        }
        try (InputStream in = new FileInputStream(file); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(out);
    }
}
