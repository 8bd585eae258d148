package net.fentalio.vsfa.v010v.login;

import android.view.View;
import android.view.ViewGroup;

import java.io.File;

/**
 * A page of the splash pager, built for one launch file (picture, gif or video). The page is told
 * when it becomes the shown page and when it stops being shown.
 */
interface SplashView_BaseView {
    View instantiateItem(ViewGroup container, int position, File imageFile);

    void onPageSelected();

    void onPageUnSelected();
}
