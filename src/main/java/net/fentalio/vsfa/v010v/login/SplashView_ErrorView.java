/*
 * Placeholder page for unsupported extensions: it shows a text message containing the file name
 * without its extension, and ignores selection changes.
 */
package net.fentalio.vsfa.v010v.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import net.fentalio.framework.utils.FileUtils;

class SplashView_ErrorView extends TextView implements SplashView_BaseView {
    public SplashView_ErrorView(Context context) {
        super(context);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position, File imageFile) {
        this.setText(String.format("不支持的文件类型:%s",
                FileUtils.getFileNameWithoutExtension(imageFile)));
        return this;
    }

    @Override
    public void onPageSelected() {
    }

    @Override
    public void onPageUnSelected() {

    }
}
