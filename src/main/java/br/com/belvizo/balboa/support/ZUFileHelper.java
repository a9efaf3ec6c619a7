/*
 * Reads a whole asset into memory in 4096-byte chunks and decodes it as UTF-8, and callers parse
 * the text as JSON.
 */
package br.com.belvizo.balboa.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import br.com.belvizo.balboa.ZUApplication;

public class ZUFileHelper {

    /**
     * Returns the text of the asset, or null when it cannot be read.
     */
    public static String loadJSONFromAssets(String fileName) {
        try {
            InputStream mInput = ZUApplication.getContext().getAssets().open(fileName);
            ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = mInput.read(buffer)) != -1) {
                mOutput.write(buffer, 0, count);
            }
            mInput.close();
            return mOutput.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // The managers' constructors catch any exception, so a null result is treated like a
            // parse failure there.
            return null;
        }
    }
}
