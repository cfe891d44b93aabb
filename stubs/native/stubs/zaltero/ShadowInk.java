// Stand-in for the native side of the Zaltero PDF SDK (libfsdk_android), which no registry serves:
// the host runs it in place of Ink's native methods. The library is never unlocked, so it reads and
// writes no ink.
package stubs.zaltero;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.annots.Ink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Ink.class)
public class ShadowInk {

    @Implementation
    protected int Na_getInkList(long annotHandle, Long pathHandle) {
        return PDFException.ERRCODE_INVALIDLICENSE;
    }

    @Implementation
    protected int Na_setInkList(long annotHandle, long pathHandle) {
        return PDFException.ERRCODE_INVALIDLICENSE;
    }
}
