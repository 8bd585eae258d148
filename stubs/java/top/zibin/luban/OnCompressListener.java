// Stand-in for the Luban image-compression library (not served): its listener interface, the only part the app uses.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
