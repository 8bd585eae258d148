package net.fentalio.printer.test;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import net.fentalio.framework.printer.BaseTemplate;
import net.fentalio.framework.printer.IPrinter;

/**
 * 打印图片
 */
public class TestPrintImageTemplate extends BaseTemplate{
    private final Context mContext;

        /**
         * Keeps the context so assets can be read later.
         */
        public TestPrintImageTemplate(Context context){
            mContext = context;
        }

        /**
         * Decodes an asset into a Bitmap. Returns null when the file cannot be opened or decoded,
         * so callers must check the result.
         */
        public static Bitmap getBitmapFromAsset(Context context, String fileName)
        {
            AssetManager assetManager = context.getAssets();

            Bitmap bitmap = null;
            try
            {
                InputStream istr = assetManager.open(fileName);
                try
                {
                    bitmap = BitmapFactory.decodeStream(istr);
                }
                finally
                {
                    istr.close();
                }
            }
            catch (IOException e)
            {
            }

            return bitmap;
        }

        /**
         * print issues no commands, so this template prints nothing.
         */
        @Override
        public void print(IPrinter printer) throws Exception {
        }
}
