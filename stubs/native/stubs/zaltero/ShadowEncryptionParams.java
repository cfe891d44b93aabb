// Stand-in for the native side of the Zaltero PDF SDK (libfsdk_android), which no registry serves:
// the host runs it in place of EncryptionParams' native methods. The library is never unlocked, so
// it reads no document's encryption.
package stubs.zaltero;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.security.EncryptionParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EncryptionParams.class)
public class ShadowEncryptionParams {

    @Implementation
    protected String Na_getEncryptionFilter(long docHandle, Integer errCode) {
        NativeOut.set(errCode, PDFException.ERRCODE_INVALIDLICENSE);
        return null;
    }

    @Implementation
    protected String Na_getEncryptionSubFilter(long docHandle, Integer errCode) {
        NativeOut.set(errCode, PDFException.ERRCODE_INVALIDLICENSE);
        return null;
    }

    @Implementation
    protected String Na_getEncryptionParam(long docHandle, String key, Integer errCode) {
        NativeOut.set(errCode, PDFException.ERRCODE_INVALIDLICENSE);
        return null;
    }
}
